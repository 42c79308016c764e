package visits;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.model.SessionParams;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.peldedor.belshare.Authorization.ActVisitHistory;
import com.peldedor.belshare.Authorization.SplashActivity;
import com.peldedor.belshare.notification.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static Notification push(Application app) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("from", "belshare").putExtra("gcm.notification.body", "New visit")
                .putExtra("message", "{\"user_name\":\"Ann Lee\",\"scan_id\":\"7\"}");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    // Job 5: a scan message becomes a notification titled with the visitor's name; its tap opens the
    // visit history when someone is logged in, else the splash screen.
    @Test
    public void scanMessageNotifiesAndOpensVisitHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new SessionParams(new JSONObject().put("m_id", "11").put("user_type", "1").put("company_name", "Blue Cafe")).saveSession(app);
        Notification shown = push(app);
        assertEquals("Ann Lee", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ActVisitHistory.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        app.getSharedPreferences("BELSHARE_LOCAL", 0).edit().clear().commit();
        assertEquals(SplashActivity.class.getName(), shadowOf(push(app).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
