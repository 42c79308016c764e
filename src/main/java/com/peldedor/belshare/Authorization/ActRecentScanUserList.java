/*
 * Shows up to five recent visit records in an expandable list, with one group per company and its
 * address, city, pincode, country, status and scan time as child rows. onResume reads the saved
 * date range from SessionParams and calls fetchScans, which picks the merchant or user history
 * request by the session's user type. The PackageListApi result comes back through onDataLoaded,
 * which trims it into scanList and rebuilds the adapter in populateList. The filter dialog edits
 * that same range and stores it in the session, so fromDate and toDate are shared by the dialog,
 * onResume and fetchScans.
 */
package com.peldedor.belshare.Authorization;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.Company;
import app.model.PackageInfo;
import app.model.PurchaseRecord;
import app.model.SessionParams;
import app.model.UserProfile;
import app.network.PackageListApi;
import app.purchase.ExpandableMenuAdapter;
import app.util.AppUtils;
import app.util.BaseActivity;

import com.peldedor.belshare.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ActRecentScanUserList extends BaseActivity implements View.OnClickListener, PackageListApi.PackageListener {

    /**
     * Maps each group key to its child rows; the LinkedHashMap keeps insertion order, so groups
     * appear in the same order as scanList.
     */
    HashMap<String, List<String>> childData = new LinkedHashMap();
    RelativeLayout cartTopLayout, filterLayout;
    TextView titleText, locationTitleText, noDataText;
    ExpandableListView expandableList;
    List<String> groupKeys;
    Toolbar toolbar;
    ExpandableMenuAdapter recentScanAdapter;
    PackageListApi recentScanPresenter;
    Context context;
    SessionParams sessionManager;
    String fromDate = "";
    String toDate = "";
    Dialog filterDialog = null;
    TextView fromDateText;
    TextView toDateText;
    /**
     * Hold the current date, refreshed on each showDatePicker call and used as the picker's
     * starting value.
     */
    int year, month, day;
    /**
     * Holds at most five entries, the first five of the latest companyVisits, in the order the
     * server sent them.
     */
    private ArrayList<Company> scanList = new ArrayList<>();

    private void setupExtras() {

    }

    /**
     * Must run after setContentView, since every findViewById here reads that layout; it also
     * creates the presenter and session object that fetchScans and onResume use.
     */
    private void initViews() {
        context = this;
        // This activity is passed as the listener, so results arrive in onDataLoaded, onSuccess or
        // onError.
        recentScanPresenter = new PackageListApi(context, this);
        sessionManager = new SessionParams(context);
        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        titleText = (TextView) findViewById(R.id.tv_title);
        cartTopLayout = (RelativeLayout) findViewById(R.id.rl_cart_top);
        locationTitleText = (TextView) findViewById(R.id.tv_title_loc);
        noDataText = (TextView) findViewById(R.id.tv_no_data);
        filterLayout = (RelativeLayout) findViewById(R.id.rl_filter);
        locationTitleText.setText(getResources().getString(R.string.visit_history));

        titleText.setText("");
        cartTopLayout.setVisibility(View.GONE);
        filterLayout.setVisibility(View.GONE);
        expandableList = (ExpandableListView) findViewById(R.id.expandableListView);
        // This method is called when the group is expanded
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

// This method is called when the group is collapsed
        expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // This method is called when the child in any group is clicked
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false leaves the click unconsumed, so the list's default child
                // handling still runs.
                return false;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_filter: {
                showFilterDialog();
            }
            break;
        }
    }

    /**
     * Only id 2 opens a picker; any other id does nothing. The chosen date is written to textView
     * as day/month/year with no zero padding, and the picker's zero-based month is shifted up by
     * one, so a picked month of 2 is shown as 3.
     */
    public void showDatePicker(int id, final TextView textView) {
        final Calendar cal = Calendar.getInstance();

        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);

        switch (id) {
            case 2:
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {

                        textView.setText(day + "" + "/" + (month + 1) + "/" + year);
                    }
                }, year, month, day);
                datePickerDialog.show();
                // The maximum is taken from cal, which holds the current time, so later days can't
                // be picked; it is set on the dialog's own DatePicker after show().
                datePickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis());
                break;

        }
    }


    @Override
    public void onSuccess(String msg) {

    }

    @Override
    public void onDataLoaded(ArrayList<PackageInfo> packages, ArrayList<PurchaseRecord> history, ArrayList<UserProfile> visits, ArrayList<Company> companyVisits) {
        // A null list leaves scanList and the list view as they were.
        if (companyVisits != null) {
            scanList.clear();
            for (int i = 0; i < companyVisits.size(); i++) {
                // Keeps only indices 0 to 4: a list of 8 leaves 5 entries in scanList, while a
                // list of 3 keeps all 3.
                if (i < 5) {
                    scanList.add(i, companyVisits.get(i));
                }
            }
            for (int i = 0; i < scanList.size(); i++) {
                Log.e("recent_list", "pos= " + i + " value=" + scanList.get(i).getScanDateTime());
            }
            // Runs even when scanList is empty, which makes noDataText visible.
            populateList();
        }
    }

    @Override
    public void onError(String msg) {

    }

    /**
     * Only id 1 sends a request, using the current fromDate and toDate, which are empty when no
     * filter is set. A userType other than "1" or "2" sends nothing, and a null userType throws
     * from the string switch.
     */
    public void fetchScans(int id) {

        if (AppUtils.isNetworkAvailable(ActRecentScanUserList.this)) {
            switch (id) {
                case 1: {
                    switch (sessionManager.userType) {

                        case "1": {
                            recentScanPresenter.loadMerchantVisitHistory(sessionManager.userId, sessionManager.userType,fromDate,toDate);
                        }
                        break;
                        case "2": {
                            recentScanPresenter.loadUserVisitHistory(sessionManager.userId, sessionManager.userType,fromDate,toDate);
                        }
                        break;
                    }
                }
                break;
            }

        } else {
            Toast.makeText(ActRecentScanUserList.this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }
    }

    public void showFilterDialog() {
        try {
            // Cancels a dialog left from an earlier call, so only one filter dialog is open at a
            // time.
            if (filterDialog != null) {
                filterDialog.cancel();
            }
            filterDialog = new Dialog(this, R.style.MyDialogTheme1);
            filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            filterDialog.setContentView(R.layout.dlg_filter_visit_history);
            filterDialog.setCanceledOnTouchOutside(true);

            fromDateText = (TextView) filterDialog.findViewById(R.id.tv_from_date);
            toDateText = (TextView) filterDialog.findViewById(R.id.tv_to_date);
            Button noDateButton = (Button) filterDialog.findViewById(R.id.No_date_filter);
            Button yesDateButton = (Button) filterDialog.findViewById(R.id.yes_date_filter);

            filterDialog.show();
            // Prefills both fields from the saved session range in display form; yesDateButton
            // later converts this same text back with toServerDate.
            fromDateText.setText(AppUtils.toDisplayDate(sessionManager.getFromDateFilter(this)));
            toDateText.setText(AppUtils.toDisplayDate(sessionManager.getToDateFilter(this)));

            fromDateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(2, fromDateText);
                }
            });
            toDateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(2, toDateText);
                }
            });

            yesDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // If either converted date is empty, the range is neither saved nor
                        // fetched and a toast names the missing date, checking the from date
                        // first.
                        fromDate = AppUtils.toServerDate(fromDateText.getText().toString().trim());
                        toDate = AppUtils.toServerDate(toDateText.getText().toString().trim());
                        Log.e("fromDate", "fromDate= " + fromDate + " toDate= " + toDate);

                        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate)) {
                            // The saved range is fetched now; onResume also reads it back before
                            // fetching.
                            sessionManager.setFromDateFilter(ActRecentScanUserList.this, fromDate);
                            sessionManager.setToDateFilter(ActRecentScanUserList.this, toDate);
                            fetchScans(1);
                            if (filterDialog != null) {
                                filterDialog.dismiss();
                            }
                        } else {
                            if (TextUtils.isEmpty(fromDate)) {
                                Toast.makeText(context, getResources().getString(R.string.select_from_date), Toast.LENGTH_SHORT).show();
                            } else if (TextUtils.isEmpty(toDate)) {
                                Toast.makeText(context, getResources().getString(R.string.select_to_date), Toast.LENGTH_SHORT).show();
                            }

                        }


                    } catch (Exception e) {
                        // Any exception is only printed, and the dialog stays open.
                        e.printStackTrace();
                    }
                }
            });

            noDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the range in the fields and the session without fetching, so the
                    // unfiltered list is loaded on the next onResume.
                    fromDate = "";
                    toDate = "";
                    Log.e("fromDate", "fromDate= " + fromDate + " toDate= " + toDate);
                    sessionManager.setFromDateFilter(ActRecentScanUserList.this, fromDate);
                    sessionManager.setToDateFilter(ActRecentScanUserList.this, toDate);
                    if (filterDialog != null) {
                        filterDialog.cancel();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads scanList, so it must run after onDataLoaded fills it; a new adapter is built and set
     * on each call.
     */
    public void populateList() {
        Log.e("arVisitHistoryMerchant", "" + scanList.size());
        // rebuild from the latest scans so earlier loads leave no stale groups
        childData.clear();
        for (int i = 0; i < scanList.size(); i++) {
            List<String> child = new ArrayList<>();
            child.add(scanList.get(i).getCompanyAddress());
            child.add(scanList.get(i).getCity());
            child.add(scanList.get(i).getPincode());
            child.add(scanList.get(i).getCountryName());
            child.add(scanList.get(i).getStatus());
            child.add(scanList.get(i).getScanDateTime());
            // Appending "-:" and the index keeps two visits to the same company apart, for example
            // "Shop-:0" and "Shop-:1", so the second doesn't overwrite the first.
            childData.put(scanList.get(i).getCompanyName() + "-:" + i, child);
        }
        // Copies the keys in insertion order, matching scanList, and the adapter gets both this
        // list and the map.
        groupKeys = new ArrayList<>(childData.keySet());
        recentScanAdapter = new ExpandableMenuAdapter(this, groupKeys, childData);
        expandableList.setAdapter(recentScanAdapter);
        if (groupKeys.size() > 0) {
            noDataText.setVisibility(View.GONE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_recent_scan_user_list);
        setupToolbar("", true);
        initViews();
        // This must follow initViews, which assigns toolbar.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        setupExtras();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the saved range each time the screen returns, so a range set or cleared in the
        // dialog takes effect here.
        fromDate = sessionManager.getFromDateFilter(ActRecentScanUserList.this);
        toDate = sessionManager.getToDateFilter(ActRecentScanUserList.this);
        fetchScans(1);
    }
}
