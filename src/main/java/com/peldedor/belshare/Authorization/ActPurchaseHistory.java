/*
 * Lists the user's purchased packages and lets them select rows, open one, or download PDF files.
 * The history is requested through PackageListApi as soon as the views are set up. onDataLoaded
 * then puts the returned purchases into orders and builds the list. Row taps arrive at
 * onPurchaseAction with an action code. The download button walks orders and queues a
 * DownloadManager download for each selected row that has a PDF name. Selection is stored in each
 * PurchaseRecord, so orders is the state shared by the adapter and the download button.
 */
package com.peldedor.belshare.Authorization;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.purchase.PurchaseHistoryAdapter;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.model.Company;
import app.model.PackageInfo;
import app.model.PurchaseRecord;
import app.model.SessionParams;
import app.model.UserProfile;
import app.network.PackageListApi;
import com.google.gson.Gson;

import com.peldedor.belshare.R;

import java.util.ArrayList;

public class ActPurchaseHistory extends BaseActivity implements View.OnClickListener, PurchaseHistoryAdapter.PurchaseActionListener, PackageListApi.PackageListener {

    Toolbar toolbar;
    RelativeLayout cartLayout ;
    TextView titleView,noDataView;
    Button downloadButton;
    SessionParams session;
    PackageListApi presenter;
    /**
     * selectedIds collects the package ids of the last download selection, separated by commas.
     */
    String title = "",selectedIds = "";
    Context context;
    /**
     * Holds the rows the adapter shows; positions passed to onPurchaseAction index into it.
     */
    private ArrayList <PurchaseRecord> orders = new ArrayList<>();
    private ArrayList <PurchaseRecord> selectedOrders = new ArrayList<>();
    private PurchaseHistoryAdapter adapter;
    private RecyclerView recyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_purchase_history);
        // title is still empty here; the heading text is set on titleView in initViews.
        setupToolbar(title, true);

        // Created before initViews, which already calls loadOrders and so uses this presenter.
        presenter = new PackageListApi(this,this);

        initViews();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        setClickListeners();

    }


    private void setClickListeners() {
        cartLayout.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }
    private void initViews() {
        // Set first, because the toasts and intents in this class go through this field.
        context = this;
        title = getResources().getString(R.string.order_hist);
        session = new SessionParams(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        cartLayout = (RelativeLayout)findViewById(R.id.rl_cart_top);
        TextView cartCountText = (TextView) findViewById(R.id.tv_cart_count);
        recyclerView = (RecyclerView)findViewById(R.id.cv_see_all);
        titleView = (TextView) findViewById(R.id.tv_title);
        noDataView = (TextView) findViewById(R.id.tv_no_data);
        downloadButton = (Button) findViewById(R.id.bt_download);

        titleView.setText(title);

        cartLayout.setVisibility(View.GONE);
        // Hidden until onDataLoaded, so it cannot be tapped before any rows exist.
        downloadButton.setVisibility(View.GONE);
        loadOrders(1);


    }
    @Override
    public void onSuccess(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands the file to the system DownloadManager and returns at once. The file is saved in the
     * public Downloads folder as fileName, with a notification that stays after the download
     * completes.
     */
    public void downloadPdf(String pdfUrl,String fileName){
        Uri uri = Uri.parse(pdfUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }

    @Override
    public void onDataLoaded(ArrayList<PackageInfo> packages, ArrayList<PurchaseRecord> purchases, ArrayList<UserProfile> visits, ArrayList<Company> companyVisits) {

        // Shown as soon as any reply arrives, even one without purchases.
        downloadButton.setVisibility(View.VISIBLE);
        if(purchases != null){
            // The callback's list then becomes orders itself, and setupRecyclerView builds a new
            // adapter over it.
            orders.clear();
            orders = purchases;
            setupRecyclerView();
        }

    }

    @Override
    public void onError(String errMsg) {
        Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
    }


    public void loadOrders(int requestType){
        if(AppUtils.isNetworkAvailable(ActPurchaseHistory.this)){
            switch (requestType)
            {
                case 1:
                    presenter.loadPurchaseHistory(session.userId);
                    break;

            }
        }else {
            Toast.makeText(ActPurchaseHistory.this,getResources().getString(R.string.net_connection),Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onPurchaseAction(int position, final int actionType) {

        switch (actionType) {
            case 1:
                if(orders.get(position).isSelected()){
                    orders.get(position).setSelected(false);
                }else{
                    orders.get(position).setSelected(true);
                }
                adapter.notifyDataSetChanged();
                break;
            case 2:
                Intent intent = new Intent(context,ActPurchasePackageDetails.class);
                // The record goes as JSON with come_from set to "package_history". These are the
                // two extras ActPurchasePackageDetails reads to show the record without a request.
                intent.putExtra("package_jsondata",
                        new Gson().toJson(orders.get(position), PurchaseRecord.class)
                );
                intent.putExtra("come_from","package_history");
                context.startActivity(intent);
                break;
            case 3:
                if (!TextUtils.isEmpty(orders.get(position).getPdfName())){

                    // The PDF name is both appended to the fixed download path and used as the
                    // saved file name.
                    String pdfUrl = AppUtils.url("https://admin.packages.example/download/pdf/"+orders.get(position).getPdfName());
                    downloadPdf(pdfUrl, orders.get(position).getPdfName());

                }else{
                    Toast.makeText(context, " not found pdf", Toast.LENGTH_SHORT).show();
                }


                break;
            case 4:
                Toast.makeText(context, " Share",Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * Example: rows 0 and 2 selected, with package ids "7" and "9", give selectedIds "7,9" and two
     * entries in selectedOrders, with one download for each row that has a PDF name.
     */
    public void downloadSelectedPdfs(){
        selectedOrders.clear();
        selectedIds = "";
        int selectedCount = 0;
        for (int i =0; i<orders.size(); i++){

            if(orders.get(i).isSelected()){

                // As for one row, an order without a PDF name queues no download.
                if (!TextUtils.isEmpty(orders.get(i).getPdfName())) {
                    String pdfUrl = AppUtils.url("https://admin.packages.example/download/pdf/"+orders.get(i).getPdfName());
                    downloadPdf(pdfUrl, orders.get(i).getPdfName());
                }

                // selectedCount always equals the count added so far, so this appends in list
                // order.
                selectedOrders.add(selectedCount,orders.get(i));
                selectedCount++;
                selectedIds = TextUtils.isEmpty(selectedIds)?orders.get(i).getPackageId():selectedIds+","+orders.get(i).getPackageId();

            }
        }

        // If no row is selected, selectedIds stays empty and this toast is shown.
        if(TextUtils.isEmpty(selectedIds)){
            Toast.makeText(context, "Please select atleast one package", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A fresh adapter is made on every load, and the empty-list message shows only when orders has
     * no rows.
     */
    public void setupRecyclerView() {
        Log.e("arOrderHistory.size()", "" + orders.size());
        adapter = new PurchaseHistoryAdapter(orders, this, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        if (orders.size() > 0) {
            noDataView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_download:

                downloadSelectedPdfs();

                break;
        }

    }
}
