/*
 * Pairs a payment gateway's ID with its name, read by Gson from payment_gateway_id and
 * payment_gateway_name.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentGateway {
    /**
     * Both values, including the ID, are kept as strings and stay null if their keys are missing.
     */
    @SerializedName("payment_gateway_id")
    @Expose
    private String paymentGatewayId;
    @SerializedName("payment_gateway_name")
    @Expose
    private String paymentGatewayName;

    /**
     * 
     * @return
     *     The paymentGatewayId
     */
    public String getPaymentGatewayId() {
        return paymentGatewayId;
    }

    /**
     * 
     * @return
     *     The paymentGatewayName
     */
    public String getPaymentGatewayName() {
        return paymentGatewayName;
    }

}
