/*
 * Shows one month of recorded shifts as a 42-cell grid, from which the user can open, add, edit or
 * delete shifts. Each load runs LoadMonthGrid. Its pre-step resets the day lists and title on the
 * UI thread. Its background step fills listDays with leading, current and trailing day numbers and
 * listWorkedDays with the month's shift dates from the database. Its post-step sets the weekday
 * headers and installs a fresh CalendarAdapter, which gives every clickable cell its list position
 * as id so onClick can rebuild the tapped date. Swipes move the shared calendar by a month and
 * reload, and both delete flows reload the grid when they finish.
 */
package com.free.mwh;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selverex.lib.actionbar.ActionBarActivity;
import com.selverex.lib.helper.BugSense;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.SFH;
import com.selverex.lib.home.HomeScreenUtils;
import com.selverex.lib.hours.Shift;
import com.selverex.lib.hours.Week;
import com.selverex.lib.settings.SettingsUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is both the swipe listener for its gesture filter and the click listener for every
 * clickable grid cell.
 */
public class CalendarGrid extends ActionBarActivity implements
		SimpleGestureFilter.SimpleGestureListener, View.OnClickListener {

	/**
	 * Preferences file holding the tax values and the show... flags that showDetails reads.
	 */
	private final static String MAIN_SETTINGS = "MainSettings";
	/**
	 * Fallbacks used in onCreate when the settings hold no taxOnCard, tax or taxLimit value.
	 */
	private static final float defCardTipsTax = 7.5f;
	private static final float defTax = 20f;
	private static final float defTaxLimit = 20f;
	/**
	 * View tags set by the adapter on clickable cells and read back in onClick to choose between
	 * the details dialog and the add screen.
	 */
	private static final int DAY_WORKED = 1;
	private static final int DAY_NOTWORKED = 2;
	/**
	 * Loaded in onCreate and passed to Week.Update by UpdateWeek when a week is recalculated after
	 * a shift is deleted.
	 */
	float tax;
	float taxLimit;
	private GridView mGrid;
	/**
	 * Day-of-month strings for the grid cells in display order; a cell's index here is also its
	 * view id.
	 */
	private List<String> listDays;
	/**
	 * Shift dates read from the database for the loaded month, compared as plain strings with the
	 * dates the adapter builds.
	 */
	private List<String> listWorkedDays;
	/**
	 * Month on display. Swipes move it, and the background load leaves it on that month's last
	 * day.
	 */
	private Calendar calendar;
	/**
	 * Set in doInBackground and joined with a padded day to form the date keys used by the adapter
	 * and onClick.
	 */
	private String currentMonth;
	private String currentYear;
	/**
	 * Scratch value overwritten by getView for every cell it builds.
	 */
	private String date;
	private TextView txtMonth;
	private ProgressBar pb;
	private TextView txtDay;
	private TextView day0, day1, day2, day3, day4, day5, day6;
	private Context context;
	private Week week;
	private Shift shift;
	private HoursDatabaseHelper dbh;
	/**
	 * Date of the last tapped cell. UpdateWeek and Modify read it, so they rely on onClick having
	 * run first.
	 */
	private String datePicked;
	private SimpleGestureFilter detector;
	private CalendarAdapter arrayAdapter;
	private SharedPreferences settings;
	private Resources res;
	private NumberFormat nf;
	/**
	 * Today's date string, refreshed on each load and compared with each cell's date to pick the
	 * highlighted background.
	 */
	private String sToday;
	/**
	 * Third tax value passed to Week.Update together with tax and taxLimit.
	 */
	float taxOnCard;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_grid);
		
		context = this;

		res = getResources();
		new BugSense(context).start();
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setGroupingUsed(false);

		// Tax values come from MODE_PRIVATE preferences and fall back to the defaults above when a
		// key is absent.
		settings = getSharedPreferences(MAIN_SETTINGS, MODE_PRIVATE);
		tax = settings.getFloat("tax", defTax);
		taxLimit = settings.getFloat("taxLimit", defTaxLimit);
		taxOnCard = settings.getFloat("taxOnCard", defCardTipsTax);

		// The filter is built here and fed every touch by dispatchTouchEvent.
		try {
			detector = new SimpleGestureFilter(this, this);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("gesture detector error");
		}

		// Loads an inline HTML page that pulls a remote script into the banner view; JavaScript is
		// enabled so that script can run.
		WebView wv = (WebView) findViewById(R.id.webbanner);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setBackgroundColor(Color.TRANSPARENT);
		String html = "<html><body style='margin:0;padding:0;'><script type='text/javascript' src='http://ad.leadbolt.net/show_app_ad.js?section_id=YOUR_SECTION_ID'></script></body></html>";
		wv.loadData(html, "text/html", "utf-8");

		mGrid = (GridView) findViewById(R.id.grid);

		day0 = (TextView) findViewById(R.id.day0);
		day1 = (TextView) findViewById(R.id.day1);
		day2 = (TextView) findViewById(R.id.day2);
		day3 = (TextView) findViewById(R.id.day3);
		day4 = (TextView) findViewById(R.id.day4);
		day5 = (TextView) findViewById(R.id.day5);
		day6 = (TextView) findViewById(R.id.day6);
		
		// Starts on the current date. The grid itself is not built here but in onResume, which
		// follows onCreate.
		calendar = Calendar.getInstance();

		txtMonth = (TextView) findViewById(R.id.txtMonth);

		pb = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	public void onClick(View v) {

		// getView sets each clickable cell's id to its position, so the id indexes listDays to
		// recover the day number.
		String mDay = HomeScreenUtils.zeroPadded(Integer.valueOf(listDays.get(v.getId())));
		
		// Uses currentYear and currentMonth from the last finished load, giving the same key
		// format the adapter used when marking the cell.
		String date = currentYear + "-" + currentMonth + "-" + mDay;
		datePicked = date;

		System.out.println("Date activity onClick " + date);
		// The tag is the DAY_WORKED or DAY_NOTWORKED value set by getView.
		if (Integer.valueOf(v.getTag().toString()) == DAY_WORKED) {
			try {

				// A new helper is opened for this lookup and closed before the dialog is built, so
				// the dialog works only from the returned objects.
				dbh = new HoursDatabaseHelper(getApplicationContext());
				dbh.OpenDatabase();
				shift = dbh.GetShiftByDate(date, getApplicationContext());
				week = dbh
						.GetWeekByID(
								SFH.GetWeekID(date, context),
								getApplicationContext());
				dbh.CloseDatabase();

				if (shift != null) {
					System.out.println("activity DB shift date "
							+ shift.GetDate());
				} else {
					System.out.println("shift is null");
				}
				if (week != null) {
					System.out.println("activity DB week date "
							+ week.GetDate());
				} else {
					System.out.println("week is null");
				}

			} catch (SQLException e) {
				e.printStackTrace();
				System.out.println("Error getting shift or week");
			}

			// showDetails reads fields of both objects; any exception it throws is printed and
			// logged instead of ending the activity.
			try {
				showDetails(shift, week);
			} catch (Exception e) {
				e.printStackTrace();
				new BugSense(context).log(e, "GridShowInfo");
			}

		} else {
			// A day without a shift opens the add screen, with the date passed under
			// "dateNewShift".
			Bundle b = new Bundle();
			b.putString("dateNewShift", date);
			Intent i = new Intent(this, AddShiftActivity.class);
			i.putExtras(b);
			startActivity(i);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads every time the activity returns to the foreground, so shifts added or changed in
		// other screens appear in the grid.
		new LoadMonthGrid().execute();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Every touch goes to the gesture filter first, then through normal dispatch so taps still
		// reach the grid cells.
		detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		// Up and left swipes move forward one month and down and right swipes move back one. Any
		// other value is ignored. The calendar sits on the last day of the loaded month, and adding
		// a month clamps the day, so 31 January plus one month lands in February.
		switch (direction) {
		case SimpleGestureFilter.SWIPE_UP:
			calendar.add(Calendar.MONTH, 1);
			new LoadMonthGrid().execute();
			break;
		case SimpleGestureFilter.SWIPE_DOWN:
			calendar.add(Calendar.MONTH, -1);
			new LoadMonthGrid().execute();
			break;
		case SimpleGestureFilter.SWIPE_LEFT:
			calendar.add(Calendar.MONTH, 1);
			new LoadMonthGrid().execute();
			break;
		case SimpleGestureFilter.SWIPE_RIGHT:
			calendar.add(Calendar.MONTH, -1);
			new LoadMonthGrid().execute();
			break;
		}
	}

	@Override
	public void onDoubleTap() {
		
	}

	/**
	 * Asks for confirmation, then deletes the shift stored by the last onClick and brings its week
	 * up to date through UpdateWeek.
	 */
	private void Delete() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(res.getString(R.string.delete_shift));
		alertbox.setPositiveButton(res.getString(R.string.btn_yes),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						try {
							if (shift.Delete()) {
								Toast.makeText(getBaseContext(),
										res.getString(R.string.shift_deleted),
										Toast.LENGTH_LONG).show();
								// If the first UpdateWeek call returns false it is called once
								// more, and a toast appears only when a call succeeds.
								if (UpdateWeek()) {
									Toast.makeText(getBaseContext(),
											res.getString(R.string.week_updated),
											Toast.LENGTH_LONG).show();
								} else {
									if (UpdateWeek()) {
										Toast.makeText(getBaseContext(),
												res.getString(R.string.week_updated),
												Toast.LENGTH_LONG).show();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// The grid reloads whether the delete succeeded, failed or threw.
							new LoadMonthGrid().execute();
						}

					}
				});
		alertbox.setNegativeButton(res.getString(R.string.btn_no),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		alertbox.show();
	}

	/**
	 * Asks for confirmation, then deletes the whole week that contains the stored shift's date.
	 */
	private void DeleteWeek() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		alertbox.setMessage(res.getString(R.string.delete_week));
		alertbox.setPositiveButton(res.getString(R.string.btn_yes),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						try {

							dbh = new HoursDatabaseHelper(context);
							dbh.OpenDatabase();
							// The week id comes from the stored shift's date rather than from
							// datePicked.
							Week weekToDelete = dbh.GetWeekByID(
									SFH.GetWeekID(shift.GetDate(),
											context), context);
							dbh.CloseDatabase();

							if (weekToDelete.Delete()) {
								Toast.makeText(getBaseContext(),
										res.getString(R.string.week_deleted),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(
										getBaseContext(),
										res.getString(R.string.delete_week_error),
										Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getBaseContext(),
									res.getString(R.string.delete_week_error),
									Toast.LENGTH_LONG).show();
						} finally {
							// The grid reloads whatever the outcome.
							new LoadMonthGrid().execute();
						}

					}
				});
		alertbox.setNegativeButton(res.getString(R.string.btn_no),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		alertbox.show();
	}

	/**
	 * Reads the week containing datePicked. A week that still has worked days is recalculated with
	 * the three tax values; otherwise the emptied week is deleted. For example, after deleting the
	 * only shift of a week, GetDaysWorked returns 0 and the week row is removed. Returns whichever
	 * call's result applied.
	 */
	private boolean UpdateWeek() {

		dbh = new HoursDatabaseHelper(getApplicationContext());
		dbh.OpenDatabase();
		Week week = dbh
				.GetWeekByID(
						SFH.GetWeekID(datePicked, context),
						getApplicationContext());
		dbh.CloseDatabase();

		boolean result;
		if (week.GetDaysWorked() > 0) {
			result = week.Update(tax, taxLimit, taxOnCard);
		} else {
			result = week.Delete();
		}
		return result;
	}

	/**
	 * Opens the edit screen for datePicked with "dropbox" set to false, then finish() closes this
	 * activity so it is not left beneath the edit screen.
	 */
	private void Modify() {
		Intent myIntent = new Intent(this, ModifyShiftActivity.class);
		Bundle b = new Bundle();
		b.putString("dateToUpdate", datePicked);
		b.putBoolean("dropbox", false);
		myIntent.putExtras(b);
		startActivity(myIntent);
		finish();
	}

	/**
	 * Builds a new view for every call, ignoring convertView, and reads the lists and date fields
	 * that LoadMonthGrid filled.
	 */
	private class CalendarAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public CalendarAdapter() {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The grid has 42 cells once a load has finished.
		 */
		public int getCount() {
			return listDays.size();
		}

		/**
		 * The grid cells carry their data through their tag and id instead of through these
		 * methods.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View view;

			String day = HomeScreenUtils.zeroPadded(Integer
					.valueOf(listDays.get(position)));

			// Builds the "year-month-day" key for this cell and stores it in the shared date
			// field.
			date = currentYear + "-" + currentMonth + "-" + day;

			// Cells belong to a neighbouring month when they sit in the first row with a day above
			// 10, or past position 25 with a day below 15. For example, "29" at position 3 is from
			// the previous month and "3" at position 30 is from the next. Days of the shown month
			// can never match: the first row holds days up to 7, and from position 26 on the
			// smallest possible day is 21.
			if ((position < 7 && Integer
					.valueOf(listDays.get(position)) > 10)
					|| (position > 25 && Integer.valueOf(listDays
							.get(position)) < 15)) {
				view = mInflater.inflate(R.layout.grid_not_worked, null);
				TextView txtDay = (TextView) view.findViewById(R.id.txtDay);
				txtDay.setTextColor(res.getColor(R.color.dark_grey));
				// These cells get no tag, id or listener, so onClick never receives them.
				view.setClickable(false);
			} else {
				// The check is an exact string match, so database dates must use this same padded
				// format.
				if (listWorkedDays.contains(date)) {
					view = mInflater.inflate(R.layout.grid_worked, null);
					System.out.println("Print " + listDays.get(position)
							+ " in position " + position);
					if (date.equals(sToday)) {
						try {
							view.setBackgroundResource(R.drawable.gridworked_today);
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println("Can't inflate layoutToday");
						}
					}
					// The tag and id set here are exactly what onClick reads back.
					view.setTag(DAY_WORKED);
					view.setId(position);
					view.setClickable(true);
					view.setOnClickListener(CalendarGrid.this);

				} else {
					view = mInflater.inflate(R.layout.grid_not_worked, null);
					if (date.equals(sToday)) {
						try {
							view.setBackgroundResource(R.drawable.gridnotworked_today);
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println("Can't inflate layoutToday");
						}
					}
					view.setTag(DAY_NOTWORKED);
					view.setId(position);
					view.setClickable(true);
					view.setOnClickListener(CalendarGrid.this);
				}
			}

			txtDay = (TextView) view.findViewById(R.id.txtDay);
			txtDay.setText(listDays.get(position));

			return view;
		}
	}

	/**
	 * Reloads the grid for the month in calendar. The UI-thread pre- and post-steps wrap a
	 * background step that fills the lists and queries the database.
	 */
	public class LoadMonthGrid extends AsyncTask<String, Integer, Integer> {

		String[] strDays;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The progress bar stays visible until onPostExecute installs the new adapter.
			pb.setVisibility(View.VISIBLE);
			
			sToday = HomeScreenUtils.getToday();
			
			txtMonth.setText(new StringBuilder()
					.append(SFH.GetMonthStr(calendar.get(Calendar.MONTH), context)).append(" ")
					.append(Integer.toString(calendar.get(Calendar.YEAR)))
					.toString());

			// New lists replace the ones the current adapter reads. The adapter is only replaced
			// after the background step has filled them.
			listDays = new ArrayList<String>();
			listWorkedDays = new ArrayList<String>();

			mGrid.setClickable(false);

		}
		
		@Override
		public Integer doInBackground(String... params) {

			String sDay;

			// Taken from calendar before the loop below moves its day, so it is the length of the
			// month on display.
			int daysOfMonth = calendar
					.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);

			// Gets the month and year of calendar with day 1, and is used to find the weekday the
			// month starts on.
			Calendar firstDay = Calendar.getInstance();
			firstDay.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
			firstDay.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
			firstDay.set(java.util.Calendar.DAY_OF_MONTH, 1);

			// Taken straight from Calendar.MONTH, which counts from zero. The database query and
			// every cell key use this same string.
			currentMonth = HomeScreenUtils.zeroPadded(calendar.get(java.util.Calendar.MONTH));
			currentYear = Integer.toString(calendar.get(java.util.Calendar.YEAR));

			int prevMonthDays = 0;
			
			int weekStartsOn = SettingsUtil.getCalendarWeekStart(context);
			
			// Number of leading previous-month cells for a Monday-first week: 0 for Monday up to 6
			// for Sunday.
			switch (firstDay.get(java.util.Calendar.DAY_OF_WEEK)) {
			case java.util.Calendar.SUNDAY:
				prevMonthDays = 6;
				break;
			case java.util.Calendar.MONDAY:
				prevMonthDays = 0;
				break;
			case java.util.Calendar.TUESDAY:
				prevMonthDays = 1;
				break;
			case java.util.Calendar.WEDNESDAY:
				prevMonthDays = 2;
				break;
			case java.util.Calendar.THURSDAY:
				prevMonthDays = 3;
				break;
			case java.util.Calendar.FRIDAY:
				prevMonthDays = 4;
				break;
			case java.util.Calendar.SATURDAY:
				prevMonthDays = 5;
				break;
			default:
				break;
			}
			
			System.out.println("prevMonthDays (monday): " + prevMonthDays);
			
			// Shift the leading days from a Monday start to the configured first day of the week
			switch (weekStartsOn) {
			case java.util.Calendar.SUNDAY:
				strDays = res.getStringArray(R.array.week_sun);
				
				// Each case computes (count minus the start day's offset from Monday) mod 7. With
				// a Sunday start, a month beginning on Wednesday (2) gets 3 leading cells for
				// Sunday to Tuesday, and a month beginning on Sunday (6) gets 0.
				if (prevMonthDays > 5){
					prevMonthDays = prevMonthDays - 6;				
				} else {
					prevMonthDays += 1;
				}
				break;
			case java.util.Calendar.MONDAY:
				strDays = res.getStringArray(R.array.week_mon);
				break;
			case java.util.Calendar.TUESDAY:
				strDays = res.getStringArray(R.array.week_tue);
				
				// With a Tuesday start, a month beginning on Monday (0) gets 6 leading cells,
				// since Monday is the last column.
				if (prevMonthDays > 0){
					prevMonthDays = prevMonthDays - 1;				
				} else {
					prevMonthDays += 6;
				}
				break;
			case java.util.Calendar.WEDNESDAY:
				strDays = res.getStringArray(R.array.week_wed);
				
				if (prevMonthDays > 1){
					prevMonthDays = prevMonthDays - 2;				
				} else {
					prevMonthDays += 5;
				}
				break;
			case java.util.Calendar.THURSDAY:
				strDays = res.getStringArray(R.array.week_thu);
				
				if (prevMonthDays > 2){
					prevMonthDays = prevMonthDays - 3;				
				} else {
					prevMonthDays += 4;
				}
				break;
			case java.util.Calendar.FRIDAY:
				strDays = res.getStringArray(R.array.week_fri);
				
				if (prevMonthDays > 3){
					prevMonthDays = prevMonthDays - 4;				
				} else {
					prevMonthDays += 3;
				}
				break;
			case java.util.Calendar.SATURDAY:
				strDays = res.getStringArray(R.array.week_sat);
				
				if (prevMonthDays > 4){
					prevMonthDays = prevMonthDays - 5;				
				} else {
					prevMonthDays += 2;
				}
				break;
			// Any other setting falls back to Monday labels and keeps the Monday-based count.
			default:
				strDays = res.getStringArray(R.array.week_mon);
				break;
			}

			System.out.println("prevMonthDays (" + weekStartsOn + "): " + prevMonthDays);
			
			// Steps back to the first leading cell; the loop then walks forward one day per cell
			// and ends on the 1st.
			firstDay.add(java.util.Calendar.DAY_OF_MONTH, -prevMonthDays);

			for (int i = 0; i < prevMonthDays; i++) {
				sDay = Integer.toString(firstDay
						.get(java.util.Calendar.DAY_OF_MONTH));
				listDays.add(sDay);
				firstDay.add(java.util.Calendar.DAY_OF_MONTH, 1);
			}

			// Setting the day on calendar leaves it on the last day of the month once the loop
			// ends.
			for (int i = 1; i <= daysOfMonth; i++) {
				calendar.set(java.util.Calendar.DAY_OF_MONTH, i);
				sDay = Integer.toString(i);
				listDays.add(sDay);
			}

			// Pads to 42 cells, which is 6 rows of 7, with next-month days counted from 1. At most
			// 6 leading days plus 31 month days fit, so at least 5 trailing cells always remain.
			// For example, 2 leading days plus a 30-day month leaves 10 trailing cells numbered 1
			// to 10.
			int j = 1;
			for (int i = listDays.size(); i < 42; i++) {
				sDay = Integer.toString(j);
				listDays.add(sDay);
				j++;
			}

			dbh = new HoursDatabaseHelper(context);
			dbh.OpenDatabase();
			// The query uses the same currentMonth string as the cell keys, plus the numeric year.
			Cursor cursorShifts = dbh.GetShiftByMonth(currentMonth,
					calendar.get(java.util.Calendar.YEAR));

			System.out.println("Cursor month " + currentMonth + " and year "
					+ calendar.get(java.util.Calendar.YEAR));
			System.out.println("Cursor month " + cursorShifts.getCount());

			if (cursorShifts.getCount() > 0) {

				cursorShifts.moveToFirst();

				// Each row's date column is added as is, and a date that appears in several rows
				// is added each time.
				for (int i = 0; i < cursorShifts.getCount(); i++) {
					String addDate = cursorShifts.getString(cursorShifts
							.getColumnIndex("date"));

					listWorkedDays.add(addDate);

					System.out.println("Date added from db " + addDate);

					cursorShifts.moveToNext();
				}

				cursorShifts.close();
			}

			cursorShifts.close();

			dbh.CloseDatabase();

			// The result is not used by onPostExecute.
			return null;
		}
		
		@Override
		public void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		public void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// The cases have no break, so iteration i writes strDays[i] into label i and every
			// later label. The last write to each dayK happens at i = K, which leaves dayK showing
			// strDays[K]. strDays needs at least 7 entries.
			for (int i = 0; i < 7; i++) {
				switch (i) {
				case 0:
					day0.setText(strDays[i]);
				case 1:
					day1.setText(strDays[i]);
				case 2:
					day2.setText(strDays[i]);
				case 3:
					day3.setText(strDays[i]);
				case 4:
					day4.setText(strDays[i]);
				case 5:
					day5.setText(strDays[i]);
				case 6:
					day6.setText(strDays[i]);
				}
			}

			// A new adapter picks up the lists filled in the background step.
			arrayAdapter = new CalendarAdapter();
			mGrid.setAdapter(arrayAdapter);

			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the details dialog from the given shift and its week. Each line shows only when its
	 * preference flag is true, and the buttons start the delete, edit and market flows.
	 */
	private void showDetails(Shift shift, Week week) {

		final Dialog dialogDetails = new Dialog(this);
		dialogDetails.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogDetails.setContentView(R.layout.calendar_details);
		dialogDetails.setCancelable(true);

		TextView txtDate = (TextView) dialogDetails.findViewById(R.id.txtDate);
		TextView txtTime = (TextView) dialogDetails.findViewById(R.id.txtTime);
		TextView txtHours = (TextView) dialogDetails
				.findViewById(R.id.txtHours);
		TextView txtMoney = (TextView) dialogDetails
				.findViewById(R.id.txtMoney);
		TextView txtTipsCash = (TextView) dialogDetails
				.findViewById(R.id.txtTipsCash);
		TextView txtTipsCard = (TextView) dialogDetails
				.findViewById(R.id.txtTipsCard);
		TextView txtEarnings = (TextView) dialogDetails
				.findViewById(R.id.txtEarnings);
		TextView txtComments = (TextView) dialogDetails
				.findViewById(R.id.txtComments);

		TextView txtWeekMoney = (TextView) dialogDetails
				.findViewById(R.id.txtWeekMoney);
		TextView txtWeekTipsCard = (TextView) dialogDetails
				.findViewById(R.id.txtWeekTipsCard);
		TextView txtWeekTipsCash = (TextView) dialogDetails
				.findViewById(R.id.txtWeekTipsCash);
		TextView txtWeekTotal = (TextView) dialogDetails
				.findViewById(R.id.txtWeekTotal);
		TextView txtPaidHolidays = (TextView) dialogDetails
				.findViewById(R.id.txtPaidHolidays);

		TableLayout weekStats = (TableLayout) dialogDetails
				.findViewById(R.id.week_layout);

		txtDate.setText(SFH.GetDateStr(shift.GetDate(), context));
		// Earnings always show and are base money plus card tips plus cash tips.
		txtEarnings.setText(Html.fromHtml(String.format(
				res.getString(R.string.earnings_details),
				shift.GetMoney() + shift.GetCardTips() + shift.GetCashTips())));

		// Every flag defaults to false, so with no saved settings only the date and earnings
		// appear.
		if (settings.getBoolean("showTime", false)) {
			txtTime.setVisibility(View.VISIBLE);
			txtTime.setText(Html.fromHtml(String.format(
					res.getString(R.string.time_details), shift.GetStartTime(),
					shift.GetEndTime())));
		} else {
			txtTime.setVisibility(View.GONE);
		}

		if (settings.getBoolean("showHours", false)) {
			txtHours.setVisibility(View.VISIBLE);
			// The first figure includes overtime: 8 hours with 2 overtime hours are shown as 10.
			txtHours.setText(Html.fromHtml(String.format(
					res.getString(R.string.hours_details), shift.GetHours()
							+ shift.GetOvertimeHours(), shift.GetBreak(),
					shift.GetOvertimeHours())));
		} else {
			txtHours.setVisibility(View.GONE);
		}

		if (settings.getBoolean("showMoney", false)) {
			txtMoney.setVisibility(View.VISIBLE);
			// Money likewise includes overtime money, which also appears on its own.
			txtMoney.setText(Html.fromHtml(String.format(
					res.getString(R.string.money_details),
					shift.GetMoney() + shift.GetOvertimeMoney(),
					shift.GetOvertimeMoney())));
		} else {
			txtMoney.setVisibility(View.GONE);
		}

		if (settings.getBoolean("showCardTips", false)) {
			txtTipsCard.setVisibility(View.VISIBLE);
			txtTipsCard.setText(Html.fromHtml(String.format(
					res.getString(R.string.card_tips_details),
					shift.GetCardTips())));
		} else {
			txtTipsCard.setVisibility(View.GONE);
		}

		if (settings.getBoolean("showCashTips", false)) {
			txtTipsCash.setVisibility(View.VISIBLE);
			txtTipsCash.setText(Html.fromHtml(String.format(
					res.getString(R.string.cash_tips_details),
					shift.GetCashTips())));
		} else {
			txtTipsCash.setVisibility(View.GONE);
		}

		if (settings.getBoolean("showComments", false)) {
			txtComments.setVisibility(View.VISIBLE);
			txtComments.setText(Html.fromHtml(String.format(
					res.getString(R.string.comments_details),
					shift.GetComments())));
		} else {
			txtComments.setVisibility(View.GONE);
		}

		// The week table is hidden only when all five week flags are false.
		if (!settings.getBoolean("showCashTipsWeek", false)
				&& !settings.getBoolean("showCardTipsWeek", false)
				&& !settings.getBoolean("showMoneyWeek", false)
				&& !settings.getBoolean("showTotal", false)
				&& !settings.getBoolean("showPaidHolidays", false)) {
			weekStats.setVisibility(View.GONE);
		} else {
			weekStats.setVisibility(View.VISIBLE);

			if (settings.getBoolean("showMoneyWeek", false)) {
				txtWeekMoney.setVisibility(View.VISIBLE);
				// Week money and hours are shown with overtime included, followed by the overtime
				// parts on their own.
				txtWeekMoney.setText(Html.fromHtml(String.format(
						res.getString(R.string.week_hours_details),
						week.GetMoney() + week.GetOvertimeMoney(),
						week.GetHours() + week.GetOvertimeHours(),
						week.GetOvertimeMoney(), week.GetOvertimeHours())));
			} else {
				txtWeekMoney.setVisibility(View.GONE);
			}

			if (settings.getBoolean("showCardTipsWeek", false)) {
				txtWeekTipsCard.setVisibility(View.VISIBLE);
				txtWeekTipsCard.setText(Html.fromHtml(String.format(
						res.getString(R.string.card_tips_details),
						week.GetCardTips())));
			} else {
				txtWeekTipsCard.setVisibility(View.GONE);
			}

			if (settings.getBoolean("showCashTipsWeek", false)) {
				txtWeekTipsCash.setVisibility(View.VISIBLE);
				txtWeekTipsCash.setText(Html.fromHtml(String.format(
						res.getString(R.string.cash_tips_details),
						week.GetCashTips())));
			} else {
				txtWeekTipsCash.setVisibility(View.GONE);
			}

			if (settings.getBoolean("showTotal", false)) {
				txtWeekTotal.setVisibility(View.VISIBLE);
				txtWeekTotal.setText(Html.fromHtml(String.format(
						res.getString(R.string.week_total_details),
						week.GetTotal(), week.GetPayslip())));
			} else {
				txtWeekTotal.setVisibility(View.GONE);
			}

			if (settings.getBoolean("showPaidHolidays", false)) {
				txtPaidHolidays.setVisibility(View.VISIBLE);
				txtPaidHolidays.setText(Html.fromHtml(String.format(
						res.getString(R.string.paid_holidays_details),
						week.GetPaidHolidays())));
			} else {
				txtPaidHolidays.setVisibility(View.GONE);
			}
		}

		Button btnDelete = (Button) dialogDetails.findViewById(R.id.btnDelete);
		Button btnEdit = (Button) dialogDetails.findViewById(R.id.btnEdit);
		Button btnShare = (Button) dialogDetails.findViewById(R.id.btnShare);
		Button btnCloud = (Button) dialogDetails.findViewById(R.id.btnCloud);
		Button btnPDF = (Button) dialogDetails.findViewById(R.id.btnPdf);
		Button btnDeleteWeek = (Button) dialogDetails
				.findViewById(R.id.btnDeleteWeek);
		Button btnShareWeek = (Button) dialogDetails
				.findViewById(R.id.btnShareWeek);
		Button btnPDFWeek = (Button) dialogDetails
				.findViewById(R.id.btnPdfWeek);

		// Delete opens its own confirmation dialog, and the details dialog closes right away.
		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Delete();

				dialogDetails.dismiss();
			}
		});

		// Modify also finishes this activity.
		btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Modify();

				dialogDetails.dismiss();
			}
		});

		// Share, cloud and PDF buttons, for both the shift and the week, all open the same market
		// dialog.
		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpenMarketDialog();
			}
		});

		btnCloud.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				OpenMarketDialog();

			}
		});

		btnPDF.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				OpenMarketDialog();

			}
		});

		// DeleteWeek works from the shift field, which matches the one shown here because onClick
		// stored it first.
		btnDeleteWeek.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				DeleteWeek();

				dialogDetails.dismiss();
			}
		});

		btnShareWeek.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpenMarketDialog();
			}
		});

		btnPDFWeek.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				OpenMarketDialog();

			}
		});

		dialogDetails.show();
	}

	/**
	 * Shows a dialog whose single button opens the store listing for a fixed package id.
	 */
	private void OpenMarketDialog() {

		final Dialog dialog = new Dialog(context);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_market);
		dialog.setCancelable(true);

		Button btnMarket = (Button) dialog.findViewById(R.id.btnMarket);
		btnMarket.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final String appPackageName = "com.cloud.mwh";

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id="
						+ appPackageName));
				startActivity(intent);

			}
		});

		dialog.show();

	}

}
