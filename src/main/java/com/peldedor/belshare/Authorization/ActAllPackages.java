/*
 * Lists the packages available in the signed-in merchant's country. initViews builds the
 * PackageListApi, reads a Company from the profile JSON in the session and asks for packages;
 * onDataLoaded receives the list and builds the adapter, and choosing an item opens
 * ActPackageDetailsNew with that package as JSON. The click, success, error and extras handlers
 * take no action.
 */
package com.peldedor.belshare.Authorization;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.model.Company;
import app.model.PackageInfo;
import app.model.PurchaseRecord;
import app.model.SessionParams;
import app.model.UserProfile;
import app.network.PackageListApi;
import app.purchase.AllPackagesAdapter;
import com.google.gson.Gson;

import com.peldedor.belshare.R;

import java.util.ArrayList;

/**
 * This class will be used to show the list of packages.
 */
public class ActAllPackages extends BaseActivity implements View.OnClickListener, AllPackagesAdapter.PackageClickListener, PackageListApi.PackageListener {
    Toolbar toolbar;
    RelativeLayout cartTopLayout, filterLayout;
    TextView titleText;
    private AllPackagesAdapter packageAdapter;
    private RecyclerView packageList;
    String title = "";
    SessionParams session;
    Company merchant;
    Context context;
    PackageListApi presenter;
    /**
     * Starts empty and is replaced by each loaded list.
     */
    private ArrayList<PackageInfo> packages = new ArrayList<>();

    private void initExtras() {

    }

    private void initViews() {
        presenter = new PackageListApi(this, this);
        context = this;
        title = getResources().getString(R.string.all_package);
        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        titleText = (TextView) findViewById(R.id.tv_title);

        cartTopLayout = (RelativeLayout) findViewById(R.id.rl_cart_top);

        titleText.setText(title);
        cartTopLayout.setVisibility(View.GONE);

        packageList = (RecyclerView) findViewById(R.id.cv_all_package);
        filterLayout = (RelativeLayout) findViewById(R.id.rl_filter);
        filterLayout.setVisibility(View.GONE);
        session = new SessionParams(this);
        String allData = session.allData;
        // The country used by the package request comes from this stored profile, read as a
        // Company.
        merchant = new Gson().fromJson(allData, Company.class);
        Log.e("merchant all data", "allData= " + allData);
        // Sends the request last, once presenter and merchant are set.
        loadPackages(1);
    }

    @Override
    public void onPurchaseAction(int position, int type) {
        // The package at position is serialized with Gson under package_jsondata so the details
        // screen can rebuild it.
        Intent intent = new Intent(context, ActPackageDetailsNew.class);
        intent.putExtra("package_jsondata", new Gson().toJson(packages.get(position), PackageInfo.class));
        context.startActivity(intent);
    }

    /*****************************Start[Button Click Method]***************************************/

    @Override
    public void onClick(View view) {
        int id = view.getId();  /* get the id of clicked view */

    }

    @Override
    public void onSuccess(String msg) {

    }

    @Override
    public void onDataLoaded(ArrayList<PackageInfo> packages, ArrayList<PurchaseRecord> transactions, ArrayList<UserProfile> scanList, ArrayList<Company> allCompanies) {
        // A null list keeps the current one. Otherwise the old list is cleared, the field switches
        // to the listener's list, and a new adapter is built around it, so packages and the
        // adapter share one list object and positions in onPurchaseAction match the rows.
        if (packages != null) {
            this.packages.clear();
            this.packages = packages;
            setupRecyclerView();
        }
    }

    @Override
    public void onError(String errorMsg) {

    }

    /**
     * Only pageKey 1 sends a request, passing 2 and the merchant's country to the API; other keys
     * do nothing. Offline, a net_connection toast is shown instead.
     */
    public void loadPackages(final int pageKey) {
        if (AppUtils.isNetworkAvailable(ActAllPackages.this)) {
            if (pageKey == 1) {
                presenter.loadPackages(2, merchant.getCountry());
            }
        } else {
            Toast.makeText(ActAllPackages.this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("NewApi")
    public void setupRecyclerView() {
        // Replaces the adapter and layout manager each time data arrives, so the list is redrawn
        // from the start.
        packageAdapter = new AllPackagesAdapter(packages, ActAllPackages.this, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(ActAllPackages.this, LinearLayoutManager.VERTICAL, false);
        packageList.setLayoutManager(layoutManager);
        packageList.setAdapter(packageAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_all_packages);
        setupToolbar("", true);
        // initViews assigns toolbar, so the navigation icon can be set only after it.
        initViews();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        initExtras();
    }

}
