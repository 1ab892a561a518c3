/*
 * DBFlow model row for one ad entry, holding json, cat, required and packagename strings. Only
 * packagename has a setter, so the other three stay null unless something outside sets them.
 */
package sollebex.nikunj.nikads.view.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class AdsResponce extends BaseModel {
    private String json;
    private String cat;
    private String required;
    private String packagename;

    public String getJson() {
        return json;
    }

    public String getCat() {
        return cat;
    }

    public String getRequired() {
        return required;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }
}
