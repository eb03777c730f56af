/*
 * Builds a tabbed screen for subclasses, which call setTabs from onCreate after super.onCreate.
 * The fragments become pager pages and the label resources become action bar tabs. Two listeners
 * keep the selected tab and the visible page in step. pager stays null until setTabs runs, so the
 * tab callbacks and any subclass use of it rely on that call coming first.
 */
package com.free.mwh;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows fragments as pages of a view pager, one action bar tab each, over the ad banner. Earnings,
 * Holidays and Settings are built on it.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class TabsActivity extends FragmentActivity implements ActionBar.TabListener
{
    /**
     * Set by setTabs. Subclasses such as Earnings use it to pick the first page shown.
     */
    protected ViewPager pager;

    /**
     * Sets up one tab per fragment, labelled with the string of the same index.
     */
    protected void setTabs(final Fragment[] fragments, int[] labels)
    {
        // The content view has to be set before any findViewById below. This layout must hold the
        // banner web view and the pager under the ids read here.
        setContentView(R.layout.frag_settings);

        WebView wv = (WebView) findViewById(R.id.webbanner2);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.loadData("<html><body style='margin:0;padding:0;'><script type='text/javascript' "
                + "src='https://ad.leadbolt.net/show_app_ad.js?section_id=YOUR_SECTION_ID'></script></body></html>",
                "text/html", "utf-8");

        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        pager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter serves the given fragment instances in array order. Tab N drives page N, so
        // fragments and labels should have the same length.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                return fragments[position];
            }

            @Override
            public int getCount()
            {
                return fragments.length;
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // Tabs are added in label order, so each tab's position equals the page index the two
        // listeners pass between them.
        for (int label : labels)
        {
            ActionBar.Tab tab = actionBar.newTab().setCustomView(R.layout.tabs_bg).setTabListener(this);
            ((TextView) tab.getCustomView()).setText(label);
            actionBar.addTab(tab);
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }
}
