/*
 * Gson wrapper for the "data" array of Purchase records. getPurchases returns null when that key
 * is absent.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class for purchase data
 */
public class PurchaseList {

    @Expose
    @SerializedName("data")
    private List<Purchase> purchases = null;

    public List<Purchase> getPurchases() {
        return purchases;
    }

}
