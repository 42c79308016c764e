package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.peldedor.belshare.Authorization.ActDiffUser;
import com.peldedor.belshare.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Driving the screens as a person would: open, type, click, and the screen each one starts. */
public final class Screens {
    private Screens() {}

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    /** Clicks the view, the last toast forgotten first. */
    public static void click(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
    }

    public static Intent next(Activity a) { return shadowOf(a).getNextStartedActivity(); }

    public static Intent awaitNext(Activity a) {
        Await.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a);
    }

    /** The quick registration form of type ("User" or "Merchant"), filled for Ann Lee (Shop Ltd) with password secret1. */
    public static ActDiffUser fillRegistration(String type, String email) {
        ActDiffUser form = open(ActDiffUser.class, new Intent().putExtra("user_type", type));
        Spinner country = form.findViewById(R.id.sp_country);
        Await.until(() -> country.getAdapter() != null);
        ((Spinner) form.findViewById(R.id.sp_country_code)).setSelection(1);
        country.setSelection(1);
        type(form, R.id.et_first_nm, "Ann");
        type(form, R.id.et_user_last_nm, "Lee");
        if (type.equals("Merchant")) type(form, R.id.et_company_name, "Shop Ltd");
        type(form, R.id.et_email, email);
        type(form, R.id.et_contact_number, "98765432");
        type(form, R.id.et_password, "secret1");
        form.<CheckBox>findViewById(R.id.ch_term_condition).setChecked(true);
        return form;
    }
}
