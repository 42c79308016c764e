/*
 * Shows a fixed about-us page: onCreate hides the soft keyboard, inflates the layout and sets up
 * the toolbar, then initViews sets the title, hides the cart area and fills the message with a
 * heading, a blank line and the about_us string resource.
 */
package com.peldedor.belshare.Authorization;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.BaseActivity;

import com.peldedor.belshare.R;

/**
 * This class will be used to show about us page
 */
public class ActAboutus extends BaseActivity implements View.OnClickListener{
    Toolbar toolbar;
    RelativeLayout cartTopLayout;
    TextView titleText,messageText;
    String title = "About Us";

    private void initExtras() {

    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        messageText = (TextView) findViewById(R.id.tv_msg);
        titleText = (TextView) findViewById(R.id.tv_title);
        cartTopLayout = (RelativeLayout) findViewById(R.id.rl_cart_top);

        titleText.setText(title);
        cartTopLayout.setVisibility(View.GONE);
        // The heading text is fixed in English here, while the body comes from resources.
        messageText.setText("About us"+"\n\n"+getResources().getString(R.string.about_us));
    }

    /*****************************Start[Button Click Method]***************************************/

    @Override
    public void onClick(View view) {
        int id = view.getId();  /* get the id of clicked view */

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_about_us);
        setupToolbar(title, true);
        // Runs after setContentView because its findViewById calls need the inflated layout, and
        // before the next line because it is what assigns toolbar.
        initViews();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        initExtras();
    }

}
