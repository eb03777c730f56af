/*
 * Runs one screen where the user ticks the weekdays they work, enters each day's shift and
 * optional break in a dialog, and can then hand any day's shift to a calendar app as an event in
 * the following week. All rota data lives in the "MyRotaPrefs" preferences file, under a per-day
 * flag such as "monday" and string keys derived from it: "_time_from", "_time_to", "_break",
 * "_break_from" and "_break_to". Ticking a day's box sets the field d and then opens the shift
 * dialog. That dialog's buttons open four time pickers through showDialog, and the pickers'
 * listeners use d to choose which day's keys to write. The pickers also write the picked time onto
 * the buttons of the most recently opened dialog. getRota turns the stored keys into the summary
 * text, and googleCalendarSync turns the stored "HH:mm" strings into an event intent.
 */
package com.free.mwh;

import static android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME;
import static android.provider.CalendarContract.EXTRA_EVENT_END_TIME;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selverex.lib.actionbar.ActionBarActivity;
import com.selverex.lib.helper.BugSense;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Rota extends ActionBarActivity {
	private TextView txtMon, txtTue, txtWed, txtThu, txtFri, txtSat, txtSun;
	private CheckBox Mon, Tue, Wed, Thu, Fri, Sat, Sun, cbBreak;
	private Button btnAddMonday, btnAddTuesday, btnAddWednesday,
			btnAddThursday, btnAddFriday, btnAddSaturday, btnAddSunday, bFrom,
			bTo, bBreakFrom, bBreakTo;
	/**
	 * Scratch strings shared by all four picker listeners; each callback overwrites them before
	 * use, so they carry nothing from one pick to the next.
	 */
	private String h, m, time;
	private Context context;
	private SharedPreferences mainSettings, weekRota;
	private Resources res;
	/**
	 * Read only in onCreate to seed the checkboxes; later changes go straight to preferences and
	 * never update these.
	 */
	private Boolean sMon, sTue, sWed, sThu, sFri, sSat, sSun;
	/**
	 * Filled by CheckTime on each call. The times are parsed with df, so they all fall on one base
	 * date, and some may be moved one day later to model a shift that crosses midnight.
	 */
	private Date timeFrom, timeTo, breakFrom, breakTo;
	/**
	 * Day being edited, 1 for Monday up to 7 for Sunday, set by the day checkbox just before its
	 * dialog opens; any other value makes the picker listeners store nothing.
	 */
	private int d;
	/**
	 * Parses the "HH:mm" text the picker listeners put on the dialog buttons; parsing only a time
	 * yields a date on the epoch day in the default time zone.
	 */
	private DateFormat df = new SimpleDateFormat("HH:mm");
	/**
	 * Passed to every TimePickerDialog as its 24-hour flag; read once in onCreate from the
	 * separate "MainSettings" file, defaulting to 12-hour display.
	 */
	private Boolean clock24;
	private static final String MAIN_SETTINGS = "MainSettings";
	private static final String PREFS_ROTA = "MyRotaPrefs";
	/**
	 * Ids passed to showDialog by the dialog buttons and matched in onCreateDialog to pick the
	 * listener that receives the time.
	 */
	static final int TIME_FROM_DIALOG_ID = 0;
	static final int TIME_TO_DIALOG_ID = 1;
	static final int BREAK_FROM_DIALOG_ID = 2;
	static final int BREAK_TO_DIALOG_ID = 3;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	/** Called when the activity is first created */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rota);
		Mon = (CheckBox) findViewById(R.id.chMonday);
		Tue = (CheckBox) findViewById(R.id.chTuesday);
		Wed = (CheckBox) findViewById(R.id.chWednesday);
		Thu = (CheckBox) findViewById(R.id.chThursday);
		Fri = (CheckBox) findViewById(R.id.chFriday);
		Sat = (CheckBox) findViewById(R.id.chSaturday);
		Sun = (CheckBox) findViewById(R.id.chSunday);

		txtMon = (TextView) findViewById(R.id.txtMonday);
		txtTue = (TextView) findViewById(R.id.txtTuesday);
		txtWed = (TextView) findViewById(R.id.txtWednesday);
		txtThu = (TextView) findViewById(R.id.txtThursday);
		txtFri = (TextView) findViewById(R.id.txtFriday);
		txtSat = (TextView) findViewById(R.id.txtSaturday);
		txtSun = (TextView) findViewById(R.id.txtSunday);

		btnAddMonday = (Button) findViewById(R.id.btnAddMonday);
		btnAddTuesday = (Button) findViewById(R.id.btnAddTuesday);
		btnAddWednesday = (Button) findViewById(R.id.btnAddWednesday);
		btnAddThursday = (Button) findViewById(R.id.btnAddThursday);
		btnAddFriday = (Button) findViewById(R.id.btnAddFriday);
		btnAddSaturday = (Button) findViewById(R.id.btnAddSaturday);
		btnAddSunday = (Button) findViewById(R.id.btnAddSunday);

		// Kept so the anonymous listeners below can build toasts and the store dialog without
		// naming the outer activity.
		context = this;
		new BugSense(context).start();
		res = getResources();

		// LeadBolt Ads
		WebView wv = (WebView) findViewById(R.id.webbanner);
		// The banner markup only pulls in an external script, so it shows nothing unless
		// JavaScript is on; the transparent background lets the layout show around it.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setBackgroundColor(Color.TRANSPARENT);
		String html = "<html><body style='margin:0;padding:0;'><script type='text/javascript' src='https://ad.leadbolt.net/show_app_ad.js?section_id=YOUR_SECTION_ID'></script></body></html>";
		wv.loadData(html, "text/html", "utf-8");

		Button btnClearAll = (Button) findViewById(R.id.btnClear);
		btnClearAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClearAll();
			}
		});

		// create Share Button, opens the market dialog
		Button btnShare = (Button) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpenMarketDialog();
			}
		});

		// create PDF Button
		Button btnPDF = (Button) findViewById(R.id.btnPDF);
		// Opens the same store dialog as the share button.
		btnPDF.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpenMarketDialog();
			}
		});

		// start the calendar app, show a message if it can't be started
		Button btnCalendar = (Button) findViewById(R.id.btnCalendar);
		btnCalendar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent i = new Intent();
					ComponentName cn = new ComponentName("com.android.calendar",
							"com.android.calendar.LaunchActivity");
					i.setComponent(cn);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context,
							res.getString(R.string.googlecalendar),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// set 24 hour mode/12 hour mode
		mainSettings = getSharedPreferences(MAIN_SETTINGS, MODE_PRIVATE);
		clock24 = mainSettings.getBoolean("clock24", false);

		// Same file the picker listeners and getRota use; this field is also re-read by the day
		// buttons before each export.
		weekRota = getSharedPreferences(PREFS_ROTA, MODE_PRIVATE);
		// The boxes are restored here, before their change listeners are attached further down, so
		// restoring a ticked day does not open the shift dialog on startup.
		sMon = weekRota.getBoolean("monday", false);
		Mon.setChecked(sMon);

		sTue = weekRota.getBoolean("tuesday", false);
		Tue.setChecked(sTue);

		sWed = weekRota.getBoolean("wednesday", false);
		Wed.setChecked(sWed);

		sThu = weekRota.getBoolean("thursday", false);
		Thu.setChecked(sThu);

		sFri = weekRota.getBoolean("friday", false);
		Fri.setChecked(sFri);

		sSat = weekRota.getBoolean("saturday", false);
		Sat.setChecked(sSat);

		sSun = weekRota.getBoolean("sunday", false);
		Sun.setChecked(sSun);

		// if there is a time saved show it on the screen
		try {
			// getRota also makes the day's calendar button visible. If any day throws, the single
			// catch shows one error toast and the days after it keep their layout text.
			if (Mon.isChecked())
				txtMon.setText(getRota("monday"));
			if (Tue.isChecked())
				txtTue.setText(getRota("tuesday"));
			if (Wed.isChecked())
				txtWed.setText(getRota("wednesday"));
			if (Thu.isChecked())
				txtThu.setText(getRota("thursday"));
			if (Fri.isChecked())
				txtFri.setText(getRota("friday"));
			if (Sat.isChecked())
				txtSat.setText(getRota("saturday"));
			if (Sun.isChecked())
				txtSun.setText(getRota("sunday"));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, res.getString(R.string.error_time),
					Toast.LENGTH_SHORT).show();
		}

		// Each day button reads its start and end strings at click time, so times saved after
		// onCreate are what gets exported.
		btnAddMonday.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				weekRota = getSharedPreferences(PREFS_ROTA, MODE_PRIVATE);
				// These day numbers follow Calendar.DAY_OF_WEEK and differ
				// from d. A missing time is passed as "", which the parse in googleCalendarSync
				// rejects.
				googleCalendarSync(Calendar.MONDAY,
						weekRota.getString("monday_time_from", ""),
						weekRota.getString("monday_time_to", ""));
			}
		});

		btnAddTuesday.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				weekRota = getSharedPreferences(PREFS_ROTA, MODE_PRIVATE);
				googleCalendarSync(Calendar.TUESDAY,
						weekRota.getString("tuesday_time_from", ""),
						weekRota.getString("tuesday_time_to", ""));
			}
		});

		btnAddWednesday.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				weekRota = getSharedPreferences(PREFS_ROTA, MODE_PRIVATE);
				googleCalendarSync(Calendar.WEDNESDAY,
						weekRota.getString("wednesday_time_from", ""),
						weekRota.getString("wednesday_time_to", ""));
			}
		});
		btnAddThursday.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				weekRota = getSharedPreferences(PREFS_ROTA, MODE_PRIVATE);
				googleCalendarSync(Calendar.THURSDAY,
						weekRota.getString("thursday_time_from", ""),
						weekRota.getString("thursday_time_to", ""));
			}
		});
		btnAddFriday.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				weekRota = getSharedPreferences(PREFS_ROTA, MODE_PRIVATE);
				googleCalendarSync(Calendar.FRIDAY,
						weekRota.getString("friday_time_from", ""),
						weekRota.getString("friday_time_to", ""));
			}
		});
		btnAddSaturday.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				weekRota = getSharedPreferences(PREFS_ROTA, MODE_PRIVATE);
				googleCalendarSync(Calendar.SATURDAY,
						weekRota.getString("saturday_time_from", ""),
						weekRota.getString("saturday_time_to", ""));
			}
		});
		btnAddSunday.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				weekRota = getSharedPreferences(PREFS_ROTA, MODE_PRIVATE);
				googleCalendarSync(Calendar.SUNDAY,
						weekRota.getString("sunday_time_from", ""),
						weekRota.getString("sunday_time_to", ""));
			}
		});

		// week days rota
		Mon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A tick stores d first, because the picker listeners read it later to choose the
				// keys. Unticking writes only the day flag and a start of "0"; the end and break
				// keys stay, and a later export of that "0" fails in getMinutesEvent. The closing
				// setChecked(false) hits a box that is already unchecked, so CompoundButton fires
				// no second callback.
				if (isChecked) {
					d = 1;
					OpenRotaDialog(Mon, txtMon, "Monday", "monday");
				} else {
					SharedPreferences.Editor editor = weekRota.edit();
					editor.putBoolean("monday", false);
					editor.putString("monday_time_from", "0");
					editor.commit();
					txtMon.setText(res.getString(R.string.not_working));
					btnAddMonday.setVisibility(View.GONE);
					Mon.setChecked(false);
				}
			}
		});
		Tue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					d = 2;
					OpenRotaDialog(Tue, txtTue, "Tuesday", "tuesday");
				} else {
					SharedPreferences.Editor editor = weekRota.edit();
					editor.putBoolean("tuesday", false);
					editor.putString("tuesday_time_from", "0");
					editor.commit();
					txtTue.setText(res.getString(R.string.not_working));
					btnAddTuesday.setVisibility(View.GONE);
					Tue.setChecked(false);
				}
			}
		});
		Wed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					d = 3;
					OpenRotaDialog(Wed, txtWed, "Wednesday", "wednesday");
				} else {
					SharedPreferences.Editor editor = weekRota.edit();
					editor.putBoolean("wednesday", false);
					editor.putString("wednesday_time_from", "0");
					editor.commit();
					txtWed.setText(res.getString(R.string.not_working));
					btnAddWednesday.setVisibility(View.GONE);
					Wed.setChecked(false);
				}
			}
		});
		Thu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					d = 4;
					OpenRotaDialog(Thu, txtThu, "Thursday", "thursday");
				} else {
					SharedPreferences.Editor editor = weekRota.edit();
					editor.putBoolean("thursday", false);
					editor.putString("thursday_time_from", "0");
					editor.commit();
					txtThu.setText(res.getString(R.string.not_working));
					btnAddThursday.setVisibility(View.GONE);
					Thu.setChecked(false);
				}
			}
		});
		Fri.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					d = 5;
					OpenRotaDialog(Fri, txtFri, "Friday", "friday");
				} else {
					SharedPreferences.Editor editor = weekRota.edit();
					editor.putBoolean("friday", false);
					editor.putString("friday_time_from", "0");
					editor.commit();
					txtFri.setText(res.getString(R.string.not_working));
					btnAddFriday.setVisibility(View.GONE);
					Fri.setChecked(false);
				}
			}
		});
		Sat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					d = 6;
					OpenRotaDialog(Sat, txtSat, "Saturday", "saturday");
				} else {
					SharedPreferences.Editor editor = weekRota.edit();
					editor.putBoolean("saturday", false);
					editor.putString("saturday_time_from", "0");
					editor.commit();
					txtSat.setText(res.getString(R.string.not_working));
					btnAddSaturday.setVisibility(View.GONE);
					Sat.setChecked(false);
				}
			}
		});
		// Sunday is 7 in d but Calendar.SUNDAY, which is 1, on its calendar button, so the two
		// numberings must not be mixed when adding days.
		Sun.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					d = 7;
					OpenRotaDialog(Sun, txtSun, "Sunday", "sunday");
				} else {
					SharedPreferences.Editor editor = weekRota.edit();
					editor.putBoolean("sunday", false);
					editor.putString("sunday_time_from", "0");
					editor.commit();
					txtSun.setText(res.getString(R.string.not_working));
					btnAddSunday.setVisibility(View.GONE);
					Sun.setChecked(false);
				}
			}
		});
	}// OnCreate close

	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity.showDialog calls this only the first time an id is shown and reuses that dialog
		// afterwards. That reuse still works for every day, because the listeners read d and the
		// current button fields only when a time is set. An unknown id returns null.
		Dialog returnDialog = null;

		switch (id) {
		case TIME_FROM_DIALOG_ID:
			returnDialog = new TimePickerDialog(this,
					mTimeSetListenerFrom, 0, 0, clock24);
			break;

		case TIME_TO_DIALOG_ID:
			returnDialog = new TimePickerDialog(this,
					mTimeSetListenerTo, 0, 0, clock24);
			break;
		case BREAK_FROM_DIALOG_ID:
			returnDialog = new TimePickerDialog(this,
					mTimeSetListenerBreakFrom, 0, 0, clock24);
			break;

		case BREAK_TO_DIALOG_ID:
			returnDialog = new TimePickerDialog(this,
					mTimeSetListenerBreakTo, 0, 0, clock24);
			break;
		}

		return returnDialog;
	}

	// Open shift Dialog for each day of the week
	private void OpenRotaDialog(final CheckBox cbDay, final TextView day,
			final String sDay, final String spDay) {
		// A new dialog is built on every tick. The fields below are reassigned to its widgets, so
		// picker callbacks always write to the dialog opened last.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_rota);
		dialog.setTitle("Enter shift details: ");
		dialog.setCancelable(true);

		cbBreak = (CheckBox) dialog.findViewById(R.id.chBreak);
		bFrom = (Button) dialog.findViewById(R.id.btnFrom);
		bTo = (Button) dialog.findViewById(R.id.btnTo);
		bBreakFrom = (Button) dialog.findViewById(R.id.btnBreakFrom);
		bBreakTo = (Button) dialog.findViewById(R.id.btnBreakTo);
		Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

		// The break box is inflated fresh for each dialog. This syncs the break buttons and the
		// stored _break flag with its layout default, so an old break does not come back.
		weekRota.edit().putBoolean(spDay + "_break", cbBreak.isChecked()).commit();
		if (cbBreak.isChecked()) {
			bBreakFrom.setEnabled(true);
			bBreakTo.setEnabled(true);
		} else {
			bBreakFrom.setEnabled(false);
			bBreakTo.setEnabled(false);
		}

		// Button Time From Listener
		bFrom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_FROM_DIALOG_ID);
			}
		});

		// Button Time To Listener
		bTo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_TO_DIALOG_ID);
			}
		});

		// Check if break is checked
		cbBreak.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton cb, boolean flag) {
				// The break flag is committed at once because getRota reads it from preferences,
				// not from the checkbox, when it chooses the summary format.
				SharedPreferences.Editor editor = weekRota.edit();
				if (flag) {
					editor.putBoolean(spDay + "_break", true);
					editor.commit();
					bBreakFrom.setEnabled(true);
					bBreakTo.setEnabled(true);
				} else {
					editor.putBoolean(spDay + "_break", false);
					editor.commit();
					bBreakFrom.setEnabled(false);
					bBreakTo.setEnabled(false);
				}
			}
		});

		// Button Time Break From Listener
		bBreakFrom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(BREAK_FROM_DIALOG_ID);
			}
		});

		// Button Time Break To Listener
		bBreakTo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(BREAK_TO_DIALOG_ID);
			}
		});

		// OK Button Listener
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The checks below, CheckTime among them, decide whether the dialog closes.
				System.out.println(cbBreak.isChecked());
				System.out.println(CheckTime(cbBreak.isChecked()));

				// Worked cases: 09:00 to 17:00 with no break makes CheckTime(false) true, so the
				// else branch saves and closes. 09:00 to 09:00 with no break makes
				// CheckTime(false) false; the inner test is then true through !isChecked, so a
				// toast shows and the dialog stays open. 09:00 to 17:00 with a 12:00 to 12:30
				// break passes CheckTime(true) and closes. The text shown comes from preferences,
				// which the pickers have already written.
				try {
					// if a shift time is not set, break is checked or the shift is wrong
					if (bFrom.getText().equals(res.getString(R.string.time))
							|| bTo.getText().equals(res.getString(R.string.time))
							|| cbBreak.isChecked() || !CheckTime(false)) {
						// if a shift time is not set or the shift is wrong
						if (bFrom.getText().equals(res.getString(R.string.time))
								|| bTo.getText().equals(res.getString(R.string.time))
								|| !cbBreak.isChecked()) {
							Toast.makeText(getApplicationContext(),
									res.getString(R.string.error_break),
									Toast.LENGTH_SHORT).show();
						} else {
							// if a break time is not set or lies outside the shift
							if (bBreakFrom.getText().equals(res.getString(R.string.time))
									|| bBreakTo.getText().equals(
											res.getString(R.string.time)) || !CheckTime(true)) {
								Toast.makeText(getApplicationContext(),
										res.getString(R.string.error_break),
										Toast.LENGTH_SHORT).show();
							} else {
								// set the text
								day.setText(getRota(spDay));
								dialog.dismiss();
							}
						}
					} else {
						// Valid shift without a break; the summary is rebuilt from the stored
						// keys, not from the button labels.
						day.setText(getRota(spDay));
						dialog.dismiss();
					}
				} catch (Exception e) {
					// Any failure while building the summary still closes the dialog, and times
					// already written by the pickers stay stored.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							res.getString(R.string.error_time), Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();
				}
			}
		});

		// Cancel Button Listener
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				day.setText(res.getString(R.string.not_working));
				// The dialog opens only when the box is ticked, so the day was not working before.
				// Any time picked in this dialog has already stored true; unchecking the box makes
				// its listener clear the day again.
				cbDay.setChecked(false);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// hour From Listener
	private TimePickerDialog.OnTimeSetListener mTimeSetListenerFrom = new TimePickerDialog.OnTimeSetListener() {
		// Stores the picked start for day d and marks that day working in the same commit. A pick
		// therefore persists even if the dialog is later cancelled, which is why Cancel unticks
		// the box and lets its listener reset the day.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Local handle on the same "MyRotaPrefs" file as the field, which it shadows.
			SharedPreferences weekRota = getSharedPreferences(PREFS_ROTA, MODE_PRIVATE);
			SharedPreferences.Editor editor = weekRota.edit();

			// TimePicker hours and minutes already stay in these ranges; the check only guards the
			// formatting below.
			if (hourOfDay > 23 || hourOfDay < 0 || minute < 0 || minute > 59) {
				Toast.makeText(getApplicationContext(),
						res.getString(R.string.error_time), Toast.LENGTH_LONG)
						.show();
			} else {

				// A char plus a String concatenates, so 7 becomes "07"; with minute 5 the result
				// is "07:05", matching the "HH:mm" pattern df parses.
				if (hourOfDay < 10)
					h = '0' + Integer.toString(hourOfDay);
				else
					h = Integer.toString(hourOfDay);

				if (minute < 10)
					m = '0' + Integer.toString(minute);
				else
					m = Integer.toString(minute);

				time = h + ":" + m;
				switch (d) {
				case 1:
					editor.putBoolean("monday", true);
					editor.putString("monday_time_from", time);
					editor.commit();
					break;
				case 2:
					editor.putBoolean("tuesday", true);
					editor.putString("tuesday_time_from", time);
					editor.commit();
					break;
				case 3:
					editor.putBoolean("wednesday", true);
					editor.putString("wednesday_time_from", time);
					editor.commit();
					break;
				case 4:
					editor.putBoolean("thursday", true);
					editor.putString("thursday_time_from", time);
					editor.commit();
					break;
				case 5:
					editor.putBoolean("friday", true);
					editor.putString("friday_time_from", time);
					editor.commit();
					break;
				case 6:
					editor.putBoolean("saturday", true);
					editor.putString("saturday_time_from", time);
					editor.commit();
					break;
				case 7:
					editor.putBoolean("sunday", true);
					editor.putString("sunday_time_from", time);
					editor.commit();
					break;
				default:
					break;
				}

				try {
					// Updates the start button of the most recently opened shift dialog; CheckTime
					// and the OK checks read this label.
					bFrom.setText(time);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							res.getString(R.string.error_time), Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	// hour To Listener
	private TimePickerDialog.OnTimeSetListener mTimeSetListenerTo = new TimePickerDialog.OnTimeSetListener() {
		// Same as the start listener, but writes the day's "_time_to" key and the end button's
		// label.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			SharedPreferences weekRota = getSharedPreferences(PREFS_ROTA, MODE_PRIVATE);
			SharedPreferences.Editor editor = weekRota.edit();

			if (hourOfDay > 23 || hourOfDay < 0 || minute < 0 || minute > 59) {
				Toast.makeText(getApplicationContext(),
						res.getString(R.string.error_time), Toast.LENGTH_LONG)
						.show();
			} else {

				if (hourOfDay < 10)
					h = '0' + Integer.toString(hourOfDay);
				else
					h = Integer.toString(hourOfDay);

				if (minute < 10)
					m = '0' + Integer.toString(minute);
				else
					m = Integer.toString(minute);

				time = h + ":" + m;
				switch (d) {
				case 1:
					editor.putBoolean("monday", true);
					editor.putString("monday_time_to", time);
					editor.commit();
					break;
				case 2:
					time = h + ":" + m;
					editor.putBoolean("tuesday", true);
					editor.putString("tuesday_time_to", time);
					editor.commit();
					break;
				case 3:
					editor.putBoolean("wednesday", true);
					editor.putString("wednesday_time_to", time);
					editor.commit();
					break;
				case 4:
					editor.putBoolean("thursday", true);
					editor.putString("thursday_time_to", time);
					editor.commit();
					break;
				case 5:
					editor.putBoolean("friday", true);
					editor.putString("friday_time_to", time);
					editor.commit();
					break;
				case 6:
					editor.putBoolean("saturday", true);
					editor.putString("saturday_time_to", time);
					editor.commit();
					break;
				case 7:
					editor.putBoolean("sunday", true);
					editor.putString("sunday_time_to", time);
					editor.commit();
					break;
				default:
					break;
				}
				try {
					bTo.setText(time);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							res.getString(R.string.error_time), Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	// hour Break From Listener
	private TimePickerDialog.OnTimeSetListener mTimeSetListenerBreakFrom = new TimePickerDialog.OnTimeSetListener() {
		// Same pattern for the break start: writes "_break_from", re-marks the day working, and
		// labels the break start button.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			SharedPreferences weekRota = getSharedPreferences(PREFS_ROTA, MODE_PRIVATE);
			SharedPreferences.Editor editor = weekRota.edit();

			if (hourOfDay > 23 || hourOfDay < 0 || minute < 0 || minute > 59) {
				Toast.makeText(getApplicationContext(),
						res.getString(R.string.error_time), Toast.LENGTH_LONG)
						.show();
			} else {

				if (hourOfDay < 10)
					h = '0' + Integer.toString(hourOfDay);
				else
					h = Integer.toString(hourOfDay);

				if (minute < 10)
					m = '0' + Integer.toString(minute);
				else
					m = Integer.toString(minute);

				time = h + ":" + m;
				switch (d) {
				case 1:
					editor.putBoolean("monday", true);
					editor.putString("monday_break_from", time);
					editor.commit();
					break;
				case 2:
					editor.putBoolean("tuesday", true);
					editor.putString("tuesday_break_from", time);
					editor.commit();
					break;
				case 3:
					editor.putBoolean("wednesday", true);
					editor.putString("wednesday_break_from", time);
					editor.commit();
					break;
				case 4:
					editor.putBoolean("thursday", true);
					editor.putString("thursday_break_from", time);
					editor.commit();
					break;
				case 5:
					editor.putBoolean("friday", true);
					editor.putString("friday_break_from", time);
					editor.commit();
					break;
				case 6:
					editor.putBoolean("saturday", true);
					editor.putString("saturday_break_from", time);
					editor.commit();
					break;
				case 7:
					editor.putBoolean("sunday", true);
					editor.putString("sunday_break_from", time);
					editor.commit();
					break;
				default:
					break;
				}
				try {
					bBreakFrom.setText(time);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							res.getString(R.string.error_time), Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	// hour Break to Listener
	private TimePickerDialog.OnTimeSetListener mTimeSetListenerBreakTo = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Uses the field weekRota instead of a fresh lookup; both name the same preferences
			// file.
			SharedPreferences.Editor editor = weekRota.edit();

			if (hourOfDay > 23 || hourOfDay < 0 || minute < 0 || minute > 59) {
				Toast.makeText(getApplicationContext(),
						res.getString(R.string.error_time), Toast.LENGTH_LONG)
						.show();
			} else {

				if (hourOfDay < 10)
					h = '0' + Integer.toString(hourOfDay);
				else
					h = Integer.toString(hourOfDay);

				if (minute < 10)
					m = '0' + Integer.toString(minute);
				else
					m = Integer.toString(minute);

				time = h + ":" + m;
				switch (d) {
				case 1:
					editor.putBoolean("monday", true);
					editor.putString("monday_break_to", time);
					editor.commit();
					break;
				case 2:
					editor.putBoolean("tuesday", true);
					editor.putString("tuesday_break_to", time);
					editor.commit();
					break;
				case 3:
					editor.putBoolean("wednesday", true);
					editor.putString("wednesday_break_to", time);
					editor.commit();
					break;
				case 4:
					editor.putBoolean("thursday", true);
					editor.putString("thursday_break_to", time);
					editor.commit();
					break;
				case 5:
					editor.putBoolean("friday", true);
					editor.putString("friday_break_to", time);
					editor.commit();
					break;
				case 6:
					editor.putBoolean("saturday", true);
					editor.putString("saturday_break_to", time);
					editor.commit();
					break;
				case 7:
					editor.putBoolean("sunday", true);
					editor.putString("sunday_break_to", time);
					editor.commit();
					break;
				default:
					break;
				}
				try {
					// The break end label is what CheckTime(true) parses, together with the break
					// start, when OK is pressed.
					bBreakTo.setText(time);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),
							res.getString(R.string.error_time), Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	// get rota hour day
	private String getRota(String spDay) {
		// Besides building the text, this shows the matching day's calendar button as a side
		// effect; an unrecognised day name changes no button. Missing keys read as "", so a day
		// with no end yet formats with an empty slot.
		String s = null;

		if (spDay.equals("monday"))
			btnAddMonday.setVisibility(View.VISIBLE);
		else if (spDay.equals("tuesday"))
			btnAddTuesday.setVisibility(View.VISIBLE);
		else if (spDay.equals("wednesday"))
			btnAddWednesday.setVisibility(View.VISIBLE);
		else if (spDay.equals("thursday"))
			btnAddThursday.setVisibility(View.VISIBLE);
		else if (spDay.equals("friday"))
			btnAddFriday.setVisibility(View.VISIBLE);
		else if (spDay.equals("saturday"))
			btnAddSaturday.setVisibility(View.VISIBLE);
		else if (spDay.equals("sunday"))
			btnAddSunday.setVisibility(View.VISIBLE);

		// if there is a break
		if (weekRota.getBoolean(spDay + "_break", false)) {
			// The stored break flag chooses the four-argument format with break times or the
			// two-argument format without them. Html.fromHtml followed by toString drops any
			// markup in the resource string, so the TextView receives plain text.
			String text = String
					.format(res.getString(R.string.get_rota),
							weekRota.getString(spDay + "_time_from", ""),
							weekRota.getString(spDay + "_time_to", ""),
							weekRota.getString(spDay + "_break_from", ""),
							weekRota.getString(spDay + "_break_to", ""));
			Spanned styledText = Html.fromHtml(text);
			s = styledText.toString();
		} else {
			String text = String.format(
					res.getString(R.string.get_rota_no_break),
					weekRota.getString(spDay + "_time_from", ""),
					weekRota.getString(spDay + "_time_to", ""));
			Spanned styledText = Html.fromHtml(text);
			s = styledText.toString();
		}

		return s;
	}

	// check if the times are correct
	private Boolean CheckTime(Boolean bBreak) {
		// Returns true only when the parsed times form a valid shift, or a valid shift with a
		// break inside it; a ParseException on any label yields false.
		Calendar calendar = Calendar.getInstance();
		Boolean b = false;
		try {
			if (!bFrom.getText().toString().equals(res.getString(R.string.time))
					&& !bFrom.getText().toString()
							.equals(res.getString(R.string.time))) {
				// Both labels are parsed onto the same base date; without the adjustment below,
				// 22:00 to 06:00 would look like the end came first.
				timeFrom = df.parse(bFrom.getText().toString());
				timeTo = df.parse(bTo.getText().toString());
				// Overnight shift: 22:00 to 06:00 moves the end one day on, so it becomes later
				// than the start and the shift counts as valid.
				if (timeTo.before(timeFrom)) {
					calendar.setTime(timeTo);
					calendar.add(Calendar.DATE, 1);
					timeTo = calendar.getTime();
				}

				// if break is checked
				if (bBreak) {
					if (!bBreakFrom.getText().toString()
							.equals(res.getString(R.string.time))
							&& !bBreakTo.getText().toString()
									.equals(res.getString(R.string.time))) {
						breakFrom = df.parse(bBreakFrom.getText().toString());
						breakTo = df.parse(bBreakTo.getText().toString());
						// The same one-day shift for a break crossing midnight: 23:30 to 00:15
						// becomes 23:30 to 00:15 on the following day.
						if (breakTo.before(breakFrom)) {
							calendar.setTime(breakTo);
							calendar.add(Calendar.DATE, 1);
							breakTo = calendar.getTime();
						}
						// A break that starts before the shift start lies after midnight in an
						// overnight shift, so it moves to the next day as a whole.
						if (breakFrom.before(timeFrom)) {
							calendar.setTime(breakFrom);
							calendar.add(Calendar.DATE, 1);
							breakFrom = calendar.getTime();
							calendar.setTime(breakTo);
							calendar.add(Calendar.DATE, 1);
							breakTo = calendar.getTime();
						}
						if (timeFrom != null && timeTo != null
								&& breakFrom != null && breakTo != null) {
							// All comparisons are strict. In a 09:00 to 17:00 shift, a break from
							// 12:00 to 12:30 passes, but one starting at 09:00 or ending at 17:00
							// fails. Overnight example: shift 22:00 to 06:00 with a break of 02:00
							// to 02:30 moves both break times a day on, so they fall inside the
							// shift.
							if (breakFrom.after(timeFrom)
									&& breakFrom.before(timeTo)
									&& breakTo.after(breakFrom)
									&& breakTo.before(timeTo)) {
								b = true;
							}
						}
					}
				} else {
					if (timeFrom != null && timeTo != null) {
						// Equal start and end, such as 09:00 to 09:00, is rejected, because the
						// end is not after the start and no day was added.
						if (timeTo.after(timeFrom)) {
							b = true;
						}
					}
				}
			}
		} catch (ParseException e) {
			// An unparseable label leaves b false, so callers treat it the same as an invalid
			// shift.
			e.printStackTrace();
		}
		return b;
	}

	private void ClearAll() {
		// Writes only each day's flag and a start of "0", so end and break keys remain in
		// preferences. Unticking a box that was ticked also runs that day's listener, which
		// commits the same two values through its own editor before the single commit at the end.
		SharedPreferences.Editor editor = weekRota.edit();
		editor.putBoolean("sunday", false);
		editor.putString("sunday_time_from", "0");
		txtSun.setText(res.getString(R.string.not_working));
		btnAddMonday.setVisibility(View.GONE);
		Sun.setChecked(false);

		editor.putBoolean("monday", false);
		editor.putString("monday_time_from", "0");
		txtMon.setText(res.getString(R.string.not_working));
		btnAddTuesday.setVisibility(View.GONE);
		Mon.setChecked(false);

		editor.putBoolean("tuesday", false);
		editor.putString("tuesday_time_from", "0");
		txtTue.setText(res.getString(R.string.not_working));
		btnAddWednesday.setVisibility(View.GONE);
		Tue.setChecked(false);

		editor.putBoolean("wednesday", false);
		editor.putString("wednesday_time_from", "0");
		txtWed.setText(res.getString(R.string.not_working));
		btnAddThursday.setVisibility(View.GONE);
		Wed.setChecked(false);

		editor.putBoolean("thursday", false);
		editor.putString("thursday_time_from", "0");
		txtThu.setText(res.getString(R.string.not_working));
		btnAddFriday.setVisibility(View.GONE);
		Thu.setChecked(false);

		editor.putBoolean("friday", false);
		editor.putString("friday_time_from", "0");
		txtFri.setText(res.getString(R.string.not_working));
		btnAddSaturday.setVisibility(View.GONE);
		Fri.setChecked(false);

		editor.putBoolean("saturday", false);
		editor.putString("saturday_time_from", "0");
		txtSat.setText(res.getString(R.string.not_working));
		btnAddSunday.setVisibility(View.GONE);
		Sat.setChecked(false);

		editor.commit();
	}

	// method to check if we are running ICS
	private boolean isICS() {
		// API 14 and later get the CalendarContract insert intent; older versions get the generic
		// edit intent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return true;
		return false;
	}

	private void googleCalendarSync(int day, String start, String end) {
		// Only the pre-ICS branch uses these two values; the ICS addEvent reads the same two
		// resources itself.
		String title = res.getString(R.string.app_name);
		String location = res.getString(R.string.menu_rota);
		int beginHour, beginMinute, endHour, endMinute;
		long dtstart, dtend;
		System.out.println("Google calendar event " + day + " " + start + " "
				+ end);
		try {
			// if we are running ICS
			if (isICS()) {
				Calendar cal = Calendar.getInstance();
				// start on the next week
				int daysToAdd = 7 - cal.get(Calendar.DAY_OF_WEEK) + day;
				cal.add(Calendar.DATE, daysToAdd);

				// A start of "0", written when a day is unticked or cleared, has no minute part,
				// so getMinutesEvent throws and the catch below shows the calendar toast.
				beginHour = getHourEvent(start);
				endHour = getHourEvent(end);
				beginMinute = getMinutesEvent(start);
				endMinute = getMinutesEvent(end);
				// Calendar.MONTH is zero-based, and addEvent passes it back into Calendar.set
				// unchanged, so no conversion is needed.
				addEvent(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DATE), beginHour, beginMinute,
						endHour, endMinute);
			} else {
				dtstart = getTimeEvent(start, day);
				dtend = getTimeEvent(end, day);
				addEvent(title, location, dtstart, dtend);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, res.getString(R.string.googlecalendar),
					Toast.LENGTH_SHORT).show();
		}
	}

	// create the event and open the calendar (for ICS Devices)
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void addEvent(int year, int month, int day, int beginHour,
			int beginMin, int endHour, int endMin) {
		// Builds an insert intent with begin and end times, title and location; the user confirms
		// the event in whichever calendar app handles it.
		try {
			Intent calendarIntent = new Intent(Intent.ACTION_INSERT,
					CalendarContract.Events.CONTENT_URI);

			// set begin time
			Calendar beginTime = Calendar.getInstance();
			// set leaves the seconds and milliseconds of the current moment, so the event times
			// carry them too.
			beginTime.set(year, month, day, beginHour, beginMin);

			// set end time
			Calendar endTime = Calendar.getInstance();
			endTime.set(year, month, day, endHour, endMin);
			// An end before the start crosses midnight and falls on the next day.
			if (endTime.before(beginTime))
				endTime.add(Calendar.DATE, 1);

			calendarIntent.putExtra(EXTRA_EVENT_BEGIN_TIME,
					beginTime.getTimeInMillis());
			calendarIntent.putExtra(EXTRA_EVENT_END_TIME,
					endTime.getTimeInMillis());
			calendarIntent.putExtra(Events.TITLE, res.getString(R.string.app_name));
			calendarIntent.putExtra(Events.EVENT_LOCATION,
					res.getString(R.string.menu_rota));
			// check if we have an activity that support the intent
			List<ResolveInfo> activities = getPackageManager()
					.queryIntentActivities(calendarIntent, 0);
			// If no app handles the insert, nothing starts and no message is shown.
			boolean isIntentSafe = activities.size() > 0;
			if (isIntentSafe)
				startActivity(calendarIntent);
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
	}

	// create the event and open the calendar (for non ICS Devices)
	private void addEvent(String title, String location, long begin, long end) {
		try {
			// Sends a generic edit intent with the event MIME type and string extras. If nothing
			// handles it, the exception is only printed and the user sees nothing.
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("beginTime", begin);
			intent.putExtra("endTime", end);
			intent.putExtra("title", title);
			intent.putExtra("eventLocation", location);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns epoch milliseconds for an "HH:mm" string on the target day, which is computed as in
	 * googleCalendarSync. Start and end are each placed on that same date, so an end earlier than
	 * the start stays on that date. Seconds and milliseconds come from the current time.
	 */
	private long getTimeEvent(String sTime, int day) {
		String delimiter = ":";
		Calendar cal = Calendar.getInstance();
		// start on the next week
		int daysToAdd = 7 - cal.get(Calendar.DAY_OF_WEEK) + day;
		cal.add(Calendar.DATE, daysToAdd);

		// "09:30" splits into "09" and "30", and Integer.valueOf reads "09" as decimal 9. An empty
		// string or "0" yields fewer than two parts and throws, and googleCalendarSync catches
		// that.
		String temp[] = sTime.split(delimiter);
		cal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(temp[0]));
		cal.set(Calendar.MINUTE, Integer.valueOf(temp[1]));

		return cal.getTimeInMillis();
	}

	/**
	 * "17:45" gives 17; text with no digits before the colon throws NumberFormatException.
	 */
	private int getHourEvent(String time) {
		String delimiter = ":";

		return Integer.valueOf(time.split(delimiter)[0]);
	}

	/**
	 * "17:45" gives 45; a string without a colon throws ArrayIndexOutOfBoundsException.
	 */
	private int getMinutesEvent(String time) {
		String delimiter = ":";

		return Integer.valueOf(time.split(delimiter)[1]);
	}

	// open Market Dialog
	private void OpenMarketDialog() {
		// Shows a small dialog with a single button that opens an app-store page through a market
		// URI.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_market);
		dialog.setCancelable(true);

		Button btnMarket = (Button) dialog.findViewById(R.id.btnMarket);
		btnMarket.setOnClickListener(new View.OnClickListener() {
			// The dialog stays open while the store page starts. If no app handles market URIs,
			// startActivity throws here, and nothing in this method catches it.
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.cloud.mwh"));
				startActivity(intent);
			}
		});
		dialog.show();
	}
}
