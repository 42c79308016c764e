/*
 * Charts the signed-in user's visit counts per day over a chosen week or month. onCreate builds
 * the views and fills the period spinner, then attaches the spinner listener. Each selection
 * stores a period code and asks MerchantApi for that period's scan history. Results arrive in
 * onExtraList, which stores them and runs buildChartData. buildChartData turns each row into a
 * point and an axis label, then renderChart draws them, so the chart reflects only the latest
 * response.
 */
package com.peldedor.belshare.Authorization;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtils;
import app.util.BaseActivity;
import app.model.OtherInfo;
import app.model.Option;
import app.model.Promotion;
import app.model.ScanStat;
import app.model.SessionParams;
import app.network.MerchantApi;

import com.peldedor.belshare.R;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

public class ActAnalyticsReport extends BaseActivity
		implements View.OnClickListener, MerchantApi.MerchantCallback {
	/**
	 * Rebuilt on every buildChartData call and read by renderChart; visitPoints holds PointValue
	 * entries and dateLabels holds AxisValue entries that share the same x values.
	 */
	List visitPoints = null;
	List dateLabels = null;
	Toolbar toolbar;
	private MerchantApi presenter;
	/**
	 * Period code sent with each fetch, from "1" to "6", set by the chosen spinner item.
	 */
	String selectedWeek = "";
	TextView titleView;
	RelativeLayout cartTopLayout;
	SessionParams session;
	
	LinearLayout chartContainer;
	
	LineChartView chartView;
	Spinner periodSpinner;
	CardView messageCard;
	
	String[] weekLabels = {"First Week", "Second Week", "Third Week", "Fourth Week", "Fifth Week",
			"Month"};
	/**
	 * populateWeeks fills this in weekLabels order, so a spinner position is also an index into
	 * this list.
	 */
	ArrayList<Option> weekItems = new ArrayList<>();
	
	private ArrayList<ScanStat> visitReports = new ArrayList<>();
	
	private void setupSpinnerListener() {
		periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Example: picking "Third Week" at position 2 stores code "3", which loadData then
				// sends along with the user id.
				selectedWeek = weekItems.get(position).getCode();
			
				loadData(1);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
			}
		});
	}
	
	private void initViews() {
		session = new SessionParams(this);
		presenter = new MerchantApi(this, this);
		toolbar = findViewById(R.id.toolbar_default);
		titleView = findViewById(R.id.tv_title);
		chartContainer = findViewById(R.id.ly_graphview);
		cartTopLayout = findViewById(R.id.rl_cart_top);
		titleView.setText(getResources().getString(R.string.analitycs_and_report));
		cartTopLayout.setVisibility(View.GONE);
		chartView = findViewById(R.id.chart);
		periodSpinner = findViewById(R.id.sp_week_month);
		messageCard = findViewById(R.id.cv_msg);
		
		// Touch and zoom are turned off so the chart stays a fixed view of the data.
		chartView.setClickable(false);
		chartView.setOnTouchListener(null);
		chartView.setZoomEnabled(false);
		messageCard.setVisibility(View.GONE);
		
		populateWeeks();
	}
	
	@Override
	public void onSuccess(String message) {
		// Only onExtraList with a non-null list shows the message card; a plain success or an
		// error hides it.
		messageCard.setVisibility(View.GONE);
	}
	
	@Override
	public void onExtraList(String eventName, ArrayList<OtherInfo> otherInfoList, ArrayList<Promotion> promotionList, ArrayList<ScanStat> scanStats) {
		// A null scanStats list keeps the previous chart. An empty list draws a chart with no
		// points.
		if (scanStats != null) {
			Log.e("visitReportResponse= ", "" + scanStats.size());
			visitReports.clear();
			visitReports = scanStats;
			buildChartData();
			chartContainer.setVisibility(View.VISIBLE);
			messageCard.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onError(String message) {
		messageCard.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	
	public void loadData(int position) {
		if (AppUtils.isNetworkAvailable(this)) {
			switch (position) {
				case 1:
					presenter.fetchMonthlyScanHistory(session.userId, selectedWeek);
					break;
			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.net_connection), Toast.LENGTH_SHORT).show();
		}
	}
	
	public void populateWeeks() {
		for (int i = 0; i < weekLabels.length; i++) {
			Option item = new Option();
			// Codes are 1-based: index 0 ("First Week") gets code "1" and index 5 ("Month") gets
			// "6".
			item.setCode(String.valueOf(i + 1));
			item.setText(weekLabels[i]);
			weekItems.add(item);
		}
		
		setupSpinnerAdapter();
	}
	
	public void setupSpinnerAdapter() {
		ArrayAdapter<Option> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, weekItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		periodSpinner.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.act_analytics_report);
		setupToolbar(getResources().getString(R.string.analitycs_and_report), true);
		initViews();
		toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
		// Attached after populateWeeks has set the adapter, so the spinner's report of its initial
		// item sends code "1" and starts the first fetch. Nothing else in this activity calls
		// loadData.
		setupSpinnerListener();
	}
	
	public void buildChartData() {
		visitPoints = new ArrayList();
		dateLabels = new ArrayList();
		// The x value is the row index i, not a count of the rows kept. A row with an empty date
		// adds neither a point nor a label, which leaves a gap at its x.
		for (int i = 0; i < visitReports.size(); i++) {
			String date = visitReports.get(i).getScanDate();
			String countText = visitReports.get(i).getScanCount();
			if (!TextUtils.isEmpty(date)) {
				// the third dash-separated part of the date is used as the axis label
				String dateParts[] = date.split("-");
				// For a date with three dash-separated parts, the last part becomes the label;
				// fewer than three parts throws ArrayIndexOutOfBoundsException here.
				date = dateParts[2];
				// An empty count plots as 0, and a non-numeric count throws NumberFormatException.
				int visitCount = !TextUtils.isEmpty(countText) ? Integer.parseInt(countText) : 0;
				AxisValue axisValue = new AxisValue(i);
				axisValue.setLabel(date);
				dateLabels.add(axisValue);
				visitPoints.add(new PointValue(i, visitCount));
			}
		}
		renderChart();
	}
	
	public void renderChart() {
		Line line = new Line(visitPoints);
		line.setColor(Color.parseColor("#9C27B0"));
		List lines = new ArrayList();
		lines.add(line);
		LineChartData chartData = new LineChartData();
		chartData.setLines(lines);
		Axis xAxis = new Axis();
		xAxis.setValues(dateLabels);
		xAxis.setTextSize(16);
		xAxis.setName(getResources().getString(R.string.date_txt));
		xAxis.setTextColor(Color.parseColor("#03A9F4"));
		chartData.setAxisXBottom(xAxis);
		Axis yAxis = new Axis();
		yAxis.setName(getResources().getString(R.string.visitor));
		yAxis.setTextColor(Color.parseColor("#03A9F4"));
		yAxis.setTextSize(16);
		chartData.setAxisYLeft(yAxis);
		chartView.setLineChartData(chartData);
		// The viewport starts from the maximum the chart computed from the data, then its top is
		// fixed at 110. The y axis therefore always ends at 110, and counts above it lie outside
		// the visible range.
		Viewport viewport = new Viewport(chartView.getMaximumViewport());
		viewport.top = 110;
		chartView.setMaximumViewport(viewport);
		chartView.setCurrentViewport(viewport);
	}
}
