/*
 * Hosts the mobile, postpaid, DTH and data card recharge forms in a ViewPager and starts on the
 * tab the caller asks for. TabsPagerAdapter maps each of the four positions to a new fragment and
 * a title. onCreate sets the adapter before it selects the starting page.
 */
package com.zenvilio.brand.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zenvilio.brand.R;
import com.zenvilio.brand.datacard.DataCardFragment;
import com.zenvilio.brand.datacard.DthRechargeFragment;
import com.zenvilio.brand.datacard.MobileFragment;
import com.zenvilio.brand.datacard.PostpaidFragment;

/**
 * The four recharge forms as tabs, opened on the tab named by the string extra "TabIndex"
 * ("0" mobile, "1" postpaid, "2" DTH, "3" data card; the first tab when absent).
 */
public class ScrollableTabsActivity extends AppCompatActivity {
    ViewPager pager;
    TabsPagerAdapter pagerAdapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
        getSupportActionBar().setElevation(0.0F);
        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        int tabIndex = 0;
        // Callers must pass TabIndex as a string of digits. parseInt throws on any other text, and
        // getString yields null for a non-string extra, which parseInt also rejects.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("TabIndex")) {
            tabIndex = Integer.parseInt(getIntent().getExtras().getString("TabIndex"));
        }
        // The pager clamps the index to its pages, so "7" opens the data card tab and "-1" opens
        // the mobile tab.
        pager.setCurrentItem(tabIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentPagerAdapter keeps each fragment it creates in the manager and calls getItem only
     * for a position it has not created yet.
     */
    public final class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // The positions here must stay aligned with the titles in getPageTitle(int) and with TabIndex.
            switch (position) {
                // Position 0, and any position outside 1 to 3, gives the mobile form.
                case 1:
                    return new PostpaidFragment();
                case 2:
                    return new DthRechargeFragment();
                case 3:
                    return new DataCardFragment();
                default:
                    return new MobileFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 1:
                    return "POSTPAID";
                case 2:
                    return "DTH";
                case 3:
                    return "DATA CARD";
                default:
                    return "MOBILE";
            }
        }

        @Override
        public int getCount() {
            // Four pages, one for each title and form above; a fifth tab needs a case in both
            // switches and a larger count.
            return 4;
        }
    }
}
