/*
 * Read-only Gson model for one purchase record: title, amount, currency, visit count, transaction
 * id, purchase and expiry dates, and a package description. Every value is a String, including the
 * amount and the visit count, so callers that compute with them must parse them and handle null or
 * non-numeric text. There are no setters, so values come only from parsing.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Purchase {
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("purchase_amount")
    private String purchaseAmount;
    @Expose
    @SerializedName("no_of_visit")
    private String noOfVisit;
    @Expose
    @SerializedName("transaction_id")
    private String transactionId;
    @Expose
    @SerializedName("purchase_date")
    private String purchaseDate;
    @Expose
    @SerializedName("package_description")
    private String packageDescription;
    @Expose
    @SerializedName("currency")
    private String currency;
    @Expose
    @SerializedName("package_expiry_date")
    private String packageExpiryDate;

    public String getCurrency() {
        return currency;
    }

    public String getNoOfVisit() {
        return noOfVisit;
    }

    public String getPackageDescription() {
        return packageDescription;
    }

    public String getPackageExpiryDate() {
        return packageExpiryDate;
    }

    public String getPurchaseAmount() {
        return purchaseAmount;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getTitle() {
        return title;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
