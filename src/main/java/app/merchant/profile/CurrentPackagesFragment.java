/*
 * Shows the logged-in user's package history together with a summary card of visitor count,
 * remaining visitors and expiry date. initViews binds the views, hides the card and requests the
 * history for the session's user ID. PackageApi reports back through one of three callbacks.
 * onPackageHistory shows the card, parses the summary string, refreshes the labels and attaches a
 * new adapter. onSuccess and onError hide the card and show the not-found text instead. The three
 * summary fields outlive each callback, so an empty part of a later summary keeps the earlier
 * value.
 */
package app.merchant.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.model.Purchase;
import app.model.SessionParams;
import app.network.PackageApi;
import app.purchase.CurrentPackagesAdapter;
import app.util.AppUtils;

import com.peldedor.belshare.R;

import java.util.ArrayList;

public class CurrentPackagesFragment extends Fragment implements View.OnClickListener, PackageApi.PackageCallback, CurrentPackagesAdapter.CurrentPackageClickListener {

    View rootView;
    Context context;
    PackageApi presenter;
    private RecyclerView packageList;
    private CurrentPackagesAdapter adapter;
    SessionParams session;
    TextView visitorText, expiryDateText, remainVisitorText, notFoundText;
    RelativeLayout expiryLayout;
    private ArrayList<Purchase> packages = new ArrayList<>();

    CardView messageCard;
    /**
     * With these defaults an empty summary shows ": 0" visitors, ": 0" remaining visitors, and
     * hides the expiry row.
     */
    String remainVisitor = "", expiryDate = "", visitorCount = "0";


    private void initViews() {
        context = getActivity();
        session = new SessionParams(context);
        presenter = new PackageApi(context, this);
        messageCard = (CardView) rootView.findViewById(R.id.cv_msg);
        TextView localHomeText = (TextView) rootView.findViewById(R.id.tv_home_local);
        notFoundText = (TextView) rootView.findViewById(R.id.tv_data_not_found);
        packageList = (RecyclerView) rootView.findViewById(R.id.cv_all_current_package);
        visitorText = (TextView) rootView.findViewById(R.id.tv_visitor_txt);
        remainVisitorText = (TextView) rootView.findViewById(R.id.tv_remain_visitor_txt);
        expiryDateText = (TextView) rootView.findViewById(R.id.tv_expiry_date_txt);
        expiryLayout = (RelativeLayout) rootView.findViewById(R.id.rl_expired_date);
        // The card stays hidden until a history callback delivers data.
        messageCard.setVisibility(View.GONE);

        // vertical layout manager; the adapter is attached once the history has loaded
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        packageList.setLayoutManager(layoutManager);
        fetchPackages(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.frag_current_packages, container, false);
        initViews();
        return rootView;
    }


    @Override
    public void onSuccess(String msg) {
        // Here onSuccess means the request finished without history data, so the not-found text
        // replaces the card.
        messageCard.setVisibility(View.GONE);
        notFoundText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPackageHistory(String summary, ArrayList<Purchase> packageData) {
        messageCard.setVisibility(View.VISIBLE);
        Log.e("cur_success", "" + summary);
        // remaining visitors @ expiry date @ visitors; keep trailing empty parts
        String[] summaryParts = summary.split("@", -1);
        String sRemVisitor = summaryParts[0];
        String sExpireDate = summaryParts[1];
        String sVisitor = summaryParts[2];

        if (!TextUtils.isEmpty(sRemVisitor))
            remainVisitor = sRemVisitor;
        if (!TextUtils.isEmpty(sExpireDate))
            expiryDate = sExpireDate;
        if (!TextUtils.isEmpty(sVisitor))
            visitorCount = sVisitor;
        updateSummary();

        // Clearing first empties the list the previous adapter held; the field then switches to
        // the new list for the adapter built next.
        packages.clear();
        packages = packageData;
        setupAdapter();
    }

    @Override
    public void onError(String msg) {
        messageCard.setVisibility(View.GONE);
        notFoundText.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    public void fetchPackages(int selectedTab) {
        if (AppUtils.isNetworkAvailable(context)) {
            if (selectedTab == 1) {
                // Only tab 1 triggers a request, and the history is keyed by the user ID stored in
                // the session.
                presenter.fetchPackageHistory(session.userId);
            }


        } else {
            Toast.makeText(context, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
        }

    }


    @SuppressLint("NewApi")
    public void setupAdapter() {
        // The layout manager set in initViews is reused; only the adapter is replaced on each
        // load.
        adapter = new CurrentPackagesAdapter(packages, context, CurrentPackagesFragment.this);

        packageList.setAdapter(adapter);

    }


    public void updateSummary() {
        Log.e("Cur_plan", "sExpireDate= " + expiryDate);

        visitorText.setText(": " + visitorCount);

        // An empty expiry hides the whole expiry row rather than showing a blank date.
        if (TextUtils.isEmpty(expiryDate)) {
            expiryLayout.setVisibility(View.GONE);
        } else {
            // The raw date goes through AppUtils.formatDate before display; every summary value is
            // prefixed with ": ".
            String sFormattedExpireDate = AppUtils.formatDate(expiryDate);
            expiryDateText.setText(": " + sFormattedExpireDate);
        }
        // A missing remaining count is shown as 0, the same as the visitor default.
        if (!TextUtils.isEmpty(remainVisitor))
            remainVisitorText.setText(": " + remainVisitor);
        else remainVisitorText.setText(": " + "0");
    }
}
