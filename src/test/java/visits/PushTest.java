/*
 * Tests push handling by building MyFirebaseMessagingService with a messaging-event intent whose
 * extras serve as the message fields. The service is then started, and the notification it posts
 * under id 0 is read from the shadow NotificationManager. The session saved in shared preferences
 * decides which activity the notification's tap opens.
 */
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
import com.peldedor.belshare.R;
import com.peldedor.belshare.notification.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * BODY is the key of the notification part's text; SCAN is the data payload that carries the
     * visitor's name and a scan id.
     */
    private static final String BODY = "gcm.notification.body", SCAN = "{\"user_name\":\"Ann Lee\",\"scan_id\":\"7\"}";

    private static Notification push(Application app) {
        return push(app, BODY, "New visit", "message", SCAN);
    }

    /** Delivers a message with these extras (name, value, ...) and returns the notification shown. */
    private static Notification push(Application app, String... extras) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "belshare");
        // Extras are read in name-value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) message.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Every push is read back as id 0, so each test checks the notification of its latest
        // message.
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
        // Clearing this preferences file removes the saved session, so the next notification's tap
        // leads to the splash.
        app.getSharedPreferences("BELSHARE_LOCAL", 0).edit().clear().commit();
        assertEquals(SplashActivity.class.getName(), shadowOf(push(app).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // A data-only message is titled from its data; a notification-only one (no data) with the app name and its text.
    @Test
    public void messagesWithOnlyDataOrOnlyANotificationPartNotify() {
        Application app = RuntimeEnvironment.getApplication();
        // Without a notification part the title still comes from the user_name in the data.
        assertEquals("Ann Lee", push(app, "message", SCAN).extras.getString(Notification.EXTRA_TITLE));
        Notification plain = push(app, BODY, "Welcome back");
        // Without data the title falls back to the app name, and the body becomes the text.
        assertEquals(app.getString(R.string.app_name), plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Welcome back", "" + plain.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
