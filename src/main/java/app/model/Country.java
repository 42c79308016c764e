/*
 * Gson model pairing a country id with its name. The name has no getter and is read only through
 * toString, which returns it unchanged, so a missing country_name makes toString return null.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for country data
 */
public class Country {

    @Expose
    @SerializedName("country_id")
    private String countryId;
    @Expose
    @SerializedName("country_name")
    private String countryName;

    public String getCountryId() {
        return countryId;
    }

    // Intentionally does nothing
    public void setLegacyId(String legacyId) {
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    // Intentionally does nothing
    public void setLegacyName(String legacyName) {
    }

    @Override
    public String toString() {
        return countryName;
    }
}
