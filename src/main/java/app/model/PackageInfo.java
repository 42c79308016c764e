/*
 * Read-only package record that Gson fills from snake_case keys such as package_price and
 * no_of_visit; it has no setters.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PackageInfo {
    @SerializedName("package_id")
    @Expose
    private String packageId;
    @SerializedName("package_tax")
    @Expose
    private String packageTax;
    @SerializedName("package_title")
    @Expose
    private String packageTitle;
    @SerializedName("package_price")
    @Expose
    private String packagePrice;
    @SerializedName("no_of_visit")
    @Expose
    private String noOfVisit;
    @SerializedName("monthly_early")
    @Expose
    private String monthlyEarly;
    @SerializedName("package_country")
    @Expose
    private String packageCountry;
    @SerializedName("package_currency")
    @Expose
    private String packageCurrency;
    @SerializedName("package_description")
    @Expose
    private String packageDescription;

    public String getMonthlyEarly() {
        return monthlyEarly;
    }

    public String getNoOfVisit() {
        return noOfVisit;
    }

    public String getPackageCountry() {
        return packageCountry;
    }

    public String getPackageCurrency() {
        return packageCurrency;
    }

    public String getPackageDescription() {
        return packageDescription;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPackagePrice() {
        // Returns the price exactly as sent, as an unparsed string. Currency and tax are separate
        // fields, and nothing here combines them.
        return packagePrice;
    }

    public String getPackageTax() {
        return packageTax;
    }

    public String getPackageTitle() {
        return packageTitle;
    }
}
