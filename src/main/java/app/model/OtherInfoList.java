/*
 * Gson wrapper for the "data" array of OtherInfo entries. getItems returns null when "data" is
 * missing.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class for detail data
 */
public class OtherInfoList {

    @Expose
    @SerializedName("data")
    private List<OtherInfo> items = null;

    public List<OtherInfo> getItems() {
        return items;
    }
}
