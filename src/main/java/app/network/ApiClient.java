/*
 * Sends the app's account, registration, profile, QR, support and payment requests to one server
 * and turns each reply into ApiCallback calls. Every public method builds a field map with form,
 * userForm or merchantForm, names the request and passes a Reply lambda to the instance post. The
 * instance post hands these to the static post, which AuthApi and LookupApi also use. The static
 * post shows a blocking dialog, builds either a form-encoded StringRequest or a MultipartRequest,
 * and adds it to the single queue held in a static field. Reply lambdas run only for status "1",
 * and any JSONException they throw becomes the generic server error on onError.
 */
package app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.model.Address;
import app.model.Detail;
import app.model.ItemDetail;
import app.model.OtherInfo;
import app.model.Settings;
import app.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's account, profile, QR, visit and payment requests. Each call posts form fields (or
 * multipart/form-data when a file goes with them), shows a non-cancelable progress dialog, and on
 * status "1" reports through ApiCallback.onSuccess(first, second, third) in the slots each caller
 * reads. Any other status sends the server's msg to onError; a network failure arrives as
 * onSuccess(message), as in the other API classes.
 */
public class ApiClient {
    /**
     * Base of every request URL here and in AuthApi and LookupApi. post appends the request name,
     * e.g. "login" for AuthApi.login, and passes the result through AppUtils.url before queueing.
     */
    private static final String API = "https://admin.loyalty.example/Api/";
    /**
     * The one text for failures that carry no server message. An unreadable or incomplete reply
     * sends it to onError, and a network failure sends it to onFailure.
     */
    private static final String SERVER_ERROR = "Server Error.\n Please try after some time.";
    /**
     * Static, so every ApiClient, AuthApi, LookupApi and PackageListApi instance shares the queue
     * that queue() creates on first use.
     */
    private static RequestQueue requestQueue;
    /**
     * Hosts each call's progress dialog, so it has to be a context that can show a dialog while
     * the request runs. The queue keeps only its application context.
     */
    private Context context;
    /**
     * Receives every outcome of this instance's calls. It is set once in the constructor, so one
     * client reports to one callback.
     */
    private ApiCallback callback;

