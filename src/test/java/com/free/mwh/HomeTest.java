package com.free.mwh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.free.mwh.earnings.Earnings;
import com.free.mwh.settings.Settings;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.SFH;
import com.selverex.lib.hours.Shift;
import com.selverex.lib.hours.Week;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private SharedPreferences main() {
        return ctx.getSharedPreferences("MainSettings", 0);
    }

    private Home home() throws Exception {
        main().edit().putBoolean("FirstRun", false).putBoolean("FirstUpdate", false).commit();
        return (Home) Start.launch();
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return SFH.GetDateFromCalendar(c);
    }

    private Shift shift(String date, float hours, float money) {
        Shift s = new Shift(date, SFH.GetWeekID(date, ctx), "09:00", "17:00", 0, hours, money, 0, 0, 0, "", 0, 0, ctx);
        assertTrue(s.AddToDatabase());
        return s;
    }

    /** A shift and its week, saved as AddShiftActivity saves them (tax 20, limit 20, card tax 7.5). */
    private void addShift(String date, float hours, float money) {
        shift(date, hours, money);
        Week week = week(date);
        if (week != null) {
            assertTrue(week.Update(20, 20, 7.5f));
        } else {
            assertTrue(new Week(date, hours, money, 0, 0, 0, 0, 0, ctx, 20, 20, 7.5f).AddToDatabase());
        }
    }

    private Week week(String date) {
        HoursDatabaseHelper dbh = new HoursDatabaseHelper(ctx);
        dbh.OpenDatabase();
        Week week = dbh.GetWeekByID(SFH.GetWeekID(date, ctx), ctx);
        dbh.CloseDatabase();
        return week;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void swipe(Activity a, float fromX, float toX) {
        a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 200, 0));
        idle();
    }

    /** Lets a smooth scroll end and draws its last step. */
    private static int menuScroll(Home home) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.scrollView.computeScroll();
        return home.scrollView.getScrollX();
    }

    private static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static void clickYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static void clickInDialog(int id) {
        dialogView(id).performClick();
        idle();
    }

    private static void assertStoreDialog(Activity a) {
        clickInDialog(R.id.btnMarket);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.cloud.mwh", i.getDataString());
    }

    private static Class<?> started(Activity a) throws Exception {
        return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherStartsHomeWithQuickCalendarMenuAndCards() throws Exception {
        addShift(day(0), 8, 80);
        Activity a = home();
        assertTrue(a instanceof Home);
        Calendar c = Calendar.getInstance();
        for (int id : new int[] { R.id.btnToday, R.id.btnYesterday, R.id.btnDayBefore }) {
            Button b = (Button) a.findViewById(id);
            assertEquals(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), b.getText().toString());
            assertEquals(id == R.id.btnToday ? 0xDDDD0000 : ctx.getResources().getColor(R.color.dark_blue), b.getCurrentTextColor());
            c.add(Calendar.DATE, -1);
        }
        for (int id : new int[] { R.id.btnShifts, R.id.btnRota, R.id.btnEarnings, R.id.btnHolidays, R.id.btnSettings,
                R.id.btnBackup, R.id.btnMoreApps, R.id.btnBuyPro }) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, a.findViewById(R.id.btnBackupTo).getVisibility());
        assertTrue(text(a.findViewById(R.id.lastShiftLayout)).contains(SFH.GetDateStr(day(0), ctx)));
        assertFalse(text(a.findViewById(R.id.currentWeekLayout)).contains(ctx.getString(R.string.no_shifts_week)));
        assertNotNull(shadowOf((WebView) a.findViewById(R.id.webbanner)).getLastLoadData());
    }

    @Test
    public void currentMonthCardTakesThePayPeriodAcrossTheYearEnd() throws Exception {
        // With payday 1st, after the 1st the card shows the period ending on the 1st of next month.
        main().edit().putString("payday", "1st").commit();
        Calendar c = Calendar.getInstance();
        if (c.get(Calendar.DAY_OF_MONTH) > 1) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, 1);
        }
        addShift(SFH.GetDateFromCalendar(c), 8, 80);
        String card = text(home().findViewById(R.id.currentMonthLayout));
        assertFalse(card, card.contains(ctx.getString(R.string.no_shifts_month)));
    }

    @Test
    public void firstRunContinueOpensSettings() throws Exception {
        Activity a = Start.launch();
        clickInDialog(R.id.btnContinue);
        assertEquals(Settings.class, started(a));
        assertFalse(main().getBoolean("FirstRun", true));
    }

    @Test
    public void updateRebuildsTheWeeksThenLoadsHome() throws Exception {
        main().edit().putBoolean("FirstRun", false).commit();
        shift(day(0), 25, 250);
        Activity a = Start.launch();
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.lastShiftLayout)).getChildCount());
        DialogFragment info = (DialogFragment) ((Home) a).getSupportFragmentManager().findFragmentByTag("dialog");
        info.getDialog().findViewById(R.id.btnOk).performClick();
        idle();
        assertEquals(250 * 0.8f, week(day(0)).GetMoney(), 0.01);
        assertFalse(main().getBoolean("FirstUpdate", true));
        assertTrue(text(a.findViewById(R.id.lastShiftLayout)).contains(SFH.GetDateStr(day(0), ctx)));
    }

    @Test
    public void quickCalendarDayOpensAddShiftOrDetails() throws Exception {
        main().edit().putBoolean("showHours", true).putBoolean("showMoneyWeek", true).commit();
        addShift(day(0), 8, 80);
        Activity a = home();
        click(a, R.id.btnYesterday);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(AddShiftActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(day(-1), i.getStringExtra("dateNewShift"));
        click(a, R.id.btnToday);
        assertEquals(SFH.GetDateStr(day(0), ctx), ((TextView) dialogView(R.id.txtDate)).getText().toString());
        assertEquals(View.VISIBLE, dialogView(R.id.txtHours).getVisibility());
        assertEquals(View.GONE, dialogView(R.id.txtTime).getVisibility());
        assertEquals(View.VISIBLE, dialogView(R.id.txtWeekMoney).getVisibility());
        clickInDialog(R.id.btnEdit);
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(ModifyShiftActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(day(0), i.getStringExtra("dateToUpdate"));
    }

    @Test
    public void detailsDeleteRecalculatesTheWeekWithTheTaxLimit() throws Exception {
        String today = day(0);
        String other = SFH.GetWeekID(day(-1), ctx).equals(SFH.GetWeekID(today, ctx)) ? day(-1) : day(1);
        addShift(today, 8, 80);
        addShift(other, 15, 150);
        assertEquals(150 * 0.8f + 80 * 0.8f, week(today).GetMoney(), 0.01);
        Activity a = home();
        click(a, R.id.btnToday);
        clickInDialog(R.id.btnDelete);
        clickYes();
        HoursDatabaseHelper dbh = new HoursDatabaseHelper(ctx);
        dbh.OpenDatabase();
        assertNull(dbh.GetShiftByDate(today, ctx));
        dbh.CloseDatabase();
        // 15 hours stay, below the limit of 20: untaxed.
        assertEquals(150, week(today).GetMoney(), 0.01);
        assertEquals(ctx.getString(R.string.week_updated), ShadowToast.getTextOfLatestToast());
        assertEquals(ctx.getResources().getColor(R.color.dark_blue),
                ((Button) a.findViewById(R.id.btnToday)).getCurrentTextColor());
    }

    @Test
    public void detailsDeleteWeekRemovesTheWeekAndItsShifts() throws Exception {
        addShift(day(0), 8, 80);
        Activity a = home();
        click(a, R.id.btnToday);
        clickInDialog(R.id.btnDeleteWeek);
        clickYes();
        HoursDatabaseHelper dbh = new HoursDatabaseHelper(ctx);
        dbh.OpenDatabase();
        assertEquals(0, dbh.GetWeeksRows());
        assertEquals(0, dbh.GetShiftsRows());
        dbh.CloseDatabase();
    }

    @Test
    public void detailsShareCloudAndPdfOpenTheStoreDialog() throws Exception {
        addShift(day(0), 8, 80);
        Activity a = home();
        click(a, R.id.btnToday);
        Dialog details = ShadowDialog.getLatestDialog();
        for (int id : new int[] { R.id.btnShare, R.id.btnCloud, R.id.btnPdf, R.id.btnShareWeek, R.id.btnPdfWeek }) {
            details.findViewById(id).performClick();
            idle();
            assertStoreDialog(a);
        }
    }

    @Test
    public void menuButtonsStartTheirScreens() throws Exception {
        Activity a = home();
        click(a, R.id.btnShifts);
        assertEquals(CalendarGrid.class, started(a));
        main().edit().putBoolean("calendarList", true).commit();
        click(a, R.id.btnShifts);
        assertEquals(CalendarList.class, started(a));
        click(a, R.id.btnRota);
        assertEquals(Rota.class, started(a));
        click(a, R.id.btnHolidays);
        assertEquals(com.free.mwh.holidays.Holidays.class, started(a));
        click(a, R.id.btnSettings);
        assertEquals(Settings.class, started(a));
        click(a, R.id.btnMoreApps);
        assertEquals(AppWall.class, started(a));
        click(a, R.id.btnBuyPro);
        assertEquals("market://details?id=com.cloud.mwh", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void earningsNeedsAStoredWeek() throws Exception {
        Activity a = home();
        click(a, R.id.btnEarnings);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(ctx.getString(R.string.no_earnings), ShadowToast.getTextOfLatestToast());
        addShift(day(0), 8, 80);
        click(a, R.id.btnEarnings);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Earnings.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("earningsType", 0));
    }

    @Test
    public void backupToCopiesTheDatabaseAndRestoreImportAreGated() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        addShift(day(0), 8, 80);
        Activity a = home();
        click(a, R.id.btnBackup);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnBackupTo).getVisibility());
        click(a, R.id.btnBackupTo);
        clickYes();
        File copy = new File(Environment.getExternalStorageDirectory(), "MWH/db_hours");
        assertEquals(ctx.getDatabasePath("db_hours").length(), copy.length());
        assertEquals(ctx.getString(R.string.backup_ok), ShadowToast.getTextOfLatestToast());
        click(a, R.id.btnRestoreFrom);
        assertStoreDialog(a);
        click(a, R.id.btnImport);
        assertStoreDialog(a);
    }

    @Test
    public void swipeMenuKeyAndHomeToggleTheMenu() throws Exception {
        Home home = home();
        assertTrue(home.menuOut);
        assertEquals(0, menuScroll(home));
        swipe(home, 250, 20);
        assertFalse(home.menuOut);
        assertTrue(menuScroll(home) > 0);
        swipe(home, 20, 250);
        assertTrue(home.menuOut);
        assertEquals(0, menuScroll(home));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(home.menuOut);
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertTrue(home.menuOut);
    }

    @Test
    public void backAsksAndYesClosesTheApp() throws Exception {
        Home home = home();
        home.onBackPressed();
        idle();
        DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        assertEquals(ctx.getString(R.string.exit_app),
                ((TextView) confirm.getDialog().findViewById(R.id.txtQuestion)).getText().toString());
        assertFalse(home.isFinishing());
        confirm.getDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(home.isFinishing());
    }
}
