/*
 * Gson model for one user record, with exposed fields filled from the JSON keys in their
 * @SerializedName. share_info becomes a list of InfoItem name/value pairs. visitCount and
 * shareCount are local counters outside the exposed JSON mapping. They are the only values a
 * caller can change after parsing, through setVisitCount and setShareCount; every other field has
 * a getter only.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserProfile {

    /**
     * Every field except the two counters and shareInfo is a String, so ids, dates and the date of
     * birth arrive as text and any parsing falls to the caller. Missing keys leave their fields
     * null.
     */
    @Expose
    @SerializedName("id")
    private String id;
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
    @SerializedName("user_number")
    private String userNumber;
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
    @SerializedName("user_dob")
    private String userDob;
    @Expose
    @SerializedName("national_id_no")
    private String nationalIdNo;
    @Expose
    @SerializedName("user_address")
    private String userAddress;
    @Expose
    @SerializedName("country_name")
    private String countryName;
    @Expose
    @SerializedName("blood_group")
    private String bloodGroup;
    @Expose
    @SerializedName("notional_type")
    private String notionalType;
    @Expose
    @SerializedName("blood_group_id")
    private String bloodGroupId;
    @Expose
    @SerializedName("notionality_id")
    private String notionalityId;
    @Expose
    @SerializedName("bitcoin_trans_id")
    private String bitcoinTransId;
    @Expose
    @SerializedName("scan_date_time")
    private String scanDateTime;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("compelet_blockchain_tranId")
    private String completeBlockchainTranId;
    @Expose
    @SerializedName("android_qr")
    private String androidQr;
    @Expose
    @SerializedName("ios_qr")
    private String iosQr;
    @Expose
    @SerializedName("country_code")
    private String countryCode;
    int visitCount = 0;
    int shareCount = 0;
    /**
     * Stays null rather than empty when share_info is absent from the JSON, so check it before
     * iterating.
     */
    @Expose
    @SerializedName("share_info")
    private List<InfoItem> shareInfo = null;

    public String getAndroidQr() {
        return androidQr;
    }

    /**
     * Accepts any int, negatives included, because nothing here bounds the counter.
     */
    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public String getBitcoinTransId() {
        return bitcoinTransId;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public String getBloodGroupId() {
        return bloodGroupId;
    }

    public String getCity() {
        return city;
    }

    public String getCompleteBlockchainTranId() {
        return completeBlockchainTranId;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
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

    public String getFirstName() {
        return firstName;
    }

    public String getId() {
        return id;
    }

    public String getIosQr() {
        return iosQr;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNationalIdNo() {
        return nationalIdNo;
    }

    public String getNotionalType() {
        return notionalType;
    }

    public String getNotionalityId() {
        return notionalityId;
    }

    public String getPincode() {
        return pincode;
    }

    public String getScanDateTime() {
        return scanDateTime;
    }

    public String getStatus() {
        return status;
    }

    public List<InfoItem> getShareInfo() {
        return shareInfo;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public String getUserDob() {
        return userDob;
    }

    public String getUserNumber() {
        return userNumber;
    }

    public int getShareCount() {
        return shareCount;
    }
}
