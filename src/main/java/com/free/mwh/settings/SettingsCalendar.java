/*
 * Settings screen for the calendar view: twelve toggles and a week-start spinner backed by the
 * "MainSettings" preferences. onCreateView finds the widgets, onActivityCreated fills them from
 * stored values and wires the help button, and onPause calls Save to write every widget's state
 * back. Save depends on onActivityCreated having set mainSettings, and both use the widget fields
 * set in onCreateView. The keys read and written must match one for one, or a saved choice will
 * not show the next time.
 */
package com.free.mwh.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.free.mwh.R;
import com.selverex.lib.dialog.HelpDialog;

public class SettingsCalendar extends Fragment {

	/**
	 * Preference file name; SettingsHome uses its own file, so equal key names there do not
	 * collide with these.
	 */
	private final static String MAIN_SETTINGS = "MainSettings";

	private Button btnHelpCalendarWeek;
	private ToggleButton tCalendar;
	private ToggleButton tShowTime;
	private ToggleButton tShowHours;
	private ToggleButton tShowMoney;
	private ToggleButton tShowMoneyWeek;
	private ToggleButton tShowCardTips;
	private ToggleButton tShowCardTipsWeek;
	private ToggleButton tShowCashTips;
	private ToggleButton tShowCashTipsWeek;
	private ToggleButton tShowTotal;
	private ToggleButton tShowComments;
	private ToggleButton tShowPaidHolidays;

	private Spinner spCalendarWeekStart;
	/**
	 * Text of the chosen week start, kept exactly as the spinner shows it.
	 */
	private String calendar_week;

	private SharedPreferences mainSettings;

	/**
	 * Handed to HelpDialog.newInstance when the help button is tapped.
	 */
	private final static int CALENDAR_WEEK = 8;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		View frag = inflater.inflate(R.layout.frag_settings_calendar, container, false);

		// Find View by IDs
		tCalendar = (ToggleButton) frag.findViewById(R.id.tCalendar);
		tShowTime = (ToggleButton) frag.findViewById(R.id.tShowTime);
		tShowHours = (ToggleButton) frag.findViewById(R.id.tShowHours);
		tShowMoney = (ToggleButton) frag.findViewById(R.id.tShowMoney);
		tShowMoneyWeek = (ToggleButton) frag.findViewById(R.id.tShowMoneyWeek);
		tShowCardTips = (ToggleButton) frag.findViewById(R.id.tShowCardTips);
		tShowCardTipsWeek = (ToggleButton) frag.findViewById(R.id.tShowCardTipsWeek);
		tShowCashTips = (ToggleButton) frag.findViewById(R.id.tShowCashTips);
		tShowCashTipsWeek = (ToggleButton) frag.findViewById(R.id.tShowCashTipsWeek);
		tShowTotal = (ToggleButton) frag.findViewById(R.id.tShowTotal);
		tShowComments = (ToggleButton) frag.findViewById(R.id.tShowComments);
		tShowPaidHolidays = (ToggleButton) frag.findViewById(R.id.tShowPaidHolidays);

		btnHelpCalendarWeek = (Button) frag.findViewById(R.id.btnHelpCalendarWeek);

		spCalendarWeekStart = (Spinner) frag.findViewById(R.id.spCalendarWeekStart);

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Activity activity = getActivity();
		if (activity != null) {
			// Opened only while the fragment is attached; without an activity, every widget keeps
			// its layout state.
			mainSettings = getActivity().getSharedPreferences(MAIN_SETTINGS, Context.MODE_PRIVATE);

			// Each toggle starts off when its key has never been saved.
			tCalendar.setChecked(mainSettings.getBoolean("calendarList", false));
			tShowTime.setChecked(mainSettings.getBoolean("showTime", false));
			tShowHours.setChecked(mainSettings.getBoolean("showHours", false));
			tShowMoney.setChecked(mainSettings.getBoolean("showMoney", false));
			tShowMoneyWeek.setChecked(mainSettings.getBoolean("showMoneyWeek", false));
			tShowCardTips.setChecked(mainSettings.getBoolean("showCardTips", false));
			tShowCardTipsWeek.setChecked(mainSettings.getBoolean("showCardTipsWeek", false));
			tShowCashTips.setChecked(mainSettings.getBoolean("showCashTips", false));
			tShowCashTipsWeek.setChecked(mainSettings.getBoolean("showCashTipsWeek", false));
			tShowTotal.setChecked(mainSettings.getBoolean("showTotal", false));
			tShowComments.setChecked(mainSettings.getBoolean("showComments", false));
			tShowPaidHolidays.setChecked(mainSettings.getBoolean("showPaidHolidays", false));

			// The null check lets a layout without this button still load.
			if (btnHelpCalendarWeek != null) {
				btnHelpCalendarWeek.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showDialog(CALENDAR_WEEK);
					}
				});
			}

			// Defaults to "Monday" when nothing was saved; the value is matched as spinner text,
			// not as an index.
			calendar_week = mainSettings.getString("calendar_week", "Monday");

			try {
				@SuppressWarnings("unchecked")
				ArrayAdapter<String> spWeekStartAdapter = (ArrayAdapter<String>) spCalendarWeekStart.getAdapter();
				// getPosition matches the saved text against the adapter's entries, so renaming
				// those entries stops older saved values from being restored.
				int weekStartPosition = spWeekStartAdapter.getPosition(calendar_week);
				spCalendarWeekStart.setSelection(weekStartPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause means that leaving the screen in any way keeps the current
		// choices.
		Save();
	}

	private void showDialog(int dialog) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Any open dialog under the same tag is replaced, so tapping help twice still shows only
		// one dialog.
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// The Back key undoes this transaction and closes the help.
		ft.addToBackStack(null);
		HelpDialog newFragment = HelpDialog.newInstance(dialog);
		newFragment.show(ft, "dialog");
	}

	public void Save() {

		// Stores the visible text of the selection, the same form that onActivityCreated matches
		// with getPosition.
		calendar_week = spCalendarWeekStart.getSelectedItem().toString();

		SharedPreferences.Editor editor = mainSettings.edit();

		// Add or overwrite the settings
		editor.putBoolean("calendarList", tCalendar.isChecked());
		editor.putBoolean("showTime", tShowTime.isChecked());
		editor.putBoolean("showHours", tShowHours.isChecked());
		editor.putBoolean("showMoney", tShowMoney.isChecked());
		editor.putBoolean("showMoneyWeek", tShowMoneyWeek.isChecked());
		editor.putBoolean("showCardTips", tShowCardTips.isChecked());
		editor.putBoolean("showCardTipsWeek", tShowCardTipsWeek.isChecked());
		editor.putBoolean("showCashTips", tShowCashTips.isChecked());
		editor.putBoolean("showCashTipsWeek", tShowCashTipsWeek.isChecked());
		editor.putBoolean("showTotal", tShowTotal.isChecked());
		editor.putBoolean("showComments", tShowComments.isChecked());
		editor.putBoolean("showPaidHolidays", tShowPaidHolidays.isChecked());
		editor.putString("calendar_week", calendar_week);

		// commit writes synchronously, so the values are stored before onPause returns.
		editor.commit(); // Commit the edits!
	}

}
