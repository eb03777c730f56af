/*
 * Robolectric tests of the earnings screens against three seeded shifts. setUp stores the
 * first-run flags, makes AsyncTask work run at once and saves the shifts with their weeks. The
 * helpers open Earnings through Home, select a tab through the action bar, and open a row's dialog
 * and read it back. In these cases a week's money is taxed only when its hours pass the limit,
 * while month and year totals tax all the money.
 */
package com.free.mwh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.free.mwh.earnings.Earnings;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.SFH;
import com.selverex.lib.hours.Month;
import com.selverex.lib.hours.Shift;
import com.selverex.lib.hours.Week;
import com.selverex.lib.hours.Year;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EarningsTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Both flags are stored false before Home is built, so every test starts from that state.
        ctx.getSharedPreferences("MainSettings", 0).edit().putBoolean("FirstRun", false)
                .putBoolean("FirstUpdate", false).commit();
        // With a direct executor, each AsyncTask's background work runs on the calling thread.
        // Idling the main looper afterwards delivers the results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Mondays 6 and 13 January and 3 February 2014; tax 20% from 20 hours, card tax 7.5%
        add("2014-00-06", 25, 200, 20, 10);
        // With the zero-based month, "2014-00-13" is 13 January and "2014-01-03" is 3 February, so
        // January holds two shifts and February one.
        add("2014-00-13", 10, 100, 0, 5);
        add("2014-01-03", 5, 50, 0, 0);
    }

    // As AddShiftActivity saves a shift: the shift, then its week added or updated
    private void add(String date, float hours, float money, float card, float cash) {
        new Shift(date, SFH.GetWeekID(date, ctx), "09:00", "17:00", 0, hours, money, card, cash, 0, "", 0, 0, ctx)
                .AddToDatabase();
        HoursDatabaseHelper dbh = new HoursDatabaseHelper(ctx);
        dbh.OpenDatabase();
        Week week = dbh.GetWeekByID(SFH.GetWeekID(date, ctx), ctx);
        dbh.CloseDatabase();
        // A stored week is updated with the same three numbers a new week is created with.
        // Otherwise the shift's own figures start a new week row.
        if (week != null)
            week.Update(20, 20, 7.5f);
        else
            new Week(date, hours, money, card, cash, 0, 0, 0, ctx, 20, 20, 7.5f).AddToDatabase();
    }

    private Earnings openEarnings() {
        // Its Earnings button must start an intent carrying earningsType 1, and that same intent
        // then builds Earnings.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.btnEarnings).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("earningsType", 0));
        Earnings earnings = Robolectric.buildActivity(Earnings.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return earnings;
    }

    // Selects the tab as the user does and returns its list
    private ListView tab(Earnings earnings, int position) {
        // This goes through onTabSelected, which moves the pager. The fragment is then found under
        // the tag FragmentPagerAdapter gives each page, built from the pager id and the position.
        earnings.getActionBar().setSelectedNavigationItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) earnings.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position)
                .getView().findViewById(R.id.list);
    }

    private String row(ListView list, int position) {
        return (String) list.getItemAtPosition(position);
    }

    // Taps a row and returns the dialog's title and text
    private String tap(Earnings earnings, ListView list, int position) {
        // The tap reaches Earnings, whose showDialog puts the dialog under the "dialog" tag read
        // below once the looper is idle.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) earnings.getSupportFragmentManager().findFragmentByTag("dialog");
        return ((TextView) dialog.getView().findViewById(R.id.txtTitle)).getText() + "\n"
                + ((TextView) dialog.getView().findViewById(R.id.txtEarnings)).getText();
    }

    @Test
    public void weekTabShowsEachWeekTaxedByItsLimit() {
        Earnings earnings = openEarnings();
        assertEquals(0, earnings.getActionBar().getSelectedNavigationIndex());
        ListView list = tab(earnings, 0);
        assertEquals(3, list.getCount());
        assertEquals("Week starts on Monday 6th January 2014", row(list, 0));

        String first = tap(earnings, list, 0);
        assertTrue(first, first.startsWith("Week starts on 6th Jan 2014"));
        // 25 hours pass the 20-hour limit, so money 200 less 20% is 160. Card 20 less 7.5% is
        // 18.5, and adding cash 10 gives 188.5.
        assertTrue(first, first.contains("Money: 160\n"));
        assertTrue(first, first.contains("Card tips: 20, after 7.5% tax 18.5"));
        assertTrue(first, first.contains("Total: 188.5"));
        // 10 hours stay below the 20-hour limit, so untaxed
        String second = tap(earnings, list, 1);
        assertTrue(second, second.contains("Money: 100\n"));
        assertTrue(second, second.contains("Total: 105"));
    }

    @Test
    public void twoWeekTabSumsTheWeekAndTheNext() {
        Earnings earnings = openEarnings();
        String text = tap(earnings, tab(earnings, 1), 0);
        assertTrue(text, text.startsWith("Two weeks from 6th Jan 2014"));
        // The weeks of 6 and 13 January: 25 + 10 = 35 hours, and 188.5 + 105 = 293.5.
        assertTrue(text, text.contains("Hours: 35 in 2 days"));
        assertTrue(text, text.contains("Total: 293.5"));
    }

    @Test
    public void monthTabShowsCalendarMonthTotalsAndAverages() {
        Earnings earnings = openEarnings();
        ListView list = tab(earnings, 2);
        assertEquals(2, list.getCount());
        assertEquals("January 2014", row(list, 0));
        String text = tap(earnings, list, 0);
        assertTrue(text, text.startsWith("January 2014"));
        // January: money 300 less 20% is 240, plus card 18.5 and cash 15 gives 273.5. Divided over
        // 2 days that is 136.75, and 35 hours over 2 days is 17.5.
        assertTrue(text, text.contains("Hours: 35 in 2.0 days (overtime 0, average 17.5)"));
        assertTrue(text, text.contains("Total: 273.5 (average 136.75)"));
    }

    @Test
    public void paydayShiftsTheMonthPeriods() {
        ctx.getSharedPreferences("MainSettings", 0).edit().putString("payday", "10th").commit();
        Earnings earnings = openEarnings();
        ListView list = tab(earnings, 2);
        assertEquals(2, list.getCount());
        // With payday 10th, each period runs from one 10th to the next, so row 1 is the period
        // starting 10 January.
        assertEquals("Jan 10th 2014 - Feb 10th 2014", row(list, 1));
        // the 13 January and 3 February shifts: 150 less 20% tax plus 5 cash
        String text = tap(earnings, list, 1);
        assertTrue(text, text.contains("Hours: 15 in 2.0 days"));
        assertTrue(text, text.contains("Total: 125 (average 62.5)"));
    }

    @Test
    public void yearTabShowsYearTotalsAndAverages() {
        Earnings earnings = openEarnings();
        ListView list = tab(earnings, 3);
        assertEquals("2014", row(list, 0));
        String text = tap(earnings, list, 0);
        assertTrue(text, text.startsWith("2014"));
        // All three shifts: 350 less 20% is 280, plus card 18.5 and cash 15 gives 313.5, and 313.5
        // / 3 days is 104.5.
        assertTrue(text, text.contains("Hours: 40 in 3.0 days"));
        assertTrue(text, text.contains("Total: 313.5 (average 104.5)"));
    }

    @Test
    public void monthTotalsStayTheSameOnASecondCall() {
        Month january = new Month("00", 2014, ctx);
        // The second call must match the first, so nothing the first call leaves behind may add to
        // it.
        assertEquals(273.5f, january.GetMonthEarnings(20, 7.5f), 0.01);
        assertEquals(273.5f, january.GetMonthEarnings(20, 7.5f), 0.01);
        // March 2014: one shift with 30 overtime money
        new Shift("2014-02-10", SFH.GetWeekID("2014-02-10", ctx), "09:00", "17:00", 0, 8, 100, 0, 0, 0, "", 2, 30, ctx)
                .AddToDatabase();
        Month march = new Month("02", 2014, ctx);
        TextView first = new TextView(ctx), second = new TextView(ctx);
        march.GetDetails(20, 7.5f, first, new ProgressBar(ctx));
        shadowOf(Looper.getMainLooper()).idle();
        march.GetDetails(20, 7.5f, second, new ProgressBar(ctx));
        shadowOf(Looper.getMainLooper()).idle();
        // Money 100 plus overtime 30 gives 130. With one day, the average is 130 too, and the
        // second GetDetails must repeat the first text exactly.
        assertTrue(first.getText().toString(), first.getText().toString().contains("Money: 130 (overtime 30, average 130)"));
        assertEquals(first.getText().toString(), second.getText().toString());
    }

    @Test
    public void yearAskedAgainBeforeItsFirstRunEndsShowsTheYearOnce() {
        List<Runnable> queued = new ArrayList<>();
        // Tasks are queued instead of run, so both GetDetails calls are made before either task
        // runs. Each text view must then show the whole year exactly once.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        Year year = new Year(2014, ctx);
        TextView first = new TextView(ctx), second = new TextView(ctx);
        year.GetDetails(20, 7.5f, first, new ProgressBar(ctx));
        year.GetDetails(20, 7.5f, second, new ProgressBar(ctx));
        queued.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        for (TextView text : new TextView[] { first, second }) {
            assertTrue(text.getText().toString(), text.getText().toString().contains("Hours: 40 in 3.0 days"));
            assertTrue(text.getText().toString(), text.getText().toString().contains("Total: 313.5 (average 104.5)"));
        }
    }

    @Test
    public void shareAndPdfOpenTheStoreDialog() {
        Earnings earnings = openEarnings();
        tap(earnings, tab(earnings, 0), 0);
        DialogFragment week = (DialogFragment) earnings.getSupportFragmentManager().findFragmentByTag("dialog");
        // Share on the week's EarningsDialog and PDF on the year's EarningsDialog2 both reach
        // Earnings, which opens the store prompt.
        week.getView().findViewById(R.id.btnShare).performClick();
        assertStoreDialog();
        tap(earnings, tab(earnings, 3), 0);
        DialogFragment year = (DialogFragment) earnings.getSupportFragmentManager().findFragmentByTag("dialog");
        year.getView().findViewById(R.id.btnPDF).performClick();
        assertStoreDialog();
    }

    private void assertStoreDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btnMarket));
        // Resetting clears the latest dialog, so the second check cannot pass on the prompt the
        // first one found.
        ShadowDialog.reset();
    }
}
