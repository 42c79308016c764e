/*
 * Drives the user and merchant profile forms, the callback URL form, the photo picker and the
 * settings screen under Robolectric against a local test server. Each test signs in the account it
 * needs, opens a screen, waits with until for spinners and lists filled over the network, then
 * submits. It checks the result in the server's accounts map, its tables, or the SessionParams
 * kept on the device. Routes are replaced per test to delay or fail a request, and the default
 * locale is put back after each test because the language test changes it.
 */
package profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Await.until;
import static support.Screens.offline;
import static support.Screens.pickPhoto;
import static support.Screens.row;
import static support.Screens.signIn;
import static support.Screens.text;
import static support.Screens.writePicture;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.model.Country;
import app.model.NationalIdentity;
import app.model.Sector;
import app.model.SessionParams;

import com.peldedor.belshare.Authorization.ActGenerateQrCode;
import com.peldedor.belshare.Authorization.ActMerchantUpdateProfileTab;
import com.peldedor.belshare.Authorization.ActPickUpImage;
import com.peldedor.belshare.Authorization.ActSetting;
import com.peldedor.belshare.Authorization.ActUpdateMerchantProfile;
import com.peldedor.belshare.Authorization.ActUpdateUserProfile;
import com.peldedor.belshare.Home.ActMerchantHome;
import com.peldedor.belshare.R;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import server.Store;
import server.StubServer;

