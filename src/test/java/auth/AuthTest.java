/*
 * Drives the sign-in screens under Robolectric against a StubServer started before each test. The
 * everyday jobs come first: log-in, quick registration, e-mail code verification, wallet joining,
 * password reset and change, and support requests. The rules those jobs rest on follow. Accounts
 * are put straight into server.store, and screens are opened, typed into and clicked through
 * helpers from support.Screens. Results are checked through the next started activity or toast,
 * the session SessionParams reads back, and the store's tables. Await.until polls wherever the
 * answer depends on the server's reply. Checks the form makes by itself are asserted right after
 * the click.
 */
package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Screens.*;

import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.model.PackageForm;
import app.model.SessionParams;

import com.google.gson.Gson;
import com.peldedor.belshare.Authorization.ActChangePassword;
import com.peldedor.belshare.Authorization.ActContactUs;
import com.peldedor.belshare.Authorization.ActDiffUser;
import com.peldedor.belshare.Authorization.ActForgotPass;
import com.peldedor.belshare.Authorization.ActLogin;
import com.peldedor.belshare.Authorization.ActOTPNew;
import com.peldedor.belshare.Authorization.ActResetPassword;
import com.peldedor.belshare.Authorization.ActTermAndCondition;
import com.peldedor.belshare.Home.ActMerchantHome;
import com.peldedor.belshare.Home.ActUserHome;
import com.peldedor.belshare.R;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;
import support.Await;

