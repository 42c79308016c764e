package com.peldedor.belshare.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import app.model.SessionParams;

import com.peldedor.belshare.Authorization.ActVisitHistory;
import com.peldedor.belshare.Authorization.SplashActivity;
import com.peldedor.belshare.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    String tag = MyFirebaseMessagingService.class.getSimpleName();

    SessionParams session;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The session must be built here, before showNotification reads the user id from it.
        session = new SessionParams(this);
        Log.d(tag, "From11: " + remoteMessage.getFrom());
        Log.d(tag, "From111: " + remoteMessage.getData());
        // A data-only message has no notification part.
        Log.d(tag, "From111111: " + (remoteMessage.getNotification() == null ? null : remoteMessage.getNotification().getBody()));

        // The data payload is printed as "{key=json}"; the JSON after '=' carries the title
        String dataText = remoteMessage.getData().toString();
        // Only a non-empty payload whose text contains both braces takes the data path; anything
        // else (a notification-only message prints as "{}") gets the app name as title.
        if (!remoteMessage.getData().isEmpty() && (dataText.contains("{") && dataText.contains("}"))) {
            String scanId = null;
            String title = "";
            try {
                // Dropping the outer braces and splitting on '=' turns "{k={...}}" into ["k",
                // "{...}"], so dataParts[1] is the JSON object.
                String[] dataParts = dataText.substring(1, dataText.length() - 1).split("=");
                JSONObject payload = new JSONObject(dataParts[1]);
                title = payload.getString("user_name");
                // If scan_id is missing this throws, but title has already been set and is kept.
                scanId = payload.getString("scan_id");
                Log.d("", "data1=" + dataParts.toString() + " scanId= " + scanId + " sTitle= " + title);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any parse failure still reaches here, with the title left as "" and the body always
            // empty.
            showNotification(title, "");

        } else {
            showNotification(getString(R.string.app_name), remoteMessage.getNotification().getBody());
        }
    }

    private void showNotification(String title, String body) {
        PendingIntent pendingIntent;
        Intent intent;
        // A null or empty user id opens the splash screen; otherwise the visit history opens.
        if (TextUtils.isEmpty(session.userId)) {
            intent = new Intent(this, SplashActivity.class);
        } else {
            intent = new Intent(this, ActVisitHistory.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT lets this pending intent fire only once.
        pendingIntent = PendingIntent.getActivity(this,
                0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_lancher)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0  , notificationBuilder.build());
    }
}