    public ApiClient(Context context, ApiCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** Sends email; the reply carries the OTP, the account (cust_id, user_type) and the OTP id. */
    public void forgotPassword(String email) {
        // The second slot joins two fields with a hyphen: cust_id "42" and user_type "2" arrive as
        // "42-2", so a reader must split at the hyphen to get both back.
        post("forgot_password", form("email", email), null, null, json ->
                callback.onSuccess(json.getString("otp"), json.getString("cust_id") + "-" + json.getString("user_type"), json.getString("otp_id")));
    }

    public void resetPassword(String newPassword, String custId, String typeCode) {
        // Calls that answer only with msg put a tag naming the request in the second slot, here
        // "reset_password". A screen that issues several calls through one callback can tell the
        // replies apart by it.
        post("reset_password", form("password", newPassword, "cust_id", custId, "user_type", typeCode), null, null, json ->
                callback.onSuccess(json.getString("msg"), "reset_password", ""));
    }

    /**
     * Unlike resetPassword, the account goes as id rather than cust_id.
     */
    public void changePassword(String oldPassword, String newPassword, String userId, String userType) {
        post("change_password", form("old_password", oldPassword, "new_password", newPassword, "id", userId, "user_type", userType), null, null, json ->
                callback.onSuccess(json.getString("msg"), "change_password", ""));
    }

    /** The first step of a registration: the reply carries the e-mail OTP, the new account id and the mobile OTP. */
    public void quickRegister(Settings settings) {
        // form drops getters that return null, so a registration with no company name simply omits
        // company_name.
        post("quick_register", form("first_name", settings.getFirstName(), "last_name", settings.getLastName(), "phone", settings.getPhone(),
                "email", settings.getEmail(), "user_type", settings.getUserType(), "phone_country_id", settings.getPhoneCountryId(),
                "password", settings.getPassword(), "company_name", settings.getCompanyName()), null, null, json ->
                callback.onSuccess(json.getString("otp"), json.getString("cust_id"), json.getString("mobile_otp")));
    }

    public void registerUser(ItemDetail detail) {
        // The data object is re-serialized to a string. The second slot only tells a photo upload
        // from a plain one, and registerMerchant uses the same two tags, so the caller must know
        // which kind it asked for.
        post("user_register", userForm(detail), null, null, json ->
                callback.onSuccess(json.getJSONObject("data").toString(), "user_register_without_image", json.getString("msg")));
    }

    /** As registerUser, with the photo at detail.getImagePath() sent as user_pic. */
    public void uploadUserRegistration(ItemDetail detail) {
        // Passing a fileField makes post send a MultipartRequest, which opens the file at
        // detail.getImagePath() only when Volley builds the body.
        post("user_register", userForm(detail), "user_pic", detail.getImagePath(), json ->
                callback.onSuccess(json.getJSONObject("data").toString(), "user_register_with_image", json.getString("msg")));
    }

    public void registerMerchant(Address address) {
        post("merchant_register", merchantForm(address), null, null, json ->
                callback.onSuccess(json.getJSONObject("data").toString(), "user_register_without_image", json.getString("msg")));
    }

    /** As registerMerchant, with the logo at address.getImagePath() sent as logo. */
    public void uploadMerchantRegistration(Address address) {
        post("merchant_register", merchantForm(address), "logo", address.getImagePath(), json ->
                callback.onSuccess(json.getJSONObject("data").toString(), "user_register_with_image", json.getString("msg")));
    }

    /**
     * The blockchain registration that follows a new account. The reply's method is
     * "bitcoin_register" (done), "do_bitcoin_via_token" (the secret value is needed: call again
     * with it) or "bitcoin_register_via_token" (done with the secret).
     */
    public void registerBlockChain(long phone, String password, String email, String secretValue) {
        // On the first call secretValue may be null, and form then leaves secret_value out. The
        // long phone goes as decimal text, e.g. 5551234 as "5551234".
        post("bitcoin_register", form("phone", String.valueOf(phone), "password", password, "email", email, "secret_value", secretValue), null, null, json ->
                callback.onSuccess(json.getString("msg"), json.getString("method"), ""));
    }

    /** Marks the account id with status (activates a new registration); the reply is the account. */
    public void updateUserStatus(String userId, String status) {
        // A callback matching on the tag must use exactly the text written here.
        post("update_user_status", form("id", userId, "status", status), null, null, json ->
                callback.onSuccess(json.getJSONObject("data").toString(), "user_activeted", json.getString("msg")));
    }

    public void updateProfile(ItemDetail detail) {
        // Profile updates swap the slots that registration uses: msg is second and the request
        // name is third.
        post("update_user_profile", userForm(detail), null, null, json ->
                callback.onSuccess(json.getJSONObject("data").toString(), json.getString("msg"), "update_user_profile"));
    }

    public void uploadUserProfile(ItemDetail detail) {
        post("update_user_profile", userForm(detail), "user_pic", detail.getImagePath(), json ->
                callback.onSuccess(json.getJSONObject("data").toString(), json.getString("msg"), "update_user_profile"));
    }

    public void updateMerchantProfile(Address address) {
        post("update_merchant_profile", merchantForm(address), null, null, json ->
                callback.onSuccess(json.getJSONObject("data").toString(), json.getString("msg"), "update_merchant_profile"));
    }

    public void uploadMerchantProfile(Address address) {
        post("update_merchant_profile", merchantForm(address), "logo", address.getImagePath(), json ->
                callback.onSuccess(json.getJSONObject("data").toString(), json.getString("msg"), "update_merchant_profile"));
    }

    /** Second slot "2", third the profile status ("1" = complete). */
    public void checkProfileStatus(String userId, String userType) {
        // Both values are read with getString. A status-"1" reply missing profile_status therefore
        // still ends as the generic server error.
        post("profile_status", form("id", userId, "user_type", userType), null, null, json ->
                callback.onSuccess(json.getString("msg"), "2", json.getString("profile_status")));
    }

    public void postSupportRequest(Detail detail) {
        post("contact_us", form("subject", detail.getSubject(), "reply_to", detail.getReplyTo(), "code", detail.getCode(),
                "message", detail.getMessage(), "id", detail.getUserId(), "user_type", detail.getUserType()), null, null, json ->
                callback.onSuccess(json.getString("msg"), "contact_us", ""));
    }

    public void fetchNotificationCount(String merchantId) {
        // getString turns a numeric count into text, so 3 arrives as "3".
        post("notification_count", form("m_id", merchantId), null, null, json ->
                callback.onSuccess(json.getString("count"), "notification_count", ""));
    }

    public void subscribeEmail(String merchantId, String email) {
        post("subscribe_email", form("m_id", merchantId, "email", email), null, null, json ->
                callback.onSuccess(json.getString("msg"), "subscribe_email", ""));
    }

    public void fetchAppLink() {
        // form() with no pairs gives an empty map, so this is a POST with an empty form body.
        post("app_link", form(), null, null, json ->
                callback.onSuccess(json.getString("link"), "scan_appLink", ""));
    }

    /** A user scans a merchant's code: the reply is the merchant (Company) with its scan_id. */
    public void scanQrCode(String userId, String merchantId) {
        post("scan_qr_code", form("u_id", userId, "m_id", merchantId), null, null, json ->
                callback.onSuccess(json.getJSONObject("data").toString(), "scan_qr_code", json.getString("msg")));
    }

    /** The merchant's own QR code: the reply is the whole merchant account with its QR images. */
    public void generateQrCode(String merchantId) {
        post("generate_qr_code", form("m_id", merchantId), null, null, json ->
                callback.onSuccess(json.getJSONObject("data").toString(), "generate_qr_code", json.getString("msg")));
    }

    public void shareUserWithMerchant(long userPhone, String password, long merchantPhone, String method, String countryCode,
                                      String merchantId, String userName, String scanId, String otherInformation) {
        // Both phones go as decimal text through String.valueOf. A null password, scanId or other
        // argument is dropped by form rather than sent empty.
        post("share_user_data", form("user_phone", String.valueOf(userPhone), "password", password, "merchant_phone", String.valueOf(merchantPhone),
                "method", method, "country_code", countryCode, "m_id", merchantId, "user_name", userName, "scan_id", scanId,
                "other_information", otherInformation), null, null, json ->
                callback.onSuccess(json.getString("msg"), "share_user_data", ""));
    }

    public void updateMoreInfo(String merchantId, String settingId) {
        post("update_more_info", form("m_id", merchantId, "setting_id", settingId), null, null, json ->
                callback.onSuccess(json.getString("msg"), "update_more_info", ""));
    }

    public void shareBlockChain(String userId, long mobile, String password, String transactionId) {
        post("share_block_chain", form("id", userId, "mobile", String.valueOf(mobile), "password", password, "bitcoin_trans_id", transactionId), null, null, json ->
                callback.onSuccess(json.getString("msg"), "share_block_chain", ""));
    }

    public void addMerchantOtherInfo(OtherInfo info) {
        // The second slots "1", "2" and "3" of add, update and delete let one callback tell the
        // three information edits apart.
        post("add_other_information", form("merchant_id", info.getMerchantId(), "other_id", info.getOtherId(),
                "information_name", info.getInformationName(), "information_value", info.getInformationValue()), null, null, json ->
                callback.onSuccess(json.getString("msg"), "1", ""));
    }

    public void updateMerchantInformation(OtherInfo info) {
        post("update_merchant_information", form("merchant_id", info.getMerchantId(), "info_id", info.getInfoId(), "show_hide", info.getShowHide(),
                "information_name", info.getInformationName(), "information_value", info.getInformationValue()), null, null, json ->
                callback.onSuccess(json.getString("msg"), "2", ""));
    }

    public void deleteMerchantInformation(OtherInfo info) {
        post("delete_merchant_information", form("merchant_id", info.getMerchantId(), "info_id", info.getInfoId()), null, null, json ->
                callback.onSuccess(json.getString("msg"), "3", ""));
    }

    /** The merchant's callback URL and its HTTP method. */
    public void updateCallback(String userId, String userType, String url, String methodType) {
        // msg fills both the first and second slots, and the third echoes the caller's own
        // methodType. msg is the only value taken from the server.
        post("update_callback", form("id", userId, "user_type", userType, "callback_url", url, "method_type", methodType), null, null, json ->
                callback.onSuccess(json.getString("msg"), json.getString("msg"), methodType));
    }

    /** Second slot "1" on an accepted coupon, third the discount percent. */
    public void applyPromotionCode(String userId, String couponCode) {
        // The discount is read with getString, so a numeric discount such as 15 arrives as "15"
        // for the caller to parse.
        post("apply_promotion_code", form("id", userId, "coupon_code", couponCode), null, null, json ->
                callback.onSuccess(json.getString("msg"), "1", json.getString("discount")));
    }

    /** Creates the order: first slot the order id, second "0". */
    public void purchasePackage(String userId, String packageId, String amount, String couponCode, String discount) {
        // order_id and msg are both required. If either is missing, the reply ends as the generic
        // server error, not as onSuccess.
        post("purchase_package", form("id", userId, "package_id", packageId, "amount", amount, "coupon_code", couponCode, "discount", discount), null, null, json ->
                callback.onSuccess(json.getString("order_id"), "0", json.getString("msg")));
    }

    /** Charges the Stripe token: first slot the transaction id. */
    public void makeStripePayment(String amount, String currency, String tokenId, String description, String companyName,
                                  String email, String contactNumber, String orderId) {
        post("stripe_payment", form("amount", amount, "currency", currency, "stripe_token", tokenId, "description", description,
                "company_name", companyName, "email", email, "contact_number", contactNumber, "order_id", orderId), null, null, json ->
                callback.onSuccess(json.getString("transaction_id"), "stripe_payment_status", json.getString("msg")));
    }

    public void updatePaymentStatus(String userId, String orderId, String transactionId, String status) {
        post("update_payment_status", form("id", userId, "order_id", orderId, "transaction_id", transactionId, "payment_status", status), null, null, json ->
                callback.onSuccess(json.getString("msg"), "update_payment_status", ""));
    }

    /** A user's registration or profile, as ActUserSignUp and ActUpdateUserProfile fill ItemDetail. */
    private static Map<String, String> userForm(ItemDetail d) {
        // Keys are the server's field names and must stay exactly as written. Because form skips
        // nulls, an update sends only the ItemDetail fields that were set.
        return form("first_name", d.getFirstName(), "last_name", d.getLastName(), "user_address", d.getAddress(), "user_number", d.getPhoneNumber(),
                "status", d.getStatus(), "notional_type", d.getNationalityType(), "national_id_no", d.getNationalIdNo(), "user_dob", d.getDateOfBirth(),
                "password", d.getPassword(), "u_id", d.getUserId(), "country", d.getCountryId(), "city", d.getCity(), "pincode", d.getPincode(),
                "notionality_id", d.getNationalIdType(), "subscribe", d.getSubscribe());
    }

    /** A merchant's registration or profile, as ActMerchantSignUp and MerchantProfileUpdateFragment fill Address. */
    private static Map<String, String> merchantForm(Address a) {
        // m_id carries the Address user id, and unset Address fields are left out of the form.
        return form("first_name", a.getFirstName(), "last_name", a.getLastName(), "company_name", a.getCompanyName(), "tax_no", a.getTaxNo(),
                "company_address", a.getCompanyAddress(), "country", a.getCountryId(), "city", a.getCity(), "pincode", a.getPincode(),
                "contact_person", a.getContactPerson(), "contact_number", a.getContactNumber(), "password", a.getPassword(), "status", a.getStatus(),
                "m_id", a.getUserId(), "sectorid", a.getSectorId(), "subscribe", a.getSubscribe());
    }

    /** Form fields from name, value pairs; a field with no value is left out. */
    static Map<String, String> form(String... pairs) {
        // pairs must have even length, because an odd count makes pairs[i + 1] run past the end
        // and throw ArrayIndexOutOfBoundsException. A repeated name keeps its last non-null value,
        // and the HashMap keeps no order. For example, form("a", "1", "b", null) gives {a=1}.
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            if (pairs[i + 1] != null) params.put(pairs[i], pairs[i + 1]);
        return params;
    }

    /** What a call makes of a status-"1" reply. */
    interface Reply {
        /**
         * A JSONException thrown here, such as from a missing key, is caught by post and reported
         * as the generic server error through onError.
         */
        void handle(JSONObject json) throws JSONException;
    }

    /** Where a message goes: the callback's onError, or its onSuccess(String) for a network failure. */
    interface Message {
        /**
         * Both targets take one String, which is how callback::onSuccess resolves to the
         * one-argument onSuccess overload.
         */
        void show(String message);
    }

    private void post(String name, Map<String, String> params, String fileField, String filePath, Reply reply) {
        // onError receives server messages and unreadable replies, and the one-argument onSuccess
        // receives network failures.
        post(context, name, params, fileField, filePath, reply, callback::onError, callback::onSuccess);
    }

    /**
     * Posts params to the named request (also for AuthApi and LookupApi), as multipart/form-data
     * with the file at filePath under fileField when fileField is given. Status "1" goes to reply,
     * any other status's msg to onError, a network failure to onFailure.
     */
    static void post(Context context, final String name, final Map<String, String> params, String fileField, String filePath,
                     final Reply reply, final Message onError, final Message onFailure) {
        // The dialog is shown before the request is queued. Because it is non-cancelable, it stays
        // until one of the two listeners dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Log.e(name, name + ":input data=  " + params.toString());
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissing before parsing closes the dialog whether the reply succeeds, fails or
                // cannot be read.
                if (progressDialog != null)
                    progressDialog.dismiss();
                Log.e(name, name + ": data=  " + response);
                try {
                    // A reply that is not a JSON object throws here and is reported as the generic
                    // server error.
                    JSONObject jsonObject = new JSONObject(response);
                    // getString converts a numeric status, so 1 and "1" both count as success. A
                    // missing status throws and gives the generic error, and so does a non-"1"
                    // status with no msg.
                    if (jsonObject.getString("status").equals("1")) {
                        // The caller's Reply runs only here, on Volley's delivery thread, which is
                        // the main thread by default.
                        reply.handle(jsonObject);
                    } else {
                        onError.show(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError.show(SERVER_ERROR);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure is reported before the dialog is dismissed, the reverse of the order
                // on the success path.
                onFailure.show(SERVER_ERROR);
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        };
        String url = AppUtils.url(API + name);
        Request<String> request;
        // Only fileField selects multipart. filePath is not checked here; it is opened later, when
        // the body is built.
        if (fileField != null) {
            request = new MultipartRequest(url, params, fileField, filePath, listener, errorListener);
        } else {
            // Volley form-encodes the map returned by getParams into the POST body.
            request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }
            };
        }
        // queue() takes a context because the queue is created lazily by the first request from
        // any API class.
        queue(context).add(request);
    }

    /**
     * The app's one request queue, started by the first request with the application context. A
     * queue's dispatcher threads run until it is stopped, so the requests of every API class share it.
     */
    static RequestQueue queue(Context context) {
        if (requestQueue == null) {
            // The application context keeps the long-lived queue from holding on to the Activity
            // that made the first call.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /** A POST of form fields and one file as multipart/form-data; the reply is read as text. */
    static class MultipartRequest extends Request<String> {
        /**
         * The fixed boundary separates the parts. The body is well-formed only if no field value
         * and no file content contains this text.
         */
        private static final String BOUNDARY = "----BelshareFormBoundary";
        private final Map<String, String> params;
        private final String fileField;
        private final String filePath;
        private final Response.Listener<String> listener;

        MultipartRequest(String url, Map<String, String> params, String fileField, String filePath,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.params = params;
            this.fileField = fileField;
            this.filePath = filePath;
            this.listener = listener;
        }

        @Override
        public String getBodyContentType() {
            // This boundary must match the one written in getBody, or the server cannot split the
            // parts.
            return "multipart/form-data; boundary=" + BOUNDARY;
        }

        @Override
        public byte[] getBody() {
            // The whole body, file included, is built in memory each time Volley asks for it.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                for (Map.Entry<String, String> field : params.entrySet()) {
                    // Each field becomes one part: the boundary line, a Content-Disposition header
                    // naming the field, an empty line, then the value and CRLF. A two-field map
                    // gives two such parts before the file.
                    write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n");
                    write(body, field.getValue() + "\r\n");
                }
                // The file part comes after all the fields and carries only the last path segment
                // as its filename, e.g. "/sdcard/p/me.jpg" is sent as "me.jpg".
                File file = new File(filePath);
                write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at end of file, which ends the loop. Each pass copies up to
                    // 8192 bytes.
                    for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                }
                // The closing boundary ends with "--", marking the last part.
                write(body, "\r\n--" + BOUNDARY + "--\r\n");
            } catch (IOException e) {
                Log.e("MultipartRequest", "file " + filePath, e);
            }
            return body.toByteArray();
        }

        private static void write(ByteArrayOutputStream out, String text) throws IOException {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // The reply bytes are decoded as UTF-8 whatever charset the response declares, and the
            // cache entry is built from the response headers.
            return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            // Hands the text to the same listener a StringRequest would use, so post's status
            // handling applies to multipart calls too.
            listener.onResponse(response);
        }
    }

    public interface ApiCallback {
        /** A message, or a network failure's text. */
        void onSuccess(String message);

        /** A reply; which slot holds what is given at each call. */
        void onSuccess(String first, String second, String third);

        void onError(String error);
    }
}
