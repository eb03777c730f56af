/*
 * Drives the shift screens under Robolectric from Home, following each started Intent into
 * AddShiftActivity, ModifyShiftActivity, CalendarGrid or CalendarList, then checks toasts, view
 * text and what HoursDatabaseHelper reads back. setUp runs AsyncTask work inline and commits
 * MainSettings values (salary 10, overtime 15, a week start) that every screen built afterwards
 * reads. Nearly every helper clicks and then idles the main looper, so posted work and dialogs
 * settle before the next step; pick, addFromHome and modifyToday chain these steps. Tests seed
 * rows through storeToday or direct Shift and Week inserts, and week() and shift() open and close
 * a fresh helper for each read.
 */
package com.free.mwh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.SFH;
import com.selverex.lib.home.HomeScreenUtils;
import com.selverex.lib.hours.Shift;
import com.selverex.lib.hours.Week;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ShiftsTest {

	/**
	 * Application context from Robolectric, shared by the preference writes and the database
	 * helpers.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Date string in the form the library uses as a shift's key; shift(), week() and the seeded
	 * rows all use it.
	 */
	private final String today = HomeScreenUtils.getToday();
	/**
	 * Day of the month, used to find today's grid cell and today's list row, whose view ID equals
	 * this number.
	 */
	private final int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

	@Before
	public void setUp() {
		// Runs each AsyncTask's background work at once on the calling thread, so database writes
		// finish inside the click that starts them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Weeks start yesterday, so yesterday and today share one week whatever the date.
		Calendar y = Calendar.getInstance();
		y.add(Calendar.DATE, -1);
		// (DAY_OF_WEEK + 5) % 7 maps Calendar's Sunday=1..Saturday=7 to indexes 0 for Monday
		// through 6 for Sunday; e.g. if yesterday was a Sunday, (1 + 5) % 7 = 6 picks the array's
		// seventh entry.
		String start = ctx.getResources().getStringArray(R.array.week_days)[(y.get(Calendar.DAY_OF_WEEK) + 5) % 7];
		// commit() writes synchronously, so the activities built right after this already see
		// these values.
		ctx.getSharedPreferences("MainSettings", 0).edit().putBoolean("FirstRun", false)
				.putBoolean("FirstUpdate", false).putFloat("salary", 10f).putFloat("overtime", 15f)
				.putString("week_start", start).commit();
	}

	/**
	 * Robolectric's paused looper keeps posted work queued until it is idled; this runs every task
	 * queued so far.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(View v) {
		v.performClick();
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the Intent the source activity started last, asserts it targets cls, and builds that
	 * activity from the same Intent so its extras reach onCreate.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static Home home() {
		return Robolectric.buildActivity(Home.class).setup().get();
	}

	/** Sets a time through the picker the button opens. */
	private static void pick(View button, int h, int m) {
		click(button);
		// The picker is read as the latest dialog, so the click must have opened one.
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(h, m);
		// The positive button is what hands the time to the screen's listener; updateTime alone
		// only moves the picker.
		click(d.getButton(Dialog.BUTTON_POSITIVE));
	}

	/** Flings across the screen and returns the month title then shown. */
	private static String swipe(Activity a, float dx) {
		// All three events share one down time t; the move at half of dx and the up at full dx 100
		// ms later make a horizontal fling, e.g. dx -300 moves x from 200 to 50 to -100.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200 + dx / 2, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 + dx, 300, 0));
		idle();
		return text(a, R.id.txtMonth);
	}

	/**
	 * Calendar.add carries into the year, so add 1 in December gives January of the next year; the
	 * result matches the "<month> <year>" text of txtMonth.
	 */
	private String month(int add) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, add);
		return ctx.getResources().getStringArray(R.array.months)[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
	}

	/**
	 * Returns before saving, so callers can still add tips, a break or overtime to the open
	 * screen.
	 */
	private AddShiftActivity addFromHome(int button, int from, int to) {
		Home home = home();
		click(home.findViewById(button));
		AddShiftActivity add = next(home, AddShiftActivity.class);
		pick(add.findViewById(R.id.btnFrom), from, 0);
		pick(add.findViewById(R.id.btnTo), to, 0);
		return add;
	}

	/**
	 * Also asserts the weeks table holds exactly one row, so each caller checks that no second
	 * week was created.
	 */
	private Week week() {
		HoursDatabaseHelper dbh = new HoursDatabaseHelper(ctx);
		dbh.OpenDatabase();
		Week w = dbh.GetWeekByID(SFH.GetWeekID(today, ctx), ctx);
		assertEquals(1, dbh.GetWeeksRows());
		dbh.CloseDatabase();
		return w;
	}

	/**
	 * Returns null when no shift is stored for today, which the delete tests rely on.
	 */
	private Shift shift() {
		HoursDatabaseHelper dbh = new HoursDatabaseHelper(ctx);
		dbh.OpenDatabase();
		Shift s = dbh.GetShiftByDate(today, ctx);
		dbh.CloseDatabase();
		return s;
	}

	/** Today 09:00-17:00 with 2 h overtime, and its week taxed from 5 hours. */
	private void storeToday() {
		new Shift(today, SFH.GetWeekID(today, ctx), "09:00", "17:00", 0, 8, 80, 0, 0, 0, "", 2, 30, ctx).AddToDatabase();
		new Week(today, 0, 0, 0, 0, 0, 0, 0, ctx, 20, 5, 7.5f).AddToDatabase();
	}

	@Test
	public void addShiftsFromHomeMakeOneTaxedWeek() {
		// Yesterday 09:00-21:00 is 12 hours; setUp's week start puts it in the same week as
		// today's shift added below.
		AddShiftActivity add = addFromHome(R.id.btnYesterday, 9, 21);
		click(add.findViewById(R.id.btnCardTips));
		Dialog tips = ShadowDialog.getLatestDialog();
		((EditText) tips.findViewById(R.id.editTextTips)).setText("20");
		click(tips.findViewById(R.id.btnOK));
		click(add.findViewById(R.id.btnSave));
		assertEquals("Shift saved", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		// 12 hours stay under the 20-hour tax limit; card tips always lose 7.5%.
		assertEquals(120f, week().GetMoney(), 0.01);
		// 20 card tips less 7.5% is 20 - 1.5 = 18.5.
		assertEquals(18.5f, week().GetCardTips(), 0.01);

		add = addFromHome(R.id.btnToday, 9, 17);
		click(add.findViewById(R.id.btnOvertime));
		Dialog overtime = ShadowDialog.getLatestDialog();
		pick(overtime.findViewById(R.id.btnBreakFrom), 17, 0);
		pick(overtime.findViewById(R.id.btnBreakTo), 19, 0);
		click(overtime.findViewById(R.id.btnOK));
		// 8 hours at 10 are 80, plus 2 overtime hours at 15 are 30, giving 110.
		assertEquals("Total 110", text(add, R.id.show_total));
		click(add.findViewById(R.id.btnSave));

		Week w = week();
		// 12 hours yesterday plus 8 today make 20; the 2 overtime hours are kept apart.
		assertEquals(20f, w.GetHours(), 0.01);
		assertEquals(2f, w.GetOvertimeHours(), 0.01);
		// 160 and 24 are below the untaxed 200 (20 x 10) and 30 (2 x 15) now that the week has
		// reached 20 hours.
		assertEquals(160f, w.GetMoney(), 0.01);
		assertEquals(24f, w.GetOvertimeMoney(), 0.01);
	}

	@Test
	public void rotaDayStartsFromRotaTimesAndBreak() {
		// Same Monday-first index as in setUp, but for today, so the rota keys below belong to
		// today's rota day.
		String d = ctx.getResources().getStringArray(R.array.rota_days)[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7];
		ctx.getSharedPreferences("MyRotaPrefs", 0).edit().putBoolean(d, true)
				.putString(d + "_time_from", "09:00").putString(d + "_time_to", "17:30")
				.putBoolean(d + "_break", true).putString(d + "_break_from", "12:00")
				.putString(d + "_break_to", "12:30").commit();
		Home home = home();
		click(home.findViewById(R.id.btnToday));
		AddShiftActivity add = next(home, AddShiftActivity.class);
		assertEquals("09:00", text(add, R.id.btnFrom));
		// A 12:00-12:30 break is shown as half an hour.
		assertEquals("0.5", text(add, R.id.btnBreak));
		// 09:00-17:30 is 8.5 hours, less the 0.5 break, giving 8.
		assertEquals("Hours 8 (0 overtime)", text(add, R.id.showhours));
		click(add.findViewById(R.id.btnSave));
		assertEquals(0.5f, shift().GetBreak(), 0.01);
	}

	@Test
	public void addShiftInputErrorsToastAndBackAsks() {
		Home home = home();
		click(home.findViewById(R.id.btnToday));
		AddShiftActivity add = next(home, AddShiftActivity.class);
		// Saving with no start time only toasts; nothing is stored.
		click(add.findViewById(R.id.btnSave));
		assertEquals("Set the start time first", ShadowToast.getTextOfLatestToast());
		click(add.findViewById(R.id.btnCashTips));
		Dialog tips = ShadowDialog.getLatestDialog();
		((EditText) tips.findViewById(R.id.editTextTips)).setText("1,5");
		click(tips.findViewById(R.id.btnOK));
		pick(add.findViewById(R.id.btnFrom), 9, 0);
		pick(add.findViewById(R.id.btnTo), 17, 0);
		assertEquals("Cash tips must be a number", ShadowToast.getTextOfLatestToast());
		// With unsaved input, Back shows a dialog fragment tagged "dialog" instead of leaving, and
		// no shift reaches the database.
		add.onBackPressed();
		idle();
		assertNotNull(add.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertNull(shift());
	}

	@Test
	public void addShiftTakesABreakOfHalfTheShift() {
		AddShiftActivity add = addFromHome(R.id.btnToday, 9, 17);
		click(add.findViewById(R.id.btnBreak));
		Dialog brk = ShadowDialog.getLatestDialog();
		// An 11:00-15:00 break takes 4 of the 8 hours between 09:00 and 17:00, leaving 4.
		pick(brk.findViewById(R.id.btnBreakFrom), 11, 0);
		pick(brk.findViewById(R.id.btnBreakTo), 15, 0);
		click(brk.findViewById(R.id.btnOK));
		click(add.findViewById(R.id.btnSave));
		assertEquals("Shift saved", ShadowToast.getTextOfLatestToast());
		assertEquals(4f, shift().GetHours(), 0.01);
	}

	@Test
	public void modifyFromHomeDetailsUpdatesShiftAndWeek() {
		storeToday();
		Home home = home();
		click(home.findViewById(R.id.btnToday));
		// With a shift stored for today, Today opens a details dialog, and its Edit button starts
		// ModifyShiftActivity.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnEdit));
		ModifyShiftActivity mod = next(home, ModifyShiftActivity.class);
		assertEquals("17:00", text(mod, R.id.btnTo));
		pick(mod.findViewById(R.id.btnTo), 19, 0);
		click(mod.findViewById(R.id.btnSave));
		// The end moves from 17:00 to 19:00, so 09:00-19:00 gives 10 hours.
		assertEquals(10f, shift().GetHours(), 0.01);
		// The week is recalculated with the settings' 20-hour limit: 12 hours stay untaxed.
		assertEquals(10f, week().GetHours(), 0.01);
		// 10 hours at 10 give 100.
		assertEquals(100f, week().GetMoney(), 0.01);
	}

	/** Modify shift for today's stored shift, opened from Home, after its end time was picked again. */
	private ModifyShiftActivity modifyToday() {
		Home home = home();
		click(home.findViewById(R.id.btnToday));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnEdit));
		ModifyShiftActivity mod = next(home, ModifyShiftActivity.class);
		pick(mod.findViewById(R.id.btnTo), 17, 0);
		return mod;
	}

	@Test
	public void modifyBreakStartAloneKeepsTheHours() {
		storeToday();
		ModifyShiftActivity mod = modifyToday();
		click(mod.findViewById(R.id.btnBreak));
		// Only the break start is picked, so no break is taken: the display stays at 8 stored
		// hours plus 2 overtime, shown as 10.
		pick(ShadowDialog.getLatestDialog().findViewById(R.id.btnBreakFrom), 12, 0);
		assertEquals("Hours 10 (2 overtime)", text(mod, R.id.showhours));
	}

	@Test
	public void modifyOvertimeStartAloneKeepsTheOvertime() {
		storeToday();
		ModifyShiftActivity mod = modifyToday();
		click(mod.findViewById(R.id.btnOvertime));
		Dialog overtime = ShadowDialog.getLatestDialog();
		pick(overtime.findViewById(R.id.btnBreakFrom), 17, 0);
		// Cancelling after only the overtime start leaves the stored 2 overtime hours as they
		// were.
		click(overtime.findViewById(R.id.btnCancel));
		click(mod.findViewById(R.id.btnSave));
		assertEquals(2f, shift().GetOvertimeHours(), 0.01);
	}

	@Test
	public void modifyKeepsDecimalTipsUnderACommaLocale() {
		new Shift(today, SFH.GetWeekID(today, ctx), "09:00", "17:00", 0, 8, 80, 1.5f, 0, 0, "", 0, 0, ctx).AddToDatabase();
		new Week(today, 0, 0, 0, 0, 0, 0, 0, ctx, 20, 20, 7.5f).AddToDatabase();
		Locale locale = Locale.getDefault();
		// A German default locale formats decimals with a comma; the finally block restores the
		// old locale for later tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			click(modifyToday().findViewById(R.id.btnSave));
		} finally {
			Locale.setDefault(locale);
		}
		// The 1.5 card tips must come back as 1.5 after being shown and saved with a decimal
		// comma.
		assertEquals(1.5f, shift().GetCardTips(), 0.01);
	}

	/**
	 * Only cells with a tag are matched, so untagged cells showing the same number are skipped;
	 * returns null when no cell matches.
	 */
	private static View cell(ViewGroup grid, int dayOfMonth) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			View c = grid.getChildAt(i);
			if (c.getTag() != null && text(c, R.id.txtDay).equals(String.valueOf(dayOfMonth))) {
				return c;
			}
		}
		return null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void gridShowsDetailsAddsAndDeletesWeekOnce() {
		storeToday();
		// With showMoneyWeek on, the details dialog carries the week's money line checked below.
		ctx.getSharedPreferences("MainSettings", 0).edit().putBoolean("showMoneyWeek", true).commit();
		Home home = home();
		click(home.findViewById(R.id.btnShifts));
		CalendarGrid grid = next(home, CalendarGrid.class);
		ViewGroup g = grid.findViewById(R.id.grid);

		// Taps a day with no shift (the 1st, or the 2nd when today is the 1st), which starts
		// adding a shift with a dateNewShift extra.
		click(cell(g, day == 1 ? 2 : 1));
		assertNotNull(shadowOf(grid).getNextStartedActivity().getStringExtra("dateNewShift"));

		click(cell(g, day));
		Dialog details = ShadowDialog.getLatestDialog();
		// The week line adds the week's (taxed) overtime: 64 + 24 for 8 + 2 hours.
		assertEquals("Week: 88.00 for 10.00 hours (overtime 24.00 for 2.00 hours)",
				((TextView) details.findViewById(R.id.txtWeekMoney)).getText().toString());

		List<Runnable> tasks = new ArrayList<>();
		// Tasks are queued instead of run, so the delete runs only after the confirm button has
		// been pressed.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		click(details.findViewById(R.id.btnDeleteWeek));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// Walks a copy, so tasks queued while these run don't change the list being walked.
		new ArrayList<>(tasks).forEach(Runnable::run);
		idle();
		// After the delete, the grid is redrawn with the same 42 cells, and today's cell now holds
		// tag 2.
		assertEquals(42, ((GridView) g).getAdapter().getCount());
		assertEquals(2, cell(g, day).getTag());
		assertNull(shift());
		// Inline execution is restored before the swipe reloads the grid.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A leftward fling moves on to next month's title.
		assertEquals(month(1), swipe(grid, -300));
	}

	private CalendarList openList() {
		// With calendarList set, Home's Shifts button starts CalendarList instead of CalendarGrid.
		ctx.getSharedPreferences("MainSettings", 0).edit().putBoolean("calendarList", true).commit();
		Home home = home();
		click(home.findViewById(R.id.btnShifts));
		return next(home, CalendarList.class);
	}

	/** Taps today's row and returns the quick-action popup it opens. */
	private ViewGroup tapToday(ListView l) {
		// Scrolling to today's position lays out its row, which is then found by the view ID equal
		// to the day number.
		l.setSelection(day - 1);
		idle();
		click(l.findViewById(day));
		// The popup is read back from the application's latest PopupWindow; the tests use child 0
		// to edit and child 1 to delete.
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void listPopupEditsAndDeleteUnmarksDay() {
		storeToday();
		CalendarList list = openList();
		ListView l = list.findViewById(R.id.list);
		ViewGroup popup = tapToday(l);
		click(popup.getChildAt(0));
		assertEquals(ModifyShiftActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// A second tap on today reopens the popup, and its Delete item is clicked through the
		// content view captured on the first tap.
		click(l.findViewById(day));
		click(popup.getChildAt(1));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertNull(shift());
		l.setSelection(day - 1);
		idle();
		assertEquals(2, l.findViewById(day).getTag());
		// A rightward fling goes back to last month's title.
		assertEquals(month(-1), swipe(list, 300));
	}

	@Test
	public void listWorkedDayWithoutItsWeekStillOpensThePopup() {
		// Only a Shift row is stored, with no Week row, yet Edit still passes today's date as
		// dateToUpdate.
		new Shift(today, SFH.GetWeekID(today, ctx), "09:00", "17:00", 0, 8, 80, 0, 0, 0, "", 0, 0, ctx).AddToDatabase();
		CalendarList list = openList();
		ViewGroup popup = tapToday(list.findViewById(R.id.list));
		click(popup.getChildAt(0));
		assertEquals(today, shadowOf(list).getNextStartedActivity().getStringExtra("dateToUpdate"));
	}

	@Test
	public void listDeleteTakesTheTappedDayAfterTheListRedraws() {
		storeToday();
		Calendar c = Calendar.getInstance();
		// Picks the far end of the month from today, the 1st after the 15th and otherwise the last
		// day, so the two worked days are always different rows; e.g. on the 20th the other day is
		// the 1st.
		c.set(Calendar.DAY_OF_MONTH, day > 15 ? 1 : c.getActualMaximum(Calendar.DAY_OF_MONTH));
		String other = SFH.GetDateFromCalendar(c);
		new Shift(other, SFH.GetWeekID(other, ctx), "09:00", "17:00", 0, 8, 80, 0, 0, 0, "", 0, 0, ctx).AddToDatabase();
		new Week(other, 0, 0, 0, 0, 0, 0, 0, ctx, 20, 5, 7.5f).AddToDatabase();
		CalendarList list = openList();
		ListView l = list.findViewById(R.id.list);
		ViewGroup popup = tapToday(l);
		// The list scrolls to the other worked day before Delete is chosen.
		l.setSelection(c.get(Calendar.DAY_OF_MONTH) - 1);
		idle();
		click(popup.getChildAt(1));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// The delete hits today's shift, the day that was tapped, while the other day's shift
		// stays stored.
		assertNull(shift());
		HoursDatabaseHelper dbh = new HoursDatabaseHelper(ctx);
		dbh.OpenDatabase();
		assertNotNull(dbh.GetShiftByDate(other, ctx));
		dbh.CloseDatabase();
	}
}
