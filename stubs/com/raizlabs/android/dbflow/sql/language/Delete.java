/*
 * Stand-in for DBFlow's Delete, which no registry here serves: empties a model class's in-process table (see BaseModel).
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class Delete {
    public static void table(Class<?> table) {
        BaseModel.TABLES.remove(table);
    }
}
