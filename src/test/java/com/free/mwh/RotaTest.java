/*
 * Robolectric tests for the weekly rota screen and the app wall, each reached as a user would:
 * Home is started with its startup dialogs skipped, a menu button is clicked and the screen is
 * built from the intent Home sent. Ticking a day opens a dialog whose times are set through
 * TimePickerDialogs, and the tests check the text shown, the "MyRotaPrefs" keys written, the
 * calendar intents sent and the pro-only gates on sharing.
 */
package com.free.mwh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RotaTest {
	private final Application app = RuntimeEnvironment.getApplication();

	// Starts Home as the launcher does, clicks a menu button and builds the screen it starts.
	private Activity fromHome(int button, Class<? extends Activity> screen) {
		// Clearing both flags keeps Home from showing its first-run or update dialogs, so the menu
		// button click is the only thing that starts an activity.
		app.getSharedPreferences("MainSettings", 0).edit().putBoolean("FirstRun", false)
				.putBoolean("FirstUpdate", false).commit();
		// Home's AsyncTasks run inline so it is fully loaded after the idle below.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(button).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// Building the screen from Home's own intent keeps any extras Home adds.
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	private void pick(Dialog rotaDialog, int button, int hour, int minute) {
		rotaDialog.findViewById(button).performClick();
		// Each time button opens a TimePickerDialog, which is the latest dialog right after the
		// click; updateTime and the positive button deliver the time to the rota dialog.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	// Ticks a day and picks its shift times in the rota dialog it opens.
	private Dialog tick(Activity rota, int box, int from, int to) {
		rota.findViewById(box).performClick();
		// The rota dialog opened by ticking the box; it stays the latest dialog only until a
		// picker opens.
		Dialog dialog = ShadowDialog.getLatestDialog();
		pick(dialog, R.id.btnFrom, from, 0);
		pick(dialog, R.id.btnTo, to, 0);
		return dialog;
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void rotaStoresShowsAndClearsDays() {
		Activity rota = fromHome(R.id.btnRota, Rota.class);
		SharedPreferences prefs = app.getSharedPreferences("MyRotaPrefs", 0);

		rota.findViewById(R.id.chMonday).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnOK).performClick();
		// OK with no times picked is refused with the error_break toast and the dialog stays open.
		assertEquals(app.getString(R.string.error_break), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		pick(dialog, R.id.btnFrom, 9, 0);
		pick(dialog, R.id.btnTo, 17, 30);
		// Ticking Break makes the break times required, so OK is refused again until both are set.
		dialog.findViewById(R.id.chBreak).performClick();
		pick(dialog, R.id.btnBreakFrom, 12, 0);
		dialog.findViewById(R.id.btnOK).performClick();
		assertTrue(dialog.isShowing()); // break end missing
		pick(dialog, R.id.btnBreakTo, 12, 30);
		dialog.findViewById(R.id.btnOK).performClick();
		assertFalse(dialog.isShowing());
		// The day's line joins shift and break times in this exact format, and the add-to-calendar
		// button appears.
		assertEquals("09:00 - 17:30, break 12:00 - 12:30", text(rota, R.id.txtMonday));
		assertEquals(View.VISIBLE, rota.findViewById(R.id.btnAddMonday).getVisibility());
		// the keys AddShiftActivity.importRota reads for a Monday
		assertTrue(prefs.getBoolean("monday", false));
		assertTrue(prefs.getBoolean("monday_break", false));
		assertEquals("09:00", prefs.getString("monday_time_from", ""));
		assertEquals("17:30", prefs.getString("monday_time_to", ""));
		assertEquals("12:30", prefs.getString("monday_break_to", ""));

		rota.findViewById(R.id.chFriday).performClick();
		dialog = ShadowDialog.getLatestDialog();
		pick(dialog, R.id.btnFrom, 22, 0);
		// A shift may end before it starts; 22:00 to 06:00 is taken as running past midnight.
		pick(dialog, R.id.btnTo, 6, 0);
		dialog.findViewById(R.id.btnOK).performClick();
		assertEquals("22:00 - 06:00", text(rota, R.id.txtFriday));

		// Unticking clears the stored flag at once, shows not_working and hides the calendar
		// button.
		rota.findViewById(R.id.chMonday).performClick(); // untick
		assertFalse(prefs.getBoolean("monday", true));
		assertEquals(app.getString(R.string.not_working), text(rota, R.id.txtMonday));
		assertEquals(View.GONE, rota.findViewById(R.id.btnAddMonday).getVisibility());
		// Clear resets every day, here the Friday still set.
		rota.findViewById(R.id.btnClear).performClick();
		assertFalse(prefs.getBoolean("friday", true));
		assertEquals(app.getString(R.string.not_working), text(rota, R.id.txtFriday));
	}

	@Test
	public void rotaCancelLeavesTheDayNotWorking() {
		Activity rota = fromHome(R.id.btnRota, Rota.class);
		rota.findViewById(R.id.chTuesday).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		pick(dialog, R.id.btnFrom, 9, 0);
		// Cancel leaves nothing stored: the box unticks and the day keeps not_working even with a
		// start time picked.
		dialog.findViewById(R.id.btnCancel).performClick();
		assertEquals(app.getString(R.string.not_working), text(rota, R.id.txtTuesday));
		assertFalse(((CheckBox) rota.findViewById(R.id.chTuesday)).isChecked());
		assertFalse(app.getSharedPreferences("MyRotaPrefs", 0).getBoolean("tuesday", true));
	}

	@Test
	public void rotaDayTickedAgainStartsWithoutTheOldBreak() {
		Activity rota = fromHome(R.id.btnRota, Rota.class);
		Dialog dialog = tick(rota, R.id.chMonday, 9, 17);
		dialog.findViewById(R.id.chBreak).performClick();
		pick(dialog, R.id.btnBreakFrom, 12, 0);
		pick(dialog, R.id.btnBreakTo, 12, 30);
		dialog.findViewById(R.id.btnOK).performClick();
		rota.findViewById(R.id.chMonday).performClick(); // untick
		// Ticking again opens a fresh dialog; the old break is not carried over into the text.
		tick(rota, R.id.chMonday, 8, 16).findViewById(R.id.btnOK).performClick();
		assertEquals("08:00 - 16:00", text(rota, R.id.txtMonday));
	}

	@Test
	public void rotaRefusesABreakOutsideTheShift() {
		Activity rota = fromHome(R.id.btnRota, Rota.class);
		Dialog dialog = tick(rota, R.id.chWednesday, 9, 17);
		dialog.findViewById(R.id.chBreak).performClick();
		// A break from 18:00 to 18:30 lies outside 09:00 to 17:00, so OK is refused with the same
		// error_break toast.
		pick(dialog, R.id.btnBreakFrom, 18, 0);
		pick(dialog, R.id.btnBreakTo, 18, 30);
		dialog.findViewById(R.id.btnOK).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.error_break), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rotaSendsEventsOpensCalendarAndGatesSharing() {
		// Seeds the preferences directly with the keys the rota dialog writes, so the screen shows
		// Monday on creation.
		app.getSharedPreferences("MyRotaPrefs", 0).edit().putBoolean("monday", true)
				.putString("monday_time_from", "09:00").putString("monday_time_to", "17:30").commit();
		Activity rota = fromHome(R.id.btnRota, Rota.class);
		assertEquals("09:00 - 17:30", text(rota, R.id.txtMonday));
		View add = rota.findViewById(R.id.btnAddMonday);
		add.performClick();
		// With no activity resolving the insert intent, the add button starts nothing.
		assertNull(shadowOf(rota).getNextStartedActivity()); // no calendar app answers

		Intent insert = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
		ResolveInfo calendarApp = new ResolveInfo();
		calendarApp.activityInfo = new ActivityInfo();
		calendarApp.activityInfo.packageName = "com.android.calendar";
		calendarApp.activityInfo.name = "com.android.calendar.EditEventActivity";
		// Registers a calendar activity for ACTION_INSERT on the events URI so the add button now
		// sends its event.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(insert, calendarApp);
		add.performClick();
		Intent sent = shadowOf(rota).getNextStartedActivity();
		// filterEquals compares action and data, ignoring the begin and end extras checked next.
		assertTrue(insert.filterEquals(sent));
		Calendar begin = Calendar.getInstance(), end = Calendar.getInstance();
		begin.setTimeInMillis(sent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		end.setTimeInMillis(sent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertEquals(Calendar.MONDAY, begin.get(Calendar.DAY_OF_WEEK));
		assertEquals(9, begin.get(Calendar.HOUR_OF_DAY));
		assertEquals(17, end.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, end.get(Calendar.MINUTE));
		// next week: the week (Sunday first, as Calendar.DAY_OF_WEEK counts) after this one
		Calendar nextWeek = Calendar.getInstance(); // next Sunday 00:00, as DAY_OF_WEEK counts weeks
		nextWeek.add(Calendar.DATE, 8 - nextWeek.get(Calendar.DAY_OF_WEEK));
		nextWeek.set(Calendar.HOUR_OF_DAY, 0);
		// Example: on a Wednesday, DAY_OF_WEEK is 4, so 4 days are added to reach Sunday; Monday
		// 09:00 then lies 33 hours after Sunday 00:00, inside the seven-day window.
		long after = begin.getTimeInMillis() - nextWeek.getTimeInMillis();
		assertTrue(after > 0 && after < 7 * 86400000L);

		// Starting an activity that no installed app resolves now fails, so the calendar button
		// must show the googlecalendar toast.
		shadowOf(app).checkActivities(true); // a device with no calendar app
		rota.findViewById(R.id.btnCalendar).performClick();
		assertEquals(app.getString(R.string.googlecalendar), ShadowToast.getTextOfLatestToast());
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"));
		rota.findViewById(R.id.btnCalendar).performClick();
		// Once the calendar launch activity exists, the button opens an activity in that package.
		assertEquals("com.android.calendar", shadowOf(rota).getNextStartedActivity().getComponent().getPackageName());

		// Share and PDF are pro-only: each opens the store dialog, dismissed so the next click
		// gets a fresh one.
		for (int gated : new int[] { R.id.btnShare, R.id.btnPDF }) {
			rota.findViewById(gated).performClick();
			assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnMarket));
			ShadowDialog.getLatestDialog().dismiss();
		}
	}

	@Test
	public void rotaSendsAnOvernightEventEndingNextDay() {
		app.getSharedPreferences("MyRotaPrefs", 0).edit().putBoolean("friday", true)
				.putString("friday_time_from", "22:00").putString("friday_time_to", "06:00").commit();
		Activity rota = fromHome(R.id.btnRota, Rota.class);
		Intent insert = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
		ResolveInfo calendarApp = new ResolveInfo();
		calendarApp.activityInfo = new ActivityInfo();
		calendarApp.activityInfo.packageName = "com.android.calendar";
		calendarApp.activityInfo.name = "com.android.calendar.EditEventActivity";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(insert, calendarApp);
		rota.findViewById(R.id.btnAddFriday).performClick();
		Intent sent = shadowOf(rota).getNextStartedActivity();
		long begin = sent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
		long end = sent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0);
		// 22:00 to 06:00 next day is 8 hours, 28,800,000 ms, allowing one minute either way.
		assertEquals(8 * 3600000L, end - begin, 60000);
	}

	@Test
	public void moreAppsShowsTheAppWall() {
		Activity wall = fromHome(R.id.btnMoreApps, AppWall.class);
		WebView page = (WebView) wall.findViewById(R.id.webview);
		// The app wall page is a remote URL naming show_app_wall, loaded into the activity's
		// WebView.
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("show_app_wall"));
	}
}
