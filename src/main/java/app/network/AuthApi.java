/*
 * Sends the sign-in and OTP requests through ApiClient's static post, sharing its dialog, queue
 * and status handling. Login, profile and package calls read their own keys. The three
 * verifications share event, which forwards the data object, the session id and the event code.
 */
package app.network;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in, the OTP checks and the account reads. Each call posts form fields with a progress
 * dialog (through ApiClient's post) and reports a status-"1" reply as onSuccess(JSONObject, String,
 * String); any other status's msg goes to onError, a network failure to onSuccess(message).
 */
public class AuthApi {
    private Context context;
    private AuthCallback callback;

    public AuthApi(Context context, AuthCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** The reply's data is the account (the session JSON, with user_type). */
    public void login(String email, String password, String typeCode) {
        // getJSONObject("data") runs twice. A reply without data, or with data lacking user_type,
        // ends as the generic server error on onError.
        post("login", ApiClient.form("email", email, "password", password, "user_type", typeCode), json ->
                callback.onSuccess(json.getJSONObject("data"), json.getJSONObject("data").getString("user_type"), json.getString("msg")));
    }

    /**
     * The OTP e-mailed at registration. The third slot is the event: "1" verified (first slot the
     * account) or "2" the secret value is needed (second slot the session id for quickVerifyWithToken).
     */
    public void verifyEmailOtp(String custId, String otp, String typeCode, String password) {
        post("verify_email_otp", ApiClient.form("cust_id", custId, "otp", otp, "user_type", typeCode, "password", password), this::event);
    }

    /** Event "4": the OTP of a forgotten password is right. */
    public void verifyForgotPasswordOtp(String custId, String otp, String typeCode) {
        post("verify_forgot_otp", ApiClient.form("cust_id", custId, "otp", otp, "user_type", typeCode), this::event);
    }

    /** Event "3": the secret value is right; the first slot is the account. */
    public void quickVerifyWithToken(String custId, String secretValue, String typeCode, String sessionId) {
        post("verify_secret_value", ApiClient.form("cust_id", custId, "secret_value", secretValue, "user_type", typeCode, "session_id", sessionId), this::event);
    }

    /** The profile of the account (Company for a merchant, UserProfile for a user). */
    public void fetchProfile(String userId, String userType) {
        post("get_profile", ApiClient.form("id", userId, "user_type", userType), json ->
                callback.onSuccess(json.getJSONObject("data"), json.getString("msg"), "get_profile"));
    }

    /** The user's latest purchased package, with PurchaseRecord's keys. */
    public void fetchLatestPackage(String userId) {
        post("latest_package", ApiClient.form("id", userId), json ->
                callback.onSuccess(json.getJSONObject("data"), json.getString("status"), json.getString("msg")));
    }

    private void event(JSONObject json) throws JSONException {
        // optJSONObject and optString tolerate an absent data or session_id, giving null and ""
        // respectively. Only event is required.
        callback.onSuccess(json.optJSONObject("data"), json.optString("session_id"), json.getString("event"));
    }

    private void post(String name, Map<String, String> params, ApiClient.Reply reply) {
        // No file is ever passed, so every request here is a form-encoded POST.
        ApiClient.post(context, name, params, null, null, reply, callback::onError, callback::onSuccess);
    }

    public interface AuthCallback {
        /** A message, or a network failure's text. */
        void onSuccess(String message);

        void onSuccess(JSONObject data, String second, String third);

        void onError(String error);
    }
}
