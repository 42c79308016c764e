package app.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Utility class for session handling, backed by shared preferences.
 */
public class SessionParams {

    /**
     * The session fields, token, password and date filters go in prefsName. The language and
     * first-run flag go in langPrefsName, so each file can be cleared without touching the other.
     */
    String prefsName = "BELSHARE_LOCAL";
    String langPrefsName = "BELSHARE_LOCAL_LANGU";
    String keyLanguage = "save_langu";
    String keyFcmToken = "save_fcmtoken";
    String keyPassword = "save_password";
    String keyFirstSave = "save_first";
    String keyAllData = "all_data";
    String keyFromDate = "from_date_filter";
    String keyToDate = "to_date_filter";

    /**
     * Public fields filled by either constructor and written by saveSession. Each key string in
     * saveSession must match the one read in the Context constructor.
     */
    public String firstName;
    public String userId;
    public String email;
    public String picture;
    public String userType;
    public String allData;

    /**
     * Reads the stored session.
     *
     * @param context Current context
     */
    public SessionParams(Context context) {
        // A missing key reads as "", never null.
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        userId = prefs.getString("usr_id", "");
        firstName = prefs.getString("fname", "");
        email = prefs.getString("usr_email", "");
        userType = prefs.getString("usr_type", "");
        picture = prefs.getString("usr_pic", "");
        allData = prefs.getString(keyAllData, "");
    }

    /**
     * A response holding "m_id" is read through company_name and logo_path. Any other response is
     * read through u_id, first_name, last_name and image_path. allData keeps the whole response
     * text. A null response leaves every field null.
     */
    public SessionParams(JSONObject responseObject) {
        allData = responseObject == null ? null : responseObject.toString();
        if (responseObject != null) {
            if (responseObject.has("m_id")) {
                userId = responseObject.optString("m_id", "");
                firstName = responseObject.optString("company_name", "");
                email = responseObject.optString("email", "");
                userType = responseObject.optString("user_type", "");
                // The picture comes from logo_path only when "logo" is non-empty. Otherwise it is
                // "" even if a path was sent.
                if (TextUtils.isEmpty(responseObject.optString("logo", ""))) {
                    picture = "";
                } else {
                    picture = responseObject.optString("logo_path", "");
                }
            } else {
                userId = responseObject.optString("u_id", "");
                firstName = responseObject.optString("first_name", "");
                String last = responseObject.optString("last_name", "");
                email = responseObject.optString("email", "");
                userType = responseObject.optString("user_type", "");
                if (TextUtils.isEmpty(responseObject.optString("user_pic", ""))) {
                    picture = "";

                } else {
                    picture = responseObject.optString("image_path", "");
                }
                // The last name is appended after one space only when it is non-empty. For
                // example, "first" and "last" give "first last", while "first" with no last name
                // stays "first".
                if (!TextUtils.isEmpty(last)) {
                    firstName = firstName + " " + last;
                }
            }

        }
    }

    /**
     * Reads the fcm token
     *
     * @param context Current context
     */
    public String getFcmToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns "" when no token has been saved.
        return prefs.getString(keyFcmToken, "");
    }

    /**
     * Saves the fcm token
     *
     * @param context Current context
     * @param tokenString firebase token string
     */
    public void setFcmToken(Context context, String tokenString) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(keyFcmToken, tokenString);
        // commit() writes synchronously before returning. Its boolean result is not checked.
        editor.commit();
    }

    /**
     * Reads the first run status
     *
     * @param context Current context
     */
    public String getFirstSave(Context context) {
        // The first-run flag lives in the language file, not the session file.
        SharedPreferences prefs = context.getSharedPreferences(langPrefsName, Context.MODE_PRIVATE);
        return prefs.getString(keyFirstSave, "");
    }

    /**
     * Saves the first run status
     *
     * @param context Current context
     * @param data Data
     */
    public void setFirstSave(Context context, String data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(langPrefsName, Context.MODE_PRIVATE).edit();
        editor.putString(keyFirstSave, data);
        editor.commit();
    }

    /**
     * Reads the from date filter
     *
     * @param context Current context
     */
    public String getFromDateFilter(Context context) {
        // Dates are stored as plain strings. No format is checked here.
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(keyFromDate, "");
    }

    /**
     * Saves the from date filter
     *
     * @param context Current context
     * @param data Data
     */
    public void setFromDateFilter(Context context, String data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(keyFromDate, data);
        editor.commit();
    }

    /**
     * Reads the password
     *
     * @param context Current context
     */
    public String getPassword(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(keyPassword, "");
    }

    /**
     * Saves the language
     *
     * @param context Current context
     * @param language Language
     */
    public void setLanguage(Context context, String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences(langPrefsName, Context.MODE_PRIVATE).edit();
        editor.putString(keyLanguage, language);
        editor.commit();
    }

    /**
     * Reads the language
     *
     * @param context Current context
     */
    public String getLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(langPrefsName, Context.MODE_PRIVATE);
        return prefs.getString(keyLanguage, "");
    }


    /**
     * Saves the password
     *
     * @param context Current context
     * @param password User password
     */
    public void setPassword(Context context, String password) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(keyPassword, password);
        editor.commit();
    }

    /**
     * Reads the to date filter
     *
     * @param context Current context
     */
    public String getToDateFilter(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getString(keyToDate, "");
    }

    /**
     * Saves the to date filter
     *
     * @param context Current context
     * @param data Data
     */
    public void setToDateFilter(Context context, String data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(keyToDate, data);
        editor.commit();
    }

    /**
     * All six fields are written in one commit. Per SharedPreferences, a null value removes its
     * key, so the Context constructor later reads that key back as "".
     */
    public void saveSession(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString("usr_id", userId);
        editor.putString("fname", firstName);
        editor.putString("usr_email", email);
        editor.putString("usr_type", userType);
        editor.putString("usr_pic", picture);

        // This is the same key setAllData writes, so whichever call commits last wins.
        editor.putString(keyAllData, allData);
        editor.commit();
    }

    /**
     * Saves all data
     *
     * @param context Current context
     * @param data Data
     */
    public void setAllData(Context context, String data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(keyAllData, data);
        editor.commit();
    }

    @Override
    public String toString() {
        return "SessionParam [name=" + "]";
    }
}
