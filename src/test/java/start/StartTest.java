/*
 * Tests of the start flow, each against a fresh StubServer started in @Before and stopped in
 * @After. Each test builds SplashActivity under Robolectric and answers its permission requests
 * with allow or answer. These feed a result back through the activity's result dispatch.
 * dialogWith and Await run the main looper until server replies make a dialog show. publish adds a
 * release row before the splash starts, so that the splash's version check sees it. allow and
 * answer are also used by StartApp.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Screens.noting;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import app.model.Language;
import app.model.SessionParams;
import app.network.PackageApi;

import com.peldedor.belshare.Authorization.SplashActivity;
import com.peldedor.belshare.Authorization.ActwelcomeNew;
import com.peldedor.belshare.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;
import support.Await;

/** The start: SplashActivity's permissions, version check, language choice and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The order matters: the fresh-install test asserts that the app asks for exactly these, one
     * per request, in this order.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.CAMERA};
    StubServer server;
    Application app = RuntimeEnvironment.getApplication();

    @Before public void startServer() throws Exception { server = StubServer.start(); }

    @After public void stopServer() { server.stop(); }

    /** The last shown dialog that holds the given view, once it shows. */
    static Dialog dialogWith(int id) {
        Dialog[] found = new Dialog[1];
        // Every pass overwrites found, so the last matching dialog in the shown list wins; Await
        // fails the test after 15 s if none shows.
        Await.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            return found[0] != null;
        });
        return found[0];
    }

    SplashActivity splashWithPermissions() {
        // With all five granted before the build, the splash asks for nothing and goes straight to
        // its version check.
        shadowOf(app).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    void publish(String version, String type) throws Exception {
        server.store.table("releases").add(new JSONObject().put("android", version).put("soft_or_hard", type));
    }

    @Test public void freshInstallAsksPermissionsThenLanguageThenWelcome() {
        // Nothing is granted here, so every permission gets requested.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        List<String> asked = new ArrayList<>();
        for (ShadowActivity.PermissionsRequest request; (request = shadowOf(splash).getLastRequestedPermission()) != null
                && app.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED; ) {
            // answer builds a result with a single entry, which fits only because each request
            // holds one permission.
            assertEquals(1, request.requestedPermissions.length);
            asked.add(request.requestedPermissions[0]);
            allow(splash, request);
        }
        assertEquals(List.of(PERMISSIONS), asked);

        Dialog languages = dialogWith(R.id.sp_select_language);
        // By the time the language dialog shows, a token has already been stored.
        assertFalse(new SessionParams(app).getFcmToken(app).isEmpty());
        Spinner spinner = languages.findViewById(R.id.sp_select_language);
        // Item 0 is the NA placeholder: confirming it only shows the select_langu toast, keeps the
        // dialog open and starts nothing.
        assertEquals("NA", ((Language) spinner.getAdapter().getItem(0)).getShortCode());
        languages.findViewById(R.id.iv_confirm).performClick();
        assertEquals(app.getString(R.string.select_langu), ShadowToast.getTextOfLatestToast());
        assertTrue(languages.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Index 2 is the entry whose code is "fr", as the stored language and the welcome's
        // "Suivant" label confirm.
        spinner.setSelection(2);
        languages.findViewById(R.id.iv_confirm).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActwelcomeNew.class.getName(), next.getComponent().getClassName());
        assertEquals("fr", new SessionParams(app).getLanguage(app));
        assertTrue(splash.isFinishing());
        ActwelcomeNew welcome = Robolectric.buildActivity(ActwelcomeNew.class, next).setup().get();
        assertEquals("Suivant", ((TextView) welcome.findViewById(R.id.btn_submit)).getText().toString());
    }

    /** A denied permission is not asked again: the start goes on to the language dialog. */
    @Test public void aDeniedPermissionIsNotAskedAgain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // After a denial the same request object is still the last one, which shows the app made
        // no new request.
        answer(splash, request, PackageManager.PERMISSION_DENIED);
        assertSame(request, shadowOf(splash).getLastRequestedPermission());
        dialogWith(R.id.sp_select_language);
    }

    /** The host's part when a person allows what the app asks: grants it and hands the result back. */
    static void allow(Activity activity, ShadowActivity.PermissionsRequest request) {
        // The grant comes first so that the app's own permission check already sees it when the
        // result is dispatched.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        answer(activity, request, PackageManager.PERMISSION_GRANTED);
    }

    static void answer(Activity activity, ShadowActivity.PermissionsRequest request, int answer) {
        // One result is given per name, so an int array of length one matches the
        // single-permission requests this flow makes.
        Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer});
        // The prompt queued as a started intent is taken off the queue here, so it is not mistaken
        // for the next screen later.
        shadowOf(activity).getNextStartedActivity(); // the system's permission prompt
        // Dispatching under the request code delivers the answer the way a real prompt result
        // arrives.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, result);
    }

    @Test public void newerServerVersionOffersUpdateOrContinue() throws Exception {
        // Type "0" marks the release optional: both buttons show and no_update_app reads as
        // continue. Tapping it leads on to the language dialog without finishing the splash.
        publish("1.5", "0");
        SplashActivity splash = splashWithPermissions();
        Dialog update = dialogWith(R.id.yes_update_app);
        assertEquals(app.getString(R.string.continue_app_msg), ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.yes_update_app).getVisibility());
        assertEquals(app.getString(R.string.countinue), ((TextView) update.findViewById(R.id.no_update_app)).getText().toString());
        update.findViewById(R.id.no_update_app).performClick();
        assertFalse(update.isShowing());
        dialogWith(R.id.sp_select_language);
        assertFalse(splash.isFinishing());
    }

    @Test public void mandatoryUpdateOnlyOpensTheStore() throws Exception {
        // Type "1" marks the release mandatory: yes_update_app is GONE and the only button opens a
        // VIEW intent carrying the package id as query parameter. After that tap the splash
        // finishes.
        publish("2", "1");
        SplashActivity splash = splashWithPermissions();
        Dialog update = dialogWith(R.id.no_update_app);
        assertEquals(View.GONE, update.findViewById(R.id.yes_update_app).getVisibility());
        assertEquals(app.getString(R.string.update_app_msg), ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
        update.findViewById(R.id.no_update_app).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.peldedor.belshare", store.getData().getQueryParameter("id"));
        assertTrue(splash.isFinishing());
    }

    @Test public void failedVersionCheckIsAnError() {
        // The route throws, so the request fails and the listener built by noting records onError
        // exactly once.
        server.route("/Api/latest_version", r -> { throw new IllegalStateException("down"); });
        List<String> calls = new ArrayList<>();
        new PackageApi(Robolectric.buildActivity(Activity.class).setup().get(), noting(PackageApi.PackageCallback.class, calls)).checkLatestVersion();
        Await.until(() -> calls.size() == 1);
        assertEquals(List.of("onError"), calls);
    }

    /** With a language or a stored session the splash skips the dialog: welcome, or the home of the user type. */
    @Test public void storedStateChoosesTheNextScreen() throws Exception {
        // A stored language makes the splash skip the language dialog.
        new SessionParams(app).setLanguage(app, "fr");
        SplashActivity splash = splashWithPermissions();
        // Nothing has started as soon as the progress dialog closes; the welcome starts only after
        // 1500 ms of main looper time.
        Await.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent welcome = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActwelcomeNew.class.getName(), welcome.getComponent().getClassName());
        ActwelcomeNew french = Robolectric.buildActivity(ActwelcomeNew.class, welcome).setup().get();
        // The welcome's French label shows that the stored language is applied.
        assertEquals("Utilisateur", ((TextView) french.findViewById(R.id.rb_user)).getText().toString());

        // User type 1 leads to the merchant home, 2 to the user home, and 3 starts nothing, so
        // null is expected; home[0] is used as the failure message.
        String[][] homes = {{"1", "com.peldedor.belshare.Home.ActMerchantHome"}, {"2", "com.peldedor.belshare.Home.ActUserHome"}, {"3", null}};
        for (String[] home : homes) {
            new SessionParams(new JSONObject().put("u_id", "7").put("user_type", home[0])).saveSession(app);
            SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The wait ends when the splash finishes, or when no dialog shows anymore, which is
            // how the type-3 case ends.
            Await.until(() -> s.isFinishing() || ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
            Intent next = shadowOf(s).getNextStartedActivity();
            assertEquals(home[0], home[1], next == null ? null : next.getComponent().getClassName());
        }
    }

    /** Welcome: the chosen type goes on to the quick registration on a first run, to the log-in after. */
    @Test public void welcomeSendsFirstRunToRegistrationThenToLogin() {
        ActwelcomeNew welcome = Robolectric.buildActivity(ActwelcomeNew.class).setup().get();
        // With no choice made and on a first run, the submit goes to the quick registration with
        // type User.
        welcome.findViewById(R.id.btn_submit).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals("com.peldedor.belshare.Authorization.ActDiffUser", next.getComponent().getClassName());
        assertEquals("User", next.getStringExtra("user_type"));

        // Storing "No" marks a later run, so the same submit now leads to ActLogin.
        new SessionParams(app).setFirstSave(app, "No");
        welcome.findViewById(R.id.ly_merchant).performClick();
        welcome.findViewById(R.id.btn_submit).performClick();
        next = shadowOf(welcome).getNextStartedActivity();
        assertEquals("com.peldedor.belshare.Authorization.ActLogin", next.getComponent().getClassName());
        assertEquals("Merchant", next.getStringExtra("user_type"));
    }

    /** A recreated welcome (a rotation) sends the type its restored radio shows. */
    @Test public void welcomeKeepsTheChosenTypeWhenRecreated() {
        ActivityController<ActwelcomeNew> controller = Robolectric.buildActivity(ActwelcomeNew.class).setup();
        // The merchant choice is made before recreate, so the type sent comes from the restored
        // state.
        controller.get().findViewById(R.id.ly_merchant).performClick();
        ActwelcomeNew welcome = controller.recreate().get();
        welcome.findViewById(R.id.btn_submit).performClick();
        assertEquals("Merchant", shadowOf(welcome).getNextStartedActivity().getStringExtra("user_type"));
    }
}
