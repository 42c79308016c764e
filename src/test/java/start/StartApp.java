/*
 * Walks SplashActivity through a first start under Robolectric and prints what each screen shows.
 * run clears old pictures and wraps publishAndStart in a StubServer that is always stopped.
 * publishAndStart may publish a release row, grants the base permissions and answers each
 * permission request through StartTest.allow. It then loops on the main looper until either an
 * activity starts, which open builds and ends the walk, or one of the app's dialogs shows, which
 * it taps through. show and print share the screens counter, so pictures are numbered in the order
 * they are taken.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.model.Language;

import com.peldedor.belshare.Authorization.SplashActivity;
import com.peldedor.belshare.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;
import support.Await;

/**
 * The start (not part of the test run): SplashActivity under Robolectric against the server stand-in,
 * on a fresh install. The host grants the install-time permissions and each one the app asks for; the
 * person picks a language (-Dstart.language=CODE, else the first listed) and continues past an optional
 * update. -Dstart.version=CODE[@TYPE] makes the server publish a newer release (TYPE "0" optional, "1"
 * mandatory). Each screen's text is printed and its picture saved in target/screens/.
 * Run: mvn -B test -Dtest=StartApp [-Dstart.version=2[@1]] [-Dstart.language=CODE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Incremented before each file name is built, so the first picture is 01; it is never reset
     * within a run.
     */
    int screens;

    @Test public void run() throws Exception {
        // listFiles returns null when the directory does not exist yet, as on a first run, hence
        // the empty-array fallback.
        File[] old = new File("target/screens").listFiles();
        for (File f : old == null ? new File[0] : old) f.delete();
        StubServer server = StubServer.start();
        try {
            publishAndStart(server);
        } finally {
            server.stop();
        }
    }

    void publishAndStart(StubServer server) throws Exception {
        // Splitting "" gives [""], so an empty first part means no property; "2@1" gives ["2",
        // "1"], while "2" alone gives ["2"] and the type falls back to "0".
        String[] version = System.getProperty("start.version", "").split("@");
        if (!version[0].isEmpty()) {
            server.store.table("releases").add(new JSONObject().put("android", version[0])
                    .put("soft_or_hard", version.length > 1 ? version[1] : "0"));
            // Only a type of exactly "1" is reported as mandatory; the row stores whatever type
            // was given.
            System.out.println("Server: publishes version " + version[0] + (version.length > 1 && version[1].equals("1") ? " (mandatory)" : " (optional)"));
        }
        // Only these two are granted up front; every other permission the app needs is granted as
        // it is asked in the loop below.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("splash", splash.getWindow().getDecorView());
        // The loop stops when no request was recorded, or when the last one recorded is already
        // granted, meaning the app asked for nothing new after the previous answer.
        for (ShadowActivity.PermissionsRequest r; (r = shadowOf(splash).getLastRequestedPermission()) != null
                && app.checkSelfPermission(r.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED; ) {
            System.out.println("Permission asked: " + r.requestedPermissions[0] + " -> allowed");
            StartTest.allow(splash, r);
        }
        while (true) {
            // One-element arrays let the lambda hand back what it found.
            Dialog[] dialog = new Dialog[1];
            Intent[] next = new Intent[1];
            // peek leaves the intent queued so that getNextStartedActivity can still take it;
            // thanks to the short-circuit, dialogs are searched only while no activity has
            // started.
            Await.until(() -> (next[0] = shadowOf(splash).peekNextStartedActivity()) != null
                    || (dialog[0] = shownDialog()) != null);
            // Any started activity ends the walk, including the store intent from a mandatory
            // update.
            if (next[0] != null) { open(shadowOf(splash).getNextStartedActivity()); return; }
            View root = dialog[0].getWindow().getDecorView();
            // shownDialog returns only update or language dialogs, so a dialog without
            // no_update_app is the language dialog.
            if (dialog[0].findViewById(R.id.no_update_app) != null) {
                show("update dialog", root);
                // optional: Continue; mandatory: Update, the only button
                TextView button = dialog[0].findViewById(R.id.no_update_app);
                System.out.println("Tap: " + button.getText());
                button.performClick();
            } else {
                show("language dialog", root);
                Spinner spinner = dialog[0].findViewById(R.id.sp_select_language);
                String wanted = System.getProperty("start.language", "");
                int pick = 0;
                // The loop runs backward, so the lowest matching index is assigned last and wins.
                // With no property and items NA, en, fr, the pick is 1. An unknown code leaves
                // pick at 0, the NA entry.
                for (int i = spinner.getCount() - 1; i >= 0; i--) {
                    String code = ((Language) spinner.getAdapter().getItem(i)).getShortCode();
                    if (wanted.isEmpty() ? !code.equals("NA") : code.equals(wanted)) pick = i;
                }
                spinner.setSelection(pick);
                System.out.println("Choose: " + spinner.getAdapter().getItem(pick) + ", tap confirm");
                dialog[0].findViewById(R.id.iv_confirm).performClick();
                // A dialog still showing after confirm means the choice was refused with a toast;
                // stopping here prevents picking the same item forever.
                if (dialog[0].isShowing()) { System.out.println("Toast: " + ShadowToast.getTextOfLatestToast()); return; }
            }
        }
    }

    /** The app's own dialog (not the progress dialog) that is showing now, if any. */
    static Dialog shownDialog() {
        // A progress dialog holds neither id, so while only that dialog shows this returns null
        // and the caller keeps waiting.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && (d.findViewById(R.id.no_update_app) != null || d.findViewById(R.id.iv_confirm) != null)) return d;
        return null;
    }

    void open(Intent intent) throws Exception {
        // Intents without a component, such as the store VIEW intent, are only reported, not built
        // as activities.
        if (intent.getComponent() == null) {
            System.out.println("Opens outside the app: " + intent.getAction() + " " + intent.getData());
            return;
        }
        System.out.println("Opens: " + intent.getComponent().getShortClassName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        show(screen.getSimpleName(), activity.getWindow().getDecorView());
    }

    String name(View view) {
        // Views without an id get "", since getResourceEntryName cannot resolve NO_ID.
        return view.getId() == View.NO_ID ? "" : app.getResources().getResourceEntryName(view.getId());
    }

    /** Prints what the screen shows and saves its picture as target/screens/NN-title.png. */
    void show(String title, View root) throws Exception {
        System.out.println("== Screen: " + title);
        print(root);
        // A dialog's decor view may not have been laid out yet. It is measured within 1080x1920
        // and laid out at its measured size, so that the bitmap below gets a real size.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Spaces become dashes: a third screen titled "update dialog" is saved as
        // 03-update-dialog.png.
        File file = new File("target/screens", String.format("%02d-%s.png", ++screens, title.replace(' ', '-')));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("   picture: " + file);
    }

    void print(View view) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Spinner is itself a ViewGroup, so it is tested first: its adapter items are listed
        // instead of walking its children. An empty TextView prints nothing, and a clickable
        // ImageView is listed as a button by its id name.
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < spinner.getCount(); i++) items.append(i == 0 ? "" : ", ").append(spinner.getAdapter().getItem(i));
            System.out.println("   list " + name(view) + ": " + items);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + (view.getId() == View.NO_ID ? "text" : name(view)) + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.isClickable()) {
            System.out.println("   button " + name(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
