/*
 * Gson model for a sector id and name. The name has no getter and is exposed only through
 * toString, which returns it unchanged, null included.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for sector data
 */
public class Sector {

    @Expose
    @SerializedName("sector_id")
    private String sectorId;
    @Expose
    @SerializedName("sector_name")
    private String sectorName;

    public String getSectorId() {
        return sectorId;
    }

    public void setSectorId(String sectorId) {
        this.sectorId = sectorId;
    }

    public void setSectorName(String sectorName) {
        this.sectorName = sectorName;
    }

    @Override
    public String toString() {
        return sectorName;
    }
}
