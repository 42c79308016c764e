/*
 * Read-only Gson model for one company record. Each exposed field is filled from the JSON key
 * named in its @SerializedName, and the class offers getters only, so its methods cannot change
 * the values after parsing. other_information becomes a list of OtherInfo objects, which is how a
 * company carries its extra name/value entries. Keys missing from the JSON leave their fields
 * null.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class for company data
 */
public class Company {

    /**
     * Every scalar field is a String, so ids, dates and the QR values are kept as text, and any
     * parsing is left to callers.
     */
    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("last_name")
    private String lastName;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("tax_no")
    private String taxNo;
    @Expose
    @SerializedName("company_name")
    private String companyName;
    @Expose
    @SerializedName("company_address")
    private String companyAddress;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("pincode")
    private String pincode;
    @Expose
    @SerializedName("contact_person")
    private String contactPerson;
    @Expose
    @SerializedName("contact_number")
    private String contactNumber;
    @Expose
    @SerializedName("qr_code")
    private String qrCode;
    @Expose
    @SerializedName("android_qr")
    private String androidQr;
    @Expose
    @SerializedName("ios_qr")
    private String iosQr;
    @Expose
    @SerializedName("country_name")
    private String countryName;
    @Expose
    @SerializedName("qr_path")
    private String qrPath;
    @Expose
    @SerializedName("scan_date_time")
    private String scanDateTime;
    @Expose
    @SerializedName("sectorid")
    private String sectorId;
    @Expose
    @SerializedName("scan_id")
    private String scanId;
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * Stays null, not an empty list, when the JSON lacks other_information, so callers must
     * null-check before iterating.
     */
    @Expose
    @SerializedName("other_information")
    private List<OtherInfo> otherInformation = null;

    int visitCount = 0;
    int shareCount = 0;

    public String getAndroidQr() {
        return androidQr;
    }

    // Intentionally does nothing
    public void setSpare(String spare) {
    }

    public String getCity() {
        return city;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryName() {
        return countryName;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public String getEmail() {
        return email;
    }

    public List<OtherInfo> getOtherInformation() {
        return otherInformation;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getIosQr() {
        return iosQr;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPincode() {
        return pincode;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getQrPath() {
        return qrPath;
    }

    public String getScanDateTime() {
        return scanDateTime;
    }

    public String getScanId() {
        return scanId;
    }

    public String getSectorId() {
        return sectorId;
    }

    public String getStatus() {
        return status;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public int getShareCount() {
        return shareCount;
    }
}
