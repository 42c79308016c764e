/*
 * One purchase as returned by the server, with amount, currency, dates, visit and scan counts,
 * payment status and a PDF name, plus a local selection flag.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PurchaseRecord {

    @SerializedName("title")
    @Expose
    private String title;
    /**
     * The amount and the currency are separate unparsed strings, so formatting an amount with its
     * currency is left to the caller.
     */
    @SerializedName("purchase_amount")
    @Expose
    private String purchaseAmount;
    @SerializedName("package_id")
    @Expose
    private String packageId;
    @SerializedName("transaction_id")
    @Expose
    private String transactionId;
    @SerializedName("currency")
    @Expose
    private String currency;
    @SerializedName("purchase_date")
    @Expose
    private String purchaseDate;
    @SerializedName("package_to_date")
    @Expose
    private String packageToDate;
    @SerializedName("package_description")
    @Expose
    private String packageDescription;
    @SerializedName("no_of_visit")
    @Expose
    private String noOfVisit;
    @SerializedName("pdf_name")
    @Expose
    private String pdfName;
    /**
     * scanBalance and noOfVisit are both raw strings, so comparing remaining scans with the
     * package's visit count means the caller must parse them.
     */
    @SerializedName("scan_balance")
    @Expose
    private String scanBalance;
    @SerializedName("payment_status")
    @Expose
    private String paymentStatus;
    boolean selected = false;

    public String getCurrency() {
        return currency;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getNoOfVisit() {
        return noOfVisit;
    }

    public String getPackageDescription() {
        return packageDescription;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPackageToDate() {
        return packageToDate;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getPdfName() {
        return pdfName;
    }

    public String getPurchaseAmount() {
        return purchaseAmount;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getScanBalance() {
        return scanBalance;
    }

    public String getTitle() {
        return title;
    }

    public String getTransactionId() {
        return transactionId;
    }


}
