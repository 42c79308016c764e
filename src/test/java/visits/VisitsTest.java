/*
 * Robolectric tests of the visit-history flow: the lists ActVisitHistory shows a user and a
 * merchant, the details screen a row opens, sharing a visit, the date filter, and PackageListApi's
 * error reporting. Tests seed scans through VisitFixture, sign in, build the activity and wait
 * with list() for the expected row count before clicking. The next screen is checked through the
 * Intent that Robolectric records with shadowOf(...).getNextStartedActivity(). A follow-up
 * activity is built from that same Intent, so it gets the same extras. Effects on the server are
 * read back from server.store, such as a scan's status becoming "1".
 */
package visits;

import static org.junit.Assert.assertEquals;
import static support.Screens.noting;
import static support.Screens.signIn;
import static support.Screens.text;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.model.SessionParams;
import app.network.PackageListApi;

import com.peldedor.belshare.Authorization.ActVisitHistory;
import com.peldedor.belshare.Authorization.ActVisitedUserDetails;
import com.peldedor.belshare.Home.ActMerchantHome;
import com.peldedor.belshare.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import support.Await;

@RunWith(RobolectricTestRunner.class)
public class VisitsTest extends VisitFixture {
    // Job 1: a user sees the merchants it visited, newest first; a row opens the visit's details.
    @Test
    public void userVisitHistoryListsMerchantsVisited() throws Exception {
        // A second merchant, 12. Of the three scans only 1 and 2 belong to user 21, so the user's
        // list should hold two rows.
        account("m_id", "12", "1").put("company_name", "Green Shop");
        scan("1", "11", "21", "2024-03-01 10:00:00", "0", new JSONArray());
        scan("2", "12", "21", "2024-03-02 10:00:00", "1", new JSONArray());
        scan("3", "12", "22", "2024-03-03 10:00:00", "0", new JSONArray());
        signIn(server, user);
        ActVisitHistory activity = Robolectric.buildActivity(ActVisitHistory.class).setup().get();
        RecyclerView list = list(activity, 2);
        assertEquals("Visit history", text(activity.getWindow().getDecorView(), R.id.tv_title_loc));
        // Newest first: row 0 is scan 2 (Green Shop, 2 March), so row 1 is the older Blue Cafe
        // visit.
        assertEquals("Green Shop", text(list.getChildAt(0), R.id.tv_title_visit_history));
        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActVisitedUserDetails.class.getName(), next.getComponent().getClassName());
        // The started Intent carries the visit as text in "package_jsondata", so the merchant name
        // appears in it.
        assertTrue(next.getStringExtra("package_jsondata").contains("Blue Cafe"));
    }

    // Job 3: the merchant opens a visitor's details, sees what was shared and shares the visit to the blockchain.
    @Test
    public void merchantSharesVisitToBlockchain() throws Exception {
        // One shared item, Allergies = None, in the visit's share_info, which the details screen
        // is expected to list.
        scan("7", "11", "21", "2024-03-01 10:00:00", "0",
                new JSONArray().put(new JSONObject().put("information_name", "Allergies").put("information_value", "None")));
        signIn(server, merchant);
        ActVisitHistory history = Robolectric.buildActivity(ActVisitHistory.class).setup().get();
        list(history, 1).getChildAt(0).performClick();
        // Building from the recorded Intent passes the row's extras to the details screen, as a
        // real start would.
        ActVisitedUserDetails details = Robolectric.buildActivity(ActVisitedUserDetails.class, shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals("Ann Lee", ((TextView) details.findViewById(R.id.tv_pkg_title)).getText().toString());
        assertEquals(": None", text(details.findViewById(R.id.ly_extra_user_details), R.id.tv_extra_title_txt));
        details.findViewById(R.id.bt_okay).performClick();
        // The share answers later, so the test waits until the latest dialog holds tv_dsc rather
        // than reading whichever dialog shows first.
        Await.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dsc) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) done.findViewById(R.id.tv_dsc)).getText().toString().contains("0x"));
        // The stored scan row's status has gone from "0" to "1".
        assertEquals("1", server.store.table("scans").get(0).getString("status"));
        done.findViewById(R.id.btn_continue).performClick();
        assertEquals(ActMerchantHome.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    // A contact number kept without its code (as quick registration keeps it) is sent whole.
    @Test
    public void aMerchantNumberWithoutItsCodeSharesToo() throws Exception {
        // merchant is the stored account object, so this edit changes the number the server holds
        // before sign-in.
        merchant.put("contact_number", "5550001");
        scan("7", "11", "21", "2024-03-01 10:00:00", "0", new JSONArray());
        signIn(server, merchant);
        ActVisitHistory history = Robolectric.buildActivity(ActVisitHistory.class).setup().get();
        list(history, 1).getChildAt(0).performClick();
        ActVisitedUserDetails details = Robolectric.buildActivity(ActVisitedUserDetails.class, shadowOf(history).getNextStartedActivity()).setup().get();
        details.findViewById(R.id.bt_okay).performClick();
        // Success is judged only by the stored status turning "1".
        Await.until(() -> server.store.table("scans").get(0).optString("status").equals("1"));
    }

    // A visit history the server fails to give reaches the screen as an error, for merchant and user alike.
    @Test
    public void failedVisitHistoryIsAnError() {
        // Every request to the history route throws on the server, for the merchant call and the
        // user call alike.
        server.route("/Api/qr_code_scan_history", r -> { throw new IllegalStateException("down"); });
        List<String> calls = new ArrayList<>();
        // calls is expected to collect the names of the listener methods that get called, which
        // the test compares at the end.
        PackageListApi api = new PackageListApi(Robolectric.buildActivity(Activity.class).setup().get(), noting(PackageListApi.PackageListener.class, calls));
        api.loadMerchantVisitHistory("11", "1", "", "");
        api.loadUserVisitHistory("21", "2", "", "");
        // The two loads answer separately, so the test waits for two entries; their order does not
        // matter, since both must be onError.
        Await.until(() -> calls.size() == 2);
        assertEquals(List.of("onError", "onError"), calls);
    }

    // The date filter: the merchant's list narrows to the chosen days and "No filter" brings all back.
    @Test
    public void dateFilterNarrowsAndClears() throws Exception {
        scan("1", "11", "21", "2024-01-05 10:00:00", "0", new JSONArray());
        scan("2", "11", "21", "2024-02-10 10:00:00", "0", new JSONArray());
        // Under the February filter only scan 2 (10 Feb) stays: 5 January is before the range, and
        // 1 March at 00:00:00 falls just after 29 February.
        scan("3", "11", "21", "2024-03-01 00:00:00", "0", new JSONArray());
        signIn(server, merchant);
        ActVisitHistory activity = Robolectric.buildActivity(ActVisitHistory.class).setup().get();
        list(activity, 3);
        activity.findViewById(R.id.rl_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.tv_from_date)).setText("1/2/2024");
        ((TextView) dialog.findViewById(R.id.tv_to_date)).setText("29/2/2024");
        dialog.findViewById(R.id.yes_date_filter).performClick();
        list(activity, 1);
        // The dialog takes day/month/year without zero padding ("1/2/2024"), but the saved
        // from-date is "2024-02-01".
        assertEquals("2024-02-01", new SessionParams(activity).getFromDateFilter(activity));
        activity.findViewById(R.id.rl_filter).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("29/2/2024", ((TextView) dialog.findViewById(R.id.tv_to_date)).getText().toString());
        ((TextView) dialog.findViewById(R.id.tv_from_date)).setText("1/4/2024");
        ((TextView) dialog.findViewById(R.id.tv_to_date)).setText("30/4/2024");
        dialog.findViewById(R.id.yes_date_filter).performClick();
        list(activity, 0);
        // nothing in April: the filter still opens, so the range can be cleared
        activity.findViewById(R.id.rl_filter).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No filter clears the range: all three rows come back, and the saved to-date is empty.
        dialog.findViewById(R.id.No_date_filter).performClick();
        list(activity, 3);
        assertEquals("", new SessionParams(activity).getToDateFilter(activity));
    }
}
