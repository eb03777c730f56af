/*
 * Builds the home screen's card for the current pay month as an AsyncTask. onPreExecute reads the
 * visibility flags and the two tax rates from shared preferences on the UI thread. doInBackground
 * picks the month and year from today's date and the payday, loads a Month, and prepares one
 * TextView per figure. onPostExecute replaces the contents of the given layout with a title and
 * the rows whose flags are set. Each step reads fields set by the one before, so they rely on
 * AsyncTask's order.
 */
package com.selverex.lib.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.SQLException;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selverex.lib.R;
import com.selverex.lib.helper.SFH;
import com.selverex.lib.hours.Month;
import com.selverex.lib.settings.SettingsUtil;

import java.text.NumberFormat;
import java.util.Calendar;

public class CurrentMonth extends AsyncTask<Void, Void, Long> {
	private final static String HOME_SETTINGS = "HomeSettings";
	private final static String MAIN_SETTINGS = "MainSettings";
	private SharedPreferences homeSettings, mainSettings;
	
	/**
	 * Static, so these flags are shared by every instance and hold whatever the most recent
	 * onPreExecute of any CurrentMonth stored.
	 */
	private static boolean showMoney, showHours, showCardTips, showCashTips,
			showPayslip;
	private Month month;
	
	private NumberFormat nf;
	private Context context;
	private Resources res;
	private LinearLayout layout;
	private TextView txtEmpty, txtHead, txtHours, txtMoney, txtCardTips,
			txtCashTips, txtPayslip, txtTotal, txtFooter;
	
	/**
	 * Rates handed to Month.GetValues; defTax (20) and defCardTipsTax (7.5) apply when
	 * MainSettings has no stored value.
	 */
	private float tax, taxOnCard;
	private final static float defTax = 20f, defCardTipsTax = 7.5f;
	
	private int payday, today;

	public CurrentMonth(LinearLayout layout, Context context) {
		this.layout = layout;
		this.context = context;
		res = context.getResources();
		// Up to two decimals and no grouping, so 1234.567 shows as 1234.57 (with the locale's
		// decimal mark) and 8.0 shows as 8.
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setGroupingUsed(false);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		homeSettings = context.getSharedPreferences(HOME_SETTINGS,
				Context.MODE_PRIVATE);
		// Every flag defaults to false, so a row stays hidden until its key has been stored as
		// true.
		showHours = homeSettings.getBoolean("showHoursMonth", false);
		showMoney = homeSettings.getBoolean("showMoneyMonth", false);
		showCashTips = homeSettings.getBoolean("showCashTipsMonth", false);
		showCardTips = homeSettings.getBoolean("showCardTipsMonth", false);
		showPayslip = homeSettings.getBoolean("showPayslipMonth", false);
		
		mainSettings = context.getSharedPreferences(MAIN_SETTINGS,
				Context.MODE_PRIVATE);
		tax = mainSettings.getFloat("tax", defTax);
		taxOnCard = mainSettings.getFloat("taxOnCard", defCardTipsTax);
		// payday and today are compared as numbers in doInBackground to decide which month the
		// current shifts belong to.
		payday = SettingsUtil.getPayday(context);
		today = SFH.getDateFromFullDateStr(HomeScreenUtils.getToday());
	}

