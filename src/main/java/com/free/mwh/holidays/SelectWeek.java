/*
 * Lists the stored weeks and lets the user enter paid holiday hours for a week that has none yet.
 * Each resume starts ShowList, which reads the week strings on a background thread and then fills
 * the ListView and attaches the click listener on the UI thread. A click turns the row text into a
 * date and checks that week's paid holidays in the database. It then either shows a toast or opens
 * HolidaysPaidDialog through showDialog. The dialog turns the entered hours into pay, updates the
 * week and adds the hours to the spent total kept in settings.
 */
package com.free.mwh.holidays;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.free.mwh.R;
import com.selverex.lib.helper.BugSense;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.SFH;
import com.selverex.lib.hours.Week;
import com.selverex.lib.settings.SettingsUtil;

import java.text.NumberFormat;
import java.util.List;

public class SelectWeek extends FragmentActivity {

	/**
	 * Set to this activity in onCreate so the click listener and the background task can reach it.
	 */
	private Context context;
	private HoursDatabaseHelper dbh;
	/**
	 * Filled by ShowList on its background thread and handed to the adapter only in onPostExecute,
	 * after the read has finished.
	 */
	private List<String> listWeeks;
	private ArrayAdapter<String> dataAdapter;
	private ListView list;
	/**
	 * Database form of the last clicked week; showDialog reads it, so the click must set it before
	 * the dialog is opened.
	 */
	private String date;
	private String sDate;
	private ProgressBar pb;

	private NumberFormat nf;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.holidays_weeks);

		context = this;

		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setGroupingUsed(false);

		new BugSense(context).start();

		WebView wv = (WebView) findViewById(R.id.webbanner);
		// The banner HTML loads an external script, which only runs with JavaScript on; the lint
		// suppression on onCreate covers this call.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setBackgroundColor(Color.TRANSPARENT);
		String html = "<html><body style='margin:0;padding:0;'><script type='text/javascript' src='https://ad.leadbolt.net/show_app_ad.js?section_id=YOUR_SECTION_ID'></script></body></html>";
		wv.loadData(html, "text/html", "utf-8");

		list = (ListView) findViewById(R.id.list);
		pb = (ProgressBar) findViewById(R.id.pbEarnings);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first start, so the week list is read again each time
		// the activity comes back to the front.
		new ShowList().execute();
	}

	private OnItemClickListener mOnWeekClick = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
			// The row holds the shown week string; SFH converts it to the date form that the
			// database queries take.
			sDate = (String) parent.getItemAtPosition(position);
			date = SFH.GetDateFromString(sDate, context);

			dbh = new HoursDatabaseHelper(context);
			dbh.OpenDatabase();

			// Any positive amount already stored for the week blocks a new entry, so only a week
			// with zero or less opens the dialog.
			float holidays = dbh.GetWeekPaidHolidays(date);

			// Closed before the toast or dialog appears, so no connection stays open while the
			// user types.
			dbh.CloseDatabase();

			if (holidays > 0) {
				Toast.makeText(context, context.getResources().getString(R.string.week_not_empty), Toast.LENGTH_LONG).show();
			} else {
				showDialog();
			}

		}
	};

	private class ShowList extends AsyncTask<Void, Void, Long> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stays visible until onPostExecute hides it, so the user sees that the read is
			// running.
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Long doInBackground(Void... params) {

			// Its own helper: a list click on the UI thread uses the shared one meanwhile.
			HoursDatabaseHelper dbh = new HoursDatabaseHelper(context);
			dbh.OpenDatabase();
			listWeeks = dbh.GetAllWeeksDateStr();
			dbh.CloseDatabase();

			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			// The listener is attached only here, after the rows exist, so no click can arrive
			// before the list is filled.
			list.setOnItemClickListener(mOnWeekClick);
			dataAdapter = new ArrayAdapter<String>(context, R.layout.list_earnings, R.id.txtDetails, listWeeks);
			list.setAdapter(dataAdapter);

			pb.setVisibility(View.GONE);
		}
	}

	private void showDialog() {

		// Create and show the dialog.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Any dialog still under the "dialog" tag is removed in the same transaction, so at most
		// one is shown.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// Because the transaction is on the back stack, the Back key closes the dialog by undoing
		// it.
		ft.addToBackStack(null);
		DialogFragment newFragment = new HolidaysPaidDialog();
		// The week goes with the dialog, so it opens again when the activity is recreated.
		Bundle args = new Bundle();
		args.putString("date", date);
		newFragment.setArguments(args);
		// No title bar; a theme of 0 keeps the default theme.
		newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		newFragment.show(ft, "dialog");
	}

	/**
	 * Asks for holiday hours for the week in its "date" argument, set from the last list click.
	 */
	public static class HolidaysPaidDialog extends DialogFragment {

		/**
		 * Last text saved from the field; the instance outlives its view, so a rebuilt view shows
		 * it again, and before the first save it is null, which leaves the field empty.
		 */
		private String hours;
		private float fhours;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.dialog_holidays, container, false);
			final Context context = getActivity();
			final String date = getArguments().getString("date");

			final EditText editPaidHolidays = (EditText) v.findViewById(R.id.editPaidHolidays);
			editPaidHolidays.setText(hours);

			Button btnSave = (Button) v.findViewById(R.id.btnSave);
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				// Saves the paid holidays and closes the pop-up
				public void onClick(View v) {

					hours = editPaidHolidays.getText().toString().trim();
					// An empty field counts as zero hours. The week is still saved with no paid
					// holidays, and spent hours stay unchanged. Text that is not a number is
					// refused like too many hours; a decimal comma reads as a point.
					if (hours.length() > 0) {
						try {
							fhours = Float.valueOf(hours.replace(',', '.'));
						} catch (NumberFormatException e) {
							fhours = Float.NaN;
						}
					} else {
						fhours = 0.0f;
					}

					// Example: with 10 hours left, "7,5" reads as 7.5 and passes; NaN from bad
					// text fails every comparison and lands in the else branch.
					if (fhours <= SettingsUtil.getHoursLeft(context)) {
						HoursDatabaseHelper dbh = new HoursDatabaseHelper(context);
						dbh.OpenDatabase();
						Week week = dbh.GetWeekByDate(date, context);
						dbh.CloseDatabase();

						// Hours times the holidays pay rate gives the amount stored; for example,
						// 7.5 hours at a rate of 8 gives 60.
						float paidHolidays = fhours * SettingsUtil.getHolidaysPay(context);

						week.SetPaidHolidays(paidHolidays);
						// Called after SetPaidHolidays so the new amount is already set when
						// Update runs with the tax, tax limit and tax-on-card settings.
						week.Update(SettingsUtil.getTax(context), SettingsUtil.getTaxLimit(context), SettingsUtil.getTaxOnCard(context));

						float spent = SettingsUtil.getSpentHours(context);
						// The spent total grows by the entered hours; for example, 12 spent plus
						// 7.5 gives 19.5.
						spent += fhours;

						SettingsUtil.setSpentHours(context, spent);
						// The dialog closes only on success; a refused value keeps it open with
						// the text still there for correction.
						dismiss();
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.wrong_paid_holidays), Toast.LENGTH_LONG).show();
					}
				}
			});

			Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				// Button closes the pop-up
				public void onClick(View v) {
					dismiss();
				}
			});

			return v;
		}
	}

}
