/*
 * Builds the home screen's card for the most recent shift as an AsyncTask. onPreExecute reads the
 * visibility flags. doInBackground fetches the last shift and prepares a TextView for its date,
 * times, hours, money, tips and earnings. onPostExecute clears the given layout and adds a title
 * followed by those rows or a no_shifts message. The shift field decides which branch both later
 * steps take.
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
import com.selverex.lib.hours.Shift;

import java.text.NumberFormat;

public class LastShift extends AsyncTask<Void, Void, Long> {
	private final static String HOME_SETTINGS = "HomeSettings";
	private SharedPreferences homeSettings;

	private Shift shift;
	/**
	 * Static, so every instance shares these flags and sees the values from the most recent
	 * onPreExecute.
	 */
	private static boolean showTime, showMoney, showHours, showCardTips,
			showCashTips;

	private HoursDatabaseHelper dbh;
	private Context context;
	private Resources res;
	private LinearLayout layout;
	private NumberFormat nf;

	private TextView txtEmpty, txtHead, txtDate, txtTime, txtHours, txtMoney,
			txtCardTips, txtCashTips, txtEarnings, txtFooter;

	public LastShift(LinearLayout layout, Context context) {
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
		// These keys carry no Week or Month suffix, so they are separate switches from the
		// CurrentWeek and CurrentMonth ones in the same HomeSettings file.
		showTime = homeSettings.getBoolean("showTime", false);
		showHours = homeSettings.getBoolean("showHours", false);
		showMoney = homeSettings.getBoolean("showMoney", false);
		showCashTips = homeSettings.getBoolean("showCashTips", false);
		showCardTips = homeSettings.getBoolean("showCardTips", false);
	}

	@Override
	protected Long doInBackground(Void... arg0) {
		try {
			dbh = new HoursDatabaseHelper(context);
			dbh.OpenDatabase();
			// shift is assigned only here, so a failed query leaves it null and the card shows the
			// no_shifts message.
			shift = dbh.GetLastShift(context);
			dbh.CloseDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
			dbh.close();
		}

		if (shift != null) {
			txtDate = new TextView(context);
			txtDate.setPadding(40, 0, 0, 0);
			txtDate.setTextColor(res.getColor(R.color.dark_blue));
			// SFH.GetDateStr formats the stored date for display; this row is shown whenever a
			// shift exists.
			txtDate.setText(SFH.GetDateStr(shift.GetDate(), context));
			
			txtTime = new TextView(context);
			txtTime.setPadding(40, 0, 0, 0);
			txtTime.setTextColor(res.getColor(R.color.dark_blue));
			// The last_shift_time format string receives the start and end times as its two
			// arguments.
			txtTime.setText(res.getString(R.string.last_shift_time,
					shift.GetStartTime(), shift.GetEndTime()));

			txtHours = new TextView(context);
			txtHours.setPadding(40, 0, 0, 0);
			txtHours.setTextColor(res.getColor(R.color.dark_blue));
			// Unlike the week and month cards, the hours figure here is GetHours alone, with
			// overtime beside it in brackets; the money row follows the same pattern.
			txtHours.setText(res.getString(R.string.hours) + " "
					+ nf.format(shift.GetHours()) + " ("
					+ res.getString(R.string.overtime) + " "
					+ nf.format(shift.GetOvertimeHours()) + ")");

			txtMoney = new TextView(context);
			txtMoney.setPadding(40, 0, 0, 0);
			txtMoney.setTextColor(res.getColor(R.color.dark_blue));
			txtMoney.setText(res.getString(R.string.money) + " "
					+ nf.format(shift.GetMoney()) + " ("
					+ res.getString(R.string.overtime) + " "
					+ nf.format(shift.GetOvertimeMoney()) + ")");

			txtCardTips = new TextView(context);
			txtCardTips.setPadding(40, 0, 0, 0);
			txtCardTips.setTextColor(res.getColor(R.color.dark_blue));
			txtCardTips.setText(res.getString(R.string.card_tips) + " "
					+ nf.format(shift.GetCardTips()));

			txtCashTips = new TextView(context);
			txtCashTips.setPadding(40, 0, 0, 0);
			txtCashTips.setTextColor(res.getColor(R.color.dark_blue));
			txtCashTips.setText(res.getString(R.string.cash_tips) + " "
					+ nf.format(shift.GetCashTips()));

			txtEarnings = new TextView(context);
			txtEarnings.setPadding(40, 0, 0, 0);
			txtEarnings.setTextColor(res.getColor(R.color.dark_blue));
			txtEarnings.setText(res.getString(R.string.earnings) + " "
					+ nf.format(shift.GetEarnings()));

			// Header and footer carry no text and only add padding around the rows.
			txtHead = new TextView(context);
			txtHead.setPadding(5, 5, 5, 5);
			txtFooter = new TextView(context);
			txtFooter.setPadding(5, 5, 5, 5);
		} else {
			txtEmpty = new TextView(context);
			txtEmpty.setTextColor(res.getColor(R.color.dark_blue));
			txtEmpty.setPadding(40, 40, 40, 40);
			txtEmpty.setText(res.getString(R.string.no_shifts));
		}

		return null;
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		
		layout.removeAllViews();

		TextView title = new TextView(context);
		title.setPadding(10, 10, 10, 10);
		title.setTextColor(res.getColor(R.color.light_grey));
		title.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		title.setBackgroundDrawable(res.getDrawable(R.drawable.actionbar_bg));
		title.setText(res.getString(R.string.last_shift));
		layout.addView(title);

		// Date, earnings and the spacers always appear; time, hours, money and the two tip rows
		// depend on their flags.
		if (shift != null) {
			layout.addView(txtHead);
			layout.addView(txtDate);
			if (showTime)
				layout.addView(txtTime);
			if (showHours)
				layout.addView(txtHours);
			if (showMoney)
				layout.addView(txtMoney);
			if (showCardTips)
				layout.addView(txtCardTips);
			if (showCashTips)
				layout.addView(txtCashTips);
			layout.addView(txtEarnings);
			layout.addView(txtFooter);
		} else
			layout.addView(txtEmpty);
	}

}
