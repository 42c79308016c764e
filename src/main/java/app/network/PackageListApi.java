/*
 * Loads packages, purchase history and scan history through form POSTs on ApiClient's shared
 * queue, each built as its own StringRequest rather than through ApiClient.post. Each method shows
 * a blocking dialog and builds its result in a local list captured by the anonymous listener. It
 * reads the reply twice, once through Gson for the items and once as a JSONArray for the emptiness
 * check, then fills one argument of onDataLoaded. Any status other than 1, an unreadable reply or
 * a network failure goes to onError. The merchant visit path also sorts and annotates its entries
 * before delivery.
 */
package app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import app.model.Company;
import app.model.PackageInfo;
import app.model.PackageInfoResponse;
import app.model.PurchaseHistoryResponse;
import app.model.PurchaseRecord;
import app.model.CompanyList;
import app.model.UserList;
import app.model.UserProfile;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the package, purchase history and visit history calls. Each method shows a non-cancelable
 * progress dialog, posts form parameters, parses the JSON reply and reports through the listener.
 * Every call goes on the app's one Volley request queue.
 */
public class PackageListApi {
    /**
     * Hosts each call's progress dialog and supplies the shared queue.
     */
    private Context context;
    /**
     * Receives every result. Unlike ApiClient, network failures here also go to onError.
     */
    private PackageListener listener;

    /**
     * Each load method fills only its own argument of onDataLoaded and passes null for the other
     * three, so implementations must check which list is non-null.
     */
    public interface PackageListener {
        void onDataLoaded(
                ArrayList<PackageInfo> packages,
                ArrayList<PurchaseRecord> history,
                ArrayList<UserProfile> visits,
                ArrayList<Company> companyVisits
        );

        /**
         * Receives the server's msg for a status other than 1, and the generic server text for
         * unreadable replies and network failures.
         */
        void onError(String message);

        void onSuccess(String message);
    }

    public PackageListApi(Context context, PackageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A flag of 1 keeps only the first five packages; any other value passes the full list.
     * countryId is sent as country_id.
     */
    public void loadPackages(final int flag, final String countryId) {
        // The dialog is shown before the request is built and stays until one listener dismisses
        // it. Two calls in a row show two dialogs.
        final ProgressDialog progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Declared outside the listener so the anonymous class can fill it. It is cleared before
        // use, so each response starts from an empty list.
        final ArrayList<PackageInfo> packages = new ArrayList<>();

        // A POST, so the map from getParams goes in the form body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.url("https://admin.service.example/Api/get_all_package"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissing first closes the dialog whatever the parse outcome.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Log.e("package 1", "package: data=  " + response);
                try {
                    // Text that is not JSON throws JSONException here and is reported as the
                    // generic server error.
                    JSONObject jsonObject = new JSONObject(response);
                    // A status of 1 means success. Any other value reports msg through onError. If
                    // msg is absent, getString throws and the generic server error is reported
                    // instead.
                    if (jsonObject.getInt("status") == 1) {
                        packages.clear();
                        // Gson maps the whole reply onto PackageInfoResponse, whose getData list
                        // supplies the items. The raw JSONArray below only decides whether there
                        // are any.
                        PackageInfoResponse packageInfoResponse = new Gson().fromJson(jsonObject.toString(), PackageInfoResponse.class);
                        // getJSONArray throws rather than returning null when data is missing or
                        // is not an array. A status-1 reply without data therefore ends in the
                        // generic error, not an empty list.
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data != null && data.length() > 0) {
                            // Both the raw array and Gson's list must be non-empty before anything
                            // is added.
                            if (packageInfoResponse.getData().size() > 0) {
                                // For example, with 8 packages only indices 0 to 4 are added; with
                                // 3 packages all three are added.
                                if (flag == 1) {
                                    // Adds the first min(5, size) packages in server order; the
                                    // loop still visits the rest and skips them.
                                    for (int i = 0; i < packageInfoResponse.getData().size(); i++) {
                                        if (i < 5) {
                                            packages.add(packageInfoResponse.getData().get(i));
                                        }
                                    }
                                } else {
                                    // Any flag other than 1, such as 0 or 2, adds every package in
                                    // server order.
                                    packages.addAll(packageInfoResponse.getData());
                                }
                            }
                        }
                        // Reached even when nothing was added, so an empty data array yields an
                        // empty list rather than an error.
                        listener.onDataLoaded(packages, null, null, null);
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
                // The error is reported before the dialog is dismissed.
                listener.onError("Server Error.\n Please try after some time.");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Returns an empty map, so no headers are added beyond those Volley sets itself.
                return new HashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley reads this map when it builds the POST body, after the request is queued.
                // countryId is the value captured when loadPackages was called.
                params.put("country_id", countryId);
                return params;
            }
        };
        // The shared queue does not deduplicate requests, so each call sends its own.
        ApiClient.queue(this.context).add(stringRequest);
    }

