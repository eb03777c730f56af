/*
 * Opens Holidays and SelectWeek through Home's Intents under Robolectric and checks the holiday
 * balance: hours accumulated from stored shifts, previous and spent hours, hours left, and paid
 * holidays booked on weeks at holidaysPay 10 an hour. Tests seed rows with shift(), open screens
 * with holidays(), and type into the DialogFragment tagged "dialog" through enter(), which idles
 * the looper before and after. The Holidays controller is kept in shown so tests can pause, resume
 * or recreate it and check that dialogs and totals survive. Spent hours are read and set through
 * SettingsUtil, and paid amounts are read back per week with paidOn.
 */
package com.free.mwh.holidays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.free.mwh.Home;
import com.free.mwh.R;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.SFH;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HolidaysTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		app.getSharedPreferences("MainSettings", 0).edit().putBoolean("FirstRun", false)
				.putBoolean("FirstUpdate", false).putFloat("holidaysPay", 10f).commit();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	// Stores a shift and its new week as AddShiftActivity does; paid holidays are booked on the week.
	private void shift(String date, float holidays, float paid) {
		new Shift(date, SFH.GetWeekID(date, app), "09:00", "17:00", 0, 8, 80, 0, 0, holidays, "", 0, 0, app)
				.AddToDatabase();
		Week week = new Week(date, 8, 80, 0, 0, 0, 0, 0, app, 20, 20, 7.5f);
		week.SetPaidHolidays(paid);
		week.AddToDatabase();
	}

	/**
	 * Controller of the Holidays activity built last by holidays(); recreate() and
	 * pause().resume() go through it.
	 */
	private ActivityController<Holidays> shown;

	private Activity holidays() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.btnHolidays).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(Holidays.class.getName(), i.getComponent().getClassName());
		// Builds Holidays from the Intent Home started, after asserting that it targets Holidays.
		shown = Robolectric.buildActivity(Holidays.class, i).setup();
		return idle(shown.get());
	}

	private <T extends Activity> T idle(T a) {
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private Dialog dialog(Activity a) {
		idle(a);
		// Expects a DialogFragment tagged "dialog" to be showing; if it isn't, the cast or
		// getDialog() fails the test.
		return ((DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	// Types into the shown dialog and presses its OK or Save button.
	private void enter(Activity a, int edit, String value, int ok) {
		Dialog d = dialog(a);
		((TextView) d.findViewById(edit)).setText(value);
		d.findViewById(ok).performClick();
		idle(a);
	}

	private float paidOn(String date) {
		HoursDatabaseHelper dbh = new HoursDatabaseHelper(app);
		dbh.OpenDatabase();
		float paid = dbh.GetWeekPaidHolidays(date);
		dbh.CloseDatabase();
		return paid;
	}

	private ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	@Test
	public void hoursTabShowsAndChangesTheBalance() {
		shift("2014-00-06", 0.8f, 0);
		shift("2014-00-13", 0.8f, 0);
		Activity h = holidays();
		// Two shifts that each earn 0.8 holiday hours accumulate 1.6.
		assertEquals("1.6", text(h, R.id.txtAccumulatedHours));
		assertEquals("1.6", text(h, R.id.txtHoursLeft));

		h.findViewById(R.id.btnAddPrev).performClick();
		enter(h, R.id.editTextTips, "10", R.id.btnOK);
		h.findViewById(R.id.btnAddSpent).performClick();
		enter(h, R.id.editTextTips, "3", R.id.btnOK);
		assertEquals("10.0", text(h, R.id.txtPrevHours));
		assertEquals("3.0", text(h, R.id.txtSpentHours));
		// 1.6 accumulated + 10 previous - 3 spent = 8.6, and the same value is stored in settings.
		assertEquals("8.6", text(h, R.id.txtHoursLeft));
		assertEquals(8.6f, SettingsUtil.getHoursLeft(app), 0.001f);

		h.findViewById(R.id.btnResetSpent).performClick();
		idle(h);
		// With spent reset to 0, 1.6 + 10 = 11.6; a new shift of 2 hours then gives 13.6 after
		// Refresh.
		assertEquals("11.6", text(h, R.id.txtHoursLeft));
		shift("2014-00-20", 2f, 0);
		h.findViewById(R.id.btnRefresh).performClick();
		idle(h);
		assertEquals("13.6", text(h, R.id.txtHoursLeft));
	}

	@Test
	public void paidTabEditsAWeeksHoursWithinWhatIsLeft() {
		shift("2014-00-06", 4f, 20f);
		SettingsUtil.setSpentHours(app, 2f);
		Activity h = holidays();
		// 4 accumulated hours less 2 spent leave 2.0.
		assertEquals("2.0", text(h, R.id.txtHoursLeft));
		ListView list = list(h);
		assertEquals(1, list.getCount());
		TextView week = (TextView) list.getChildAt(0).findViewById(R.id.txtWeek);
		// The stored date "2014-00-06" is shown as Monday 6th January 2014.
		assertEquals(app.getString(R.string.week_title) + " Monday 6th January 2014", week.getText().toString());

		list.performItemClick(list.getChildAt(0), 0, 0);
		// The row's 20 paid is shown as 20 / 10 = 2 hours.
		assertEquals("2", ((TextView) dialog(h).findViewById(R.id.editPaidHolidays)).getText().toString());
		// 4.5 hours exceed the 2 left plus the 2 already on this week, so the save is refused.
		enter(h, R.id.editPaidHolidays, "4.5", R.id.btnSave);
		assertEquals(app.getString(R.string.wrong_paid_holidays), ShadowToast.getTextOfLatestToast());
		enter(h, R.id.editPaidHolidays, "3", R.id.btnSave);
		// 3 hours are booked as 30, and spent rises by the extra hour from 2 to 3.
		assertEquals(30f, paidOn("2014-00-06"), 0.001f);
		assertEquals(3f, SettingsUtil.getSpentHours(app), 0.001f);
		assertEquals("30", ((TextView) list.getChildAt(0).findViewById(R.id.txtPaid)).getText().toString());
	}

	@Test
	public void addWithoutWeeksToastsNoWeeks() {
		Activity h = holidays();
		h.findViewById(R.id.btnAdd).performClick();
		assertEquals(app.getString(R.string.no_weeks), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(h).getNextStartedActivity());
	}

	@Test
	public void selectWeekBooksHoursLeftAtHolidayPay() {
		shift("2014-00-06", 3f, 10f);
		shift("2014-00-13", 2f, 0);
		SettingsUtil.setSpentHours(app, 1f);
		Activity h = holidays();
		h.findViewById(R.id.btnAdd).performClick();
		Intent i = shadowOf(h).getNextStartedActivity();
		assertEquals(SelectWeek.class.getName(), i.getComponent().getClassName());
		SelectWeek s = idle(Robolectric.buildActivity(SelectWeek.class, i).setup().get());
		ListView list = list(s);
		// Position 1 is the second stored week; position 0 is the week already carrying paid
		// holidays.
		assertEquals("Monday 13th January 2014", list.getItemAtPosition(1));

		list.performItemClick(list.getChildAt(0), 0, 0);
		// A week that already has paid holidays cannot be chosen.
		assertEquals(app.getString(R.string.week_not_empty), ShadowToast.getTextOfLatestToast());
		list.performItemClick(list.getChildAt(1), 1, 1);
		// 5 accumulated hours less 1 spent leave 4, so 4.5 is refused.
		enter(s, R.id.editPaidHolidays, "4.5", R.id.btnSave);
		assertEquals(app.getString(R.string.wrong_paid_holidays), ShadowToast.getTextOfLatestToast());
		enter(s, R.id.editPaidHolidays, "2.5", R.id.btnSave);
		// 2.5 hours are booked as 25 and spent becomes 1 + 2.5 = 3.5.
		assertEquals(25f, paidOn("2014-00-13"), 0.001f);
		assertEquals(3.5f, SettingsUtil.getSpentHours(app), 0.001f);

		// Pausing and resuming Holidays makes it reload: 5 - 3.5 = 1.5 left, and both weeks are
		// now listed.
		shown.pause().resume(); // back on Holidays
		assertEquals("1.5", text(idle(h), R.id.txtHoursLeft));
		assertEquals(2, list(h).getCount());
	}

	@Test
	public void paidTabOpensAFractionalRowWithADecimalComma() {
		Locale locale = Locale.getDefault();
		// German formatting uses a decimal comma; the finally block restores the default locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			shift("2014-00-06", 4f, 25.5f);
			SettingsUtil.setSpentHours(app, 2.55f);
			Activity h = holidays();
			ListView list = list(h);
			assertEquals("25,5", ((TextView) list.getChildAt(0).findViewById(R.id.txtPaid)).getText().toString());
			list.performItemClick(list.getChildAt(0), 0, 0);
			// 25.5 paid at 10 an hour is shown as 2,55 hours.
			assertEquals("2,55", ((TextView) dialog(h).findViewById(R.id.editPaidHolidays)).getText().toString());
			enter(h, R.id.editPaidHolidays, "3,5", R.id.btnSave);
			assertEquals(35f, paidOn("2014-00-06"), 0.001f);
			// "3,5" is read as 3.5 hours: the week is booked at 35 and spent moves from 2.55 to
			// 3.5.
			assertEquals(3.5f, SettingsUtil.getSpentHours(app), 0.001f);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void holidayDialogsSurviveRecreationAndRefuseText() {
		shift("2014-00-06", 4f, 20f);
		Activity h = holidays();
		h.findViewById(R.id.btnAddSpent).performClick();
		enter(h, R.id.editTextTips, ".", R.id.btnOK);
		// "." is refused, so spent stays 0.
		assertEquals(0f, SettingsUtil.getSpentHours(app), 0.001f);
		h.findViewById(R.id.btnAddSpent).performClick();
		// The dialog opened by the second click is restored after recreation, and entering 1 then
		// leaves 4 - 1 = 3.0.
		h = idle(shown.recreate().get());
		enter(h, R.id.editTextTips, "1", R.id.btnOK);
		assertEquals(1f, SettingsUtil.getSpentHours(app), 0.001f);
		assertEquals("3.0", text(h, R.id.txtHoursLeft));

		ListView list = list(h);
		list.performItemClick(list.getChildAt(0), 0, 0);
		h = idle(shown.recreate().get());
		// The paid dialog also survives recreation and still shows 20 / 10 = 2; saving 3 books 30
		// and adds 1 to spent, giving 2.
		assertEquals("2", ((TextView) dialog(h).findViewById(R.id.editPaidHolidays)).getText().toString());
		enter(h, R.id.editPaidHolidays, "3", R.id.btnSave);
		assertEquals(30f, paidOn("2014-00-06"), 0.001f);
		assertEquals(2f, SettingsUtil.getSpentHours(app), 0.001f);
	}

	@Test
	public void selectWeekDialogSurvivesRecreationAndRefusesText() {
		shift("2014-00-06", 3f, 0);
		Activity h = holidays();
		h.findViewById(R.id.btnAdd).performClick();
		ActivityController<SelectWeek> c = Robolectric.buildActivity(SelectWeek.class, shadowOf(h).getNextStartedActivity()).setup();
		ListView list = list(idle(c.get()));
		list.performItemClick(list.getChildAt(0), 0, 0);
		enter(c.get(), R.id.editPaidHolidays, ".", R.id.btnSave);
		assertEquals(app.getString(R.string.wrong_paid_holidays), ShadowToast.getTextOfLatestToast());
		// The SelectWeek dialog is restored after recreation; 2.5 hours are booked as 25 and spent
		// goes from 0 to 2.5.
		SelectWeek s = idle(c.recreate().get());
		enter(s, R.id.editPaidHolidays, "2.5", R.id.btnSave);
		assertEquals(25f, paidOn("2014-00-06"), 0.001f);
		assertEquals(2.5f, SettingsUtil.getSpentHours(app), 0.001f);
	}
}
