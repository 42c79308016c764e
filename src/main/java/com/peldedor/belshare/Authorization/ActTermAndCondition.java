/*
 * Shows a terms page inside a WebView whose title is set from the privacy policy string. A
 * progress bar appears while pages load and hides when they finish. Links open in the same view,
 * and Back walks the page history before leaving the screen.
 */
package com.peldedor.belshare.Authorization;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.BaseActivity;

import com.peldedor.belshare.R;

public class ActTermAndCondition extends BaseActivity implements View.OnClickListener {
    WebView webView;
    Toolbar toolbar;
    TextView titleView;
    RelativeLayout cartTopLayout;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_term_condition);
        setupToolbar("", true);

        initViews();
        // The icon is set only after initViews, because the toolbar field is assigned there.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        configureExtras();
    }

    private void configureExtras()
    {

    }

    private void initViews()
    {
        toolbar =  findViewById(R.id.toolbar_default);
        webView =  findViewById(R.id.webview);
        progressBar =  findViewById(R.id.progress);
        titleView =  findViewById(R.id.tv_title);
        cartTopLayout =  findViewById(R.id.rl_cart_top);

        titleView.setText(getResources().getString(R.string.privacy_policy));
        cartTopLayout.setVisibility(View.GONE);

        // The chrome client shows and advances the progress bar, and the view client hides it once
        // the page finishes.
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new PageViewClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        // JavaScript, DOM storage and script-opened windows are enabled, so the page can run its
        // own scripts.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        webView.loadUrl(AppUtils.url("https://admin.example/Login/term_and_condition"));
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history and hides the bar; the activity closes
        // only when there is no earlier page.
        if (webView.canGoBack())
        {
            webView.goBack();

            progressBar.setVisibility(View.GONE);
        }
        else
        {
            super.onBackPressed();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

    public class PageViewClient extends WebViewClient
    {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The load is neither continued nor cancelled.
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The link is loaded in this same WebView, and returning true stops the system from
            // also handling it.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);

        }
    }


    public class ProgressChromeClient extends WebChromeClient
    {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // The bar is shown on every progress update, so it reappears for each later page that
            // loads.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);

        }
    }
}
