/*
 * Shows the promotions fetched from MerchantApi and copies a promotion's code to the clipboard
 * when its row reports an action. onCreate builds the layout and toolbar, and initViews creates
 * the presenter and requests the promotions at once. The reply arrives in onExtraList, which swaps
 * in the new list and rebuilds the adapter through setupAdapter. Row actions come back through
 * onAction into copyCode. Positions from the adapter index promotions directly, because the
 * adapter is built on that same list.
 */
package com.peldedor.belshare.Authorization;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.model.OtherInfo;
import app.model.Promotion;
import app.model.ScanStat;
import app.network.MerchantApi;
import app.purchase.PromotionAdapter;

import com.peldedor.belshare.R;

import java.util.ArrayList;

public class ActAllPromotion extends BaseActivity
		implements View.OnClickListener, PromotionAdapter.ActionListener,
		MerchantApi.MerchantCallback {

	Context context;
	String title = "";
	Toolbar toolbar;
	TextView titleView, homeLocalView;
	MerchantApi presenter;
	RelativeLayout cartTopLayout, filterLayout;

	private PromotionAdapter adapter;
	private RecyclerView promotionRecycler;
	/**
	 * onExtraList replaces this list rather than refilling it, and the adapter built afterwards
	 * receives the new list object.
	 */
	private ArrayList<Promotion> promotions = new ArrayList<>();

	/**
	 * position indexes promotions, the same list the adapter shows, so it must come from that
	 * adapter. An out-of-range position throws IndexOutOfBoundsException.
	 */
	private void copyCode(int position) {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("label", promotions.get(position).getPromotionCode());
		
		// The toast shows only when a clipboard service is returned; otherwise nothing is copied
		// and the user gets no message.
		if (clipboard != null && clip != null) {
			clipboard.setPrimaryClip(clip);
			Toast.makeText(context, getResources().getString(R.string.copy_code), Toast.LENGTH_SHORT).show();
		}
	}

	private void initExtras() {

	}

	private void initViews() {
		presenter = new MerchantApi(this,this);
		context = ActAllPromotion.this;
		title = getResources().getString(R.string.all_promotion);
		homeLocalView = findViewById(R.id.tv_home_local);
		toolbar = findViewById(R.id.toolbar_default);
		titleView = findViewById(R.id.tv_title);
		cartTopLayout = findViewById(R.id.rl_cart_top);
		titleView.setText(title);
		homeLocalView.setText(title);
		cartTopLayout.setVisibility(View.GONE);
		promotionRecycler = findViewById(R.id.cv_all_package);
		filterLayout = findViewById(R.id.rl_filter);
		filterLayout.setVisibility(View.GONE);
		// This needs presenter, created at the top of this method. promotionRecycler must also be
		// found before a response can reach setupAdapter.
		loadData(1);
	}

	@Override
	public void onAction(int position, int actionType) {
		// actionType is not checked, so every action from the adapter copies the code of the row
		// at position.
		copyCode(position);
	}

	@Override
	public void onSuccess(String response) {

	}

	@Override
	public void onExtraList(String eventName, ArrayList<OtherInfo> otherInfoList, ArrayList<Promotion> promotionList, ArrayList<ScanStat> scanStats) {
		// A null promotionList keeps the current list and adapter. An empty one replaces them with
		// an empty list.
		if (promotionList != null){
			promotions.clear();
			promotions = promotionList;
			
			// Each response builds a new adapter and layout manager instead of updating the
			// existing adapter.
			setupAdapter();
		}
	}

	@Override
	public void onError(String message) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	public void loadData(int position) {
		// Offline, no fetch is made and only a toast shows, so the list stays as it was. Only
		// position 1 fetches anything; other values do nothing even when online.
		if (AppUtils.isNetworkAvailable(this)) {
			switch (position) {
				case 1:
					presenter.fetchPromotions();
					break;
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("NewApi")
	public void setupAdapter() {
		// The activity is passed both as context and as the ActionListener, which routes row
		// actions to onAction.
		adapter = new PromotionAdapter(promotions,this,this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(ActAllPromotion.this, LinearLayoutManager.VERTICAL, false);
		promotionRecycler.setLayoutManager(layoutManager);
		promotionRecycler.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.act_all_packages);
		setupToolbar("",true);
		// Must run after setContentView so findViewById finds the views, and before the next line,
		// because it assigns toolbar.
		initViews();
		toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
		initExtras();
	}
}
