/*
 * Gson wrapper for the JSON array under "data", parsed into Company objects. getCompanies returns
 * null when that key is absent.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class for company data
 */
public class CompanyList {

    @Expose
    @SerializedName("data")
    private List<Company> companies = null;

    public List<Company> getCompanies() {
        return companies;
    }

}
