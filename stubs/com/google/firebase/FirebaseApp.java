/*
 * Stand-in for Firebase's FirebaseApp (com.google.firebase), which needs Google Play services and
 * Google's servers. Holds the application context that the instance-id stand-in keeps its token in.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /** Sets up the default app for this application (again, if the application changed). */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        // A new default is made whenever the application context differs, whereas Firebase returns
        // the existing default app once one exists.
        if (defaultApp == null || defaultApp.context != app) {
            defaultApp = new FirebaseApp(app);
        }
        return defaultApp;
    }

    /** The default app; initializeApp must have run first. */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized. Call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
