/*
 * Fetches a merchant's latest package history and the latest published app version, and reports
 * both through PackageCallback.onPackageHistory as an '@'-joined summary string. The history call
 * also passes the parsed purchase list, while the version call passes null, which is how a
 * receiver can tell the two apart. Both calls read status as a string compared with "1", and both
 * keep a non-cancelable dialog up until a response or error arrives. Failures go to onError with
 * the server's msg or a fixed server-error text.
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
import app.model.Purchase;
import app.model.PurchaseList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageApi {
    private Context context;
    private PackageCallback callback;

    public PackageApi(Context context, PackageCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Sends mid as the form field m_id. On success, the summary holds the top-level scan_balance,
     * scan_expire and total_no_of_visit values, and the list holds the parsed purchases.
     */
    public void fetchPackageHistory(final String mid) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        final ArrayList<Purchase> purchases=new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,AppUtils.url("https://admin.loyalty.example/Api/latest_package_history"),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(progressDialog!=null)
                    progressDialog.dismiss();
                Log.e("currentpackage 1","currentpackage: data=  "+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Android's org.json getString coerces a numeric status to text, so both 1 and
                    // "1" pass this check.
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        // These three top-level keys are required. If any is missing, getString
                        // throws and the caller gets the server-error text even though the status
                        // was 1.
                        String scans = jsonObject.getString("scan_balance");
                        String expiry = jsonObject.getString("scan_expire");
                        String visits = jsonObject.getString("total_no_of_visit");
                        purchases.clear();
                        PurchaseList pList = new Gson().fromJson(jsonObject.toString(), PurchaseList.class);
                        JSONArray array=jsonObject.getJSONArray("data");
                        // An empty data array still leads to the callback, with an empty but
                        // non-null list. For example, scan_balance "12" and total_no_of_visit "40"
                        // give "12@<scan_expire>@40". The values are joined without escaping, so
                        // splitting on '@' gives three parts only while none of them contains '@'.
                        if(array!=null&& array.length()>0)
                            if (pList.getPurchases().size() > 0)
                                purchases.addAll(pList.getPurchases());
                        // Result is "<scan balance>@<scan expiry>@<total visits>"
                        callback.onPackageHistory(scans+"@"+expiry+"@"+visits,purchases);
                    } else {
                        String msg = jsonObject.getString("msg");
                        callback.onError(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("Server Error.\n Please try after some time.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The callback runs while the dialog is still showing; the dialog is dismissed
                // right after.
                callback.onError("Server Error.\n Please try after some time.");
                if(progressDialog!=null)
                    progressDialog.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("m_id", mid);
                Log.e("currentpackage ", "currentpackage:input data=  " + params.toString());
                return params;
            }
        };
        // Every call shares the one queue, so no call leaves dispatcher threads running. Requests
        // from separate calls are still not ordered against each other.
        ApiClient.queue(context).add(stringRequest);
    }


    /**
     * Takes no input. On success it passes "<android>@<soft_or_hard>", read from the data object,
     * together with a null purchase list.
     */
    public void checkLatestVersion() {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,AppUtils.url("https://admin.loyalty.example/Api/latest_version"),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(progressDialog!=null)
                    progressDialog.dismiss();
                Log.e("onlineversion 1","onlineversion: data=  "+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        // Here data is a JSON object, not an array. getJSONObject throws if data
                        // is missing or is an array, which ends in the server-error text.
                        JSONObject data=jsonObject.getJSONObject("data");
                        String onlineversion=data.getString("android");
                        // Both keys are required inside data; if either is missing, getString
                        // throws and the caller gets the fixed error instead of a version.
                        String is_active=data.getString("soft_or_hard");
                        // Result is "<android version>@<soft_or_hard>"
                        callback.onPackageHistory(onlineversion+"@"+is_active,null);
                    } else {
                        String msg = jsonObject.getString("msg");
                        callback.onError(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("Server Error.\n Please try after some time.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError("Server Error.\n Please try after some time.");
                if(progressDialog!=null)
                    progressDialog.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                // The parameter map stays empty, so the POST sends no form fields.
                Map<String, String> params = new HashMap<>();
                Log.e("onlineversion ", "onlineversion:input data=  " + params.toString());
                return params;
            }
        };
        ApiClient.queue(context).add(stringRequest);
    }


    //succes, error, package history
    public interface PackageCallback {
        /**
         * Neither request method in PackageApi calls this.
         */
        void onSuccess(String success);

        /**
         * success is '@'-joined; purchases is a non-null list for the package history and null for
         * the version check.
         */
        void onPackageHistory(String success,ArrayList<Purchase> purchases);

        /**
         * Receives the server's msg for a non-1 status, or a fixed server-error text for network
         * and parse failures.
         */
        void onError(String error);
    }
}
