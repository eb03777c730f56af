/*
 * Two-tab screen built entirely by TabsActivity.setTabs: hours first, paid holidays second, each
 * labelled by the string at the same index.
 */
package com.free.mwh.holidays;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.free.mwh.R;
import com.free.mwh.TabsActivity;

/**
 * Holiday hours and paid holidays, one tab each.
 */
public class Holidays extends TabsActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTabs(new Fragment[] { new HolidaysHours(), new HolidaysPaid() },
                new int[] { R.string.tab_hours, R.string.tab_paid });
    }
}
