/*
 * Gson model for a country with its id, name, country code and phone code, all settable. toString
 * builds its display text.
 */
package app.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Model class for country data
 */
public class PhoneCountry {

    @Expose
    @SerializedName("country_id")
    private String countryId;
    @Expose
    @SerializedName("country_name")
    private String countryName;
    @Expose
    @SerializedName("country_code")
    private String countryCode;
    @Expose
    @SerializedName("phone_code")
    private String phoneCode;


    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    @Override
    public String toString() {
        // When countryCode is null or empty, the text falls back to the bare name. Otherwise it
        // appends the code and phone code: name "India", code "IN" and phone "91" give "India(IN-
        // 91)". A null phoneCode is still appended, as the text null.
        String retText = countryName;
        if (!TextUtils.isEmpty(countryCode)) {
            retText = countryName + "(" + countryCode + "- " + phoneCode + ")";
        }
        return retText;
    }
}
