/*
 * Drives the two home screens and the QR code screens under Robolectric against a StubServer
 * started before each test. start() seeds one merchant (type "1", with a package bought) and one
 * user (type "2", with a complete profile). Each test signs one of them in with signIn, builds a
 * screen, and waits with settle or Await.until where a server reply is involved. It then checks
 * toasts, dialogs, started intents and the store's tables. generate() has the server make the
 * merchant's QR code, scan() feeds a scanner result back into the user home, decode() reads a QR
 * image with ZXing, and savedImage() recovers a saved file from a toast.
 */
package homes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Screens.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.SessionParams;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.QRCodeReader;
import com.peldedor.belshare.Authorization.ActAboutus;
import com.peldedor.belshare.Authorization.ActAfterScanMerchantQrCode;
import com.peldedor.belshare.Authorization.ActAllPackagesNew;
import com.peldedor.belshare.Authorization.ActGenerateQrCode;
import com.peldedor.belshare.Authorization.ActMyQrCode;
import com.peldedor.belshare.Authorization.ActPackageDetailsNew;
import com.peldedor.belshare.Authorization.ActShareApplink;
import com.peldedor.belshare.Authorization.ActVisitedUserDetails;
import com.peldedor.belshare.Authorization.ActwelcomeNew;
import com.peldedor.belshare.Home.ActMerchantHome;
import com.peldedor.belshare.Home.ActUserHome;
import com.peldedor.belshare.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import server.Store;
import server.StubServer;
import support.Await;

