/*
 * Robolectric tests that open Settings from Home's button, edit pages of its tabbed pager and
 * check what Settings saves when paused: values read back through SettingsUtil or the
 * "MainSettings" preferences, weeks rebuilt in the hours database, and Home's cards and buttons
 * after Home resumes. One Home controller is built lazily per test and shared by the helpers; Home
 * is paused while Settings runs and resumed afterwards, as the system would do.
 */
package com.free.mwh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.free.mwh.settings.Settings;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.SFH;
import com.selverex.lib.home.HomeScreenUtils;
import com.selverex.lib.hours.Shift;
import com.selverex.lib.hours.Week;
import com.selverex.lib.settings.SettingsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context ctx;
    /**
     * Null until home() first builds Home; openSettings and the tests then reuse this one
     * controller.
     */
    private ActivityController<Home> home;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Skips Home's first-run and update dialogs for every test, with AsyncTasks run inline.
        ctx.getSharedPreferences("MainSettings", 0).edit().putBoolean("FirstRun", false)
                .putBoolean("FirstUpdate", false).commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private Home home() {
        if (home == null) {
            home = Robolectric.buildActivity(Home.class).setup();
            idle();
        }
        return home.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home's Settings button, and the Settings screen built from the intent it starts. */
    private ActivityController<Settings> openSettings() {
        home().findViewById(R.id.btnSettings).performClick();
        Intent i = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Settings.class.getName(), i.getComponent().getClassName());
        // Home is paused while Settings runs, so the tests can resume it afterwards and see it
        // reload the saved settings.
        home.pause();
        ActivityController<Settings> c = Robolectric.buildActivity(Settings.class, i).setup();
        idle();
        return c;
    }

    /** The view of the settings page at that tab, after its tab is selected. */
    private static View page(Settings s, int tab) {
        // Selecting the tab makes the pager create that page's fragment; the idle lets the
        // transaction finish.
        s.getActionBar().setSelectedNavigationItem(tab);
        idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and the
        // page position.
        return s.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).getView();
    }

    /** A shift stored as Add shift stores it: the shift, then a new week built from it. */
    private void storeShift(String date) {
        // Fixed hours 8 and money 80 against tax 20 and a limit of 20, so the new week keeps all
        // 80.
        assertTrue(new Shift(date, SFH.GetWeekID(date, ctx), "09:00", "17:00", 0, 8, 80, 0, 0, 0,
                "", 0, 0, ctx).AddToDatabase());
        assertTrue(new Week(date, 8, 80, 0, 0, 0, 0, 0, ctx, 20, 20, 7.5f).AddToDatabase());
    }

    private Week week(String id) {
        HoursDatabaseHelper dbh = new HoursDatabaseHelper(ctx);
        dbh.OpenDatabase();
        Week w = dbh.GetWeekByID(id, ctx);
        dbh.CloseDatabase();
        return w;
    }

    @Test
    public void shiftsPageSavesValuesAndNewWeekStartRebuildsTheWeeks() {
        storeShift("2014-00-05"); // a Sunday: week 2013-11-30 while weeks start on Monday
        assertEquals(80, week("20131130").GetMoney(), 0.01);

        ActivityController<Settings> c = openSettings();
        View p = page(c.get(), 0);
        ((EditText) p.findViewById(R.id.editTax)).setText("50");
        ((EditText) p.findViewById(R.id.editTaxLimit)).setText("5");
        ((Spinner) p.findViewById(R.id.spPayday)).setSelection(14);
        ((Spinner) p.findViewById(R.id.spWeekStart)).setSelection(6);
        idle();
        p.findViewById(R.id.btnHelpTax).performClick();
        idle();
        DialogFragment help = (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(ctx.getString(R.string.help_tax),
                ((TextView) help.getView().findViewById(R.id.txtHelp)).getText().toString());
        // Pausing Settings is what saves the page values and rebuilds the weeks.
        c.pause();
        idle();

        assertEquals(50, SettingsUtil.getTax(ctx), 0);
        assertEquals(5, SettingsUtil.getTaxLimit(ctx), 0);
        assertEquals(15, SettingsUtil.getPayday(ctx));
        assertEquals(Calendar.SUNDAY, SettingsUtil.getWeekStart(ctx));
        // With weeks now starting on Sunday, the old week is gone and the shift's week is keyed by
        // its own date; 8 hours pass the new limit of 5, so 80 at tax 50 leaves 40.
        assertNull(week("20131130"));
        assertEquals(40, week("20140005").GetMoney(), 0.01);
    }

    @Test
    public void calendarPageSwitchesShiftsBetweenGridAndList() {
        home().findViewById(R.id.btnShifts).performClick();
        assertEquals(CalendarGrid.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());

        ActivityController<Settings> c = openSettings();
        View p = page(c.get(), 1);
        ((ToggleButton) p.findViewById(R.id.tCalendar)).performClick();
        ((Spinner) p.findViewById(R.id.spCalendarWeekStart)).setSelection(6);
        c.pause();
        // Home resumes after Settings pauses, so its next click reads the new calendar preference.
        home.resume();
        idle();

        home.get().findViewById(R.id.btnShifts).performClick();
        assertEquals(CalendarList.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Calendar.SUNDAY, SettingsUtil.getCalendarWeekStart(ctx));
    }

    @Test
    public void homePageTogglesShowTheHomeCardRows() {
        storeShift(HomeScreenUtils.getToday());
        LinearLayout card = (LinearLayout) home().findViewById(R.id.currentWeekLayout);
        int rows = card.getChildCount();

        ActivityController<Settings> c = openSettings();
        ((ToggleButton) page(c.get(), 2).findViewById(R.id.tShowHoursWeek)).performClick();
        c.pause();
        home.resume();
        idle();

        // Showing week hours adds one row to the current-week card, whose text begins with the
        // hours label and the 8 stored hours.
        assertEquals(rows + 1, card.getChildCount());
        // The untouched Shifts page saved too, and kept the default payday (whole months).
        assertEquals(31, SettingsUtil.getPayday(ctx));
        String hours = ctx.getString(R.string.hours) + " 8";
        boolean shown = false;
        for (int i = 0; i < card.getChildCount(); i++)
            shown |= ((TextView) card.getChildAt(i)).getText().toString().startsWith(hours);
        assertTrue(shown);
    }

    @Test
    public void shiftsPageKeepsTheOtherEditsWhenAFieldIsCleared() {
        ActivityController<Settings> c = openSettings();
        View p = page(c.get(), 0);
        ((EditText) p.findViewById(R.id.editSalary)).setText("7,5");
        ((EditText) p.findViewById(R.id.editOvertimeSalary)).setText("");
        ((EditText) p.findViewById(R.id.editTax)).setText("25");
        c.pause();
        idle();

        assertEquals(7.5f, ctx.getSharedPreferences("MainSettings", 0).getFloat("salary", 0), 0);
        // The cleared overtime field leaves 10 stored instead of an empty or zero value.
        assertEquals(10f, ctx.getSharedPreferences("MainSettings", 0).getFloat("overtime", 0), 0);
        assertEquals(25, SettingsUtil.getTax(ctx), 0);
    }
}
