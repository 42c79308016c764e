/*
 * Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid), which registers the device
 * with Google's servers. Here the push token is made once per installation from random bytes and
 * kept in the app's preferences; it comes back through play-services-tasks' real Task.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.stand_in";
    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /** The instance id of the default FirebaseApp. */
    public static FirebaseInstanceId getInstance() {
        // A new object on each call, where Firebase keeps one instance per app; the shared
        // preferences keep the token the same.
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    /** This installation's token ("<id>:<secret>"), made on first use and the same afterwards. */
    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            // The token is random bytes made on the device, not one issued by Firebase's servers.
            token = random(8) + ":" + random(105);
            prefs.edit().putString("token", token).apply();
        }
        final String result = token;
        return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
            @Override
            public String getToken() {
                return result;
            }
        });
    }

    private static String random(int bytes) {
        byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
