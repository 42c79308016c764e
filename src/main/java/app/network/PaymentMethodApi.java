/*
 * Fetches the payment gateways offered for a nationality id with a Volley POST and reports the
 * outcome to a listener. loadPaymentMethods shows a blocking progress dialog, builds a
 * StringRequest whose form params carry the id, and adds it to the queue from ApiClient. The
 * success callback dismisses the dialog, checks the JSON status, maps the body with Gson into
 * PaymentGatewayResponse and hands the gateways to onPaymentMethodsLoaded. A non-1 status, a JSON
 * parse failure or a network error goes to onError instead, and onSuccess is not called here.
 */
package app.network;

import app.util.AppUtils;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import app.model.PaymentGateway;
import app.model.PaymentGatewayResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethodApi {
    private Context context;
    private PaymentMethodListener listener;

    public interface PaymentMethodListener {
        void onPaymentMethodsLoaded(ArrayList<PaymentGateway> paymentMethods);
        void onError(String message);
        void onSuccess(String message);
    }

    public PaymentMethodApi(Context context, PaymentMethodListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadPaymentMethods(final String nationalityId) {
        // The dialog cannot be cancelled, so it stays up until one of the two Volley callbacks
        // dismisses it, and the Context must be one that can show a dialog.
        final ProgressDialog progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Each call gets its own list, so results from overlapping calls never mix.
        final ArrayList<PaymentGateway> paymentMethods = new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.url("https://admin.service.example/Api/payment_gateway"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Log.e("Payment_Method 1", "Payment_Method : data=  " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // getInt throws JSONException when status is missing or not numeric, which
                    // lands in the catch. Any value other than 1 reports the server's msg, and a
                    // missing msg also ends in the catch.
                    if (jsonObject.getInt("status") == 1) {
                        paymentMethods.clear();
                        PaymentGatewayResponse gatewayResponse = new Gson().fromJson(jsonObject.toString(), PaymentGatewayResponse.class);
                        // getJSONArray throws when data is absent or not an array, so a successful
                        // reply must still carry an array. An empty array reaches the listener as
                        // an empty list.
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data != null && data.length() > 0) {
                            if (gatewayResponse.getData().size() > 0) {
                                paymentMethods.addAll(gatewayResponse.getData());
                            }
                        }
                        listener.onPaymentMethodsLoaded(paymentMethods);
                    } else {
                        listener.onError(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError("Server Error.\n Please try after some time.");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onError("Server Error.\n Please try after some time.");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // No extra headers are added to the request.
                return new HashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The form field name is sent exactly as written here. The id is passed through
                // unchanged.
                params.put("notionality_id", nationalityId);
                Log.e("Payment_Method", "Payment_Method:input data=  " + params.toString());
                return params;
            }
        };
        // Repeated calls share the one queue and still send independent requests.
        ApiClient.queue(this.context).add(stringRequest);
    }
}
