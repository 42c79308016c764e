/*
 * Shows a list of visit records for the signed-in account and lets the user narrow it by a date
 * range. Which list is loaded and shown depends on session.userType. onCreate sets up the views,
 * and each onResume reads the stored filter dates and calls loadVisits. PackageListApi then
 * reports back through onDataLoaded, which hands the new lists to refreshList. The filter dialog
 * writes its dates to SessionParams before reloading, so onResume and the next dialog see the same
 * range. Tapping a row serializes that entry to JSON and opens ActVisitedUserDetails.
 */
package com.peldedor.belshare.Authorization;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.purchase.VisitHistoryAdapter;
import app.purchase.FilteredVisitAdapter;
import app.model.SessionParams;
import app.model.UserProfile;
import app.model.Company;
import app.model.PackageInfo;
import app.model.PurchaseRecord;
import app.network.PackageListApi;
import app.util.BaseActivity;
import app.util.AppUtils;

import com.peldedor.belshare.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Registers itself as the listener for both row adapters and for the loader, so row taps and load
 * results all come back to this activity.
 */
public class ActVisitHistory extends BaseActivity implements View.OnClickListener, VisitHistoryAdapter.VisitListener,
        FilteredVisitAdapter.FilteredVisitListener, PackageListApi.PackageListener {


    TextView titleText, locationText;
    RelativeLayout visitHistoryView, cartTopLayout, filterLayout;
    /**
     * Starts empty rather than null, so refreshList and the filter check in onClick work before
     * the first load finishes.
     */
    private ArrayList<UserProfile> visits = new ArrayList<>();
    private ArrayList<Company> visitedUsers = new ArrayList<>();
    /**
     * Built with this activity as its PackageListener, so results arrive in onDataLoaded,
     * onSuccess or onError.
     */
    PackageListApi historyLoader;
    SessionParams session;
    Context context;
    Toolbar toolbar;
    LinearLayout allPackageView;
    private RecyclerView packageList;
    private VisitHistoryAdapter visitAdapter;
    private FilteredVisitAdapter visitedUserAdapter;
    TextView noDataText;

    /**
     * Hold dates in the format AppUtils.toServerDate produces, and an empty string means no date
     * filter. onResume overwrites them from the session on every return to the screen.
     */
    String fromDate = "", toDate = "";
    /**
     * Overwritten with today's date on every showDatePicker call and used only as that picker's
     * starting date.
     */
    int year, month, day;
    TextView fromDateText, toDateText;

    /**
     * Only one filter dialog is kept; showFilterDialog cancels any previous one before building a
     * new one.
     */
    Dialog filterDialog = null;

    private void bindFilterClick() {

        filterLayout.setOnClickListener(this);
    }

    private void initViews() {

        // Created first because the label switch below and every later load read session.userType
        // and userId.
        session = new SessionParams(this);
        historyLoader = new PackageListApi(this, this);

        context = ActVisitHistory.this;

        getResources().getString(R.string.visit_history);

        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        locationText = (TextView) findViewById(R.id.tv_title_loc);
        titleText = (TextView) findViewById(R.id.tv_title);
        cartTopLayout = (RelativeLayout) findViewById(R.id.rl_cart_top);
        visitHistoryView = (RelativeLayout) findViewById(R.id.rl_visit_history_view);
        allPackageView = (LinearLayout) findViewById(R.id.ly_all_package_view);
        packageList = (RecyclerView) findViewById(R.id.cv_all_package);
        noDataText = (TextView) findViewById(R.id.tv_no_data);
        filterLayout = (RelativeLayout) findViewById(R.id.rl_filter);

        titleText.setText("");

        // The act_all_packages layout holds several sections; here only the visit-history view and
        // the filter control stay visible.
        cartTopLayout.setVisibility(View.GONE);
        allPackageView.setVisibility(View.GONE);
        visitHistoryView.setVisibility(View.VISIBLE);
        filterLayout.setVisibility(View.VISIBLE);

        // user type "1" lists visits, "2" lists visited users
        switch (session.userType) {

            // A userType other than "1" or "2" matches no case, so the location label stays as the
            // layout set it.
            case "2":

                locationText.setText(getResources().getString(R.string.visit_history));
                break;

            case "1":

                locationText.setText(getResources().getString(R.string.user_list));
                break;
        }
    }

    /**
     * Type 1 does nothing. Type 2 opens a picker preset to today and writes the chosen date into
     * textViewField. Neither case touches fromDate or toDate; those change only when the filter is
     * applied.
     */
    public void showDatePicker(final int type, final TextView textViewField) {
        final Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        switch (type) {

            case 1:
                break;

            case 2:
                DatePickerDialog dialog = new DatePickerDialog(ActVisitHistory.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so day 5 of month index 2 is shown as
                                // "5/3/" plus the year, without zero padding. toServerDate later
                                // reads this text.
                                textViewField.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, year, month, day);
                dialog.show();
                // Caps the picker at the current moment, so dates after today cannot be chosen.
                dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_all_packages);
        // The title text stays empty, and initViews puts the screen's label in the location text
        // instead.
        setupToolbar("", true);
        initViews();

        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);

        // Must run after initViews, because filterLayout is only looked up there.
        bindFilterClick();
    }

    @Override
    public void onSuccess(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The packages and transactions lists are ignored. Each non-null list clears the old list and
     * then becomes the field itself rather than a copy, followed by a refresh. If both lists are
     * non-null, refreshList runs twice.
     */
    @Override
    public void onDataLoaded(ArrayList<PackageInfo> packages, ArrayList<PurchaseRecord> transactions, ArrayList<UserProfile> visits, ArrayList<Company> visitedUsers) {

        if (visits != null) {
            this.visits.clear();
            this.visits = visits;
            refreshList();
        }
        if (visitedUsers != null) {
            this.visitedUsers.clear();
            this.visitedUsers = visitedUsers;
            refreshList();
        }
    }

    @Override
    public void onAction(int position, int type) {

        if (type == 1) {

            Intent intent = new Intent(context, ActVisitedUserDetails.class);
            String jsonData = "";
            switch (session.userType) {

                case "1":

                    jsonData = new Gson().toJson(visits.get(position), UserProfile.class);
                    break;

                case "2":

                    jsonData = new Gson().toJson(visitedUsers.get(position), Company.class);
                    break;
            }
            // ActVisitedUserDetails reads the serialized UserProfile or Company from this extra.
            intent.putExtra("package_jsondata", jsonData);
            context.startActivity(intent);
        }
    }

    @Override
    public void onError(String error) {
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads on every resume, including the return from the details screen, using whatever range
     * is stored in the session.
     */
    @Override
    protected void onResume() {
        super.onResume();

        fromDate = session.getFromDateFilter(context);
        toDate = session.getToDateFilter(context);

        loadVisits(1);
    }

    /**
     * Only type 1 triggers a request, and the server call is chosen by userType. With no network,
     * a toast is shown and the current list stays as it is.
     */
    public void loadVisits(int type) {

        if (AppUtils.isNetworkAvailable(ActVisitHistory.this)) {

            if (type == 1) {

                switch (session.userType) {

                    case "1":

                        historyLoader.loadMerchantVisitHistory(session.userId, session.userType, fromDate, toDate);
                        break;

                    case "2":

                        historyLoader.loadUserVisitHistory(session.userId, session.userType, fromDate, toDate);
                        break;
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the dialog on every call and fills both date fields from the stored filter. Apply
     * requires both dates, saves them and reloads. The no-date button clears the stored range and
     * reloads.
     */
    public void showFilterDialog() {

        try {
            if (filterDialog != null)
                filterDialog.cancel();
            filterDialog = new Dialog(context, R.style.MyDialogTheme1);
            filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            filterDialog.setContentView(R.layout.dlg_filter_visit_history);
            filterDialog.setCanceledOnTouchOutside(true);

            fromDateText = (TextView) filterDialog.findViewById(R.id.tv_from_date);
            toDateText = (TextView) filterDialog.findViewById(R.id.tv_to_date);
            final Button noDateButton = (Button) filterDialog.findViewById(R.id.No_date_filter);
            final Button yesDateButton = (Button) filterDialog.findViewById(R.id.yes_date_filter);
            filterDialog.show();

            // Shows the stored server-format dates in display form, so reopening the dialog shows
            // the range currently in force.
            fromDateText.setText(AppUtils.toDisplayDate(session.getFromDateFilter(ActVisitHistory.this)));
            toDateText.setText(AppUtils.toDisplayDate(session.getToDateFilter(ActVisitHistory.this)));

            fromDateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    showDatePicker(2, fromDateText);
                }
            });

            toDateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    showDatePicker(2, toDateText);
                }
            });

            yesDateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {

                    try {
                        // Converts the picker text, such as "5/3/2020", back to server format. If
                        // either result is empty, a toast names the missing date and the dialog
                        // stays open.
                        fromDate = AppUtils.toServerDate(fromDateText.getText().toString().trim());
                        toDate = AppUtils.toServerDate(toDateText.getText().toString().trim());

                        Log.e("fromDate", "fromDate= " + fromDate + " toDate= " + toDate);
                        if (!TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate)) {

                            session.setFromDateFilter(ActVisitHistory.this, fromDate);
                            session.setToDateFilter(ActVisitHistory.this, toDate);

                            loadVisits(1);

                            // The dialog closes only after a complete range has been stored and a
                            // reload has started.
                            if (filterDialog != null)
                                filterDialog.dismiss();

                        } else if (TextUtils.isEmpty(fromDate)) {
                            Toast.makeText(context, getResources().getString(R.string.select_from_date), Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(toDate)) {
                            Toast.makeText(context, getResources().getString(R.string.select_to_date), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            noDateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {

                    // Empty strings are stored, so the next onResume also loads without a date
                    // filter.
                    fromDate = "";
                    toDate = "";

                    Log.e("fromDate", "fromDate= " + fromDate + " toDate= " + toDate);

                    session.setFromDateFilter(ActVisitHistory.this, fromDate);
                    session.setToDateFilter(ActVisitHistory.this, toDate);

                    loadVisits(1);

                    if (filterDialog != null)
                        filterDialog.cancel();
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new layout manager and a new adapter over the current list instead of
     * notifying the old adapter. The no-data text is shown exactly when that list is empty.
     */
    @SuppressLint("NewApi")
    public void refreshList() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        packageList.setLayoutManager(layoutManager);

        switch (session.userType) {

            case "1":

                visitAdapter = new VisitHistoryAdapter(visits, this, this);
                packageList.setAdapter(visitAdapter);

                if (visits.size() > 0) {
                    noDataText.setVisibility(View.GONE);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                }
                break;

            case "2":

                visitedUserAdapter = new FilteredVisitAdapter(visitedUsers, this, this);
                packageList.setAdapter(visitedUserAdapter);

                if (visitedUsers.size() > 0) {
                    noDataText.setVisibility(View.GONE);
                } else {
                    noDataText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Only the filter control is handled here; other view ids fall through.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rl_filter:

                // Stays false for any userType other than "1" or "2", and for a null list.
                boolean isDataAvailable = false;

                switch (session.userType) {

                    case "1":

                        if (visits != null) {
                            if (visits.size() != 0) {
                                isDataAvailable = true;
                            } else {
                                isDataAvailable = false;
                            }
                        }
                        break;

                    case "2":

                        if (visitedUsers != null) {
                            if (visitedUsers.size() != 0) {
                                isDataAvailable = true;
                            } else {
                                isDataAvailable = false;
                            }
                        }
                        break;
                }

                // The filter dialog opens while the list for the current user type has entries,
                // or while a stored filter is in force, so a range that matched nothing can be
                // changed or cleared.
                if (isDataAvailable || !TextUtils.isEmpty(session.getFromDateFilter(context)))
                    showFilterDialog();

                break;
        }
    }
}