    /**
     * Loads the purchases for memberId, sent as m_id, and passes them to the listener in reverse
     * of the server's order.
     */
    public void loadPurchaseHistory(final String memberId) {
        final ProgressDialog progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Filled from the Gson result, then reversed in place before delivery.
        final ArrayList<PurchaseRecord> history = new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.url("https://admin.service.example/Api/purchase_package_history"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Log.e("package history1", "package history : data=  " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Android's getInt also accepts a numeric string, so "1" and 1 both mean
                    // success.
                    if (jsonObject.getInt("status") == 1) {
                        history.clear();
                        // Same two-read pattern as loadPackages: Gson supplies the records, and
                        // the raw array only guards against emptiness.
                        PurchaseHistoryResponse purchaseHistoryResponse = new Gson().fromJson(jsonObject.toString(), PurchaseHistoryResponse.class);
                        JSONArray data = jsonObject.getJSONArray("data");
                        // The three checks are combined into one condition here. A status-1 reply
                        // without a data array has already thrown in getJSONArray above.
                        if (data != null && data.length() > 0 && purchaseHistoryResponse.getData().size() > 0) {
                            history.addAll(purchaseHistoryResponse.getData());
                        }
                        // For example, a server order of A, B, C reaches the listener as C, B, A.
                        // An empty list stays empty.
                        Collections.reverse(history);
                        listener.onDataLoaded(null, history, null, null);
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
                return new HashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("m_id", memberId);
                // The params are logged only when Volley asks for them, so this line appears after
                // the request is queued rather than when loadPurchaseHistory runs.
                Log.e("package history", "package history:input data=  " + params.toString());
                return params;
            }
        };
        ApiClient.queue(this.context).add(stringRequest);
    }

    /**
     * Loads scan history for one id and date range. It sorts the entries by scan time and stamps
     * each entry with running visit and share counts before passing the list on.
     */
    public void loadMerchantVisitHistory(final String id, final String userType, final String startDate, final String endDate) {
        final ProgressDialog progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Filled from the Gson result, then sorted in place by the comparator below.
        final ArrayList<UserProfile> visits = new ArrayList<>();
        // Receives the same objects as visits, in sorted order. Only this list reaches the
        // listener.
        final ArrayList<UserProfile> sortedVisits = new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.url("https://admin.service.example/Api/qr_code_scan_history"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Log.e("visit history4merchant", "visit history : data=  " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {
                        // Both lists start empty for this response before anything is added.
                        sortedVisits.clear();
                        visits.clear();
                        // The reply is mapped onto UserList, and its getUsers entries are the ones
                        // that get sorted and counted.
                        UserList visitListResponse = new Gson().fromJson(jsonObject.toString(), UserList.class);
                        JSONArray data = jsonObject.getJSONArray("data");
                        // Running counters, updated per entry from its date comparison result
                        int prev_shareCount = 0;
                        int prev_visitCount = 0;
                        // When data is empty, nothing is sorted or counted, and the empty
                        // sortedVisits is passed on.
                        if (data != null && data.length() > 0) {
                            if (visitListResponse.getUsers().size() > 0) {
                                visits.addAll(visitListResponse.getUsers());
                            }
                            // Sorts in descending order of getScanDateTime, so the largest value
                            // comes first.
                            Collections.sort(visits, new Comparator<UserProfile>() {
                                @Override
                                public int compare(UserProfile o1, UserProfile o2) {
                                    return o2.getScanDateTime().compareTo(o1.getScanDateTime());
                                }
                            });

                            // Walks the entries in sorted order, so the running counts build from
                            // the first entry, the one with the largest scan time, down to the
                            // last.
                            for (int i = 0; i < visits.size(); i++) {
                                UserProfile visitInfo = visits.get(i);
                                // Each scan time is formatted by AppUtils.formatDate and then
                                // classified by AppUtils.compareDate. Only the results "before"
                                // and "equal" change the counters.
                                String dateTime = AppUtils.formatDate(visitInfo.getScanDateTime());
                                final String comDate = AppUtils.compareDate(dateTime);
                                // With results equal, equal, before, the entries get visit/share
                                // counts of 1/0, 2/0 and 3/1. Once a counter becomes non-zero,
                                // every later equal or before entry raises it. Any other result
                                // leaves both counters unchanged, and that entry copies the
                                // current totals.
                                switch (comDate) {
                                    // A "before" entry starts the share counter at 1 or raises it,
                                    // and raises the visit counter only if that has already
                                    // started.
                                    case "before":
                                        if (prev_visitCount > 0) {
                                            prev_visitCount++;
                                        }
                                        if (prev_shareCount == 0) {
                                            prev_shareCount = 1;
                                        } else {
                                            prev_shareCount++;
                                        }
                                        break;
                                    // An "equal" entry starts the visit counter at 1 or raises it,
                                    // and raises the share counter only if that has already
                                    // started.
                                    case "equal":
                                        if (prev_visitCount == 0) {
                                            prev_visitCount = 1;
                                        } else {
                                            prev_visitCount++;
                                        }
                                        if (prev_shareCount > 0) {
                                            prev_shareCount++;
                                        }
                                        break;
                                }
                                // Each entry stores the totals up to and including itself, so the
                                // last entry holds the counts for the whole list.
                                visitInfo.setVisitCount(prev_visitCount);
                                // These setters change the objects Gson built, which are the same
                                // objects visits and sortedVisits both hold.
                                visitInfo.setShareCount(prev_shareCount);
                                Log.e("compairresult", comDate + " comDate= " + dateTime);
                                // Entries are appended in sorted order, so sortedVisits ends up in
                                // the same order as visits after the sort.
                                sortedVisits.add(visitInfo);
                            }

                        }
                        // An empty data array still reports success with an empty list.
                        listener.onDataLoaded(null, null, sortedVisits, null);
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
                return new HashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                params.put("user_type", userType);
                params.put("from_date", startDate);
                params.put("to_date", endDate);
                Log.e("visit history4merchant", "visit history:input data=  " + params.toString());
                return params;
            }
        };
        ApiClient.queue(this.context).add(stringRequest);
    }

    /**
     * Uses the same endpoint and parameters as loadMerchantVisitHistory, but parses the reply as a
     * CompanyList. The list is reversed, not sorted, and no counts are set.
     */
    public void loadUserVisitHistory(final String id, final String userType, final String startDate, final String endDate) {
        final ProgressDialog progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Filled from the CompanyList result, then reversed in place.
        final ArrayList<Company> companies = new ArrayList<>();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.url("https://admin.service.example/Api/qr_code_scan_history"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Log.e("visit history4merchant", "visit history : data=  " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {
                        companies.clear();
                        // Here the same endpoint's reply is mapped onto CompanyList instead of
                        // UserList, and getCompanies supplies the entries.
                        CompanyList companyListResponse = new Gson().fromJson(jsonObject.toString(), CompanyList.class);
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data != null && data.length() > 0) {
                            if (companyListResponse.getCompanies().size() > 0) {
                                companies.addAll(companyListResponse.getCompanies());
                            }
                            // Runs only when data is non-empty. The reversal flips the server's
                            // order, e.g. X, Y becomes Y, X.
                            Collections.reverse(companies);
                        }
                        // An empty data array reaches the listener as an empty list, as in the
                        // other loads.
                        listener.onDataLoaded(null, null, null, companies);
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
                // The error is reported before the dialog is dismissed. This is the only error
                // listener that guards the dismiss.
                listener.onError("Server Error.\n Please try after some time.");
                // Any exception from dismissing the dialog is printed and swallowed, so the error
                // callback always finishes.
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                params.put("user_type", userType);
                params.put("from_date", startDate);
                params.put("to_date", endDate);
                Log.e("visit history4user", "visit history:input data=  " + params.toString());
                return params;
            }
        };
        ApiClient.queue(this.context).add(stringRequest);
    }
}
