/*
 * Helpers that tests share to drive screens as a user would. open builds a fully set-up activity;
 * type, click, text and count work on views by id; next and awaitNext take the intent a screen
 * started. settle and awaitNext block on the main looper until replies land. signIn and the
 * registration helpers put the server and the session in a known state, and pickPhoto chains the
 * photo click, chooser, gallery result and cropper result.
 */
package support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.model.SessionParams;

import com.peldedor.belshare.Authorization.ActDiffUser;
import com.peldedor.belshare.Authorization.ActOTPNew;
import com.peldedor.belshare.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Driving the screens as a person would: open, type, click, read, and the screen each one starts. */
public final class Screens {
    private Screens() {}

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    /** Clicks the view, the last toast forgotten first. */
    public static void click(Activity a, int id) {
        // Resetting first means a later getTextOfLatestToast reports only a toast caused by this
        // click.
        ShadowToast.reset();
        a.findViewById(id).performClick();
    }

    /**
     * Takes the intent off the queue, so a second call returns the following one, or null.
     */
    public static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    public static Intent awaitNext(Activity a) {
        // peek leaves the intent queued so that next can take it.
        Await.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    /** The text of the view; "" while the screen doesn't hold it yet (a fragment still loading). */
    public static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    public static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** The rows of the list; -1 before it has an adapter. */
    public static int count(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        // -1 keeps "no adapter yet" apart from an empty list, which counts 0.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The list laid out as on a phone screen, so that its rows exist and can be clicked. */
    public static RecyclerView laidOut(RecyclerView list) {
        // RecyclerView creates row views only during layout. Exact bounds of 1080x4000 make every
        // row within that height exist; findViewByPosition gives null for rows beyond it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        return laidOut(list).getLayoutManager().findViewByPosition(position);
    }

    public static View row(Activity a, int id, int position) { return row((RecyclerView) a.findViewById(id), position); }

    /** Waits until no progress dialog shows: every request of the app shows one until its reply. */
    public static void settle() {
        Await.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d instanceof ProgressDialog));
    }

    /** The device has no connection: the app's network check fails and it sends nothing. */
    public static void offline() {
        // With a null active network the app's connectivity check sees no connection.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The server keeps the account and the app holds it as its session, with password secret1, as after logging in. */
    public static JSONObject signIn(StubServer server, JSONObject account) {
        // The account is keyed by m_id when present, else by u_id; optString yields "" when both
        // are missing.
        server.store.accounts.put(account.optString("m_id", account.optString("u_id")), account);
        android.content.Context app = RuntimeEnvironment.getApplication();
        new SessionParams(account).saveSession(app);
        new SessionParams(app).setPassword(app, "secret1");
        return account;
    }

    /** A callback of the interface that notes the name of each of its methods called, as the request's listener. */
    public static <T> T noting(Class<T> type, List<String> calls) {
        // The handler records the name and always returns null, since add returns true. That suits
        // methods returning void or an object; a method returning a primitive would fail on
        // unboxing.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> calls.add(method.getName()) ? null : null));
    }

    /** The quick registration form of type ("User" or "Merchant"), filled for Ann Lee (Shop Ltd) with password secret1. */
    public static ActDiffUser fillRegistration(String type, String email) {
        ActDiffUser form = open(ActDiffUser.class, new Intent().putExtra("user_type", type));
        Spinner country = form.findViewById(R.id.sp_country);
        // The country adapter is set only after the server replies, so the wait must come before
        // either selection; index 1 skips the first entry.
        Await.until(() -> country.getAdapter() != null);
        ((Spinner) form.findViewById(R.id.sp_country_code)).setSelection(1);
        country.setSelection(1);
        type(form, R.id.et_first_nm, "Ann");
        type(form, R.id.et_user_last_nm, "Lee");
        if (type.equals("Merchant")) type(form, R.id.et_company_name, "Shop Ltd");
        type(form, R.id.et_email, email);
        type(form, R.id.et_contact_number, "98765432");
        type(form, R.id.et_password, "secret1");
        // The terms box is checked last, so the form is complete before it is returned.
        form.<CheckBox>findViewById(R.id.ch_term_condition).setChecked(true);
        return form;
    }

    /** Sends the filled quick registration: the intent of the OTP screen it opens. */
    public static Intent register(String type, String email) {
        ActDiffUser form = fillRegistration(type, email);
        click(form, R.id.btn_proceed);
        Intent intent = awaitNext(form);
        // A different screen here means the registration did not go through to the code step.
        assertEquals(ActOTPNew.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The code of the server's latest e-mail. */
    public static String mailedCode(StubServer server) {
        List<JSONObject> mail = server.store.table("mail");
        // The newest mail is the last row; an empty table throws IndexOutOfBoundsException.
        return mail.get(mail.size() - 1).optString("otp");
    }

    /** Types the code into the OTP screen and sends it. */
    public static void enterCode(Activity otp, String code) {
        type(otp, R.id.pinview, code);
        click(otp, R.id.verify_btn);
    }

    /** Taps the photo, chooses the gallery, picks a picture and runs the cropper, as the app joins them. */
    public static void pickPhoto(Activity screen, int photoId) throws IOException {
        click(screen, photoId);
        // Item 0 of the chooser is taken to be the gallery, which the ACTION_PICK check below
        // confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = next(screen);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = writePicture(new File(screen.getCacheDir(), "picked.png"));
        // Returning the file's URI as the pick result makes the screen start the cropper, whose
        // intent is taken next.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = next(screen);
        // Only create() runs; the cropper has already set an OK result by then, as the next line
        // asserts.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
    }

    /** A small PNG written to the file. */
    public static File writePicture(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 8x8 bitmap is enough to give the cropper a decodable image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
