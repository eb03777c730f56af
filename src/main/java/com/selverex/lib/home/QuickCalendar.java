/*
 * Labels three day buttons with the day-of-month numbers of today, yesterday and the day before.
 * Each button's text turns red when a shift is stored for that day and dark blue otherwise. The
 * buttons are unclickable from onPreExecute until onPostExecute has set their text and colour. The
 * database is read once, in the background, for all three days.
 */
package com.selverex.lib.home;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.widget.Button;

import com.selverex.lib.R;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.hours.Shift;

import java.util.Calendar;

public class QuickCalendar extends AsyncTask<Void, Void, Long> {
	private HoursDatabaseHelper dbh;
	private Shift shiftToday, shiftYesterday, shiftDayBefore;

	private int iToday, iYesterday, iDayBefore;

	private Context context;
	
	private Button btnToday, btnYesterday, btnDayBefore;

	public QuickCalendar(Button today, Button yesterday, Button dayBefore,
			Context context) {
		btnToday = today;
		btnYesterday = yesterday;
		btnDayBefore = dayBefore;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Disabled until onPostExecute has set labels and colours, which re-enables them as its
		// last step.
		btnToday.setClickable(false);
		btnYesterday.setClickable(false);
		btnDayBefore.setClickable(false);
	}

	@Override
	protected Long doInBackground(Void... params) {
		try {
			dbh = new HoursDatabaseHelper(context);
			dbh.OpenDatabase();
			// All three lookups share one open connection, which is closed once after the last
			// query.
			shiftToday = dbh.GetShiftByDate(HomeScreenUtils.getToday(),
					context);
			shiftYesterday = dbh.GetShiftByDate(
					HomeScreenUtils.getYesterday(), context);
			shiftDayBefore = dbh.GetShiftByDate(
					HomeScreenUtils.getDayBeforeYesterday(), context);
			dbh.CloseDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
			dbh.close();
		}

		// Calendar.add crosses month boundaries, so on the 1st of a month that follows a 31-day
		// month the buttons read 1, 31 and 30.
		Calendar c = Calendar.getInstance();
		iToday = c.get(Calendar.DAY_OF_MONTH);
		c.add(Calendar.DAY_OF_MONTH, -1);
		iYesterday = c.get(Calendar.DAY_OF_MONTH);
		c.add(Calendar.DAY_OF_MONTH, -1);
		iDayBefore = c.get(Calendar.DAY_OF_MONTH);

		return null;
	}

	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		
		btnToday.setText(Integer.toString(iToday));
		btnYesterday.setText(Integer.toString(iYesterday));
		btnDayBefore.setText(Integer.toString(iDayBefore));

		if (shiftToday != null) {
			// 0xDDDD0000 is an ARGB colour with alpha 0xDD, red 0xDD and no green or blue: a
			// mostly opaque red that marks a day with a shift.
			btnToday.setTextColor(0xDDDD0000);
		} else {
			btnToday.setTextColor(context.getResources().getColor(R.color.dark_blue));
		}

		if (shiftYesterday != null) {
			btnYesterday.setTextColor(0xDDDD0000);
		} else {
			btnYesterday.setTextColor(context.getResources().getColor(R.color.dark_blue));
		}

		if (shiftDayBefore != null) {
			btnDayBefore.setTextColor(0xDDDD0000);
		} else {
			btnDayBefore.setTextColor(context.getResources().getColor(R.color.dark_blue));
		}
		
		btnToday.setClickable(true);
		btnYesterday.setClickable(true);
		btnDayBefore.setClickable(true);
	}

}
