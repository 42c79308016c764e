/*
 * Fetches promotions, monthly scan statistics, general extra information and a merchant's own
 * information, and reports each result through a single MerchantCallback. Each fetch shows its
 * dialog before queuing and dismisses it first thing in either listener. It then parses the body
 * twice: once with org.json to read status and data, and once with Gson to map the same JSON into
 * model lists. All four successes arrive through onExtraList, so the receiver tells them apart by
 * the tag string and by which list slot is non-null. Every failure ends in onError, carrying
 * either the server's msg or a fixed text.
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
import app.model.OtherInfo;
import app.model.OtherInfoList;
import app.model.Promotion;
import app.model.PromotionResponse;
import app.model.ScanStat;
import app.model.ScanStatList;
import com.google.gson.Gson;

import com.peldedor.belshare.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Four merchant endpoints share one pattern: a non-cancelable dialog, a POST on the app's
 * one Volley queue, status 1 as success, and results sent to onExtraList with a tag naming their
 * source.
 */
public class MerchantApi {
    /**
     * Used for the progress dialog, the string resource lookup and the request queue.
     * ProgressDialog.show needs a window-capable context such as an Activity.
     */
    private Context context;
    /**
     * Receives every outcome. Volley delivers its listeners on the main thread by default, so
     * callback methods may update views.
     */
    private MerchantCallback callback;

    public MerchantApi(Context context, MerchantCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void fetchPromotions() {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        // The dialog is shown before the request is queued, and only the listeners below dismiss
        // it, so the user waits until a response or an error arrives.
        progressDialog.show();
        // A fresh list is created per call and captured by the listener, so two overlapping calls
        // never share a result list.
        final ArrayList<Promotion> promotions=new ArrayList<>();
        // There is no getParams override, so this POST carries no form fields.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,AppUtils.url("https://admin.loyalty.example/Api/promotion"),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissing before parsing closes the dialog on every response path, including
                // the JSON failures caught below.
                if(progressDialog!=null)
                    progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws when status is missing or not numeric, which lands in the
                    // catch and sends the generic message instead of the server's.
                    int status = jsonObject.getInt("status");
                    if (status==1) {

                        promotions.clear();
                        // Gson maps the same JSON text into PromotionResponse. pList.getData() is
                        // read only after getJSONArray has confirmed a non-empty data array.
                        PromotionResponse pList = new Gson().fromJson(jsonObject.toString(), PromotionResponse.class);
                        // getJSONArray throws if data is absent or is not an array, so a success
                        // status without a data array still ends in onError.
                        JSONArray array=jsonObject.getJSONArray("data");
                        if(array!=null&& array.length()>0)
                            if (pList.getData().size() > 0)
                                promotions.addAll(pList.getData());
                        // Called even when data is empty, with an empty list in the promotions
                        // slot and null in the other two. The tag "all" is also used by
                        // fetchMonthlyScanHistory.
                        callback.onExtraList("all",null,promotions,null);
                    } else {
                        // A non-1 status is expected to carry msg; without it, getString throws
                        // and the generic message is sent instead.
                        String msg = jsonObject.getString("msg");
                        callback.onError(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("Something went wrong. Please try after some time.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every transport or HTTP failure gets the same fixed text, and the VolleyError
                // details are not passed on.
                if(progressDialog!=null)
                    progressDialog.dismiss();
                callback.onError("Server Error.\n Please try after some time.");
            }
        });
        ApiClient.queue(context).add(stringRequest);

    }



    /**
     * Sends merchantid and id as merchant_id and week_month_id, and delivers the stats list in the
     * fourth slot of onExtraList.
     */
    public void fetchMonthlyScanHistory(final String merchantid, final String id) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        final ArrayList<ScanStat> statList=new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,AppUtils.url("https://admin.loyalty.example/Api/monthly_scan_history"),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(progressDialog!=null)
                    progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status==1) {
                        statList.clear();
                        // ScanStatList exposes its entries through getStats, which is read only
                        // after the data array proves non-empty.
                        ScanStatList eList = new Gson().fromJson(jsonObject.toString(), ScanStatList.class);
                        JSONArray array=jsonObject.getJSONArray("data");
                        Log.e("visit_report","visit_report:data=  "+array.toString());
                        // Unlike the other fetches, an empty data array goes to onError with the
                        // no_data_found string instead of producing an empty list.
                        if(array!=null&& array.length()>0) {
                            if (eList.getStats().size() > 0)
                                statList.addAll(eList.getStats());
                            // The tag "all" matches the promotions result; here promotions is null
                            // and scanstats holds the list. For example, two entries in data give
                            // a two-element list.
                            callback.onExtraList("all", null, null, statList);
                        }
                        else
                            callback.onError(context.getResources().getString(R.string.no_data_found));
                    } else {
                        String msg = jsonObject.getString("msg");
                        callback.onError(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("Something went wrong. Please try after some time.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(progressDialog!=null)
                    progressDialog.dismiss();
                callback.onError("Server Error.\n Please try after some time.");

            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("merchant_id", merchantid);
                params.put("week_month_id", id);
                Log.e("visit_report", "visit_report:input data=  " + params.toString());
                return params;
            }
        };
        // Every call shares the one queue, so no call leaves dispatcher threads running.
        ApiClient.queue(context).add(stringRequest);
    }


