/*
 * Shows two tabs, all packages and current package, over a ViewPager whose pages are an
 * AllPackagesFragment and a CurrentPackagesFragment. Swiping updates the selected tab through
 * TabLayoutOnPageChangeListener, and selecting a tab moves the pager, so the two stay in step.
 * onCreate must run initViews, which creates the tabs and pager adapter, before setupTabs wires
 * the listeners.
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

import app.util.BaseActivity;
import app.merchant.profile.AllPackagesFragment;
import app.merchant.profile.CurrentPackagesFragment;

import com.peldedor.belshare.R;

/**
 * This class will be used to show list of packages.
 */
public class ActAllPackagesNew extends BaseActivity implements View.OnClickListener {
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    RelativeLayout cartTopLayout;
    TextView titleText;
    /**
     * Sized from the tab count, so it offers one page per tab.
     */
    TabPagerAdapter pagerAdapter;
    String title = "";

    private void setupTabs() {
        cartTopLayout.setOnClickListener(this);
        // This methods click listener for tab enables the click
        // events for tabs.

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager to the tab's index, which matches its page
                // index.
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

    private void initViews() {
        title = getResources().getString(R.string.sidebar_all_package);
        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        titleText = (TextView) findViewById(R.id.tv_title);

        cartTopLayout = (RelativeLayout) findViewById(R.id.rl_cart_top);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        titleText.setText(title);
        cartTopLayout.setVisibility(View.GONE);

        // Tabs are added in the order the adapter's positions expect: index 0 is all packages and
        // index 1 is current package.
        TabLayout.Tab allPackagesTab = tabLayout.newTab();
        allPackagesTab.setText(getResources().getString(R.string.all_package));
        tabLayout.addTab(allPackagesTab);

        TabLayout.Tab currentPackageTab = tabLayout.newTab();
        currentPackageTab.setText(getResources().getString(R.string.current_package_txt));
        tabLayout.addTab(currentPackageTab);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        setupPager();
    }

    public void setupPager() {
        // Called after both tabs exist, so getTabCount gives 2 and the adapter has pages 0 and 1.
        pagerAdapter = new TabPagerAdapter(ActAllPackagesNew.this, getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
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
        setContentView(R.layout.act_all_packages_new);
        setupToolbar("", true);
        initViews();
        // The icon is set after initViews because that is where toolbar is assigned.
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left_white_24dp);
        setupTabs();
    }

    /**
     * This class will be used to work with viewpager.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        int count;

        public TabPagerAdapter(Context c, FragmentManager fm, int tabCount) {
            super(fm);
            this.count = tabCount;
        }

        @Override
        public int getCount() {
            // This count bounds the positions the pager asks for, so with two tabs getItem sees
            // only 0 and 1.
            return count;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives a new AllPackagesFragment and position 1 a CurrentPackagesFragment;
            // any other position returns null. FragmentPagerAdapter calls this when it needs a
            // fragment it has not already created.
            switch (position) {
                case 0:
                    return new AllPackagesFragment();
                case 1:
                    return new CurrentPackagesFragment();
            }
            return null;
        }
    }
}
