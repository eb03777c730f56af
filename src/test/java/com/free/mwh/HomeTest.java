/*
 * Robolectric tests that drive the Home screen the way a user does: launching through Start,
 * tapping the quick-calendar days, menu and dialog buttons, and swiping the slide-out menu.
 * Helpers seed the hours database with shifts and weeks before launch, then read them back through
 * HoursDatabaseHelper to check what Home's delete, update and backup paths stored. AsyncTasks run
 * inline from setUp, and the main looper is idled after each click, so assertions see finished
 * background work and dialogs already shown. The FirstRun and FirstUpdate flags in "MainSettings"
 * decide whether launch shows the first-run or update dialogs.
 */
package com.free.mwh;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.free.mwh.earnings.Earnings;
import com.free.mwh.holidays.Holidays;
import com.free.mwh.settings.Settings;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.SFH;
import com.selverex.lib.hours.Shift;
import com.selverex.lib.hours.Week;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.free.mwh.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * JUnit 4 builds a new instance for each test, so these fields are set again per test and
     * today is the date on which that test starts.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Formatted by SFH like stored shift dates, so it can go straight into Shift, Week, card text
     * checks and intent extras.
     */
    private final String today = day(0);
    /**
     * Store link expected from Buy Pro and from the market button of every pro-only dialog.
     */
    private final String market = "market://details?id=com.cloud.mwh";
    private final int blue = ctx.getResources().getColor(R.color.dark_blue);

    @Before
    public void setUp() {
        // Each AsyncTask runs on the calling thread, so work Home starts in the background is done
        // when a click returns; updateFinishingAfterHomeIsStoppedClosesItsDialog swaps this to
        // hold tasks back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private SharedPreferences main() {
        return ctx.getSharedPreferences("MainSettings", 0);
    }

    private Home home() throws Exception {
        // Clearing both flags skips the first-run and update dialogs so Start lands on a plain
        // Home; commit writes the values before launch reads them.
        main().edit().putBoolean("FirstRun", false).putBoolean("FirstUpdate", false).commit();
        return (Home) Start.launch();
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return SFH.GetDateFromCalendar(c);
    }

    private void shift(String date, float hours, float money) {
        // Hours and money are the given figures, not derived from the fixed times, and only the
        // shift row is written, with no week, which is how the update tests get weeks that need
        // rebuilding.
        assertTrue(new Shift(date, SFH.GetWeekID(date, ctx), "09:00", "17:00", 0, hours, money, 0, 0, 0, "", 0, 0, ctx)
                .AddToDatabase());
    }

    /** A shift and its week, saved as AddShiftActivity saves them (tax 20, limit 20, card tax 7.5). */
    private void addShift(String date, float hours, float money) {
        shift(date, hours, money);
        // An existing week is recomputed from its shifts with tax 20, limit 20 and card tax 7.5;
        // otherwise a new week is built from this one shift's figures.
        Week week = week(date);
        assertTrue(week != null ? week.Update(20, 20, 7.5f)
                : new Week(date, hours, money, 0, 0, 0, 0, 0, ctx, 20, 20, 7.5f).AddToDatabase());
    }

    private Week week(String date) {
        // Opens and closes its own connection on each call, so a test can read what Home wrote in
        // between.
        HoursDatabaseHelper dbh = new HoursDatabaseHelper(ctx);
        dbh.OpenDatabase();
        Week week = dbh.GetWeekByID(SFH.GetWeekID(date, ctx), ctx);
        dbh.CloseDatabase();
        return week;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    /**
     * The most recently shown dialog, so call this only after the click that opens the wanted one.
     */
    private static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Home's DialogFragment tagged "dialog" keeps its views inside the fragment's dialog, not the
     * activity's layout.
     */
    private static View inFragment(Home home, int id) {
        return ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(id);
    }

    private static void yes() {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Depth first, one line per TextView, so a whole card can be searched with contains; other
     * views add only their children's text.
     */
    private static String text(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += text(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * If nothing was started, next returns null and the class check throws, failing the test.
     */
    private static Intent opens(Activity a, View button, Class<?> screen) {
        click(button);
        Intent i = next(a);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Pro-only actions open a dialog whose market button must send ACTION_VIEW with the store
     * link.
     */
    private void assertStoreDialog(Activity a) {
        click(inDialog(btnMarket));
        Intent i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(market, i.getDataString());
    }

    /**
     * DOWN, a midway MOVE and UP at 0, 50 and 100 ms on one y; equal fromX and toX make a tap.
     */
    private static void swipe(Activity a, float fromX, float toX, float y) {
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    /** Lets the menu's smooth scroll end and draws its last step. */
    private static int menuScroll(Home home) {
        // One second of looper time lets the smooth scroll end; computeScroll applies its final
        // position, since nothing is drawn here.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.scrollView.computeScroll();
        return home.scrollView.getScrollX();
    }

    @Test
    public void launcherStartsHomeWithQuickCalendarMenuAndCards() throws Exception {
        addShift(today, 8, 80);
        Activity a = home();
        Calendar c = Calendar.getInstance();
        // c steps back one day per button, so the three buttons show the day of month of today,
        // yesterday and the day before.
        for (int id : new int[] { btnToday, btnYesterday, btnDayBefore }) {
            TextView b = (TextView) a.findViewById(id);
            assertEquals(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), b.getText().toString());
            // Today's button, which has a shift here, uses its own colour constant; the other two
            // stay dark_blue, the colour the delete test expects once today's shift is gone.
            assertEquals(id == btnToday ? 0xDDDD0000 : blue, b.getCurrentTextColor());
            c.add(Calendar.DATE, -1);
        }
        for (int id : new int[] { btnShifts, btnRota, btnEarnings, btnHolidays, btnSettings, btnBackup, btnMoreApps, btnBuyPro }) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        // Backup-to stays hidden until the Backup button reveals it, as the backup test relies on.
        assertEquals(View.GONE, a.findViewById(btnBackupTo).getVisibility());
        assertTrue(text(a.findViewById(lastShiftLayout)).contains(SFH.GetDateStr(today, ctx)));
        assertFalse(text(a.findViewById(currentWeekLayout)).contains(ctx.getString(R.string.no_shifts_week)));
        assertNotNull(shadowOf((WebView) a.findViewById(webbanner)).getLastLoadData());
    }

    @Test
    public void currentMonthCardTakesThePayPeriodAcrossTheYearEnd() throws Exception {
        // Payday 1st: after the 1st the card is the period that ends on the 1st of next month.
        main().edit().putString("payday", "1st").commit();
        // On the 15th of December the date becomes the 1st of January next year, so the shift
        // falls across the year end yet inside the current pay period; on the 1st the shift stays
        // on today.
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.DAY_OF_MONTH) > 1) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, 1);
        }
        addShift(SFH.GetDateFromCalendar(c), 8, 80);
        String card = text(home().findViewById(currentMonthLayout));
        assertFalse(card, card.contains(ctx.getString(R.string.no_shifts_month)));
    }

    @Test
    public void currentWeekCardShowsNoShiftsWhenTheWeekCannotBeRead() throws Exception {
        addShift(today, 8, 80);
        // Drops the week table from the app's database file so Home's week read fails; the card
        // must fall back to the no-shifts text instead of crashing.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("db_hours").getPath(), null, 0);
        db.execSQL("DROP TABLE table_week");
        db.close();
        String card = text(home().findViewById(currentWeekLayout));
        assertTrue(card, card.contains(ctx.getString(R.string.no_shifts_week)));
    }

    @Test
    public void weekUpdateAfterItsLastShiftIsDeletedZeroesTheWeek() {
        addShift(today, 8, 80);
        Week week = week(today);
        // Deleting the week's only shift and then updating must bring the stored money to zero
        // instead of keeping the old total.
        assertTrue(week.myShifts.get(0).Delete());
        assertTrue(week.Update(20, 20, 7.5f));
        assertEquals(0, week(today).GetMoney(), 0);
    }

    @Test
    public void firstRunContinueOpensSettings() throws Exception {
        // FirstRun is unset here, so Start shows the first-run dialog whose Continue goes to
        // Settings and clears the flag.
        Activity a = Start.launch();
        opens(a, inDialog(btnContinue), Settings.class);
        assertFalse(main().getBoolean("FirstRun", true));
    }

    @Test
    public void updateRebuildsTheWeeksThenLoadsHome() throws Exception {
        main().edit().putBoolean("FirstRun", false).commit();
        // A shift with no week, and 25 hours, above the limit of 20 that addShift uses elsewhere.
        shift(today, 25, 250);
        Home home = (Home) Start.launch();
        // Until the update dialog's OK is clicked, the last-shift card stays empty.
        assertEquals(0, ((ViewGroup) home.findViewById(lastShiftLayout)).getChildCount());
        click(inFragment(home, btnOk));
        // 250 * 0.8 = 200: the rebuilt week loses 20 percent, as weeks whose hours pass the limit
        // do in the delete tests.
        assertEquals(250 * 0.8f, week(today).GetMoney(), 0.01);
        assertFalse(main().getBoolean("FirstUpdate", true));
        assertTrue(text(home.findViewById(lastShiftLayout)).contains(SFH.GetDateStr(today, ctx)));
    }

    @Test
    public void updateFinishingAfterHomeIsStoppedClosesItsDialog() throws Exception {
        main().edit().putBoolean("FirstRun", false).commit();
        shift(today, 25, 250);
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        idle();
        // Tasks are queued instead of run, so the update can finish only after Home is stopped and
        // its state saved.
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        click(inFragment(controller.get(), btnOk));
        controller.pause().stop().saveInstanceState(new Bundle());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The held update now runs inline while Home is stopped; it must still write the week and
        // clear FirstUpdate.
        queued.forEach(Runnable::run);
        idle();
        assertEquals(250 * 0.8f, week(today).GetMoney(), 0.01);
        assertFalse(main().getBoolean("FirstUpdate", true));
        controller.restart().resume();
        idle();
        // Once Home is back, the fragment tagged "dialog2" shown for the update must be gone.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("dialog2"));
    }

    @Test
    public void quickCalendarDayOpensAddShiftOrDetailsWithGatedShares() throws Exception {
        // showHours and showMoneyWeek make the details dialog show its hours and week-money rows;
        // the time row stays hidden.
        main().edit().putBoolean("showHours", true).putBoolean("showMoneyWeek", true).commit();
        addShift(today, 8, 80);
        Activity a = home();
        // A day without a shift opens AddShiftActivity with that date, while today, which has one,
        // opens the details dialog.
        assertEquals(day(-1), opens(a, a.findViewById(btnYesterday), AddShiftActivity.class).getStringExtra("dateNewShift"));
        click(a.findViewById(btnToday));
        assertEquals(SFH.GetDateStr(today, ctx), ((TextView) inDialog(txtDate)).getText().toString());
        assertEquals(View.VISIBLE, inDialog(txtHours).getVisibility());
        assertEquals(View.GONE, inDialog(txtTime).getVisibility());
        assertEquals(View.VISIBLE, inDialog(txtWeekMoney).getVisibility());
        // The details dialog's root is kept because each share click makes the store dialog the
        // latest one.
        View details = inDialog(btnShare).getRootView();
        for (int id : new int[] { btnShare, btnCloud, btnPdf, btnShareWeek, btnPdfWeek }) {
            click(details.findViewById(id));
            assertStoreDialog(a);
        }
        assertEquals(today, opens(a, details.findViewById(btnEdit), ModifyShiftActivity.class).getStringExtra("dateToUpdate"));
    }

    @Test
    public void detailsDeleteRecalculatesTheWeekWithTheTaxLimit() throws Exception {
        // A second day in today's week: yesterday, unless today begins the week, then tomorrow.
        String other = SFH.GetWeekID(day(-1), ctx).equals(SFH.GetWeekID(today, ctx)) ? day(-1) : day(1);
        addShift(today, 8, 80);
        addShift(other, 15, 150);
        Activity a = home();
        click(a.findViewById(btnToday));
        click(inDialog(btnDelete));
        // Delete asks for confirmation first; yes clicks its positive button.
        yes();
        HoursDatabaseHelper dbh = new HoursDatabaseHelper(ctx);
        dbh.OpenDatabase();
        assertNull(dbh.GetShiftByDate(today, ctx));
        dbh.CloseDatabase();
        // 15 hours stay, below the tax limit of 20: untaxed.
        assertEquals(150, week(today).GetMoney(), 0.01);
        assertEquals(ctx.getString(R.string.week_updated), ShadowToast.getTextOfLatestToast());
        // With today's shift gone, its button goes back to dark blue.
        assertEquals(blue, ((TextView) a.findViewById(btnToday)).getCurrentTextColor());
    }

    @Test
    public void detailsDeleteAfterSettingsTakesTheNewTaxLimit() throws Exception {
        String other = SFH.GetWeekID(day(-1), ctx).equals(SFH.GetWeekID(today, ctx)) ? day(-1) : day(1);
        addShift(today, 8, 80);
        addShift(other, 15, 150);
        // Home is built directly rather than through home(), so the startup flags are cleared
        // here.
        main().edit().putBoolean("FirstRun", false).putBoolean("FirstUpdate", false).commit();
        ActivityController<Home> c = Robolectric.buildActivity(Home.class).setup();
        // Settings lowers the limit to 10 hours while Home waits behind it.
        main().edit().putFloat("taxLimit", 10).commit();
        // Home goes through stop and restart, as when coming back from Settings, so the delete
        // must use the limit read on return, not the one read at creation.
        c.pause().stop().restart().start().resume();
        click(c.get().findViewById(btnToday));
        click(inDialog(btnDelete));
        yes();
        // The 15 remaining hours now pass the limit of 10, so 150 * 0.8 = 120.
        assertEquals(150 * 0.8f, week(today).GetMoney(), 0.01);
    }

    @Test
    public void detailsDeleteWeekRemovesTheWeekAndItsShifts() throws Exception {
        addShift(today, 8, 80);
        Activity a = home();
        click(a.findViewById(btnToday));
        click(inDialog(btnDeleteWeek));
        yes();
        HoursDatabaseHelper dbh = new HoursDatabaseHelper(ctx);
        dbh.OpenDatabase();
        // The week and its only shift must both be removed, leaving no rows in either table.
        assertEquals(0, dbh.GetWeeksRows() + dbh.GetShiftsRows());
        dbh.CloseDatabase();
    }

    @Test
    public void menuButtonsStartTheirScreensEarningsNeedsAWeek() throws Exception {
        Activity a = home();
        opens(a, a.findViewById(btnShifts), CalendarGrid.class);
        // The preference is read on each click, so setting it between clicks switches the target
        // screen without relaunching Home.
        main().edit().putBoolean("calendarList", true).commit();
        opens(a, a.findViewById(btnShifts), CalendarList.class);
        opens(a, a.findViewById(btnRota), Rota.class);
        opens(a, a.findViewById(btnHolidays), Holidays.class);
        opens(a, a.findViewById(btnSettings), Settings.class);
        opens(a, a.findViewById(btnMoreApps), AppWall.class);
        click(a.findViewById(btnBuyPro));
        assertEquals(market, next(a).getDataString());
        // With no week stored, Earnings starts nothing and shows a toast; once a shift and week
        // exist it opens with earningsType 1.
        click(a.findViewById(btnEarnings));
        assertNull(next(a));
        assertEquals(ctx.getString(R.string.no_earnings), ShadowToast.getTextOfLatestToast());
        addShift(today, 8, 80);
        assertEquals(1, opens(a, a.findViewById(btnEarnings), Earnings.class).getIntExtra("earningsType", 0));
    }

    @Test
    public void earningsWithoutWeeksHidesTheLoadingView() throws Exception {
        Activity a = home();
        click(a.findViewById(btnEarnings));
        assertEquals(View.GONE, a.findViewById(loading).getVisibility());
    }

    @Test
    public void backupToCopiesTheDatabaseAndRestoreImportAreGated() throws Exception {
        addShift(today, 8, 80);
        Activity a = home();
        click(a.findViewById(btnBackup));
        // Before storage is marked mounted, a confirmed backup fails with backup_problem.
        click(a.findViewById(btnBackupTo));
        yes();
        assertEquals(ctx.getString(R.string.backup_problem), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(a.findViewById(btnBackupTo));
        yes();
        // The copy under MWH on external storage must match the database file byte count.
        File copy = new File(Environment.getExternalStorageDirectory(), "MWH/db_hours");
        assertEquals(ctx.getDatabasePath("db_hours").length(), copy.length());
        assertEquals(ctx.getString(R.string.backup_ok), ShadowToast.getTextOfLatestToast());
        click(a.findViewById(btnRestoreFrom));
        assertStoreDialog(a);
        click(a.findViewById(btnImport));
        assertStoreDialog(a);
    }

    @Test
    public void swipeMenuKeyAndHomeToggleTheMenuBackAsksToClose() throws Exception {
        Home home = home();
        // Home opens with the menu out and the scroll at 0.
        assertTrue(home.menuOut);
        assertEquals(0, menuScroll(home));
        int[] at = new int[2];
        home.findViewById(btnRota).getLocationInWindow(at);
        // A tap inside the Rota button's window position reaches the button instead of moving the
        // menu.
        swipe(home, at[0] + 5, at[0] + 5, at[1] + 5);
        assertEquals(Rota.class.getName(), next(home).getComponent().getClassName());
        assertTrue(home.menuOut);
        // A right-to-left swipe closes the menu and scrolls away from 0; a left-to-right one opens
        // it again.
        swipe(home, 250, 20, 200);
        assertFalse(home.menuOut);
        assertTrue(menuScroll(home) > 0);
        swipe(home, 20, 250, 200);
        assertTrue(home.menuOut);
        assertEquals(0, menuScroll(home));
        // The menu key and the action bar home item each toggle the menu.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(home.menuOut);
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertTrue(home.menuOut);
        // Back only asks, through the exit_app question; the activity finishes only after Yes.
        home.onBackPressed();
        idle();
        assertEquals(ctx.getString(R.string.exit_app), ((TextView) inFragment(home, txtQuestion)).getText().toString());
        assertFalse(home.isFinishing());
        click(inFragment(home, btnYes));
        assertTrue(home.isFinishing());
    }
}