    /**
     * Takes no input and sends no form fields; the result goes to onExtraList tagged
     * "allExtraList", in the first slot.
     */
    public void fetchExtraInfo() {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        final ArrayList<OtherInfo> extraList=new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,AppUtils.url("https://admin.loyalty.example/Api/get_other_information"),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(progressDialog!=null)
                    progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status==1) {
                        extraList.clear();
                        OtherInfoList eList = new Gson().fromJson(jsonObject.toString(), OtherInfoList.class);
                        JSONArray array=jsonObject.getJSONArray("data");
                        Log.e("array= ",""+array.toString());
                        // An empty data array skips the copy and still reports success with an
                        // empty list.
                        if(array!=null&& array.length()>0)
                            if (eList.getItems().size() > 0)
                                extraList.addAll(eList.getItems());
                        Log.e("Extra list","list= "+extraList.size());
                        callback.onExtraList("allExtraList",extraList,null,null);
                    } else {
                        String msg = jsonObject.getString("msg");
                        callback.onError(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("Something went wrong. Please try after some time.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(progressDialog!=null)
                    progressDialog.dismiss();
                callback.onError("Server Error.\n Please try after some time.");

            }
        });
        ApiClient.queue(context).add(stringRequest);

    }





    /**
     * Parses the same way as fetchExtraInfo against a different endpoint. It sends m_id and tags
     * the result "MyExtraList", so the receiver can keep the general and merchant-specific lists
     * apart.
     */
    public void fetchMerchantInfo(final String m_id) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        final ArrayList<OtherInfo> extraList=new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,AppUtils.url("https://admin.loyalty.example/Api/get_merchant_information"),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(progressDialog!=null)
                    progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status==1) {
                        extraList.clear();
                        OtherInfoList eList = new Gson().fromJson(jsonObject.toString(), OtherInfoList.class);
                        JSONArray array=jsonObject.getJSONArray("data");
                       Log.e("other info 1","data= "+array.toString());
                        if(array!=null&& array.length()>0)
                            if (eList.getItems().size() > 0)
                                extraList.addAll(eList.getItems());
                        Log.e("Extra list","list= "+extraList.size());
                        // Both info fetches fill the same first slot with OtherInfo items, so only
                        // the tag tells the two results apart.
                        callback.onExtraList("MyExtraList",extraList,null,null);
                    } else {
                        String msg = jsonObject.getString("msg");
                        callback.onError(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("Something went wrong. Please try after some time.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(progressDialog!=null)
                    progressDialog.dismiss();
                callback.onError("Server Error.\n Please try after some time.");

            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("m_id", m_id);
               Log.e("other info", "other info:input data=  " + params.toString());
                return params;
            }
        };
        ApiClient.queue(context).add(stringRequest);

    }



    /**
     * Single listener for all MerchantApi results; none of the four fetches here calls onSuccess.
     */
    public interface MerchantCallback {
        void onSuccess(String success);

        /**
         * In every call made here, exactly one list argument is non-null: olist for "allExtraList"
         * and "MyExtraList", and promotions or scanstats for "all".
         */
        void onExtraList(String from,ArrayList<OtherInfo> olist,ArrayList<Promotion> promotions,ArrayList<ScanStat> scanstats);

        void onError(String error);
    }
}