/** The profile and settings screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    private StubServer server;
    private Context app;
    /**
     * Captured when the test instance is created, before a test can change it, and restored in
     * stop.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void start() {
        try {
            server = StubServer.start();
        } catch (java.io.IOException e) {
            // start declares no checked exceptions, so a failed server start is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        Locale.setDefault(locale);
        server.stop();
    }

    @Test
    public void userProfileLoadsChainedListsAndSavesWithAPhoto() throws Exception {
        JSONObject user = signIn(server, new JSONObject().put("u_id", server.store.newId()).put("user_type", "2")
                .put("first_name", "Asha").put("last_name", "Rao").put("email", "asha@example.com")
                .put("user_number", "91-9876543210").put("user_address", "1 Main Road").put("city", "Pune")
                .put("pincode", "411001").put("country", "1").put("user_dob", "1990-03-05")
                .put("notionality_id", "2").put("notional_type", "3").put("national_id_no", "P123").put("user_pic", ""));
        // A phone lays the spinners out (reporting their preset selection) before the nationality
        // types come over the network; the stand-in here answers them after such a pause.
        JSONArray all = Store.data("nationality_types");
        // The answer always begins with a placeholder entry whose n_id is "0", followed by the
        // types whose country_id matches the request.
        server.route("/Api/nationality_types", r -> {
            Thread.sleep(300);
            JSONArray types = new JSONArray().put(new JSONObject().put("n_id", "0").put("national_id_type", "Nationality type"));
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getString("country_id").equals(r.get("country_id"))) types.put(all.getJSONObject(i));
            return Store.put(Store.ok(), "data", types);
        });
        ActUpdateUserProfile screen = Robolectric.buildActivity(ActUpdateUserProfile.class).setup().get();
        Spinner types = screen.findViewById(R.id.sp_national_type);
        // More than one entry means the real types have arrived after the placeholder.
        until(() -> types.getAdapter() != null && types.getAdapter().getCount() > 1);
        // The server's year-month-day date is shown as day/month/year without leading zeros. The
        // stored number splits at the dash into the picker's country code and the local number.
        assertEquals("5/3/1990", text(screen, R.id.tv_dob));
        assertEquals("9876543210", text(screen, R.id.et_user_number));
        assertEquals("91", ((CountryCodePicker) screen.findViewById(R.id.ccp)).getSelectedCountryCode());
        assertEquals("1", ((Country) ((Spinner) screen.findViewById(R.id.sp_country)).getSelectedItem()).getCountryId());
        assertEquals("2", ((Country) ((Spinner) screen.findViewById(R.id.sp_national_id)).getSelectedItem()).getCountryId());
        // Type 3 is still selected although the types arrived after layout, so the preset survives
        // the late adapter.
        assertEquals("3", ((NationalIdentity) types.getSelectedItem()).getNId());

        ((TextView) screen.findViewById(R.id.et_user_nm)).setText("Meera");
        pickPhoto(screen, R.id.profile_image_update);
        screen.findViewById(R.id.btn_register).performClick();
        until(screen::isFinishing);

        JSONObject stored = server.store.accounts.get(user.getString("u_id"));
        assertEquals("Meera", stored.getString("first_name"));
        // The untouched birth date goes back in the server's format.
        assertEquals("1990-03-05", stored.getString("user_dob"));
        assertEquals("3", stored.getString("notional_type"));
        // The picked photo is stored Base64-encoded in the pictures table, and its first decoded
        // byte is checked.
        byte[] photo = Base64.getDecoder().decode(server.store.table("pictures").get(0).getString("data"));
        assertEquals((byte) 0xFF, photo[0]);
        SessionParams session = new SessionParams(app);
        // For a user the session name joins first and last name with a space, and the session
        // picture is the stored image_path.
        assertEquals("Meera Rao", session.firstName);
        assertEquals(stored.getString("image_path"), session.picture);
    }

    @Test
    public void userFormStopsAtTheFirstFaultAndSendsThePickedDateAsAServerDate() throws Exception {
        JSONObject user = signIn(server, new JSONObject().put("u_id", server.store.newId()).put("user_type", "2")
                .put("first_name", "Asha").put("last_name", "Rao").put("user_number", "91-9876543210")
                .put("user_address", "1 Main Road").put("city", "Pune").put("pincode", "411001").put("country", "1")
                .put("user_dob", "0000-00-00"));
        ActUpdateUserProfile screen = Robolectric.buildActivity(ActUpdateUserProfile.class).setup().get();
        Spinner types = screen.findViewById(R.id.sp_national_type);
        // The wait also covers the latest dialog closing, so the taps below reach the form.
        until(() -> types.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
        // "0000-00-00" counts as no date and leaves the field empty.
        assertEquals("", text(screen, R.id.tv_dob));

        ((TextView) screen.findViewById(R.id.et_user_nm)).setText(" ");
        ((TextView) screen.findViewById(R.id.et_pincode)).setText("41");
        // A name of one space counts as empty. The name is checked before the pincode, so only the
        // name toast shows although "41" is also too short.
        screen.findViewById(R.id.btn_register).performClick();
        assertEquals(app.getString(R.string.enter_full_name), ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.et_user_nm)).setText("Asha");
        screen.findViewById(R.id.btn_register).performClick();
        assertEquals(app.getString(R.string.enter_your_zipcode_valid), ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.et_pincode)).setText("411001");

        screen.findViewById(R.id.tv_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 11 is December.
        picker.updateDate(1999, 11, 25);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date listener runs through the main looper, which must be idled before the field
        // shows the date.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("25/12/1999", text(screen, R.id.tv_dob));
        screen.findViewById(R.id.btn_register).performClick();
        until(screen::isFinishing);
        // The picked date is sent in the server's year-month-day form.
        assertEquals("1999-12-25", server.store.accounts.get(user.getString("u_id")).getString("user_dob"));
    }

    @Test
    public void merchantProfileTabLoadsPresetListsAndSavesWithALogo() throws Exception {
        JSONObject merchant = signIn(server, merchant());
        ActMerchantUpdateProfileTab screen = Robolectric.buildActivity(ActMerchantUpdateProfileTab.class).setup().get();
        until(() -> screen.findViewById(R.id.sp_sector) != null && ((Spinner) screen.findViewById(R.id.sp_sector)).getAdapter() != null);
        // The presets come from the profile: sector 3, country 2, and the contact number without
        // its "44" code.
        assertEquals("3", ((Sector) ((Spinner) screen.findViewById(R.id.sp_sector)).getSelectedItem()).getSectorId());
        assertEquals("2", ((Country) ((Spinner) screen.findViewById(R.id.sp_country)).getSelectedItem()).getCountryId());
        assertEquals("98765432", text(screen, R.id.et_contact_number));

        Spinner sectors = screen.findViewById(R.id.sp_sector);
        // Position 0 is the sector placeholder, so saving is refused with the sector message;
        // position 3 restores the preset.
        sectors.setSelection(0);
        screen.findViewById(R.id.btn_register).performClick();
        assertEquals(app.getString(R.string.enter_your_sector), ShadowToast.getTextOfLatestToast());
        sectors.setSelection(3);
        ((TextView) screen.findViewById(R.id.et_company_nm)).setText("Corner Cafe");
        pickPhoto(screen, R.id.profile_image_update_merchant);
        screen.findViewById(R.id.btn_register).performClick();
        until(screen::isFinishing);

        JSONObject stored = server.store.accounts.get(merchant.getString("m_id"));
        assertEquals("Corner Cafe", stored.getString("company_name"));
        // The picker's code and the local number are sent joined by a dash.
        assertEquals("44-98765432", stored.getString("contact_number"));
        SessionParams session = new SessionParams(app);
        // For a merchant the session name is the company name and the session picture is the
        // logo_path.
        assertEquals("Corner Cafe", session.firstName);
        assertEquals(stored.getString("logo_path"), session.picture);
    }

    @Test
    public void merchantProfileTabWithoutItsListsAsksForTheFieldsInsteadOfCrashing() throws Exception {
        signIn(server, merchant());
        // With the profile request failing the lists never load, and saving must then name the
        // missing full name.
        server.route("/Api/get_profile", r -> Store.fail("Profile not available"));
        ActMerchantUpdateProfileTab screen = Robolectric.buildActivity(ActMerchantUpdateProfileTab.class).setup().get();
        until(() -> screen.findViewById(R.id.btn_register) != null && !ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.btn_register).performClick();
        assertEquals(app.getString(R.string.enter_full_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void merchantProfileScreenSendsTheSameFields() throws Exception {
        JSONObject merchant = signIn(server, merchant());
        ActUpdateMerchantProfile screen = Robolectric.buildActivity(ActUpdateMerchantProfile.class).setup().get();
        Spinner sectors = screen.findViewById(R.id.sp_sector);
        until(() -> sectors.getAdapter() != null);
        ((TextView) screen.findViewById(R.id.et_taxt_no)).setText("T2");
        screen.findViewById(R.id.btn_register).performClick();
        until(screen::isFinishing);
        JSONObject stored = server.store.accounts.get(merchant.getString("m_id"));
        assertEquals("T2", stored.getString("tax_no"));
        // merchant() builds a fresh object with a new id but the same values, so each field sent
        // must equal the original.
        for (String field : new String[] {"first_name", "company_name", "company_address", "country", "pincode", "contact_number", "sectorid"})
            assertEquals(field, merchant().getString(field), stored.getString(field));
    }

    // Offline, no list loads: saving names the first missing field.
    @Test
    public void profileFormsSavedBeforeTheirListsLoadNameTheFirstMissingField() throws Exception {
        offline();
        signIn(server, merchant());
        Robolectric.buildActivity(ActUpdateMerchantProfile.class).setup().get().findViewById(R.id.btn_register).performClick();
        assertEquals(app.getString(R.string.enter_full_name), ShadowToast.getTextOfLatestToast());
        // A user with only an id and a type gets the same first message.
        signIn(server, new JSONObject().put("u_id", server.store.newId()).put("user_type", "2"));
        Robolectric.buildActivity(ActUpdateUserProfile.class).setup().get().findViewById(R.id.btn_register).performClick();
        assertEquals(app.getString(R.string.enter_full_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callbackUrlNeedsAnAddressAndAMethodThenIsKept() throws Exception {
        JSONObject merchant = signIn(server, merchant());
        ActMerchantUpdateProfileTab screen = Robolectric.buildActivity(ActMerchantUpdateProfileTab.class).setup().get();
        until(() -> screen.findViewById(R.id.btn_submit) != null);
        // The URL is checked before the method: a blank URL first, then a method not yet chosen.
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.put_url_blank), ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.et_url)).setText("https://shop.example/visits");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(app.getString(R.string.correct_method_type), ShadowToast.getTextOfLatestToast());

        ((Spinner) screen.findViewById(R.id.sp_method_type)).setSelection(2);
        // Position 2 of the method spinner is stored as POST.
        screen.findViewById(R.id.btn_submit).performClick();
        until(screen::isFinishing);
        JSONObject stored = server.store.accounts.get(merchant.getString("m_id"));
        assertEquals("https://shop.example/visits", stored.getString("callback_url"));
        assertEquals("POST", stored.getString("method_type"));
    }

    @Test
    public void pickImageShowsTheCameraShot() throws Exception {
        ActPickUpImage screen = Robolectric.buildActivity(ActPickUpImage.class).setup().get();
        screen.findViewById(R.id.btnSelectPhoto).performClick();
        // Item 0 of the choice dialog is the camera. Its intent carries the output file, which the
        // test fills with a picture before returning the result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(screen).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) screen.findViewById(R.id.viewImage)).getDrawable());
        // After showing the shot the screen deletes the camera file.
        assertFalse(new File(output.getPath()).exists());
    }

    @Test
    public void extraInformationIsAddedShownHiddenAndDeleted() throws Exception {
        JSONObject merchant = signIn(server, merchant());
        ActSetting screen = Robolectric.buildActivity(ActSetting.class).setup().get();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The extra-info block stays hidden while the merchant has no fields.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_extra_info).getVisibility());

        screen.findViewById(R.id.tv_add_more).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        View confirm = choice.findViewById(R.id.btnConfirm);
        // Confirm stays hidden until a field is chosen; row 2 of the list is Gender.
        assertEquals(View.GONE, confirm.getVisibility());
        row(choice.findViewById(R.id.rv_select_langu), 2).performClick();
        confirm.performClick();
        RecyclerView mine = screen.findViewById(R.id.cv_see_extra_info);
        until(() -> mine.getAdapter().getItemCount() == 1);
        assertEquals("Gender added", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_extra_info).getVisibility());

        // The switch of an optional field ("0") makes it required ("1"), as the scan screen reads it.
        row(mine, 0).findViewById(R.id.rl_switch).performClick();
        // field is the server's live row, so later status changes show in it without a reload.
        JSONObject field = server.store.table("merchant_info").get(0);
        until(() -> field.optString("status").equals("1"));
        assertEquals(merchant.getString("m_id"), field.getString("m_id"));
        assertEquals("Gender", field.getString("name"));
        // A new settings screen reads the status back from the server and marks the field
        // required.
        ActSetting reloaded = Robolectric.buildActivity(ActSetting.class).setup().get();
        RecyclerView again = reloaded.findViewById(R.id.cv_see_extra_info);
        until(() -> again.getAdapter() != null && again.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, row(again, 0).findViewById(R.id.tv_required).getVisibility());

        // Switching again makes the field optional, status "0".
        row(again, 0).findViewById(R.id.rl_switch).performClick();
        until(() -> row(again, 0).findViewById(R.id.tv_optional).getVisibility() == View.VISIBLE);
        assertEquals("0", field.optString("status"));

        row(again, 0).findViewById(R.id.rl_delete).performClick();
        until(() -> again.getAdapter().getItemCount() == 0);
        assertTrue(server.store.table("merchant_info").isEmpty());

        // The QR screen receives the merchant's id.
        reloaded.findViewById(R.id.btn_generate_qr_code).performClick();
        Intent qr = shadowOf(reloaded).getNextStartedActivity();
        assertEquals(ActGenerateQrCode.class.getName(), qr.getComponent().getClassName());
        assertEquals(merchant.getString("m_id"), qr.getStringExtra("merchant_id"));
    }

    @Test
    public void languageOtherThanNaIsKeptAndReopensTheHome() throws Exception {
        signIn(server, merchant());
        ActSetting screen = Robolectric.buildActivity(ActSetting.class).setup().get();
        Dialog dialog = languageDialog(screen);
        Spinner languages = dialog.findViewById(R.id.sp_select_language);
        // Position 0 is the placeholder and is refused with a toast; position 2 is French and
        // position 1 English.
        languages.setSelection(0);
        dialog.findViewById(R.id.iv_confirm).performClick();
        assertEquals(app.getString(R.string.select_langu), ShadowToast.getTextOfLatestToast());

        languages.setSelection(2);
        dialog.findViewById(R.id.iv_confirm).performClick();
        assertEquals("fr", new SessionParams(app).getLanguage(app));
        // The choice is stored in the session and applied to the app resources' locale. Then the
        // home screen is started and settings finishes.
        assertEquals("fr", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActMerchantHome.class.getName(), home.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        ActMerchantHome french = Robolectric.buildActivity(ActMerchantHome.class, home).setup().get();
        // A home screen built from that intent shows its strings in French.
        assertEquals("Profil du commerçant", text(french, R.id.tv_profile));

        ActSetting again = Robolectric.buildActivity(ActSetting.class).setup().get();
        Dialog english = languageDialog(again);
        ((Spinner) english.findViewById(R.id.sp_select_language)).setSelection(1);
        english.findViewById(R.id.iv_confirm).performClick();
        ActMerchantHome back = Robolectric.buildActivity(ActMerchantHome.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals("Merchant profile", text(back, R.id.tv_profile));
    }

    // --- helpers

    /**
     * Taps Language in the settings and waits for the new language dialog. It is looked for among
     * the dialogs shown since the tap, as the screen's extras load may open a progress dialog later.
     */
    private static Dialog languageDialog(ActSetting screen) {
        int shown = ShadowDialog.getShownDialogs().size();
        screen.findViewById(R.id.rl_set_language).performClick();
        until(() -> languageDialogSince(shown) != null);
        return languageDialogSince(shown);
    }

    private static Dialog languageDialogSince(int shown) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back to the first one shown after the tap and returns the
        // first that has a language spinner. It gives null while none has appeared, which keeps
        // until polling.
        for (int i = dialogs.size() - 1; i >= shown; i--) {
            if (dialogs.get(i).findViewById(R.id.sp_select_language) != null) return dialogs.get(i);
        }
        return null;
    }

    private JSONObject merchant() throws Exception {
        // Each call takes a new id, so every call describes a separate account with the same field
        // values.
        return new JSONObject().put("m_id", server.store.newId()).put("user_type", "1").put("first_name", "Asha")
                .put("last_name", "Rao").put("company_name", "Corner Shop").put("email", "shop@example.com")
                .put("tax_no", "T1").put("company_address", "1 Main Road").put("country", "2").put("city", "Leeds")
                .put("pincode", "LS11AA").put("contact_person", "Asha").put("contact_number", "44-98765432")
                .put("sectorid", "3").put("logo", "").put("logo_path", "");
    }
}
