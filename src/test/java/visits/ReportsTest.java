/*
 * Robolectric tests for two report screens that read from the StubServer filled by VisitFixture:
 * the user's recent-visit list and the merchant's scans-per-day chart. Each test seeds the scans
 * table with scan() and signs in as the fixture's user or merchant. It then builds the activity,
 * waits with Await.until until loaded data shows, and reads the ExpandableListAdapter or the
 * LineChartView's LineChartData. Chart checks go through assertChart, which compares the
 * bottom-axis labels and the first line's point heights. The last test bypasses the server and
 * hands ScanStat rows straight to onExtraList.
 */
package visits;

import static org.junit.Assert.assertEquals;
import static support.Screens.signIn;
import static support.Screens.text;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import app.model.ScanStat;

import com.google.gson.Gson;
import com.peldedor.belshare.Authorization.ActAnalyticsReport;
import com.peldedor.belshare.Authorization.ActRecentScanUserList;
import com.peldedor.belshare.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import support.Await;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends VisitFixture {
    // Job 2: the user's five latest visits as groups titled by the merchant, with the visit's fields.
    @Test
    public void recentVisitsShowTheFiveLatest() throws Exception {
        // Six visits by user 21 to merchant 11, on 1 to 6 March 2024 at 09:00, and only the sixth
        // has status "1". The concatenation gives dates such as "2024-03-06", which works for
        // single-digit days only. The assertions expect day 6 first and marked "Complete", so with
        // five groups the day-1 visit is the one left out.
        for (int day = 1; day <= 6; day++) scan("" + day, "11", "21", "2024-03-0" + day + " 09:00:00", day == 6 ? "1" : "0", new JSONArray());
        signIn(server, user);
        ActRecentScanUserList activity = Robolectric.buildActivity(ActRecentScanUserList.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        // The list may have no adapter right after setup, so the test waits for one; reading it
        // earlier could give null.
        Await.until(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(5, adapter.getGroupCount());
        assertEquals("Blue Cafe", text(adapter.getGroupView(0, true, null, list), R.id.listTitle));
        // Child rows are read by position: child 1 is the merchant's city after ": ", child 4 the
        // status text, and child 5 the date, shown as "06 Mar 2024" for the stored "2024-03-06
        // 09:00:00".
        assertEquals(": Pune", text(adapter.getChildView(0, 1, false, null, list), R.id.expandedListItem));
        assertTrue(text(adapter.getChildView(0, 4, false, null, list), R.id.expandedListItem).contains("Complete"));
        assertTrue(text(adapter.getChildView(0, 5, false, null, list), R.id.expandedListItem).contains("06 Mar 2024"));
    }

    // Job 4: the first week's scans per day, drawn in day order with the day as the label.
    @Test
    public void analyticsChartsScansPerDay() throws Exception {
        // LocalDate.toString() gives ISO "yyyy-MM-dd", so the first eight characters are the
        // current month's prefix, e.g. "2024-03-". The scans fall on days 02, 02, 05 and 09 of
        // whatever month the test runs in.
        String month = LocalDate.now().toString().substring(0, 8);
        scan("1", "11", "21", month + "02 10:00:00", "0", new JSONArray());
        scan("2", "11", "21", month + "02 11:00:00", "0", new JSONArray());
        scan("3", "11", "21", month + "05 11:00:00", "0", new JSONArray());
        scan("4", "11", "21", month + "09 11:00:00", "0", new JSONArray());
        signIn(server, merchant);
        ActAnalyticsReport activity = Robolectric.buildActivity(ActAnalyticsReport.class).setup().get();
        LineChartView chart = activity.findViewById(R.id.chart);
        Await.until(() -> activity.findViewById(R.id.cv_msg).getVisibility() == View.VISIBLE);
        // Week one covers days 01 to 07: two scans on 02 and one on 05 give 0,2,0,0,1,0,0.
        assertChart(chart.getLineChartData(), "01 02 03 04 05 06 07", 0, 2, 0, 0, 1, 0, 0);
        // week codes: "Second Week" is code 2, the days 8 to 14
        ((Spinner) activity.findViewById(R.id.sp_week_month)).setSelection(1);
        // The chart redraws after the spinner change, so the test waits for seven labels starting
        // at "08" before checking the counts.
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
        signIn(server, merchant);
        ActAnalyticsReport activity = Robolectric.buildActivity(ActAnalyticsReport.class).setup().get();
        // Gson parses leniently, so single quotes and unquoted names are accepted. The first row
        // has an empty scan_date, and the second is 2 March with count 4.
        ScanStat[] rows = new Gson().fromJson("[{scan_date:'',scan_count:'3'},{scan_date:'2024-03-02',scan_count:'4'}]", ScanStat[].class);
        activity.onExtraList("all", null, null, new ArrayList<>(Arrays.asList(rows)));
        LineChartData data = ((LineChartView) activity.findViewById(R.id.chart)).getLineChartData();
        assertEquals(1, data.getAxisXBottom().getValues().size());
        assertEquals("02", new String(data.getAxisXBottom().getValues().get(0).getLabelAsChars()));
        // The only label's x must equal the first point's x exactly (delta 0), so a skipped row
        // that still shifted the points would fail here.
        assertEquals(data.getAxisXBottom().getValues().get(0).getValue(), data.getLines().get(0).getValues().get(0).getX(), 0);
    }

    /**
     * The labels are compared as one space-joined string, so a missing or extra label fails. Only
     * the first counts.length points are checked, and fewer points than counts throws
     * IndexOutOfBoundsException.
     */
    private static void assertChart(LineChartData data, String labels, int... counts) {
        List<String> shown = new ArrayList<>();
        for (AxisValue v : data.getAxisXBottom().getValues()) shown.add(new String(v.getLabelAsChars()));
        assertEquals(labels, String.join(" ", shown));
        List<PointValue> points = data.getLines().get(0).getValues();
        for (int i = 0; i < counts.length; i++) assertEquals(counts[i], (int) points.get(i).getY());
    }
}
