/*
 * Gson wrapper for the "data" array of PhoneCountry objects. getPhoneCountries returns null if the
 * response has no "data" key.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class for country data
 */
public class PhoneCountryList {

    @Expose
    @SerializedName("data")
    private List<PhoneCountry> phoneCountries = null;

    public List<PhoneCountry> getPhoneCountries() {
        return phoneCountries;
    }
}
