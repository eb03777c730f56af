package com.free.mwh.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.free.mwh.R;
import com.free.mwh.TabsActivity;
import com.selverex.lib.settings.SettingsUtil;

/**
 * The shifts, calendar and home settings, one tab each. Leaving the screen after the week start
 * changed rebuilds the weeks on the new start.
 */
public class Settings extends TabsActivity
{
    private int weekStart;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTabs(new Fragment[] { new SettingsShifts(), new SettingsCalendar(), new SettingsHome() },
                new int[] { R.string.tab_shifts, R.string.tab_calendar, R.string.tab_home });
        weekStart = SettingsUtil.getWeekStart(this);
    }

    @Override
    protected void onPause()
    {
        // The pages save their values as they pause, before the week start is compared.
        super.onPause();
        int now = SettingsUtil.getWeekStart(this);
        if (now != weekStart)
        {
            weekStart = now;
            new UpdateWeeks(null, getApplicationContext()).execute();
        }
    }
}