	@Override
	protected Long doInBackground(Void... arg0) {
		int m = SFH.dateToInt(HomeScreenUtils.getCurrentMonth());
		int y = HomeScreenUtils.getCurrentYear();
		
		// After payday the shifts count towards the next month, December's to January of the next year
		if (today > payday) {
			// The December check reads m before it is advanced. For example, with payday 25 and
			// today 28 in December, y goes up by one and m becomes whatever SFH.getNextMonth gives
			// for December.
			if (m == Calendar.DECEMBER)
				y++;
			m = SFH.getNextMonth(m);
		}
		
		try {
			System.out.println("Month-year: "
					+ HomeScreenUtils.zeroPadded(m) + " "
					+ y);
			// Month is looked up by the zero-padded month string and the year; zero days worked
			// selects the empty-message branch below.
			month = new Month(HomeScreenUtils.zeroPadded(m),
					y, context);
			System.out.println("Month days: " + month.GetDaysWorked());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (month.GetDaysWorked() > 0) {
			// GetValues receives both tax rates and runs before any getter below is read.
			month.GetValues(tax, taxOnCard);

			txtHours = new TextView(context);
			txtHours.setPadding(40, 0, 0, 0);
			txtHours.setTextColor(res.getColor(R.color.dark_blue));
			// The figure is regular plus overtime, with overtime repeated in brackets: 150 regular
			// and 10 overtime hours show as "160 (overtime 10)".
			txtHours.setText(res.getString(R.string.hours)
					+ " "
					+ nf.format(month.GetHours() + month.GetOvertimeHours())
					+ " (" + res.getString(R.string.overtime) + " "
					+ nf.format(month.GetOvertimeHours()) + ")");

			txtMoney = new TextView(context);
			txtMoney.setPadding(40, 0, 0, 0);
			txtMoney.setTextColor(res.getColor(R.color.dark_blue));
			txtMoney.setText(res.getString(R.string.money)
					+ "  "
					+ nf.format(month.GetMoney() + month.GetOvertimeMoney())
					+ " (" + res.getString(R.string.overtime) + " "
					+ nf.format(month.GetOvertimeMoney()) + ")");

			txtCardTips = new TextView(context);
			txtCardTips.setPadding(40, 0, 0, 0);
			txtCardTips.setTextColor(res.getColor(R.color.dark_blue));
			txtCardTips.setText(res.getString(R.string.card_tips) + "  "
					+ nf.format(month.GetCardTips()));

			txtCashTips = new TextView(context);
			txtCashTips.setPadding(40, 0, 0, 0);
			txtCashTips.setTextColor(res.getColor(R.color.dark_blue));
			txtCashTips.setText(res.getString(R.string.cash_tips) + "  "
					+ nf.format(month.GetCashTips()));

			txtPayslip = new TextView(context);
			txtPayslip.setPadding(40, 0, 0, 0);
			txtPayslip.setTextColor(res.getColor(R.color.dark_blue));
			txtPayslip.setText(res.getString(R.string.payslip) + "  "
					+ nf.format(month.GetPayslip()));

			txtTotal = new TextView(context);
			txtTotal.setPadding(40, 0, 0, 0);
			txtTotal.setTextColor(res.getColor(R.color.dark_blue));
			txtTotal.setText(res.getString(R.string.total_earnings) + "  "
					+ nf.format(month.GetTotal()));

			// Header and footer carry no text; their padding only spaces the rows from the title
			// and from the card's end.
			txtHead = new TextView(context);
			txtHead.setPadding(5, 5, 5, 5);
			txtFooter = new TextView(context);
			txtFooter.setPadding(5, 5, 5, 5);
		} else {
			txtEmpty = new TextView(context);
			txtEmpty.setTextColor(res.getColor(R.color.dark_blue));
			txtEmpty.setPadding(40, 40, 40, 40);
			txtEmpty.setText(res.getString(R.string.no_shifts_month));
		}
		return null;
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);

		// Clearing first means each run replaces the card instead of adding a second copy below
		// the first.
		layout.removeAllViews();

		TextView title = new TextView(context);
		title.setPadding(10, 10, 10, 10);
		title.setTextColor(context.getResources().getColor(
				R.color.light_grey));
		title.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		title.setBackgroundDrawable(res.getDrawable(R.drawable.actionbar_bg));
		title.setText(res.getString(R.string.current_month));
		layout.addView(title);

		// Total and the two spacers are added whatever the flags say; only the five detail rows
		// are optional.
		if (month.GetDaysWorked() > 0) {
			layout.addView(txtHead);
			if (showHours)
				layout.addView(txtHours);
			if (showMoney)
				layout.addView(txtMoney);
			if (showCardTips)
				layout.addView(txtCardTips);
			if (showCashTips)
				layout.addView(txtCashTips);
			if (showPayslip)
				layout.addView(txtPayslip);
			layout.addView(txtTotal);
			layout.addView(txtFooter);
		} else {
			layout.addView(txtEmpty);
		}
	}

}
