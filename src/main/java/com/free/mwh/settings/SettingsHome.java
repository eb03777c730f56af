/*
 * Settings screen with fifteen show/hide toggles, in a plain group, a week group and a month
 * group, backed by the "HomeSettings" preferences. onCreateView finds the toggles,
 * onActivityCreated sets each one from its stored boolean, and onPause calls Save to write them
 * all back. Save needs homeSettings, which only onActivityCreated sets.
 */
package com.free.mwh.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.free.mwh.R;

public class SettingsHome extends Fragment {

	/**
	 * This file is separate from the calendar settings file, so keys such as showTime here are
	 * independent of the ones there.
	 */
	private final static String HOME_SETTINGS = "HomeSettings";

	/**
	 * The first five toggles have keys with no period suffix; the week and month groups each add a
	 * payslip toggle.
	 */
	private ToggleButton tShowTime;
	private ToggleButton tShowHours;
	private ToggleButton tShowMoney;
	private ToggleButton tShowCashTips;
	private ToggleButton tShowCardTips;
	private ToggleButton tShowHoursWeek;
	private ToggleButton tShowMoneyWeek;
	private ToggleButton tShowCardTipsWeek;
	private ToggleButton tShowCashTipsWeek;
	private ToggleButton tShowPayslipWeek;
	private ToggleButton tShowHoursMonth;
	private ToggleButton tShowMoneyMonth;
	private ToggleButton tShowCardTipsMonth;
	private ToggleButton tShowCashTipsMonth;
	private ToggleButton tShowPayslipMonth;

	private SharedPreferences homeSettings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		View frag = inflater.inflate(R.layout.frag_settings_home, container, false);

		// Only the views are found here; onActivityCreated sets their values once the activity is
		// available.
		tShowTime = (ToggleButton) frag.findViewById(R.id.tShowTime);
		tShowHours = (ToggleButton) frag.findViewById(R.id.tShowHours);
		tShowMoney = (ToggleButton) frag.findViewById(R.id.tShowMoney);
		tShowCardTips = (ToggleButton) frag.findViewById(R.id.tShowCardTips);
		tShowCashTips = (ToggleButton) frag.findViewById(R.id.tShowCashTips);

		tShowHoursWeek = (ToggleButton) frag.findViewById(R.id.tShowHoursWeek);
		tShowMoneyWeek = (ToggleButton) frag.findViewById(R.id.tShowMoneyWeek);
		tShowCardTipsWeek = (ToggleButton) frag.findViewById(R.id.tShowCardTipsWeek);
		tShowCashTipsWeek = (ToggleButton) frag.findViewById(R.id.tShowCashTipsWeek);
		tShowPayslipWeek = (ToggleButton) frag.findViewById(R.id.tShowPayslipWeek);

		tShowHoursMonth = (ToggleButton) frag.findViewById(R.id.tShowHoursMonth);
		tShowMoneyMonth = (ToggleButton) frag.findViewById(R.id.tShowMoneyMonth);
		tShowCardTipsMonth = (ToggleButton) frag.findViewById(R.id.tShowCardTipsMonth);
		tShowCashTipsMonth = (ToggleButton) frag.findViewById(R.id.tShowCashTipsMonth);
		tShowPayslipMonth = (ToggleButton) frag.findViewById(R.id.tShowPayslipMonth);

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
			// Read only while attached to an activity; otherwise the toggles keep their layout
			// state.
			homeSettings = getActivity().getSharedPreferences(HOME_SETTINGS, Context.MODE_PRIVATE);

			// A key that was never saved reads as false, so with no stored values every toggle
			// starts off.
			tShowTime.setChecked(homeSettings.getBoolean("showTime", false));
			tShowHours.setChecked(homeSettings.getBoolean("showHours", false));
			tShowMoney.setChecked(homeSettings.getBoolean("showMoney", false));
			tShowCashTips.setChecked(homeSettings.getBoolean("showCashTips", false));
			tShowCardTips.setChecked(homeSettings.getBoolean("showCardTips", false));
			tShowHoursWeek.setChecked(homeSettings.getBoolean("showHoursWeek", false));
			tShowMoneyWeek.setChecked(homeSettings.getBoolean("showMoneyWeek", false));
			tShowCardTipsWeek.setChecked(homeSettings.getBoolean("showCardTipsWeek", false));
			tShowCashTipsWeek.setChecked(homeSettings.getBoolean("showCashTipsWeek", false));
			tShowPayslipWeek.setChecked(homeSettings.getBoolean("showPayslipWeek", false));
			tShowHoursMonth.setChecked(homeSettings.getBoolean("showHoursMonth", false));
			tShowMoneyMonth.setChecked(homeSettings.getBoolean("showMoneyMonth", false));
			tShowCardTipsMonth.setChecked(homeSettings.getBoolean("showCardTipsMonth", false));
			tShowCashTipsMonth.setChecked(homeSettings.getBoolean("showCashTipsMonth", false));
			tShowPayslipMonth.setChecked(homeSettings.getBoolean("showPayslipMonth", false));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Every pause writes the current toggles, so leaving the screen keeps them.
		Save();
	}

	public void Save() {

		// Edits collect in the editor and take effect together at commit.
		SharedPreferences.Editor editor = homeSettings.edit();

		// Add or overwrite the settings
		editor.putBoolean("showTime", tShowTime.isChecked());
		editor.putBoolean("showHours", tShowHours.isChecked());
		editor.putBoolean("showMoney", tShowMoney.isChecked());
		editor.putBoolean("showCardTips", tShowCardTips.isChecked());
		editor.putBoolean("showCashTips", tShowCashTips.isChecked());

		// These key names must match the ones read in onActivityCreated exactly; a mismatch on
		// either side silently loses that setting.
		editor.putBoolean("showHoursWeek", tShowHoursWeek.isChecked());
		editor.putBoolean("showMoneyWeek", tShowMoneyWeek.isChecked());
		editor.putBoolean("showCardTipsWeek", tShowCardTipsWeek.isChecked());
		editor.putBoolean("showCashTipsWeek", tShowCashTipsWeek.isChecked());
		editor.putBoolean("showPayslipWeek", tShowPayslipWeek.isChecked());
		editor.putBoolean("showHoursMonth", tShowHoursMonth.isChecked());
		editor.putBoolean("showMoneyMonth", tShowMoneyMonth.isChecked());
		editor.putBoolean("showCardTipsMonth", tShowCardTipsMonth.isChecked());
		editor.putBoolean("showCashTipsMonth", tShowCashTipsMonth.isChecked());
		editor.putBoolean("showPayslipMonth", tShowPayslipMonth.isChecked());

		// The write is synchronous and finishes before onPause returns.
		editor.commit(); // Commit the edits!
	}

}
