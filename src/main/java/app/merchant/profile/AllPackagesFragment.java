/*
 * Lists the packages on offer for the merchant's country and opens a detail screen for the one
 * tapped. On view creation the session's stored JSON is parsed into a Company and PackageListApi
 * is asked for packages for that company's country. The result arrives through onDataLoaded, which
 * builds the list. A tap in the adapter calls onPurchaseAction, which passes the chosen package on
 * as JSON. With no network only a toast appears, and onSuccess and onError do nothing.
 */
package app.merchant.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.model.Company;
import app.model.PackageInfo;
import app.model.PurchaseRecord;
import app.model.SessionParams;
import app.model.UserProfile;
import app.network.PackageListApi;
import app.purchase.AllPackagesAdapter;
import app.util.AppUtils;

import com.peldedor.belshare.Authorization.ActPackageDetailsNew;
import com.peldedor.belshare.R;

import com.google.gson.Gson;

import java.util.ArrayList;

public class AllPackagesFragment extends Fragment implements View.OnClickListener, AllPackagesAdapter.PackageClickListener, PackageListApi.PackageListener {

    View rootView;
    Context context;
    PackageListApi presenter;
    private RecyclerView packageList;
    private AllPackagesAdapter adapter;
    SessionParams session;
    Company company;
    private ArrayList<PackageInfo> packages = new ArrayList<>();

    /**
     * The order matters: fetchPackages needs the presenter, the context and the parsed
     * company, so all three are set before it runs.
     */
    private void loadPackages() {
        context = getActivity();
        // Passing this makes the fragment the listener, so results come back through onDataLoaded
        // or onError.
        presenter = new PackageListApi(context, this);
        packageList = (RecyclerView) rootView.findViewById(R.id.cv_all_package);
        session = new SessionParams(context);
        String allData = session.allData;
        // Gson maps the stored session JSON onto Company, and fetchPackages reads only its
        // country.
        company = new Gson().fromJson(allData, Company.class);
        Log.e("merchant all data", "allData= " + allData);
        fetchPackages(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frag_all_packages, container, false);
        // This must run after rootView is inflated, because loadPackages looks up the RecyclerView
        // inside it.
        loadPackages();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }


    @Override
    public void onPurchaseAction(int index, int actionId) {
        Intent intent = new Intent(context, ActPackageDetailsNew.class);
        // The adapter's index is used directly on packages, so it must match the list the current
        // adapter was built from; the detail activity reads the package from the
        // "package_jsondata" extra.
        intent.putExtra("package_jsondata", new Gson().toJson(packages.get(index), PackageInfo.class));
        context.startActivity(intent);
    }


    @Override
    public void onSuccess(String msg) {

    }

    @Override
    public void onDataLoaded(ArrayList<PackageInfo> packageData, ArrayList<PurchaseRecord> purchaseData,
                             ArrayList<UserProfile> visitorData, ArrayList<Company> companyList) {
        // A null list leaves the current rows and adapter untouched, and the other three lists are
        // never read.
        if (packageData != null) {
            packages.clear();
            // The field now points at the callback's own list, so the new adapter and later taps
            // both index into it.
            packages = packageData;
            setupAdapter();
        }
    }

    @Override
    public void onError(String msg) {

    }

    public void fetchPackages(int selectedTab) {

        if (AppUtils.isNetworkAvailable(context)) {
            if (selectedTab == 1) {
                // Only tab 1 makes a request; any other value does nothing.
                presenter.loadPackages(2, company.getCountry());
            }

        } else {
            Toast.makeText(context, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }

    }

    @SuppressLint("NewApi")
    public void setupAdapter() {
        // Each load builds a fresh adapter and layout manager instead of updating the old ones.
        adapter = new AllPackagesAdapter(packages, context, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        packageList.setLayoutManager(layoutManager);
        packageList.setAdapter(adapter);

    }

}
