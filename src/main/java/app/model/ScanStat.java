/*
 * Read-only Gson model for one date's scan total. Both scan_date and scan_count are kept as
 * strings, so callers parse the count before any arithmetic.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for stat data
 */
public class ScanStat {

    @Expose
    @SerializedName("scan_date")
    private String scanDate;
    @Expose
    @SerializedName("scan_count")
    private String scanCount;

    public String getScanCount() {
        return scanCount;
    }

    public String getScanDate() {
        return scanDate;
    }
}
