/*
 * Shows a two-tab merchant profile screen: a TabLayout gets an update-profile tab and a settings
 * tab, and a ViewPager shows MerchantProfileUpdateFragment or ProfileSettingFragment for them.
 * onCreate inflates the layout and calls bindViews, which adds both tabs before setupViewPager
 * sizes the adapter from the tab count. Only after that does setupListeners link tab and pager in
 * both directions. The top-right cart area is hidden, and a click on it does nothing.
 */
package com.peldedor.belshare.Authorization;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.merchant.profile.MerchantProfileUpdateFragment;
import app.merchant.profile.ProfileSettingFragment;
import app.util.BaseActivity;

import com.peldedor.belshare.R;

public class ActMerchantUpdateProfileTab extends BaseActivity implements View.OnClickListener {

    Toolbar toolbar;
    TextView titleView;
    RelativeLayout rlCartTop;

    ProfilePagerAdapter pagerAdapter;
    TabLayout tabLayout;
    ViewPager viewPager;
    private void setupListeners()
    {
        rlCartTop.setOnClickListener(this);
        // Swiping the pager moves the tab indicator, and the tab listener below does the reverse,
        // so both always show the same position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab's position is used directly as the pager page, which works because the
                // tabs were added in the adapter's page order.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
    private void bindViews()
    {
        toolbar = findViewById(R.id.toolbar_default);
        titleView = findViewById(R.id.tv_title);
        rlCartTop = findViewById(R.id.rl_cart_top);
        tabLayout =(TabLayout)findViewById(R.id.tabLayout);
        viewPager =(ViewPager)findViewById(R.id.viewPager);
        titleView.setText(getResources().getString(R.string.update_profile_txt));
        rlCartTop.setVisibility(View.GONE);
        // The update-profile entry is created first and the settings entry second. This order must
        // match positions 0 and 1 in ProfilePagerAdapter.getItem.
        TabLayout.Tab updateProfileTab = tabLayout.newTab();
        updateProfileTab.setText(getResources().getString(R.string.update_profile_txt));
        tabLayout.addTab(updateProfileTab);

        TabLayout.Tab settingTab = tabLayout.newTab();
        settingTab.setText(getResources().getString(R.string.profile_setting));
        tabLayout.addTab(settingTab);

        // GRAVITY_FILL spreads the two tabs across the full width of the bar.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        setupViewPager();

    }

    public void setupViewPager()
    {

        // The page count comes from the tabs already added in bindViews, so this must run after
        // both addTab calls; here it is 2. The Context argument is accepted but never stored.
        pagerAdapter  = new ProfilePagerAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(pagerAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cart_top:

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_all_packages_new);
        setupToolbar("", true);
        bindViews();
        // This runs after bindViews has looked up the toolbar field; run earlier, the field would
        // still be null.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        setupListeners();

    }


    /**
     * Inner adapter whose page count is fixed when it is constructed and never changes afterward.
     */
    public class ProfilePagerAdapter extends FragmentPagerAdapter
    {



        public ProfilePagerAdapter(Context context,FragmentManager fm, int noOfTabs)
        {
            super(fm);

            this.tabCount = noOfTabs;
        }

        int tabCount;

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Fragment getItem(int position)
        {
            // FragmentPagerAdapter calls getItem only when it has no fragment yet for that
            // position, so each new fragment here is created once per position and then reused.
            switch (position)
            {
                case 0:
                    return new MerchantProfileUpdateFragment();

                case 1:
                    return new ProfileSettingFragment();
            }
            // Any position other than 0 or 1 yields null, so getCount must never exceed 2.
            return null;
        }

    }
}
