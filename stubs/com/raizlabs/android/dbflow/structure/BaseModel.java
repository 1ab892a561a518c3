/*
 * Stand-in for DBFlow's BaseModel, which no registry here serves: each model class has one in-process table.
 */
package com.raizlabs.android.dbflow.structure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseModel {
    // the tables, by model class: what a check reads back
    public static final Map<Class<?>, List<BaseModel>> TABLES = new HashMap<>();

    public boolean save() {
        List<BaseModel> rows = TABLES.computeIfAbsent(getClass(), table -> new ArrayList<>());
        if (!rows.contains(this)) {
            rows.add(this);
        }
        return true;
    }
}
