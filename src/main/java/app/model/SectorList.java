/*
 * Gson wrapper for the "data" array of Sector objects. getSectors returns null if that key is
 * absent.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class for sector data
 */
public class SectorList {

    @Expose
    @SerializedName("data")
    private List<Sector> sectors = null;

    public List<Sector> getSectors() {
        return sectors;
    }
}
