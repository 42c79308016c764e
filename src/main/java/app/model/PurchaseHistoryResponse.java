/*
 * Wraps a Gson-parsed "data" array of PurchaseRecord entries.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PurchaseHistoryResponse {
    @SerializedName("data")
    @Expose
    private List<PurchaseRecord> data = null;

    public List<PurchaseRecord> getData() {
        return data;
    }


}