/** The sign-in screens against the server stand-in, joined as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    /**
     * Started in start() before each test and stopped in stop() after it; every seed, helper and
     * assertion reads this field's store.
     */
    private StubServer server;

    @Before public void start() throws Exception { server = StubServer.start(); }

    @After public void stop() { server.stop(); }

    // ---- the jobs

    @Test public void logInOpensTheHomeOfTheAccountsTypeAndKeepsTheSession() {
        // Type "1", which seed fills with merchant fields; the returned id is compared with the
        // session's userId after log-in.
        String id = seed("1", "shop@example.com", "secret1");
        ActLogin login = open(ActLogin.class, new Intent().putExtra("user_type", "Merchant"));
        EditText password = login.findViewById(R.id.et_password);
        // The eye switches the password field to plain visible text, checked as the exact
        // combination of input-type bits.
        click(login, R.id.rl_eye);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        // forgot_tv and tv_signup only start screens, so next() is read straight after each click
        // without waiting.
        click(login, R.id.forgot_tv);
        assertEquals(ActForgotPass.class.getName(), next(login).getComponent().getClassName());
        click(login, R.id.tv_signup);
        // The sign-up intent carries on the user_type this log-in screen was opened with.
        assertEquals("Merchant", next(login).getStringExtra("user_type"));

        // The address is typed with capitals the seeded one lacks, and the test expects the log-in
        // to succeed, so the match ignores letter case.
        logIn(login, "Shop@Example.com", "secret1");
        // awaitNext waits because the outcome depends on the server's reply; a type "1" account
        // lands on the merchant home.
        assertEquals(ActMerchantHome.class.getName(), awaitNext(login).getComponent().getClassName());
        assertEquals(id, new SessionParams(login).userId);
        // After log-in the session holds the password as typed, read back through getPassword.
        assertEquals("secret1", new SessionParams(login).getPassword(login));
    }

    /** Opened without a type, the log-in signs in an account of either type. */
    @Test public void logInWithoutATypeOpensTheAccountsHome() {
        // A type "2" account reaches the user home even though the log-in screen got no user_type
        // extra.
        seed("2", "kim@example.com", "secret1");
        ActLogin login = open(ActLogin.class, new Intent());
        logIn(login, "kim@example.com", "secret1");
        assertEquals(ActUserHome.class.getName(), awaitNext(login).getComponent().getClassName());
    }

    @Test public void quickRegistrationCreatesAnUnverifiedAccountAndRefusesTheSameEmailTwice() throws Exception {
        // register (from support.Screens) returns the intent that opens the code screen. Its
        // json_data extra is a PackageForm whose getPackageCountry holds the new account's id,
        // since it is used as the key into store.accounts.
        PackageForm form = new Gson().fromJson(register("User", "ann@example.com").getStringExtra("json_data"), PackageForm.class);
        JSONObject account = server.store.accounts.get(form.getPackageCountry());
        assertEquals("ann@example.com", account.getString("email"));
        // Registering as "User" stores user_type "2", the same code seed uses for user accounts.
        assertEquals("2", account.getString("user_type"));
        // The password register entered is stored in store.passwords under the same id as the
        // account.
        assertEquals("secret1", server.store.passwords.get(form.getPackageCountry()));
        assertEquals("EmailVerify", form.getMonthlyEarly());
        // The phone number is kept in code, dash, number form.
        assertEquals("91-98765432", form.getNoOfVisit());

        // The same address in different case is refused as already registered, and the account
        // count stays at one.
        ActDiffUser again = fillRegistration("User", "ANN@example.com");
        click(again, R.id.btn_proceed);
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This e-mail address is already registered.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store.accounts.size());

        click(again, R.id.tv_term_condition);
        // The terms screen's WebView loads its page from the server's own base address.
        ActTermAndCondition terms = open(ActTermAndCondition.class, next(again));
        assertEquals(server.baseUrl() + "/Login/term_and_condition", shadowOf((android.webkit.WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        // tv_login leads back to the log-in screen.
        click(again, R.id.tv_login);
        assertEquals(ActLogin.class.getName(), next(again).getComponent().getClassName());
    }

    /** Offline the lookup lists never come: proceeding asks for the country code. */
    @Test public void quickRegistrationWithoutTheListsAsksForTheCountryCode() {
        offline();
        ActDiffUser form = open(ActDiffUser.class, new Intent().putExtra("user_type", "User"));
        type(form, R.id.et_first_nm, "Ann");
        type(form, R.id.et_user_last_nm, "Lee");
        type(form, R.id.et_email, "ann@example.com");
        click(form, R.id.btn_proceed);
        // No Await is used here: this toast comes from the form's own check before any request is
        // sent.
        assertEquals(form.getString(R.string.enter_your_country_code), ShadowToast.getTextOfLatestToast());
    }

    @Test public void theEmailCodeVerifiesTheNewAccountAndSavesItsSession() {
        ActOTPNew otp = open(ActOTPNew.class, register("User", "bob@example.com"));
        // Opened from registration, the code screen shows the verify panel; the reset flow shows
        // rl_forgot instead.
        assertEquals(View.VISIBLE, otp.findViewById(R.id.rl_verify).getVisibility());
        // mailedCode reads the code the server issued for this registration, and enterCode types
        // it in.
        enterCode(otp, mailedCode(server));
        // The next screen starts only after a successful verification, so the session is read only
        // once it has been saved.
        Await.until(() -> shadowOf(otp).peekNextStartedActivity() != null);
        String id = new SessionParams(otp).userId;
        assertEquals("bob@example.com", server.store.accounts.get(id).optString("email"));
        // Verification moves the account out of the "unverified" table, which is empty afterwards
        // because this test registered only one account.
        assertTrue(server.store.table("unverified").isEmpty());
    }

    @Test public void anAddressWithAWalletIsJoinedByItsSecretValue() throws Exception {
        // A wallets row whose id equals the address being registered makes verification ask for
        // that row's secret before it finishes.
        server.store.table("wallets").add(new JSONObject().put("id", "cy@example.com").put("secret", "s3cret"));
        ActOTPNew otp = open(ActOTPNew.class, register("User", "cy@example.com"));
        enterCode(otp, mailedCode(server));
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_secret_value) != null);
        android.app.Dialog wrong = ShadowDialog.getLatestDialog();
        ((EditText) wrong.findViewById(R.id.et_secret_value)).setText("guess");
        // A wrong secret gives a toast and starts no screen.
        wrong.findViewById(R.id.btn_continue).performClick();
        Await.until(() -> "Wrong secret value.".equals(ShadowToast.getTextOfLatestToast()));

        // Tapping verify again opens a new secret dialog; the wait compares it against the first
        // dialog object so the old dialog is not reused.
        click(otp, R.id.verify_btn);
        Await.until(() -> ShadowDialog.getLatestDialog() != wrong && ShadowDialog.getLatestDialog().findViewById(R.id.et_secret_value) != null);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_secret_value)).setText("s3cret");
        dialog.findViewById(R.id.btn_continue).performClick();
        Await.until(() -> shadowOf(otp).peekNextStartedActivity() != null);
        // Once the right secret is entered, the session holds the registered address and the
        // password used at registration.
        assertEquals("cy@example.com", new SessionParams(otp).email);
        assertEquals("secret1", new SessionParams(otp).getPassword(otp));
    }

    @Test public void aForgottenPasswordIsResetThroughTheMailedCode() {
        seed("2", "dee@example.com", "secret1");
        ActLogin login = open(ActLogin.class, new Intent().putExtra("user_type", "User"));
        click(login, R.id.forgot_tv);
        ActForgotPass forgot = open(ActForgotPass.class, next(login));
        type(forgot, R.id.et_user_name, "dee@example.com");
        click(forgot, R.id.btn_submit);
        // Submitting the address makes the server mail a code; awaitNext waits for the code screen
        // that follows.
        ActOTPNew otp = open(ActOTPNew.class, awaitNext(forgot));
        assertEquals(View.VISIBLE, otp.findViewById(R.id.rl_forgot).getVisibility());
        assertEquals(View.GONE, otp.findViewById(R.id.rl_verify).getVisibility());
        enterCode(otp, mailedCode(server));
        // In reset mode a correct code leads to the reset screen instead of a home.
        ActResetPassword reset = open(ActResetPassword.class, awaitNext(otp));
        type(reset, R.id.et_password, "newpass2");
        type(reset, R.id.et_confirm_password, "newpass2");
        click(reset, R.id.btn_reset_pass);
        // The reset screen finishes itself once the server accepts the new password, so waiting on
        // isFinishing orders the log-in attempts after the change.
        Await.until(reset::isFinishing);

        // The log-in screen opened at the start is reused: the old password now gets the generic
        // wrong-credentials toast, and the new one reaches the user home.
        logIn(login, "dee@example.com", "secret1");
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong e-mail or password.", ShadowToast.getTextOfLatestToast());
        logIn(login, "dee@example.com", "newpass2");
        assertEquals(ActUserHome.class.getName(), awaitNext(login).getComponent().getClassName());
    }

    @Test public void changingThePasswordChecksTheOldOneAndKeepsTheNewOne() throws Exception {
        // signedIn leaves a session as after logging in with the seeded password, which the change
        // screen checks the old password against.
        String id = signedIn("2", "eve@example.com");
        // Opened with a null intent; the screen takes what it needs from the session.
        ActChangePassword change = open(ActChangePassword.class, null);
        // The fields hold, in order, the old password, the new one and its repetition.
        type(change, R.id.et_password, "wrong11");
        type(change, R.id.et_confirm_password, "newpass2");
        type(change, R.id.et_confirm_password1, "newpass2");
        click(change, R.id.btn_reset_pass);
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The old password is wrong.", ShadowToast.getTextOfLatestToast());

        // Only the old password is retyped; the two new-password fields keep their earlier text.
        type(change, R.id.et_password, "secret1");
        click(change, R.id.btn_reset_pass);
        Await.until(change::isFinishing);
        // After the change both the server and the session hold the new password.
        assertEquals("newpass2", server.store.passwords.get(id));
        assertEquals("newpass2", new SessionParams(change).getPassword(change));
    }

    @Test public void aSupportRequestIsStoredWithTheAccountsContact() throws Exception {
        // Type "1", so the seeded account has the contact_person that later appears as reply_to.
        String id = signedIn("1", "fay@example.com");
        ActContactUs contact = open(ActContactUs.class, null);
        click(contact, R.id.submit_btn);
        // An empty form is stopped on the client with the enter_title toast, before any request is
        // sent.
        assertEquals(contact.getString(R.string.enter_title), ShadowToast.getTextOfLatestToast());
        type(contact, R.id.et_title, "Scanner");
        type(contact, R.id.et_msg, "The scanner does not start.");
        click(contact, R.id.submit_btn);
        Await.until(contact::isFinishing);
        List<JSONObject> requests = server.store.table("support");
        assertEquals(1, requests.size());
        assertEquals(id, requests.get(0).getString("id"));
        // reply_to is the contact_person that seed writes for type "1" accounts, not the e-mail
        // address.
        assertEquals("Fay Shop", requests.get(0).getString("reply_to"));
        assertEquals("The scanner does not start.", requests.get(0).getString("message"));
    }

    // ---- the rules they rest on

    @Test public void theLoginFormSendsNothingUntilItsFieldsHold() {
        seed("2", "gus@example.com", "secret1");
        ActLogin login = open(ActLogin.class, new Intent().putExtra("user_type", "User"));
        // Each call fails a different check, in the order the form makes them: missing address,
        // malformed address, missing password, then a password the form's rule rejects.
        logIn(login, "", "secret1");
        assertEquals(login.getString(R.string.email), ShadowToast.getTextOfLatestToast());
        logIn(login, "gus@example", "secret1");
        assertEquals(login.getString(R.string.email_valid), ShadowToast.getTextOfLatestToast());
        logIn(login, "gus@example.com", "");
        assertEquals(login.getString(R.string.blank_password), ShadowToast.getTextOfLatestToast());
        logIn(login, "gus@example.com", "secretx");
        // The last case is reported as an error on the password field instead of as a toast.
        assertEquals(login.getString(R.string.valid_password_new), ((EditText) login.findViewById(R.id.et_password)).getError().toString());
        // One second of main-looper time lets any queued request start a screen; none may have
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test public void anUnverifiedAccountOrAWrongTypeCannotLogIn() {
        // register leaves the account unverified, and log-in is refused with its own message.
        register("User", "hal@example.com");
        ActLogin login = open(ActLogin.class, new Intent().putExtra("user_type", "User"));
        logIn(login, "hal@example.com", "secret1");
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please verify your e-mail address first.", ShadowToast.getTextOfLatestToast());

        // A type "1" account on a log-in opened for "User" gets the same message as a wrong
        // password.
        seed("1", "ida@example.com", "secret1");
        logIn(login, "ida@example.com", "secret1");
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong e-mail or password.", ShadowToast.getTextOfLatestToast());
    }

    @Test public void theCodeExpiresOnTheScreenAndOnTheServer() throws Exception {
        Intent intent = register("User", "jo@example.com");
        // The code is read before the screen opens, so the same value can be reused on the second
        // screen.
        String code = mailedCode(server);
        ActOTPNew otp = open(ActOTPNew.class, intent);
        // 121 seconds of main-looper time runs the on-screen countdown down to 00:00. A code
        // entered after that is refused by the screen itself, so the toast is checked without
        // Await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals("00:00", ((TextView) otp.findViewById(R.id.tv_remain)).getText().toString());
        enterCode(otp, code);
        assertEquals(otp.getString(R.string.otp_over_time), ShadowToast.getTextOfLatestToast());

        // A second screen from the same intent starts a fresh countdown, so its entries reach the
        // server.
        ActOTPNew again = open(ActOTPNew.class, intent);
        // The wrong code is chosen to differ from the mailed one: if the mailed code is 000000,
        // then 000001 is sent instead.
        enterCode(again, code.equals("000000") ? "000001" : "000000");
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong code.", ShadowToast.getTextOfLatestToast());
        // Setting expires to 0 on the first otp row puts the server-side expiry in the past while
        // the new screen's countdown still runs, so the right code is refused by the server.
        server.store.table("otp").get(0).put("expires", 0L);
        enterCode(again, code);
        Await.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The code has expired. Please ask for a new one.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).peekNextStartedActivity());
    }

    // ---- helpers

    private static void logIn(ActLogin login, String email, String password) {
        // Fills both fields and presses log-in without waiting; callers wait themselves when the
        // outcome needs the server.
        type(login, R.id.et_user_name, email);
        type(login, R.id.et_password, password);
        click(login, R.id.login_btn);
    }

    /** A verified account of the type with password secret1, as the server keeps it. */
    private String seed(String type, String email, String password) {
        String id = server.store.newId();
        try {
            // Every account gets email, user_type and first_name; the type then decides which id
            // key and extra fields follow.
            JSONObject account = new JSONObject().put("email", email).put("user_type", type).put("first_name", "Fay");
            // Type "1" gets m_id, company_name and contact_person; any other type gets u_id and
            // last_name, so seed("2", …) makes a user.
            if (type.equals("1")) account.put("m_id", id).put("company_name", "Shop").put("contact_person", "Fay Shop");
            else account.put("u_id", id).put("last_name", "Lee");
            server.store.accounts.put(id, account);
        } catch (org.json.JSONException e) {
            // Rethrows org.json's checked exception unchecked so that tests can call seed without
            // a throws clause.
            throw new IllegalStateException(e);
        }
        // The password is kept apart from the account object, in store.passwords under the same
        // id, and is whatever the caller passes.
        server.store.passwords.put(id, password);
        return id;
    }

    /** A seeded account whose session the app holds, as after logging in. */
    private String signedIn(String type, String email) {
        String id = seed(type, email, "secret1");
        // signIn is handed the account object the server holds under the new id.
        signIn(server, server.store.accounts.get(id));
        return id;
    }
}
