/*
 * Gson wrapper for the "data" array of ScanStat entries. getStats returns null if "data" is
 * missing.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class for stat data
 */
public class ScanStatList {

    @Expose
    @SerializedName("data")
    private List<ScanStat> stats = null;

    public List<ScanStat> getStats() {
        return stats;
    }

}
