/*
 * Builds the home screen's card for the current week as an AsyncTask. onPreExecute reads the week
 * visibility flags. doInBackground looks up the week that contains today and prepares one TextView
 * per figure, or an empty-message view. onPostExecute clears the given layout and adds a title
 * plus either the flagged rows or that message. The rowsCreated field links the background step to
 * the display step.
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
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.SFH;
import com.selverex.lib.hours.Week;

import java.text.NumberFormat;

public class CurrentWeek extends AsyncTask<Void, Void, Long> {
	private final static String HOME_SETTINGS = "HomeSettings";
	private SharedPreferences homeSettings;

	private Week week;
	/**
	 * Static, so the flags are shared by every instance and hold the values from the most recent
	 * onPreExecute of any CurrentWeek.
	 */
	private static boolean showMoney, showHours, showCardTips, showCashTips,
			showPayslip;

	private HoursDatabaseHelper dbh;
	private Context context;
	private Resources res;
	private LinearLayout layout;
	private NumberFormat nf;

	private TextView txtEmpty, txtHead, txtHours, txtMoney, txtCardTips,
			txtCashTips, txtPayslip, txtTotal, txtFooter;

	/**
	 * Set to true only after every row view has been built; onPostExecute shows the rows only when
	 * it is true.
	 */
	private boolean rowsCreated;

	public CurrentWeek(LinearLayout layout, Context context) {
		this.layout = layout;
		this.context = context;
		res = context.getResources();
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setGroupingUsed(false);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		homeSettings = context.getSharedPreferences(HOME_SETTINGS,
				Context.MODE_PRIVATE);
		showHours = homeSettings.getBoolean("showHoursWeek", false);
		showMoney = homeSettings.getBoolean("showMoneyWeek", false);
		showCashTips = homeSettings.getBoolean("showCashTipsWeek", false);
		showCardTips = homeSettings.getBoolean("showCardTipsWeek", false);
		showPayslip = homeSettings.getBoolean("showPayslipWeek", false);
		rowsCreated = false;
	}

	@Override
	protected Long doInBackground(Void... arg0) {
		try {
			// The helper is opened, queried once and closed inside the try. SFH.GetWeekID turns
			// today's date into the key that GetWeekByID looks up.
			dbh = new HoursDatabaseHelper(context);
			dbh.OpenDatabase();
			week = dbh.GetWeekByID(
					SFH.GetWeekID(HomeScreenUtils.getToday(), context), context);
			dbh.CloseDatabase();

			// A null week means nothing is stored under today's key and leads to the
			// no_shifts_week message.
			if (week != null) {
				txtHours = new TextView(context);
				txtHours.setPadding(40, 0, 0, 0);
				txtHours.setTextColor(res.getColor(R.color.dark_blue));
				// Hours and money show regular plus overtime, with overtime in brackets, e.g. 35
				// and 5 give "40 (overtime 5)".
				txtHours.setText(res.getString(R.string.hours)
						+ " "
						+ nf.format(week.GetHours() + week.GetOvertimeHours())
						+ " (" + res.getString(R.string.overtime) + " "
						+ nf.format(week.GetOvertimeHours()) + ")");

				txtMoney = new TextView(context);
				txtMoney.setPadding(40, 0, 0, 0);
				txtMoney.setTextColor(res.getColor(R.color.dark_blue));
				txtMoney.setText(res.getString(R.string.money)
						+ "  "
						+ nf.format(week.GetMoney() + week.GetOvertimeMoney())
						+ " (" + res.getString(R.string.overtime) + " "
						+ nf.format(week.GetOvertimeMoney()) + ")");

				txtCardTips = new TextView(context);
				txtCardTips.setPadding(40, 0, 0, 0);
				txtCardTips.setTextColor(res.getColor(R.color.dark_blue));
				txtCardTips.setText(res.getString(R.string.card_tips) + "  "
						+ nf.format(week.GetCardTips()));

				txtCashTips = new TextView(context);
				txtCashTips.setPadding(40, 0, 0, 0);
				txtCashTips.setTextColor(res.getColor(R.color.dark_blue));
				txtCashTips.setText(res.getString(R.string.cash_tips) + "  "
						+ nf.format(week.GetCashTips()));

				txtPayslip = new TextView(context);
				txtPayslip.setPadding(40, 0, 0, 0);
				txtPayslip.setTextColor(res.getColor(R.color.dark_blue));
				txtPayslip.setText(res.getString(R.string.payslip) + "  "
						+ nf.format(week.GetPayslip()));

				txtTotal = new TextView(context);
				txtTotal.setPadding(40, 0, 0, 0);
				txtTotal.setTextColor(res.getColor(R.color.dark_blue));
				txtTotal.setText(res.getString(R.string.total_earnings) + "  "
						+ nf.format(week.GetTotal()));

				// Header and footer carry no text and only add padding around the rows.
				txtHead = new TextView(context);
				txtHead.setPadding(5, 5, 5, 5);
				txtFooter = new TextView(context);
				txtFooter.setPadding(5, 5, 5, 5);

				// Only after this check passes does onPostExecute take the row branch.
				if (txtHours != null && txtMoney != null && txtCardTips != null
						&& txtCashTips != null && txtPayslip != null
						&& txtTotal != null && txtHead != null
						&& txtFooter != null) {
					rowsCreated = true;
				}
			} else {
				txtEmpty = new TextView(context);
				txtEmpty.setTextColor(res.getColor(R.color.dark_blue));
				txtEmpty.setPadding(40, 40, 40, 40);
				txtEmpty.setText(res.getString(R.string.no_shifts_week));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			dbh.close();
			// A failed lookup shows the empty message, as a missing week does.
			txtEmpty = new TextView(context);
			txtEmpty.setTextColor(res.getColor(R.color.dark_blue));
			txtEmpty.setPadding(40, 40, 40, 40);
			txtEmpty.setText(res.getString(R.string.no_shifts_week));
		}
		return null;
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);

		// With no layout the method does nothing and the prepared views are never shown.
		if (layout != null) {
			layout.removeAllViews();

			TextView title = new TextView(context);
			title.setPadding(10, 10, 10, 10);
			title.setTextColor(res.getColor(R.color.light_grey));
			title.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			title.setBackgroundDrawable(res
					.getDrawable(R.drawable.actionbar_bg));
			title.setText(res.getString(R.string.current_week));
			layout.addView(title);

			// Rows are added only when a week was found and all rows were built. Every other path
			// shows txtEmpty, including a failed lookup, which also leaves week null.
			if (week != null) {
				if (rowsCreated) {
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
				} else
					layout.addView(txtEmpty);
			} else
				layout.addView(txtEmpty);
		}
	}

}
