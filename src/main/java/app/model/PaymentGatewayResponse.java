/*
 * Wraps the Gson-parsed "data" array of PaymentGateway entries.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentGatewayResponse {
    @SerializedName("data")
    @Expose
    private List<PaymentGateway> data = null;

    /**
     * 
     * @return
     *     The data
     */
    public List<PaymentGateway> getData() {
        return data;
    }

}
