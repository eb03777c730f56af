/*
 * Shows one calendar month as a scrolling list with one row per day and marks the days that have a
 * shift stored in the hours database. loadMonths fills the shared day lists, and CalendarAdapter
 * turns them into rows that show the shift figures the preferences ask for. Tapping a worked day's
 * button loads that day's shift and week into fields and opens a quick action menu whose handlers
 * read those fields. So onClick must run before Modify, Delete or UpdateWeek. Tapping a free day
 * starts AddShiftActivity instead, and horizontal swipes move the shared calendar one month and
 * reload.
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
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selverex.lib.actionbar.ActionBarActivity;
import com.selverex.lib.helper.BugSense;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.SFH;
import com.selverex.lib.hours.Shift;
import com.selverex.lib.hours.Week;
import com.selverex.lib.quickaction.ActionItem;
import com.selverex.lib.quickaction.QuickAction;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarList extends ActionBarActivity implements
		SimpleGestureFilter.SimpleGestureListener, View.OnClickListener {
	/**
	 * Set up in onCreate for at most two fraction digits and no grouping, so 1234.567 prints as
	 * "1234.57" and 2.5 prints as "2.5".
	 */
	private NumberFormat nf; // Number format (2 digits)
	private SharedPreferences mainSettings; // Shared preferences
	private final static String MAIN_SETTINGS = "MainSettings";
	/**
	 * These three tax settings are read from preferences in onCreate, passed to Week.Update when a
	 * week is recomputed, and printed by GetWeekDetails.
	 */
	float taxLimit;
	float tax;
	float taxOnCard;
	/**
	 * Fallback values used when the matching preference key has never been saved.
	 */
	private  final static float defTaxLimit = 20.0f;
	private  final static float defTax = 20.0f;
	private  final static float defCardTipsTax = 7.5f;
	/**
	 * Built in onCreate in the same year-MM-dd form that getView builds for each row, so a plain
	 * equals finds today's row for highlighting.
	 */
	private String sToday; // String for today's date
	private SimpleGestureFilter detector; // gesture detector
	/**
	 * The month on screen, shared by onCreate, onResume, onSwipe and the delete handler;
	 * loadMonths also moves its day-of-month field.
	 */
	private Calendar c; // calendar instance
	private Context context; // activity context
	/**
	 * Lists filled by loadMonths: listDays and listWeekDays are indexed by row position, and
	 * listWorkedDays holds the date strings that have a stored shift.
	 */
	List<String> listDays;
	List<String> listWorkedDays;
	List<String> listWeekDays;
	/**
	 * Two-digit month and the year of the month loaded last, joined with a day number to form row
	 * dates.
	 */
	private String currentMonth;
	private String currentYear;
	private ListView mList;
	private CalendarAdapter arrayAdapter;
	private TextView txtMonth;
	private ProgressBar pb;
	private Resources res; // resources
	// quick action things
	private QuickAction mQuickAction;
	/**
	 * Set by onClick for a worked day and read later by the quick action handlers and the two
	 * detail builders.
	 */
	private Shift shift;
	private Week week;
	/**
	 * Overwritten by getView with the date of each row it builds.
	 */
	private String date;
	private HoursDatabaseHelper dbh;
	// tags for the day buttons

	private final static int DAY_WORKED = 1;
	private final static int DAY_NOTWORKED = 2;

	/**
	 * Date of the last tapped row, used by Modify and UpdateWeek and to label the shift details.
	 */
	private String datePicked;

	/**
	 * The ad banner below needs JavaScript enabled in its WebView.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_list);
		context = this;
		res = getResources();// resources for language
		// connect to BugSense for error control
		BugSense bugSense = new BugSense(context);
		bugSense.start();
		// number format
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setGroupingUsed(false);
		// get shared preferences
		mainSettings = getSharedPreferences(MAIN_SETTINGS, MODE_PRIVATE);
		tax = mainSettings.getFloat("tax", defTax);
		taxLimit = mainSettings.getFloat("taxLimit", defTaxLimit);
		taxOnCard = mainSettings.getFloat("taxOnCard", defCardTipsTax);
		// gesture detector
		try {
			detector = new SimpleGestureFilter(this, this);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("gesture detector error");
		}
		// load ads in the banner
		WebView wv = (WebView) findViewById(R.id.webbanner);
		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wv.setBackgroundColor(Color.TRANSPARENT);
		// The script tag is passed as inline HTML through loadData, so the banner page is built
		// locally and only the script is fetched.
		String html = "<html>"
				+ "<body style='margin:0;padding:0;'>"
				+ "<script type='text/javascript' src='https://ad.leadbolt.net/show_app_ad.js?section_id=YOUR_SECTION_ID'></script>"
				+ "</body>" + "</html>";
		wv.loadData(html, "text/html", "utf-8");
		// views
		mList = (ListView) findViewById(R.id.list);
		txtMonth = (TextView) findViewById(R.id.txtMonth);
		pb = (ProgressBar) findViewById(R.id.progressBar);

		// set today date
		c = Calendar.getInstance();

		String sDay;
		String sMonth;
		System.out.println("DATE: " + c.get(Calendar.DATE));
		// Pads the day to two digits, so DATE 7 becomes "07".
		if (c.get(Calendar.DATE) < 10) {
			sDay = "0" + Integer.toString(c.get(Calendar.DATE));
		} else {
			sDay = Integer.toString(c.get(Calendar.DATE));
		}
		// Calendar.MONTH counts from zero, so January gives "00" and November gives "10".
		// loadMonths pads in the same way, which keeps sToday comparable with the row dates.
		if (c.get(Calendar.MONTH) < 10) {
			sMonth = "0" + Integer.toString(c.get(Calendar.MONTH));
		} else {
			sMonth = Integer.toString(c.get(Calendar.MONTH));
		}
		sToday = Integer.toString(c.get(Calendar.YEAR)) + "-" + sMonth + "-"
				+ sDay;
		// Title is the localized month name plus the year.
		txtMonth.setText(SFH.GetMonthStr(c.get(Calendar.MONTH), context) + " "
				+ Integer.toString(c.get(Calendar.YEAR)));
		// load calendar of current month
		loadMonths(c);
		// Quick Action items
		// edit shift
		ActionItem acEdit = new ActionItem();
		acEdit.setTitle("Edit");
		acEdit.setIcon(res.getDrawable(R.drawable.ic_action_qa_edit));
		// delete shift
		ActionItem acDelete = new ActionItem();
		acDelete.setTitle("Delete");
		acDelete.setIcon(res.getDrawable(R.drawable.ic_action_qa_delete));
		// share shift
		ActionItem acShare = new ActionItem();
		acShare.setTitle("Share");
		acShare.setIcon(res.getDrawable(R.drawable.ic_action_qa_share));
		// save as PDF file in SDcard
		ActionItem acPDF = new ActionItem();
		acPDF.setTitle("PDF to SDcard");
		acPDF.setIcon(res.getDrawable(R.drawable.ic_action_qa_sdcard));
		// save to cloud
		ActionItem acCloud = new ActionItem();
		acCloud.setTitle("Upload to Dropbox");
		acCloud.setIcon(res.getDrawable(R.drawable.ic_action_qa_cloud));
		// add items to QuickAction menu
		mQuickAction = new QuickAction(this);
		mQuickAction.addActionItem(acEdit);
		mQuickAction.addActionItem(acDelete);
		mQuickAction.addActionItem(acShare);
		mQuickAction.addActionItem(acPDF);
		mQuickAction.addActionItem(acCloud);
		//on click listener
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(int pos) {
				System.out.println("Date qa onItemCLick " + datePicked);
				System.out.println("qa DB shift date " + shift.GetDate()
						+ " and week " + (week != null ? week.GetDate() : null));
				// Positions 2, 3 and 4 all open the same store dialog.
				switch (pos) {
				case 0: // open ModifyShift to edit this shift
					Modify();
					break;
				case 1:
					Delete();
					break;
				case 2:
					OpenMarketDialog();
					break;
				case 3:
					OpenMarketDialog();
					break;
				case 4:
					OpenMarketDialog();
					break;
				}
			}
		});
	}

	public void onClick(View v) {
		String day;
		// getView sets each button's id to position + 1, which is the day of the month, so an id
		// of 5 gives day "05".
		int mDay = v.getId();
		if (mDay < 10) {
			day = "0" + Integer.toString(mDay);
		} else {
			day = Integer.toString(mDay);
		}
		String date = currentYear + "-" + currentMonth + "-" + day;
		datePicked = date; //set picked date to class variable to access from other methods
		System.out.println("Date activity onClick " + date);
		// The tag was stored as an Integer by getView; it is turned into a string and parsed back
		// before the comparison.
		if (Integer.valueOf(v.getTag().toString()) == DAY_WORKED) {
			// Opens, reads and closes the database around the two lookups. If an SQLException is
			// thrown, shift and week keep their values from an earlier tap.
			try {
				dbh = new HoursDatabaseHelper(getApplicationContext());
				dbh.OpenDatabase();
				shift = dbh
						.GetShiftByDate(date, getApplicationContext());
				week = dbh.GetWeekByID(SFH.GetWeekID(date, context),
						getApplicationContext());
				dbh.CloseDatabase();
				System.out.println("activity DB shift date " + shift.GetDate()
						+ " and week " + (week != null ? week.GetDate() : null));
			} catch (SQLException e) {
				e.printStackTrace();
				System.out.println("Error getting shift or week");
			}
			System.out.println("Day worked " + v.getId());
			try {
				// Shows the menu anchored to the tapped button; its handlers then work on the
				// shift just loaded.
				mQuickAction.show(v, false, 1, 0);
				mQuickAction.setAnimStyle(2);
			} catch (Exception e) {
				e.printStackTrace();
				BugSense bugSense = new BugSense(context);
				bugSense.log(e, "CListQA");
			}			
		} else {
			// For a day without a shift, the built date is handed to AddShiftActivity under the
			// key "dateNewShift".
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
		// Reloads so that changes made in the add or modify activities appear on return; on first
		// launch this follows onCreate, so the month is loaded twice.
		loadMonths(c);
		pb.setVisibility(View.GONE);
	}

	/**
	 * Loads current month days and detects if they're worked or not
	 * 
	 * @param c calendar of the month to load
	 * @return True at the end
	 */
	private boolean loadMonths(Calendar c) {
		int i;
		listDays = new ArrayList<String>();
		listWorkedDays = new ArrayList<String>();
		listWeekDays = new ArrayList<String>();
		// For every day in month "c"
		int daysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		System.out.println("Max days " + c.get(Calendar.MONTH) + " "
				+ c.getActualMaximum(Calendar.DAY_OF_MONTH));
		Calendar firstDay = Calendar.getInstance();
		firstDay.set(Calendar.MONTH, c.get(Calendar.MONTH));
		firstDay.set(Calendar.YEAR, c.get(Calendar.YEAR));
		firstDay.set(Calendar.DATE, 1);
		// set current month and year
		if (c.get(Calendar.MONTH) < 10) {
			currentMonth = "0" + Integer.toString(c.get(Calendar.MONTH));
		} else {
			currentMonth = Integer.toString(c.get(Calendar.MONTH));
		}
		currentYear = Integer.toString(c.get(Calendar.YEAR));

		// Each pass moves c to day i, so after the loop c sits on the month's last day; onSwipe's
		// later add starts from there.
		for (i = 1; i <= daysOfMonth; i++) {
			try {
				c.set(Calendar.DATE, i);
				// Short weekday name for day i, kept at the same index as the day number.
				listWeekDays.add(SFH.GetWeekDayShortStr(
						c.get(Calendar.DAY_OF_WEEK), context));
				// days for current month. String form
				String sDay = Integer.toString(i);
				listDays.add(sDay);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Error loading days");
			}
		}

		dbh = new HoursDatabaseHelper(context); // create db helper
		dbh.OpenDatabase(); // open DB
		// cursor with all shifts of current month
		Cursor cursorShifts = dbh.GetShiftByMonth(currentMonth,
				c.get(Calendar.YEAR));

		System.out.println("Cursor month " + currentMonth + " and year "
				+ c.get(Calendar.YEAR));
		System.out.println("Cursor month " + cursorShifts.getCount());
		// Copies each row's "date" column into listWorkedDays. getView finds worked days by exact
		// string match, so these values must use the same year-MM-dd form.
		if (cursorShifts.getCount() > 0) {
			// set cursor to first day and move cursor until end to read dates
			cursorShifts.moveToFirst();
			for (i = 0; i < cursorShifts.getCount(); i++) {
				// get day from cursor
				String addDate = cursorShifts.getString(cursorShifts
						.getColumnIndex("date"));
				// add to days-worked list
				listWorkedDays.add(addDate);
				System.out.println("Date added from db " + addDate);
				// move cursor
				cursorShifts.moveToNext();
			}
			cursorShifts.close();
		}
		cursorShifts.close();
		dbh.CloseDatabase();

		// set adapter to show days of calendar
		arrayAdapter = new CalendarAdapter(this);
		mList.setAdapter(arrayAdapter);
		return true;
	}

	/**
	 * Adapter for ListView. Draw every row or day of calendar
	 */
	private class CalendarAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		/**
		 * Constructor to set layout inflater
		 * 
		 * @param c
		 */
		public CalendarAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		/**
		 * One row per day of the loaded month.
		 */
		public int getCount() {
			// count how many days in listDays there are (same as number of days
			// of month)
			return listDays.size();
		}

		/**
		 * Rows get their data from the activity's lists, so the item and id lookups return fixed
		 * values.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Draws every row (day) in the calendar
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String day;
			View view = null;
			Boolean dayWorked = false;

			// Turns the stored day text back into a number so it can be padded to two digits.
			int iDay = Integer.valueOf(listDays.get(position));

			if (iDay < 10) {
				day = "0" + Integer.toString(iDay);
			} else {
				day = Integer.toString(iDay);
			}

			// This row's full date, written to the shared field date.
			date = currentYear + "-" + currentMonth + "-" + day;

			// A match in the worked list picks the worked layout and enables the shift details
			// below; otherwise the plain layout with an add button is used.
			if (listWorkedDays.contains(date)) {

				view = mInflater.inflate(R.layout.list_calendar_worked, null);
				System.out.println("Print " + listDays.get(position)
						+ " in position " + position);
				dayWorked = true;
				// set today date with different color
				if (date.equals(sToday)) {
					try {
						view.setBackgroundResource(R.drawable.gridworked_today);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("Can't inflate layoutToday");
					}
				}

			} else {
				// if hasn't worked this day
				view = mInflater.inflate(R.layout.list_calendar_notworked, null);
				// set today date with different color
				if (date.equals(sToday)) {
					try {
						view.setBackgroundResource(R.drawable.gridnotworked_today);
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("Can't inflate layoutToday");
					}
				}
			}
			view.setClickable(false);

			TextView txtDayNumber = (TextView) view
					.findViewById(R.id.txtDayNumber);
			TextView txtWeekDay = (TextView) view.findViewById(R.id.txtWeekDay);

			txtDayNumber.setText(listDays.get(position));
			txtWeekDay.setText(listWeekDays.get(position));
			if (dayWorked) {
				Button btnMore = (Button) view.findViewById(R.id.btnMore);
				btnMore.setOnClickListener(CalendarList.this);
				// The id carries the day number and the tag carries the row kind, and onClick
				// reads both back.
				btnMore.setId(position + 1);
				btnMore.setTag(DAY_WORKED);
				TextView txtTimeFrom = (TextView) view
						.findViewById(R.id.txtTimeFrom);
				TextView txtTimeTo = (TextView) view
						.findViewById(R.id.txtTimeTo);
				TextView txtHours = (TextView) view.findViewById(R.id.txtHours);
				TextView txtMoney = (TextView) view.findViewById(R.id.txtMoney);
				TextView txtCardTips = (TextView) view
						.findViewById(R.id.txtCardTips);
				TextView txtCashTips = (TextView) view
						.findViewById(R.id.txtCashTips);
				TextView txtEarnings = (TextView) view
						.findViewById(R.id.txtEarnings);

				TextView textBreak = (TextView) view
						.findViewById(R.id.textBreak);
				TextView txtBreak = (TextView) view.findViewById(R.id.txtBreak);
				TextView textHours = (TextView) view
						.findViewById(R.id.textHours);
				TextView textMoney = (TextView) view
						.findViewById(R.id.textMoney);
				TextView textCardTips = (TextView) view
						.findViewById(R.id.textCardTips);
				TextView textCashTips = (TextView) view
						.findViewById(R.id.textCashTips);
				// Each worked row opens the database and reads its own shift and week every time
				// it is drawn.
				try {
					System.out.println("weekid "
							+ SFH.GetWeekID(date, context) + "\n date " + date);
					dbh = new HoursDatabaseHelper(getApplicationContext());
					dbh.OpenDatabase();
					Shift shift = dbh.GetShiftByDate(date,
							getApplicationContext());
					Week week = dbh.GetWeekByID(SFH.GetWeekID(date, context),
							getApplicationContext());
					dbh.CloseDatabase();

					// Total earnings are money plus card tips plus cash tips, so 50 + 5 + 3.5
					// shows as "58.5".
					float earnings = shift.GetMoney() + shift.GetCardTips()
							+ shift.GetCashTips();
					System.out.println("Earnings " + earnings);
					txtEarnings.setText(nf.format(earnings));
					// Every display flag defaults to false, so a field stays hidden until the user
					// turns it on.
					if (mainSettings.getBoolean("showTime", false)) {
						txtTimeFrom.setVisibility(View.VISIBLE);
						txtTimeTo.setVisibility(View.VISIBLE);
						textBreak.setVisibility(View.VISIBLE);
						txtBreak.setVisibility(View.VISIBLE);
						txtTimeFrom.setText("From");
						txtTimeTo.setText(shift.GetStartTime() + " to "
								+ shift.GetEndTime());
						txtBreak.setText(nf.format(shift.GetBreak())
								+ " hour(s)");
					} else {
						txtTimeFrom.setVisibility(View.GONE);
						txtTimeTo.setVisibility(View.GONE);
						txtBreak.setVisibility(View.GONE);
						textBreak.setVisibility(View.GONE);
					}
					if (mainSettings.getBoolean("showHours", false)) {
						txtHours.setVisibility(View.VISIBLE);
						textHours.setVisibility(View.VISIBLE);
						txtHours.setText(nf.format(shift.GetHours()));
					} else {
						txtHours.setVisibility(View.GONE);
						textHours.setVisibility(View.GONE);
					}
					if (mainSettings.getBoolean("showMoney", false)) {
						txtMoney.setVisibility(View.VISIBLE);
						textMoney.setVisibility(View.VISIBLE);
						txtMoney.setText(nf.format(shift.GetMoney()));
					} else {
						txtMoney.setVisibility(View.GONE);
						textMoney.setVisibility(View.GONE);
					}
					// Tip fields also need a week record; if none was found they stay hidden even
					// when enabled.
					if (mainSettings.getBoolean("showCardTips", false)
							&& week != null) {
						txtCardTips.setVisibility(View.VISIBLE);
						textCardTips.setVisibility(View.VISIBLE);
						txtCardTips.setText(nf.format(shift.GetCardTips()));
					} else {
						txtCardTips.setVisibility(View.GONE);
						textCardTips.setVisibility(View.GONE);
					}
					if (mainSettings.getBoolean("showCashTips", false)
							&& week != null) {
						txtCashTips.setVisibility(View.VISIBLE);
						textCashTips.setVisibility(View.VISIBLE);
						txtCashTips.setText(nf.format(shift.GetCashTips()));
					} else {
						txtCashTips.setVisibility(View.GONE);
						textCashTips.setVisibility(View.GONE);
					}

				} catch (SQLException e) {
					e.printStackTrace();
					System.out.println("Error getting shift or week");
					BugSense bugSense = new BugSense(context);
					bugSense.log(e, "CListWorked");
				}

			} else {
				// Free days get the add button, tagged DAY_NOTWORKED, so onClick opens the add
				// screen.
				Button btnAddShift = (Button) view
						.findViewById(R.id.btnAddShift);
				btnAddShift.setOnClickListener(CalendarList.this);
				btnAddShift.setId(position + 1);
				btnAddShift.setTag(DAY_NOTWORKED);
			}

			return view;
		}

	}

	/**
	 * Catches touch events for gesture detector
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Call onTouchEvent of SimpleGestureFilter class
		this.detector.onTouchEvent(me);
		// Each touch goes to the gesture filter first and then to normal dispatch, so swipes are
		// detected while the list and buttons still work.
		return super.dispatchTouchEvent(me);
	}

	/**
	 * SIMPLE GESTURES METHODS
	 */
	public void onSwipe(int direction) {
		// Right goes back a month and left goes forward; Calendar.add rolls the year over, so
		// going back from January gives December of the previous year.
		switch (direction) {

		// A right swipe steps back one month and a left swipe steps forward. The title is
		// refreshed after the reload.
		case SimpleGestureFilter.SWIPE_RIGHT: // previous month
			c.add(Calendar.MONTH, -1);
			loadMonths(c);
			txtMonth.setText(SFH.GetMonthStr(c.get(Calendar.MONTH), context)
					+ " " + Integer.toString(c.get(Calendar.YEAR)));
			break;
		case SimpleGestureFilter.SWIPE_LEFT: // next month
			c.add(Calendar.MONTH, 1);
			loadMonths(c);
			txtMonth.setText(SFH.GetMonthStr(c.get(Calendar.MONTH), context)
					+ " " + Integer.toString(c.get(Calendar.YEAR)));
			break;

		}
	}

	/**
	 * Double taps are ignored.
	 */
	public void onDoubleTap() {

	}

	// Modify shift
	private void Modify() {
		// open ModifyShift activity and send date to modify
		Intent myIntent = new Intent(CalendarList.this,
				ModifyShiftActivity.class);
		// ModifyShiftActivity receives the tapped date under "dateToUpdate" and "dropbox" set to
		// false.
		Bundle b = new Bundle();
		b.putString("dateToUpdate", datePicked);
		b.putBoolean("dropbox", false);
		myIntent.putExtras(b);
		startActivity(myIntent);
	}

	/**
	 * Deletes shift selected
	 */
	private void Delete() {
		// Asks for confirmation; only the positive button deletes.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(res.getString(R.string.delete_shift));
		alertbox.setPositiveButton(res.getString(R.string.btn_yes),
				new DialogInterface.OnClickListener() {
					// do something when the button is clicked
					public void onClick(DialogInterface arg0, int arg1) {
						try {
							// Deletes the shift loaded by the last onClick, then updates its week.
							// If the first UpdateWeek call returns false it is called once more,
							// and the week toast shows only after a call that returns true.
							if (shift.Delete()) {
								Toast.makeText(getBaseContext(),
										res.getString(R.string.shift_deleted),
										Toast.LENGTH_LONG).show();
								if (UpdateWeek()) {
									Toast.makeText(getBaseContext(), res.
											getString(R.string.week_updated),
											Toast.LENGTH_LONG).show();
								} else {
									if (UpdateWeek()) {
										Toast.makeText(
												getBaseContext(),
												res.getString(R.string.week_updated),
												Toast.LENGTH_LONG).show();
									}
								}
							}
						} catch (Exception e) {
							// Any exception in the delete or the week update shows the error
							// toast. The month reload below still runs either way.
							e.printStackTrace();
							Toast.makeText(getBaseContext(),
									res.getString(R.string.delete_shift_error),
									Toast.LENGTH_LONG).show();
						}
						// Reloads so the deleted day no longer shows as worked.
						loadMonths(c);

					}
				});
		alertbox.setNegativeButton(res.getString(R.string.btn_no),
				new DialogInterface.OnClickListener() {
					// do nothing when the button is clicked
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		alertbox.show();
	}

	/**
	 * Updates week
	 * @return true if worked
	 */
	private boolean UpdateWeek() {
		// Reloads the week that contains datePicked after a shift has been removed.
		dbh = new HoursDatabaseHelper(getApplicationContext());
		dbh.OpenDatabase();
		Week week = dbh.GetWeekByID(SFH.GetWeekID(datePicked, context),
				getApplicationContext());
		dbh.CloseDatabase();
		// save results locally
		boolean result;
		// A week that still has worked days is recomputed with the current tax settings; a week
		// left with none is deleted.
		if (week.GetDaysWorked() > 0) {
			result = week.Update(tax, taxLimit, taxOnCard);
		} else {
			result = week.Delete();
		}
		return result;
	}

	/**
	 * Builds details of row or day selected
	 * @return String with all details
	 */
	public String GetShiftDetails() {
		// Fallback text, returned when shift is null or when any exception is thrown while
		// building the details.
		String s = "Sorry, could not get your shift right now.";

		if (shift != null) {
			try {
				float total = shift.GetMoney() + shift.GetCardTips()
						+ shift.GetCashTips();
				// Lists the date, hours, times, break, money, tips, total and comments, one per
				// line.
				s = SFH.GetDateStr(datePicked, context)
						+ "\n\nHours: "
						+ nf.format(shift.GetHours())
						+ "\nFrom: "
						+ shift.GetStartTime()
						+ "\nTo: "
						+ shift.GetEndTime()
						+ "\nBreak: "
						+ String.valueOf(shift
								.GetBreak()) + " hour(s)" + "\n\nMoney: "
						+ nf.format(shift.GetMoney()) + "\nCard tips: "
						+ nf.format(shift.GetCardTips()) + "\nCash tips: "
						+ nf.format(shift.GetCashTips()) + "\n\nTotal: "
						+ nf.format(total) + "\n\nComments: "
						+ shift.GetComments() + "\n\n";
			} catch (Exception e) {
			}
		}
		return s;
	}

	/**
	 * Builds details of week of day/row selected
	 * @return String with all details
	 */
	public String GetWeekDetails() {
		// Fallback text, returned when shift is null or when building the text throws.
		String s = "Sorry, could not get week right now.";
		if (shift != null) {
			try {
				// Uses the week loaded by onClick, together with the tax settings read in
				// onCreate.
				s = "Week starts on \n"
						+ SFH.GetDateStr(week.GetDate(), context)
						+ "\n\nHours: " + nf.format(week.GetHours()) + " in "
						+ String.valueOf(week.GetDaysWorked()) + " day(s)."
						+ "\n\nMoney: " + nf.format(week.GetMoneyNoTax())
						+ "\n" + nf.format(tax) + "% tax after "
						+ String.valueOf(taxLimit) + " hours: \n"
						+ nf.format(week.GetMoney()) + "\n\nCard tips: "
						+ String.valueOf(week.GetCardTipsNoTax()) + "\n" + "("
						+ String.valueOf(taxOnCard) + "% tax applied: "
						+ nf.format(week.GetCardTips()) + ")"
						+ "\n\nCash tips: " + nf.format(week.GetCashTips())
						+ "\n\nReal Earnings: " + nf.format(week.GetTotal())
						+ "\nPayslip: " + nf.format(week.GetPayslip());
			} catch (Exception e) {
			}

		}
		return s;
	}
	
	/**
	 * Opens a dialog without a title whose button starts an ACTION_VIEW intent on a store URI.
	 */
	private void OpenMarketDialog() {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_market);
		dialog.setCancelable(true);
		Button btnMarket = (Button) dialog.findViewById(R.id.btnMarket);
		btnMarket.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.cloud.mwh"));
				startActivity(intent);
			}
		});
		dialog.show();
	}

}
