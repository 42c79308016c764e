package visits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.model.SessionParams;
import app.model.ScanStat;

import com.google.gson.Gson;
import com.peldedor.belshare.Authorization.ActAnalyticsReport;
import com.peldedor.belshare.Authorization.ActRecentScanUserList;
import com.peldedor.belshare.Authorization.ActVisitHistory;
import com.peldedor.belshare.Authorization.ActVisitedUserDetails;
import com.peldedor.belshare.Home.ActMerchantHome;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import server.StubServer;
import support.Await;

@RunWith(RobolectricTestRunner.class)
public class VisitsTest {
    private StubServer server;
    private JSONObject merchant, user;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        merchant = account("m_id", "11", "1").put("company_name", "Blue Cafe").put("contact_number", "91-5550001")
                .put("company_address", "1 Main St").put("city", "Pune").put("pincode", "411001").put("country_name", "India");
        user = account("u_id", "21", "2").put("first_name", "Ann").put("last_name", "Lee").put("user_number", "91-5551234");
        server.store.passwords.put("11", "secret1");
    }

    @After
    public void stop() { server.stop(); }

    private JSONObject account(String key, String id, String type) throws Exception {
        JSONObject a = new JSONObject().put(key, id).put("user_type", type).put("email", id + "@mail.example").put("country_name", "India");
        server.store.accounts.put(id, a);
        return a;
    }

    private void scan(String id, String merchantId, String userId, String date, String status, JSONArray shared) throws Exception {
        server.store.table("scans").add(new JSONObject().put("scan_id", id).put("m_id", merchantId).put("u_id", userId)
                .put("date", date).put("status", status).put("share_info", shared));
    }

    private void login(JSONObject account) {
        new SessionParams(account).saveSession(RuntimeEnvironment.getApplication());
        new SessionParams(RuntimeEnvironment.getApplication()).setPassword(RuntimeEnvironment.getApplication(), "secret1");
    }

    private static RecyclerView list(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.cv_all_package);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    // Job 1: a user sees the merchants it visited, newest first; a row opens the visit's details.
    @Test
    public void userVisitHistoryListsMerchantsVisited() throws Exception {
        account("m_id", "12", "1").put("company_name", "Green Shop");
        scan("1", "11", "21", "2024-03-01 10:00:00", "0", new JSONArray());
        scan("2", "12", "21", "2024-03-02 10:00:00", "1", new JSONArray());
        scan("3", "12", "22", "2024-03-03 10:00:00", "0", new JSONArray());
        login(user);
        ActVisitHistory activity = Robolectric.buildActivity(ActVisitHistory.class).setup().get();
        RecyclerView list = list(activity, 2);
        assertEquals("Visit history", text(activity.getWindow().getDecorView(), R.id.tv_title_loc));
        assertEquals("Green Shop", text(list.getChildAt(0), R.id.tv_title_visit_history));
        list.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActVisitedUserDetails.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("package_jsondata").contains("Blue Cafe"));
    }

    // Job 2: the user's five latest visits as groups titled by the merchant, with the visit's fields.
    @Test
    public void recentVisitsShowTheFiveLatest() throws Exception {
        for (int day = 1; day <= 6; day++) scan("" + day, "11", "21", "2024-03-0" + day + " 09:00:00", day == 6 ? "1" : "0", new JSONArray());
        login(user);
        ActRecentScanUserList activity = Robolectric.buildActivity(ActRecentScanUserList.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        Await.until(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(5, adapter.getGroupCount());
        assertEquals("Blue Cafe", text(adapter.getGroupView(0, true, null, list), R.id.listTitle));
        assertEquals(": Pune", text(adapter.getChildView(0, 1, false, null, list), R.id.expandedListItem));
        assertTrue(text(adapter.getChildView(0, 4, false, null, list), R.id.expandedListItem).contains("Complete"));
        assertTrue(text(adapter.getChildView(0, 5, false, null, list), R.id.expandedListItem).contains("06 Mar 2024"));
    }

    // Job 3: the merchant opens a visitor's details, sees what was shared and shares the visit to the blockchain.
    @Test
    public void merchantSharesVisitToBlockchain() throws Exception {
        scan("7", "11", "21", "2024-03-01 10:00:00", "0",
                new JSONArray().put(new JSONObject().put("information_name", "Allergies").put("information_value", "None")));
        login(merchant);
        ActVisitHistory history = Robolectric.buildActivity(ActVisitHistory.class).setup().get();
        list(history, 1).getChildAt(0).performClick();
        ActVisitedUserDetails details = Robolectric.buildActivity(ActVisitedUserDetails.class, shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals("Ann Lee", ((TextView) details.findViewById(R.id.tv_pkg_title)).getText().toString());
        assertEquals(": None", text(details.findViewById(R.id.ly_extra_user_details), R.id.tv_extra_title_txt));
        details.findViewById(R.id.bt_okay).performClick();
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(text(done.getWindow().getDecorView(), R.id.tv_dsc).contains("0x"));
        assertEquals("1", server.store.table("scans").get(0).getString("status"));
        done.findViewById(R.id.btn_continue).performClick();
        assertEquals(ActMerchantHome.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    // Job 4: the first week's scans per day, drawn in day order with the day as the label.
    @Test
    public void analyticsChartsScansPerDay() throws Exception {
        String month = LocalDate.now().toString().substring(0, 8);
        scan("1", "11", "21", month + "02 10:00:00", "0", new JSONArray());
        scan("2", "11", "21", month + "02 11:00:00", "0", new JSONArray());
        scan("3", "11", "21", month + "05 11:00:00", "0", new JSONArray());
        scan("4", "11", "21", month + "09 11:00:00", "0", new JSONArray());
        login(merchant);
        ActAnalyticsReport activity = Robolectric.buildActivity(ActAnalyticsReport.class).setup().get();
        LineChartView chart = activity.findViewById(R.id.chart);
        Await.until(() -> activity.findViewById(R.id.cv_msg).getVisibility() == View.VISIBLE);
        assertChart(chart.getLineChartData(), "01 02 03 04 05 06 07", 0, 2, 0, 0, 1, 0, 0);
        // week codes: "Second Week" is code 2, the days 8 to 14
        ((Spinner) activity.findViewById(R.id.sp_week_month)).setSelection(1);
        Await.until(() -> chart.getLineChartData().getAxisXBottom().getValues().size() == 7
                && new String(chart.getLineChartData().getAxisXBottom().getValues().get(0).getLabelAsChars()).equals("08"));
        assertChart(chart.getLineChartData(), "08 09 10 11 12 13 14", 0, 1, 0, 0, 0, 0, 0);
        // no scans in the fifth week: no_data_found, the chart card hides
        ((Spinner) activity.findViewById(R.id.sp_week_month)).setSelection(4);
        Await.until(() -> activity.findViewById(R.id.cv_msg).getVisibility() == View.GONE);
    }

    // A row without a date is skipped; the labels stay in step with the points that are drawn.
    @Test
    public void chartSkipsRowsWithoutDate() throws Exception {
        login(merchant);
        ActAnalyticsReport activity = Robolectric.buildActivity(ActAnalyticsReport.class).setup().get();
        ScanStat[] rows = new Gson().fromJson("[{scan_date:'',scan_count:'3'},{scan_date:'2024-03-02',scan_count:'4'}]", ScanStat[].class);
        activity.onExtraList("all", null, null, new ArrayList<>(Arrays.asList(rows)));
        LineChartData data = ((LineChartView) activity.findViewById(R.id.chart)).getLineChartData();
        assertEquals(1, data.getAxisXBottom().getValues().size());
        assertEquals("02", new String(data.getAxisXBottom().getValues().get(0).getLabelAsChars()));
        assertEquals(data.getAxisXBottom().getValues().get(0).getValue(), data.getLines().get(0).getValues().get(0).getX(), 0);
    }

    // The date filter: the merchant's list narrows to the chosen days and "No filter" brings all back.
    @Test
    public void dateFilterNarrowsAndClears() throws Exception {
        scan("1", "11", "21", "2024-01-05 10:00:00", "0", new JSONArray());
        scan("2", "11", "21", "2024-02-10 10:00:00", "0", new JSONArray());
        scan("3", "11", "21", "2024-03-01 00:00:00", "0", new JSONArray());
        login(merchant);
        ActVisitHistory activity = Robolectric.buildActivity(ActVisitHistory.class).setup().get();
        list(activity, 3);
        activity.findViewById(R.id.rl_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.tv_from_date)).setText("1/2/2024");
        ((TextView) dialog.findViewById(R.id.tv_to_date)).setText("29/2/2024");
        dialog.findViewById(R.id.yes_date_filter).performClick();
        list(activity, 1);
        assertEquals("2024-02-01", new SessionParams(activity).getFromDateFilter(activity));
        activity.findViewById(R.id.rl_filter).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("29/2/2024", ((TextView) dialog.findViewById(R.id.tv_to_date)).getText().toString());
        dialog.findViewById(R.id.No_date_filter).performClick();
        list(activity, 3);
        assertEquals("", new SessionParams(activity).getToDateFilter(activity));
    }

    private static void assertChart(LineChartData data, String labels, int... counts) {
        List<String> shown = new ArrayList<>();
        for (AxisValue v : data.getAxisXBottom().getValues()) shown.add(new String(v.getLabelAsChars()));
        assertEquals(labels, String.join(" ", shown));
        List<PointValue> points = data.getLines().get(0).getValues();
        for (int i = 0; i < counts.length; i++) assertEquals(counts[i], (int) points.get(i).getY());
    }
}
