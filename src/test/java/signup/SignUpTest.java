/*
 * Drives the user and merchant sign-up activities under Robolectric, each opened with the intent
 * the e-mail code screen produces for a newly registered account, and checks the next screen, the
 * saved session and the server's records. Each test gets its own StubServer, so the "registered",
 * "activated" and "pictures" tables start empty. verified runs the code step first. fillUser and
 * fillMerchant then leave a form that passes every check, so the rule tests can break one field at
 * a time. assertError and assertToast press register themselves, so each call is one submission
 * attempt.
 */
package signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Screens.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import app.model.SessionParams;

import com.peldedor.belshare.Authorization.ActLogin;
import com.peldedor.belshare.Authorization.ActMerchantSignUp;
import com.peldedor.belshare.Authorization.ActOTPNew;
import com.peldedor.belshare.Authorization.ActPickUpImage;
import com.peldedor.belshare.Authorization.ActTermAndCondition;
import com.peldedor.belshare.Authorization.ActUserSignUp;
import com.peldedor.belshare.Home.ActMerchantHome;
import com.peldedor.belshare.Home.ActUserHome;
import com.peldedor.belshare.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import support.Await;

/** The full sign-up forms that follow a new registration's e-mail code, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Recreated for every test; its store is read directly to see what the forms sent.
     */
    private StubServer server;

    @Before public void start() throws Exception { server = StubServer.start(); }

    @After public void stop() { server.stop(); }

    // ---- the jobs

    @Test public void aNewUserGoesThroughTheFormWithAPhotoToTheUserHome() throws Exception {
        // verified also asserts that the code screen targets ActUserSignUp, so the form gets the
        // extras of the real flow.
        ActUserSignUp form = open(ActUserSignUp.class, verified("User", "ann@example.com"));
        // Read before submitting, so the session and account checks below compare against the same
        // server record.
        String id = server.store.byEmail("ann@example.com").getString("u_id");
        assertEquals("Ann", text(form, R.id.et_user_nm));
        assertEquals("ann@example.com", text(form, R.id.et_email));
        assertEquals("98765432", text(form, R.id.et_user_number));
        Spinner idType = form.findViewById(R.id.sp_national_id), nationality = form.findViewById(R.id.sp_national_type);
        // The lookup lists load asynchronously, so spinner selections are only read once an
        // adapter exists.
        Await.until(() -> idType.getAdapter() != null);
        assertEquals(1, ((Spinner) form.findViewById(R.id.sp_country_code)).getSelectedItemPosition());
        assertEquals("Nationality type", nationality.getSelectedItem().toString());
        // Choosing the third ID type reloads the nationality list, and the test waits for its
        // three entries before choosing one.
        idType.setSelection(2);
        Await.until(() -> nationality.getCount() == 3);
        fillUser(form, "secret1");

        click(form, R.id.tv_dob);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March: the field shows day/month/year
        // "5/3/1990", while the server receives "1990-03-05".
        date.updateDate(1990, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> ((android.widget.TextView) form.findViewById(R.id.tv_dob)).getText().toString().equals("5/3/1990"));

        // The picked photo must end up as a .jpg path, which is uploaded later under the name
        // user_pic_<id>.jpg.
        pickPhoto(form, R.id.profile_image);
        assertTrue(form.profilePath.endsWith(".jpg"));

        nationality.setSelection(1);
        click(form, R.id.btn_register);
        // awaitNext returns the intent the form starts once the server has answered the
        // registration.
        Intent home = awaitNext(form);
        assertEquals(ActUserHome.class.getName(), home.getComponent().getClassName());
        // The home intent must carry CLEAR_TOP; any other flags are not checked.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // SessionParams built on the form's context reads what the app persisted after
        // registering.
        SessionParams session = new SessionParams(form);
        assertEquals(id, session.userId);
        // "Ann Lee" is not the "Ann" typed into the name field, so the session name does not come
        // from that field.
        assertEquals("Ann Lee", session.firstName);
        assertEquals("secret1", session.getPassword(form));
        JSONObject account = server.store.accounts.get(id);
        assertEquals(server.baseUrl() + "/picture?name=user_pic_" + id + ".jpg", session.picture);
        assertEquals("1990-03-05", account.getString("user_dob"));
        assertEquals("3", account.getString("notional_type"));
        // The number is stored with the code from the country-code spinner, position 1 as asserted
        // above, joined by a hyphen.
        assertEquals("91-98765432", account.getString("user_number"));
        JSONObject kept = new JSONObject(session.allData); // what the scan and share-app-link screens read
        assertEquals("India", kept.getString("country_name"));
        // Fields the account lacks are kept in allData as empty strings, not left out.
        assertEquals("", kept.getString("blood_group"));
        assertEquals(server.baseUrl() + "/app_link_qr.png?platform=ios", kept.getString("ios_qr"));
        // The upload must carry non-empty image data, not just a name.
        assertFalse(server.store.table("pictures").get(0).getString("data").isEmpty());
        // Exactly one activation, so a single register press must not activate twice.
        assertEquals(1, server.store.table("activated").size());
    }

    @Test public void aNewMerchantGoesThroughTheFormToTheMerchantHome() {
        Intent intent = verified("Merchant", "shop@example.com");
        // The merchant form is opened with come_from "OTP", exactly as the code screen sent it.
        assertEquals("OTP", intent.getStringExtra("come_from"));
        ActMerchantSignUp form = open(ActMerchantSignUp.class, intent);
        assertEquals("Shop Ltd", text(form, R.id.et_company_nm));
        fillMerchant(form, "secret1");
        click(form, R.id.btn_register);
        Intent home = awaitNext(form);
        assertEquals(ActMerchantHome.class.getName(), home.getComponent().getClassName());
        SessionParams session = new SessionParams(form);
        assertEquals("1", session.userType);
        assertEquals("Shop Ltd", session.firstName);
        // A merchant registers without a photo, so the session picture is empty rather than a URL.
        assertEquals("", session.picture);
        // The sector chosen at position 2 in fillMerchant arrives as sectorid "2".
        assertEquals("2", server.store.accounts.get(session.userId).optString("sectorid"));
    }

    /** A wallet whose secret is not the new password asks for it; a wrong one is refused, the form may be sent again. */
    @Test public void aPasswordOtherThanTheWalletsSecretAsksForTheSecret() {
        ActMerchantSignUp form = open(ActMerchantSignUp.class, verified("Merchant", "shop@example.com"));
        // This password differs from "secret1", the value the other tests register with and the
        // secret accepted below.
        fillMerchant(form, "newpass2");
        click(form, R.id.btn_register);
        // A wrong secret must show a toast and leave nothing activated.
        answerSecret("nothing1");
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong secret value.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.table("activated").isEmpty());

        // The same form is sent again without reopening it, so a refusal must leave it usable.
        click(form, R.id.btn_register);
        answerSecret("secret1");
        assertEquals(ActMerchantHome.class.getName(), awaitNext(form).getComponent().getClassName());
        // After the secret is accepted, the new password is kept, not the secret.
        assertEquals("newpass2", new SessionParams(form).getPassword(form));
    }

    @Test public void theLinksOpenTheTermsAndTheLogin() {
        ActUserSignUp user = open(ActUserSignUp.class, verified("User", "ann@example.com"));
        click(user, R.id.tv_term_condition);
        // next gives the intent the click started, with no server round trip.
        assertEquals(ActTermAndCondition.class.getName(), next(user).getComponent().getClassName());
        ActMerchantSignUp merchant = open(ActMerchantSignUp.class, verified("Merchant", "shop@example.com"));
        click(merchant, R.id.tv_login);
        Intent login = next(merchant);
        assertEquals(ActLogin.class.getName(), login.getComponent().getClassName());
        assertEquals("Merchant", login.getStringExtra("user_type"));
        // The login link also finishes the sign-up form.
        assertTrue(merchant.isFinishing());
    }

    /** The photo picker shows a large photo, from any gallery provider or the camera, sampled to the screen; the camera's is kept as a copy. */
    @Test public void thePhotoPickerShowsALargePhotoAndKeepsTheCamerasCopy() throws Exception {
        ActPickUpImage picker = open(ActPickUpImage.class, null);
        // A 2000x1500 PNG, larger than the view, so the picker must shrink it.
        File big = new File(picker.getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(big)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery (item 1) comes before the camera (item 0); big must still exist for the
        // camera round to copy it.
        for (int source : new int[]{1, 0}) {
            click(picker, R.id.btnSelectPhoto);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
            Intent asked = next(picker);
            // Only the camera request carries EXTRA_OUTPUT. For the gallery the "temp" file is big
            // itself.
            File temp = source == 0 ? new File(asked.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath()) : big;
            // Nothing writes the camera file under Robolectric, so the test puts the photo at the
            // requested path; Files.copy fails if that path already exists.
            if (source == 0) Files.copy(big.toPath(), temp.toPath());
            // Both rounds return big's Uri as the result data.
            shadowOf(picker).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
            // 2000 pixels wide shrinks to 500, a quarter, for either source.
            assertEquals(500, ((BitmapDrawable) ((ImageView) picker.findViewById(R.id.viewImage)).getDrawable()).getBitmap().getWidth());
            // The gallery source must stay in place, while the camera's temporary file must be
            // gone after the result.
            assertEquals(source == 1, temp.exists());
        }
        // Only the camera round leaves a kept copy, so the folder holds exactly one file.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Phoenix/default").list().length);
    }

    // ---- the rules

    @Test public void theUserFormSendsNothingUntilEveryCheckPasses() {
        ActUserSignUp form = open(ActUserSignUp.class, verified("User", "ann@example.com"));
        Await.until(() -> ((Spinner) form.findViewById(R.id.sp_national_id)).getAdapter() != null);
        fillUser(form, "secret1");
        // A digit in the name is refused. Each check restores a valid value after it, so every
        // press fails at exactly one rule.
        type(form, R.id.et_user_nm, "Ann2");
        assertError(form, R.id.et_user_nm, R.string.enter_full_name_valid);
        type(form, R.id.et_user_nm, "Ann");
        // Four digits are refused; five are accepted just below.
        type(form, R.id.et_pincode, "1234");
        assertError(form, R.id.et_pincode, R.string.enter_your_zipcode_valid);
        type(form, R.id.et_pincode, "12345");
        // Letters alone are refused as a password.
        type(form, R.id.et_password, "letters");
        assertError(form, R.id.et_password, R.string.valid_password_new);
        type(form, R.id.et_password, "secret1");
        ((Spinner) form.findViewById(R.id.sp_country)).setSelection(0);
        assertToast(form, R.string.enter_your_country);
        ((Spinner) form.findViewById(R.id.sp_country)).setSelection(1);
        // Unticking the terms is checked after the country, which is restored first.
        form.<CheckBox>findViewById(R.id.ch_term_condition).setChecked(false);
        assertToast(form, R.string.allow_term_condition);
        // An empty "registered" table shows none of the refused presses reached the server.
        assertTrue(server.store.table("registered").isEmpty());
    }

    @Test public void theMerchantFormSendsNothingUntilEveryCheckPasses() {
        ActMerchantSignUp form = open(ActMerchantSignUp.class, verified("Merchant", "shop@example.com"));
        fillMerchant(form, "secret1");
        // A '#' in the contact name is refused.
        type(form, R.id.et_contact_person, "Bo#b");
        assertError(form, R.id.et_contact_person, R.string.contact_person_name_valid);
        type(form, R.id.et_contact_person, "Bob");
        // Seven digits are refused and eight are accepted.
        type(form, R.id.et_contact_number, "1234567");
        assertError(form, R.id.et_contact_number, R.string.valid_mobile_number);
        type(form, R.id.et_contact_number, "98765432");
        ((Spinner) form.findViewById(R.id.sp_sector)).setSelection(0);
        assertToast(form, R.string.enter_your_sector);
        assertTrue(server.store.table("registered").isEmpty());
    }

    /** Offline the lookup lists never come: registering asks for the country code or the country. */
    @Test public void theFormsWithoutTheListsAskForTheCountry() {
        // Both intents are built before going offline, because verified needs the server.
        Intent user = verified("User", "ann@example.com"), merchant = verified("Merchant", "shop@example.com");
        offline();
        ActUserSignUp form = open(ActUserSignUp.class, user);
        // Without any lists, the user form stops at the missing country code before anything is
        // typed.
        assertToast(form, R.string.enter_your_country_code);
        ActMerchantSignUp shop = open(ActMerchantSignUp.class, merchant);
        // These fields are filled so that the merchant's earlier checks pass and the country check
        // is the one that answers.
        type(shop, R.id.et_merchant_first_nm, "Bob");
        type(shop, R.id.et_merchant_last_nm, "Ray");
        type(shop, R.id.et_company_address, "2 Market Street");
        type(shop, R.id.et_city, "Leeds");
        assertToast(shop, R.string.enter_your_country);
    }

    @Test public void theEyeShowsThePasswordAsPlainText() {
        ActUserSignUp form = open(ActUserSignUp.class, verified("User", "ann@example.com"));
        click(form, R.id.rl_eye);
        // One tap on the eye switches the field to a visible-password text type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, form.<EditText>findViewById(R.id.et_password).getInputType());
    }

    // ---- helpers

    /** ActDiffUser → ActOTPNew → the mailed code: the intent ActOTPNew starts for the new account. */
    private Intent verified(String type, String email) {
        // Runs the registration screen's output through ActOTPNew with the code the server mailed.
        ActOTPNew otp = open(ActOTPNew.class, register(type, email));
        enterCode(otp, mailedCode(server));
        Intent next = awaitNext(otp);
        assertEquals((type.equals("User") ? ActUserSignUp.class : ActMerchantSignUp.class).getName(), next.getComponent().getClassName());
        return next;
    }

    private static void fillUser(ActUserSignUp form, String password) {
        Spinner country = form.findViewById(R.id.sp_country);
        // Waits for the country list; position 1 is the first real country, since position 0
        // triggers enter_your_country.
        Await.until(() -> country.getAdapter() != null);
        country.setSelection(1);
        type(form, R.id.et_user_nm, "Ann");
        type(form, R.id.et_address, "1 Main Road");
        type(form, R.id.et_city, "Pune");
        type(form, R.id.et_pincode, "411001");
        type(form, R.id.et_national_id_number, "A123");
        type(form, R.id.et_password, password);
        form.<CheckBox>findViewById(R.id.ch_term_condition).setChecked(true);
    }

    private static void fillMerchant(ActMerchantSignUp form, String password) {
        Spinner sector = form.findViewById(R.id.sp_sector);
        // Waits only for the sector list before setting both spinners.
        Await.until(() -> sector.getAdapter() != null);
        sector.setSelection(2);
        ((Spinner) form.findViewById(R.id.sp_country)).setSelection(1);
        type(form, R.id.et_merchant_first_nm, "Bob");
        type(form, R.id.et_merchant_last_nm, "Ray");
        type(form, R.id.et_taxt_no, "TX1");
        type(form, R.id.et_company_address, "2 Market Street");
        type(form, R.id.et_city, "Leeds");
        type(form, R.id.et_pincode, "LS1 4AP");
        type(form, R.id.et_contact_person, "Bob Ray");
        type(form, R.id.et_password, password);
        form.<CheckBox>findViewById(R.id.ch_term_condition).setChecked(true);
    }

    private static void answerSecret(String secret) {
        // Waits until the latest dialog is the one holding the secret field, not an earlier
        // dialog.
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.et_secret_value) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_secret_value)).setText(secret);
        // Clears old toasts so that the caller's wait for a toast sees only the reply to this
        // answer.
        ShadowToast.reset();
        dialog.findViewById(R.id.btn_continue).performClick();
    }

    private static void assertError(Activity form, int field, int message) {
        click(form, R.id.btn_register);
        // String.valueOf turns a missing error into "null", so the comparison fails rather than
        // throwing. The error is then cleared so later checks start clean.
        assertEquals(form.getString(message), String.valueOf(((EditText) form.findViewById(field)).getError()));
        ((EditText) form.findViewById(field)).setError(null);
    }

    private static void assertToast(Activity form, int message) {
        click(form, R.id.btn_register);
        // Fails clearly when register showed no toast at all.
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
    }
}