/** The homes, the QR code screens and sharing with a scanned merchant, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomesTest {
    private StubServer server;
    /**
     * The Robolectric application, used for resource strings and for reading the preferences file.
     */
    private Context app;
    /**
     * The account objects start() puts into server.store.accounts; tests change fields on them
     * before handing them to signIn.
     */
    private JSONObject merchant, user;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // The merchant gets every profile field, plus scan_balance and a scan_expire far ahead,
        // which the trailing note marks as a bought package.
        merchant = account(new JSONObject().put("m_id", server.store.newId()).put("user_type", "1").put("company_name", "Corner Shop")
                .put("email", "shop@example.com").put("logo", "").put("logo_path", "").put("first_name", "Asha").put("last_name", "Rao")
                .put("company_address", "1 Main Road").put("city", "Pune").put("pincode", "411001").put("country", "1")
                .put("contact_person", "Asha").put("contact_number", "91-9876543210").put("sectorid", "2")
                .put("scan_balance", "10").put("scan_expire", "2099-12-31 00:00:00"), "m_id"); // a package bought
        // The user gets every profile field; anIncompleteProfileCannotScan blanks city to break
        // that completeness.
        user = account(new JSONObject().put("u_id", server.store.newId()).put("user_type", "2").put("first_name", "Ravi")
                .put("last_name", "Kumar").put("email", "ravi@example.com").put("user_pic", "").put("image_path", "")
                .put("user_number", "91-9123456789").put("user_address", "2 Lake View").put("country", "1").put("country_name", "India")
                .put("city", "Pune").put("pincode", "411002").put("blood_group", "O+").put("user_dob", "1990-04-01").put("country_code", "91"), "u_id");
        // Only the user gets a password, in store.passwords under its u_id.
        server.store.passwords.put(user.getString("u_id"), "secret1");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void userHomeScansAMerchantOnlyWithACompleteProfile() throws Exception {
        // The merchant's QR code is made before the user scans it.
        generate();
        signIn(server, user);
        ActUserHome home = Robolectric.buildActivity(ActUserHome.class).setup().get();
        assertEquals("Ravi Kumar", text(home, R.id.tv_side_title));
        // The side bar shows the u_id plus 1000; for example, a u_id of 7 is shown as "User ID
        // 1007".
        assertEquals("User ID " + (1000 + user.getInt("u_id")), text(home, R.id.tv_side_bar_user_nm_type));
        settle();

        // a merchant id opens the share screen
        assertEquals(ActAfterScanMerchantQrCode.class.getName(), scan(home, merchant.getString("m_id")).getComponent().getClassName());
        // getNextStartedActivity removes the intent from the queue, so later checks only see
        // screens started afterwards.
        Intent shareScreen = shadowOf(home).getNextStartedActivity();
        assertEquals(merchant.getString("m_id"), shareScreen.getStringExtra("merchant_id"));
        assertEquals("Scan_screen", shareScreen.getStringExtra("come_from"));
        // the store's link: the server's app link is opened
        scan(home, "https://play.google.com/store/apps/details?id=other");
        settle();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The first entry of the server's app_links data; the second is what the merchant's iOS QR
        // code holds.
        assertEquals(Store.data("app_links").getJSONObject(0).getString("link"), view.getDataString());
        // anything else is no merchant's code
        scan(home, "hello");
        // Plain text is refused with a toast, and since every earlier intent was taken from the
        // queue, none is left.
        assertEquals(app.getString(R.string.invalid_qr_code), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void anIncompleteProfileCannotScan() throws Exception {
        // With city blanked before signIn, the profile in the session is incomplete.
        user.put("city", "");
        signIn(server, user);
        ActUserHome home = Robolectric.buildActivity(ActUserHome.class).setup().get();
        settle();
        home.findViewById(R.id.rl_read_qr_code).performClick();
        assertEquals(app.getString(R.string.please_complete_profile_user), ShadowToast.getTextOfLatestToast());
        // No activity was started for a result, so the scanner never launched.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void userHomeTilesAboutUsAndLogout() throws Exception {
        signIn(server, user);
        ActUserHome home = Robolectric.buildActivity(ActUserHome.class).setup().get();
        settle();
        // This tile only shows a toast.
        home.findViewById(R.id.ly_education_home).performClick();
        assertEquals(app.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.rl_about).performClick();
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(ActAboutus.class.getName(), about.getComponent().getClassName());
        ActAboutus aboutScreen = Robolectric.buildActivity(ActAboutus.class, about).setup().get();
        // endsWith is used because the about screen puts other text before the about_us string.
        assertTrue(text(aboutScreen, R.id.tv_msg).endsWith(app.getString(R.string.about_us)));

        home.findViewById(R.id.rl_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.logi_out_confirm), ((TextView) confirm.findViewById(R.id.exittext)).getText().toString());
        // Confirming empties the BELSHARE_LOCAL preferences, starts the welcome screen and
        // finishes the home.
        confirm.findViewById(R.id.yes).performClick();
        assertTrue(app.getSharedPreferences("BELSHARE_LOCAL", 0).getAll().isEmpty());
        assertEquals(ActwelcomeNew.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void merchantHomeWithoutAQrCodeOffersPackages() throws Exception {
        signIn(server, merchant);
        ActMerchantHome home = Robolectric.buildActivity(ActMerchantHome.class).setup().get();
        // Without generate() this merchant has no QR code, so the home lists packages; the wait is
        // for both package cards to appear.
        Await.until(() -> count(home, R.id.cv_package) == 2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ly_not_purchase_package).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ly_my_qr_code_view).getVisibility());
        // Row 1 is the second card, and its whole JSON travels as package_jsondata.
        row(home, R.id.cv_package, 1).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(ActPackageDetailsNew.class.getName(), details.getComponent().getClassName());
        assertEquals("Business", new JSONObject(details.getStringExtra("package_jsondata")).getString("package_title"));
        home.findViewById(R.id.tv_load_more).performClick();
        assertEquals(ActAllPackagesNew.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Without a code, showing the QR code only asks the merchant to generate one first.
        home.findViewById(R.id.rl_show_qr_code).performClick();
        assertEquals(app.getString(R.string.first_generate_qr), ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertEquals(app.getString(R.string.exit_confirm), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.exittext)).getText().toString());
    }

    @Test
    public void merchantHomeWithAQrCodeShowsTheLatestVisitorsAndSubscribes() throws Exception {
        generate();
        // Six scans, one per day; the first two have status "1" and the last four status "0".
        for (int day = 1; day <= 6; day++)
            server.store.table("scans").add(new JSONObject().put("scan_id", server.store.newId()).put("m_id", merchant.getString("m_id"))
                    .put("u_id", user.getString("u_id")).put("date", "2026-01-0" + day + " 10:00:00").put("status", day <= 2 ? "1" : "0")
                    .put("share_info", new JSONArray()));
        signIn(server, merchant);
        ActMerchantHome home = Robolectric.buildActivity(ActMerchantHome.class).setup().get();
        // Only five rows appear for six scans, and the count shows 4, the number of scans with
        // status "0" (days 3 to 6).
        Await.until(() -> count(home, R.id.cv_visit_history) == 5 && text(home, R.id.tv_cart_count).equals("4"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ly_my_qr_code_view).getVisibility());
        row(home, R.id.cv_visit_history, 0).performClick();
        Intent visit = shadowOf(home).getNextStartedActivity();
        assertEquals(ActVisitedUserDetails.class.getName(), visit.getComponent().getClassName());
        // Row 0 is the sixth day's scan, so the newest visitors come first.
        assertEquals("2026-01-06 10:00:00", new JSONObject(visit.getStringExtra("package_jsondata")).getString("scan_date_time"));

        EditText email = home.findViewById(R.id.et_subscribe_email);
        email.setText("news@");
        // A malformed address is stopped on the client, so the toast is checked without settle.
        home.findViewById(R.id.btn_subscribe_home).performClick();
        assertEquals(app.getString(R.string.email_valid), ShadowToast.getTextOfLatestToast());
        email.setText("news@example.com");
        home.findViewById(R.id.btn_subscribe_home).performClick();
        // After the server's reply the toast names the address, the field is cleared and the
        // address is stored in subscriptions.
        settle();
        assertEquals("news@example.com is subscribed to our news", ShadowToast.getTextOfLatestToast());
        assertEquals("", email.getText().toString());
        assertEquals("news@example.com", server.store.table("subscriptions").get(0).getString("email"));

        // On the merchant home the download button saves an image file; savedImage checks the
        // toast and returns that file.
        home.findViewById(R.id.bt_applink_qr_download).performClick();
        assertTrue(savedImage().length() > 0);
    }

    @Test
    public void theMerchantGeneratesItsQrCodeAndSharesIt() throws Exception {
        signIn(server, merchant);
        // No generate() here: opened from the settings, this screen makes the code itself.
        Intent intent = new Intent(app, ActGenerateQrCode.class).putExtra("merchant_id", merchant.getString("m_id")).putExtra("come_from", "Setting_screen");
        ActGenerateQrCode screen = Robolectric.buildActivity(ActGenerateQrCode.class, intent).setup().get();
        settle();
        // After settle the generated code is shown, with a share line of app_download_3 followed
        // by the company name.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ly_show_qr_code).getVisibility());
        assertEquals(app.getString(R.string.app_download_3) + " Corner Shop", text(screen, R.id.tv_share_qrcode));
        SessionParams session = new SessionParams(app);
        assertEquals(merchant.getString("m_id"), session.userId);
        // For a merchant the session's firstName holds the company name.
        assertEquals("Corner Shop", session.firstName);
        JSONObject kept = new JSONObject(session.allData);
        // The session's allData keeps image addresses: decoding qr_path shows the merchant code
        // holds the m_id, and decoding ios_qr shows it holds the second app link.
        assertEquals(merchant.getString("m_id"), decode(kept.getString("qr_path")));
        assertEquals(Store.data("app_links").getJSONObject(1).getString("link"), decode(kept.getString("ios_qr")));

        screen.findViewById(R.id.bt_applink_qr_download).performClick();
        // Here the download button shares through a chooser wrapping an image/png intent, where
        // the homes save a file.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        screen.findViewById(R.id.rl_cart_top).performClick();
        assertEquals(ActMerchantHome.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Built after generation, the merchant home shows the QR view, and its show button opens
        // ActMyQrCode instead of toasting.
        ActMerchantHome home = Robolectric.buildActivity(ActMerchantHome.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ly_my_qr_code_view).getVisibility());
        home.findViewById(R.id.rl_show_qr_code).performClick();
        assertEquals(ActMyQrCode.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myQrCodeAndTheAppLinkAreSavedAsImages() throws Exception {
        generate();
        // Signs in with the account object the server holds, not the local merchant object.
        signIn(server, server.store.accounts.get(merchant.getString("m_id")));
        ActMyQrCode mine = Robolectric.buildActivity(ActMyQrCode.class).setup().get();
        assertEquals(app.getString(R.string.app_download_3) + " Corner Shop", text(mine, R.id.tv_share_qrcode));
        mine.findViewById(R.id.bt_applink_qr_download).performClick();
        assertTrue(savedImage().length() > 0);

        ActShareApplink merchantLink = Robolectric.buildActivity(ActShareApplink.class).setup().get();
        // The app-link screen shows the own QR image only for a merchant session; for the user it
        // is hidden, yet the app-link image can still be saved.
        assertEquals(View.VISIBLE, merchantLink.findViewById(R.id.iv_my_qr_code).getVisibility());
        signIn(server, user);
        ActShareApplink userLink = Robolectric.buildActivity(ActShareApplink.class).setup().get();
        assertEquals(View.GONE, userLink.findViewById(R.id.iv_my_qr_code).getVisibility());
        userLink.findViewById(R.id.bt_applink_qr_download).performClick();
        assertTrue(savedImage().length() > 0);
    }

    @Test
    public void theUserSharesItsProfileAndTheRequiredFieldsWithTheScannedMerchant() throws Exception {
        generate();
        // Status "1" marks a required field and "0" an optional one; the two rows give the share
        // screen two fields.
        info("Membership no", "1");
        info("Allergies", "0");
        signIn(server, user);
        Intent intent = new Intent(app, ActAfterScanMerchantQrCode.class).putExtra("merchant_id", merchant.getString("m_id")).putExtra("come_from", "Scan_screen");
        ActAfterScanMerchantQrCode screen = Robolectric.buildActivity(ActAfterScanMerchantQrCode.class, intent).setup().get();
        settle();
        // Both names are shown after a ": " prefix.
        assertEquals(": Corner Shop", text(screen, R.id.tv_merchant_name_txt));
        assertEquals(": Ravi Kumar", text(screen, R.id.tv_name_txt));
        // Opening the screen already records a scan with status "0" for this user, before anything
        // is shared.
        JSONObject scan = server.store.table("scans").get(0);
        assertEquals(user.getString("u_id"), scan.getString("u_id"));
        assertEquals("0", scan.getString("status"));
        LinearLayout fields = screen.findViewById(R.id.ly_extra_details);
        assertEquals(2, fields.getChildCount());

        screen.findViewById(R.id.bt_okay).performClick();
        // With both fields empty, sharing is refused with please_fill_all.
        assertEquals(app.getString(R.string.please_fill_all), ShadowToast.getTextOfLatestToast());
        ((EditText) fields.getChildAt(0).findViewById(R.id.et_extra_value)).setText("M-77");
        // Only the first field, whose row has status "1", is filled; the Allergies field with
        // status "0" stays empty and sharing still goes through.
        screen.findViewById(R.id.bt_okay).performClick();
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue) != null);
        Dialog congrats = ShadowDialog.getLatestDialog();
        assertEquals("Your details are shared with Corner Shop", ((TextView) congrats.findViewById(R.id.tv_dsc)).getText().toString());
        // The scan row fetched before sharing is read again; its share_info lists both info rows
        // in order, the filled value first and the empty optional one second.
        JSONArray shared = scan.getJSONArray("share_info");
        assertEquals("M-77", shared.getJSONObject(0).getString("information_value"));
        assertEquals("Allergies", shared.getJSONObject(1).getString("information_name"));
        congrats.findViewById(R.id.btn_continue).performClick();
        // Continuing from the dialog finishes the share screen.
        assertTrue(screen.isFinishing());
    }

    // A number kept without its code (as quick registration keeps it) is sent whole.
    @Test
    public void aNumberWithoutItsCodeIsSharedWhole() throws Exception {
        generate();
        // Numbers without the code-dash prefix replace the ones start() set.
        user.put("user_number", "9123456789");
        merchant.put("contact_number", "9876543210");
        signIn(server, user);
        Intent intent = new Intent(app, ActAfterScanMerchantQrCode.class).putExtra("merchant_id", merchant.getString("m_id")).putExtra("come_from", "Scan_screen");
        ActAfterScanMerchantQrCode screen = Robolectric.buildActivity(ActAfterScanMerchantQrCode.class, intent).setup().get();
        settle();
        // With no merchant_info rows there are no fields to fill, so okay shares at once.
        screen.findViewById(R.id.bt_okay).performClick();
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue) != null);
        assertEquals("Your details are shared with Corner Shop", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dsc)).getText().toString());
    }

    // --- helpers

    private JSONObject account(JSONObject account, String idKey) throws Exception {
        // Stores the account under the value of its id key (m_id or u_id) and returns the same
        // object so start() can keep it.
        server.store.accounts.put(account.getString(idKey), account);
        return account;
    }

    /** The merchant's QR code, made as the settings screen asks for it. */
    private void generate() throws Exception {
        // Sends a GET request to the server's generate_qr_code endpoint for this m_id and reads
        // the whole reply as UTF-8 JSON; status "1" means the code was made.
        try (InputStream in = new URL(server.baseUrl() + "/Api/generate_qr_code?m_id=" + merchant.getString("m_id")).openStream()) {
            assertEquals("1", new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("status"));
        }
    }

    private void info(String name, String status) {
        // Builds the row with m_id, info_id, name and status through nested Store.put calls;
        // optString gives an empty m_id if the merchant has none.
        server.store.table("merchant_info").add(Store.put(Store.put(Store.put(Store.put(new JSONObject(), "m_id", merchant.optString("m_id")),
                "info_id", server.store.newId()), "name", name), "status", status));
    }

    /** Starts a scan from the home, hands the scanner's result back, and returns the screen it opened (if any). */
    private static Intent scan(ActUserHome home, String content) {
        // ly_scan_home must start the scanner for a result with the zxing IntentIntegrator request
        // code.
        home.findViewById(R.id.ly_scan_home).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        // Clearing the queue leaves only what the result handler starts, which is what the final
        // peek returns.
        shadowOf(home).clearNextStartedActivities();
        // The result carries the content under SCAN_RESULT, the extra IntentIntegrator reads a
        // scan's text from.
        shadowOf(home).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", content));
        // Peeks without removing the intent, so callers can still take it; this returns null when
        // nothing was started.
        return shadowOf(home).peekNextStartedActivity();
    }

    /** The text a QR image at this address reads. */
    private static String decode(String address) throws Exception {
        try (InputStream in = new URL(address).openStream()) {
            // The image at the address is read with ImageIO; try-with-resources closes the stream
            // even when decoding throws.
            BufferedImage image = ImageIO.read(in);
            // Reads every ARGB pixel row by row, using the image width as the scan stride.
            int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
            // Converts the pixels to luminance, binarizes them with HybridBinarizer and decodes a
            // QR code, which throws if none is found.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        }
    }

    /** The file the latest "image saved" toast names. */
    private File savedImage() {
        String toast = ShadowToast.getTextOfLatestToast();
        // Formatting image_saved with an empty argument gives the part of the toast before the
        // path.
        String prefix = app.getString(R.string.image_saved, "");
        // The toast itself is the failure message, so a mismatch shows what was actually shown.
        assertTrue(toast, toast.startsWith(prefix));
        // Whatever follows that prefix is taken as the saved file's path.
        return new File(toast.substring(prefix.length()));
    }
}
