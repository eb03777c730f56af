/*
 * Screen for entering one work shift on a date passed in the launching intent: it works out paid
 * hours, pay, tips and overtime, then stores the shift and its week. onCreate loads pay settings
 * from shared preferences, wires the buttons to time pickers and small input dialogs, and may
 * prefill the times from a stored weekly rota through importRota. Each picker or dialog change
 * updates shared fields (date1, date2, break_hours, overtime_hours, overtime_money) and then calls
 * CalculateHours, which recomputes the figures on screen. Save checks those fields, writes a
 * Shift, then creates or updates the Week through UpdateWeek. Leaving without a save asks for
 * confirmation first.
 */
package com.free.mwh;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selverex.lib.dialog.ConfirmDialog;
import com.selverex.lib.helper.BugSense;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.SFH;
import com.selverex.lib.hours.Shift;
import com.selverex.lib.hours.Week;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The suppression covers JavaScript being switched on for the banner WebView in onCreate.
 * ConfirmDialog reports a confirmed exit through onYesClicked.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AddShiftActivity extends FragmentActivity implements
		ConfirmDialog.OnConfirmationListener {

	/**
	 * Dialog ids passed to showDialog. onCreateDialog maps each id to a TimePickerDialog with its
	 * own listener, and UpdateTime maps each id to the button it writes. Ids 1 and 2 are the shift
	 * start and end; 3 and 4 are the start and end of the span in the shared break/overtime
	 * dialog.
	 */
	static final int TIME_FROM_DIALOG_ID = 1;
	static final int TIME_TO_DIALOG_ID = 2;
	static final int BREAK_FROM_DIALOG_ID = 3;
	static final int BREAK_TO_DIALOG_ID = 4;

	/**
	 * Names of the SharedPreferences files: the first holds pay settings and the clock format, the
	 * second the weekly rota that importRota reads.
	 */
	private static final String MAIN_SETTINGS = "MainSettings";
	private static final String PREFS_ROTA = "MyRotaPrefs";

	/**
	 * Fallbacks used in onCreate when a setting has never been stored. The tax values are
	 * percentages that UpdateWeek divides by 100, defTaxLimit is an hour threshold, and
	 * defHolidays is a ratio that Save multiplies by hours.
	 */
	private static final float defSalary = 6.08f,
			defOvertimeSalary = 10.0f,
			defTaxLimit = 20.0f, defTax = 20.0f, defCardTipsTax = 7.5f,
			defHolidays = 0.1f;

   
	private Button btnSave;
	private Button bCard;
	private Button bCash;
	private Button bBreak;
	private Button btnOvertime;
	private Button bFrom;
	private Button bTo;
	private Button bBreakFrom;
	private Button bBreakTo;

	private TextView txtDate;
	private TextView txtHours;
	private TextView txtMoney;
	private TextView txtTotal;
	private TextView txtDialogBreak;

	
	private Context context;

	private EditText txtComments;

	/**
	 * Parses the "HH:mm" text on the buttons. Every parsed value falls on the same base day, so
	 * subtracting two gives a span within one day, which is negative when the end is earlier than
	 * the start.
	 */
	private DateFormat df = new SimpleDateFormat("HH:mm");
	/**
	 * Scratch parse results shared by CalculateHours, CalculateBreak, CalculateOvertime, the break
	 * listeners and importRota. Each of these overwrites them, so the values only hold meaning
	 * right after the call that set them.
	 */
	private Date date1 = null, date2 = null;

	/**
	 * breakFrom and breakTo are the texts the break/overtime dialog buttons show each time the
	 * dialog opens; only onCreate and importRota set them. dateNewShift comes from the intent and
	 * UpdateDate rewrites it with zero padding.
	 */
	private String sHours, sMoney, sTotal, sTime, comments, breakFrom,
			breakTo, dateNewShift;

	private HoursDatabaseHelper dbh;
	private Shift newShift;

	private Resources res;
	private NumberFormat nf;
	
	private StringBuilder sb;

	/**
	 * Running figures for the shift. hours is net of break_hours, and money is hours * salary.
	 * Overtime is kept separate and is only added into total and into the displayed sums. The tax,
	 * limit and ratio fields are copies of the stored settings.
	 */
	private float overtimeSalary, salary, holidays, holidaysRatio,
			hours, money, break_hours, tax, taxLimit, card_tips, cash_tips,
			taxOnCard, overtime_hours, overtime_money, total;

	private SharedPreferences mainSettings;
	
	/**
	 * breakClicked and overtimeClicked decide whether the shared break pickers update the break or
	 * the overtime. shiftSaved lets GoBack close the screen without asking.
	 */
	private boolean overtimeClicked, breakClicked, shiftSaved, weekSaved, clock24;
	

	/**
	 * Last picked hour and minute, seeded with the current time in onCreate. Every time listener
	 * overwrites them before writing a button, and onCreateDialog reads them as a picker's
	 * starting time.
	 */
	private int pHour, pMinute;
	private int mYear, mMonth, mDay;

	/**
	 * Span in milliseconds and its float copy, reused by all three calculations.
	 */
	private long diff;
	private float fDiff;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_mod_shift);
		context = this;
		new BugSense(context).start();
		

		// Display format with at most two decimals and no grouping, so 1234.567 shows as 1234.57.
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setGroupingUsed(false);

		res = getResources();
		
		overtimeClicked = false;
		breakClicked = false;

		sMoney = res.getString(R.string.money);
		sHours = res.getString(R.string.hours);
		sTotal = res.getString(R.string.total);
		sTime = res.getString(R.string.time);

		// The extras bundle and this key must be present. UpdateDate later splits this value on
		// '-'.
		dateNewShift = getIntent().getExtras().getString("dateNewShift");

		// Each read falls back to the defaults above when the key is absent.
		mainSettings = getSharedPreferences(MAIN_SETTINGS, MODE_PRIVATE);
		salary = mainSettings.getFloat("salary", defSalary);
		overtimeSalary = mainSettings.getFloat("overtime", defOvertimeSalary);
		tax = mainSettings.getFloat("tax", defTax);
		taxLimit = mainSettings.getFloat("taxLimit", defTaxLimit);
		taxOnCard = mainSettings.getFloat("taxOnCard", defCardTipsTax);
		holidaysRatio = mainSettings.getFloat("holidaysRatio", defHolidays);
		clock24 = mainSettings.getBoolean("clock24", false);
		
		txtDate = (TextView) findViewById(R.id.txtDate);
		bFrom = (Button) findViewById(R.id.btnFrom);
		bTo = (Button) findViewById(R.id.btnTo);
		txtHours = (TextView) findViewById(R.id.showhours);
		txtMoney = (TextView) findViewById(R.id.showmoney);
		txtTotal = (TextView) findViewById(R.id.show_total);
		bCard = (Button) findViewById(R.id.btnCardTips);
		bCash = (Button) findViewById(R.id.btnCashTips);
		bBreak = (Button) findViewById(R.id.btnBreak);
		btnOvertime = (Button) findViewById(R.id.btnOvertime);
		txtComments = (EditText) findViewById(R.id.comments);
		btnSave = (Button) findViewById(R.id.btnSave);

		WebView wv = (WebView) findViewById(R.id.webbanner);
		// JavaScript must be on for the banner's script tag to run. The transparent background
		// lets the layout show through around the banner.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setBackgroundColor(Color.TRANSPARENT);
		String html = "<html><body style='margin:0;padding:0;'><script type='text/javascript' src='https://ad.leadbolt.net/show_app_ad.js?section_id=YOUR_SECTION_ID'></script></body></html>";
		wv.loadData(html, "text/html", "utf-8");

		btnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Save();
			}
		});

		// Setup OnClick Listeners for button "from"
		bFrom.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_FROM_DIALOG_ID);
			}
		});

		// Setup OnClick Listeners for button "to"
		bTo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The end picker is refused until the start button no longer shows the
				// placeholder, so a shift never gets an end time without a start.
				if (bFrom.getText().toString()
						.equals(res.getString(R.string.time))) {
					Toast.makeText(AddShiftActivity.this,
							res.getString(R.string.set_start_time),
							Toast.LENGTH_SHORT).show();
				} else {
					showDialog(TIME_TO_DIALOG_ID);
				}
			}
		});

		// Setup OnClick Listeners for button "break"
		bBreak.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// The flags are set first so the shared break pickers send their result to
				// CalculateBreak rather than CalculateOvertime.
				breakClicked = true;
				overtimeClicked = false;
				
				// A break is only accepted once some hours exist. Both values are zero right after
				// onCreate, and they stay zero until both shift times have been set.
				if (hours == 0.0f && overtime_hours == 0.0f) {
					Toast.makeText(
							AddShiftActivity.this,
							res.getString(R.string.error_break),
							Toast.LENGTH_SHORT).show();
				} else {
					// A new dialog is built on every click. txtDialogBreak, bBreakFrom and
					// bBreakTo are re-pointed at this dialog's views, and the break listeners and
					// CalculateBreak then write into them.
					final Dialog dialog = new Dialog(AddShiftActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_break);
					dialog.setCancelable(true);

					

					txtDialogBreak = (TextView) dialog
							.findViewById(R.id.txtDialogBreak);

					bBreakFrom = (Button) dialog.findViewById(R.id.btnBreakFrom);
					bBreakTo = (Button) dialog.findViewById(R.id.btnBreakTo);

					Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
					Button btnCancel = (Button) dialog
							.findViewById(R.id.btnCancel);
					// Captured so that Cancel can undo whatever the pickers did to break_hours
					// while this dialog was open.
					final float oldBreak = break_hours;

					// The buttons start from breakFrom and breakTo, which hold the rota times or
					// the placeholder, not from the last picks.
					bBreakFrom.setText(breakFrom);
					bBreakTo.setText(breakTo);
					txtDialogBreak.setText(nf.format(break_hours));

					bBreakFrom.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							showDialog(BREAK_FROM_DIALOG_ID);
						}
					});

					bBreakTo.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (bBreakFrom.getText().toString()
									.equals(res.getString(R.string.time))) {
								Toast.makeText(
										AddShiftActivity.this,
										res.getString(R.string.set_start_time),
										Toast.LENGTH_SHORT).show();
							} else {
								showDialog(BREAK_TO_DIALOG_ID);
							}

						}
					});

					btnOK.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// OK only copies the dialog's figure onto the break button.
							// break_hours itself was already set by CalculateBreak, and
							// CalculateHours recomputes the totals from that field, not from the
							// button text.
							if (txtDialogBreak.getText() != null) {
								bBreak.setText(txtDialogBreak
										.getText().toString());
							} else {
								bBreak.setText("0");
							}
							CalculateHours();
							dialog.dismiss();
						}
					});

					// The picker listeners already changed break hours and totals, so Cancel puts
					// the break back as it was when the dialog opened.
					btnCancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							break_hours = oldBreak;
							CalculateHours();
							dialog.dismiss();
						}
					});

					dialog.show();
				}
			}
		});

		btnOvertime.setOnClickListener(new OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			public void onClick(View v) {
				// The flags are reversed here so the same break pickers route their result to
				// CalculateOvertime.
				breakClicked = false;
				overtimeClicked = true;
				final Dialog dialog = new Dialog(AddShiftActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_break);
				dialog.setCancelable(true);

				

				txtDialogBreak = (TextView) dialog.findViewById(R.id.txtDialogBreak);

				bBreakFrom = (Button) dialog.findViewById(R.id.btnBreakFrom);
				bBreakTo = (Button) dialog.findViewById(R.id.btnBreakTo);

				Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
				Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
				// Both overtime values are captured so that Cancel can restore them.
				final float oldHours = overtime_hours, oldMoney = overtime_money;

				bBreakFrom.setText(breakFrom);
				bBreakTo.setText(breakTo);
				// The overtime_hours string resource is filled with the money first and the hours
				// second.
				txtDialogBreak.setText(String.format(
						res.getString(R.string.overtime_hours),
						nf.format(overtime_money), nf.format(overtime_hours)));

				bBreakFrom.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showDialog(BREAK_FROM_DIALOG_ID);
					}
				});

				bBreakTo.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (bBreakFrom.getText().toString()
								.equals(res.getString(R.string.time))) {
							Toast.makeText(AddShiftActivity.this,
									res.getString(R.string.set_start_time),
									Toast.LENGTH_SHORT).show();
						} else {
							showDialog(BREAK_TO_DIALOG_ID);
						}
					}
				});

				btnOK.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (txtDialogBreak.getText() != null) {
							// OK only puts the hours on the button. The overtime figures were
							// already stored by CalculateOvertime and added to the totals by the
							// picker listener's call to CalculateHours.
							btnOvertime.setText(nf.format(overtime_hours));
						} else {
							btnOvertime.setText("0");
						}
						dialog.dismiss();
					}
				});

				// Cancel puts the overtime back as it was when the dialog opened.
				btnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						overtime_hours = oldHours;
						overtime_money = oldMoney;
						CalculateHours();
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});

		
		bCard.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Card tips are typed into a fresh decimal-entry dialog on every click.
				final Dialog dialog_card_tips = new Dialog(AddShiftActivity.this);

				dialog_card_tips.requestWindowFeature(Window.FEATURE_NO_TITLE);

				dialog_card_tips.setContentView(R.layout.dialog_decimal);
				dialog_card_tips.setTitle(res.getString(R.string.card_tips));
				dialog_card_tips.setCancelable(true);

				

				final EditText txtInput = (EditText) dialog_card_tips
						.findViewById(R.id.editTextTips);

				Button btnOK = (Button) dialog_card_tips.findViewById(R.id.btnOK);
				Button btnCancel = (Button) dialog_card_tips
						.findViewById(R.id.btnCancel);

				btnOK.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Blank input becomes "0". Any other text goes onto the button as typed,
						// and CalculateHours parses it, falling back to 0 with a toast when it is
						// not a number.
						if (txtInput.getText().toString().equals("")) {
							bCard.setText("0");
						} else {
							bCard.setText(txtInput.getText().toString());
						}
						CalculateHours();
						dialog_card_tips.dismiss();
					}
				});

				btnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel leaves both the button text and card_tips unchanged.
						dialog_card_tips.dismiss();
					}
				});

				dialog_card_tips.show();

			}
		});

		bCash.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// Cash tips follow the same steps as card tips, writing to bCash.
				final Dialog dialog_cash_tips = new Dialog(AddShiftActivity.this);
				dialog_cash_tips.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog_cash_tips.setContentView(R.layout.dialog_decimal);
				dialog_cash_tips.setCancelable(true);

				

				final EditText txtInput = (EditText) dialog_cash_tips.findViewById(R.id.editTextTips);

				Button btnOK = (Button) dialog_cash_tips.findViewById(R.id.btnOK);
				Button btnCancel = (Button) dialog_cash_tips
						.findViewById(R.id.btnCancel);

				btnOK.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (txtInput.getText().toString().equals("")) {
							bCash.setText("0");
						} else {
							bCash.setText(txtInput.getText()
									.toString());
						}
						CalculateHours();
						dialog_cash_tips.dismiss();
					}
				});

				btnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog_cash_tips.dismiss();
					}
				});

				dialog_cash_tips.show();

			}
		});

		// The current time seeds pHour and pMinute, which become the start time of any picker
		// opened first.
		Calendar cal = Calendar.getInstance();
		pHour = cal.get(Calendar.HOUR_OF_DAY);
		pMinute = cal.get(Calendar.MINUTE);

		// These calls write the current time onto the start and end buttons, but the placeholder
		// set just below replaces both, so a new shift starts with neither time set.
		UpdateTime(TIME_FROM_DIALOG_ID);
		UpdateTime(TIME_TO_DIALOG_ID);
		UpdateDate();

		txtHours.setText(sHours + " " + "0");
		txtMoney.setText(sMoney + " " + "0");
		bFrom.setText(sTime);
		bTo.setText(sTime);
		bCard.setText("0");
		bCash.setText("0");
		bBreak.setText("0");
		btnOvertime.setText("0");
		txtTotal.setText(sTotal + " " + "0");

		// The figures are reset before importRota, which may set break_hours and call
		// CalculateHours.
		hours = 0.0f;
		money = 0.0f;
		break_hours = 0.0f;
		card_tips = 0.0f;
		cash_tips = 0.0f;
		break_hours = 0.0f;
		overtime_money = 0.0f;
		overtime_hours = 0.0f;
		total = 0.0f;

		// The break/overtime dialog buttons start at the placeholder unless importRota finds a
		// rota break.
		breakFrom = breakTo = res.getString(R.string.time);

		// Runs last so the rota times overwrite the placeholders set above.
		importRota(dateNewShift);

	}

	// Updates the date in the TextView
	private void UpdateDate() {
		// Splits the date on '-' into year, month and day, then rebuilds it with two-digit month
		// and day, so month 3 and day 5 become 03 and 05. A non-numeric part or fewer than three
		// parts throws here, with no catch in this method.
		sb = new StringBuilder();
		String date = dateNewShift;
		String delimiter = "-";

		String[] temp;

		temp = date.split(delimiter);
		mYear = Integer.parseInt(temp[0]);
		mMonth = Integer.parseInt(temp[1]);
		mDay = Integer.parseInt(temp[2]);

		sb.append(mYear)
				.append("-")
				.append((mMonth < 10 ? "0" + mMonth : mMonth))
				.append("-")
				.append((mDay < 10 ? "0" + mDay : mDay))
				.append("");

		dateNewShift = sb.toString();

		if (dateNewShift != null && dateNewShift != "") {
			// SFH.GetDateStr turns the padded value into the text shown. The else branch shows an
			// error and closes the screen.
			txtDate.setText(SFH.GetDateStr(dateNewShift, context));
		} else {
			Toast.makeText(getApplicationContext(),
					res.getString(R.string.error_date), Toast.LENGTH_LONG)
					.show();
			this.finish();
		}
	}

	// Updates the time shown on the time buttons
	private void UpdateTime(int id) {
		// Writes pHour:pMinute with zero padding onto the button for the given id; hour 9 and
		// minute 5 give 09:05. The two break ids write into the buttons of the most recently
		// opened break or overtime dialog.
		switch (id) {
		case TIME_FROM_DIALOG_ID:
			try {
				bFrom.setText(new StringBuilder().append(pad(pHour))
						.append(":").append(pad(pMinute)));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(AddShiftActivity.this,
						res.getString(R.string.error_time), Toast.LENGTH_SHORT)
						.show();
			}
			break;

		case TIME_TO_DIALOG_ID:
			try {
				bTo.setText(new StringBuilder().append(pad(pHour)).append(":")
						.append(pad(pMinute)));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(AddShiftActivity.this,
						res.getString(R.string.error_time), Toast.LENGTH_SHORT)
						.show();
			}
			break;

		case BREAK_FROM_DIALOG_ID:
			try {
				bBreakFrom.setText(new StringBuilder().append(pad(pHour))
						.append(":").append(pad(pMinute)));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(AddShiftActivity.this,
						res.getString(R.string.error_time), Toast.LENGTH_SHORT)
						.show();
			}
			break;

		case BREAK_TO_DIALOG_ID:
			try {
				bBreakTo.setText(new StringBuilder().append(pad(pHour))
						.append(":").append(pad(pMinute)));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(AddShiftActivity.this,
						res.getString(R.string.error_time), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}

	}

	// Appends 0 in a value that is under 10 in order to properly display the
	// time
	private static String pad(int c) {
		// Example: 7 gives "07" and 12 gives "12". Values are hours or minutes, so they never
		// exceed two digits.
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	// SetOnTimeListener for the shift's start
	private TimePickerDialog.OnTimeSetListener mTimeSetListenerFrom = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			pHour = hourOfDay;
			pMinute = minute;

			// pHour and pMinute are stored before this range check, so an out-of-range pick is
			// still kept for the next picker but changes no button.
			if (pHour >= 0 && pHour < 24 && pMinute >= 0 && pMinute < 60) {
				try {
					UpdateTime(TIME_FROM_DIALOG_ID);
					CalculateHours();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// SetOnTimeListener for the shift's end
	private TimePickerDialog.OnTimeSetListener mTimeSetListenerTo = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			pHour = hourOfDay;
			pMinute = minute;

			if (pHour >= 0 && pHour < 24 && pMinute >= 0 && pMinute < 60) {
				try {
					UpdateTime(TIME_TO_DIALOG_ID);
					CalculateHours();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// SetOnTimeListener for the break's start
	private TimePickerDialog.OnTimeSetListener mTimeSetListenerBreakFrom = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			pHour = hourOfDay;
			pMinute = minute;

			if (pHour >= 0 && pHour < 24 && pMinute >= 0 && pMinute < 60) {
				try {
					UpdateTime(BREAK_FROM_DIALOG_ID);

					// Both break buttons are parsed before any calculation. If the other button
					// does not hold an HH:mm time, the parse throws, the catch below absorbs it,
					// and neither the break nor the totals are recalculated.
					date1 = df.parse(bBreakFrom.getText().toString());
					date2 = df.parse(bBreakTo.getText().toString());

					// The flag set by whichever dialog was opened last decides which figure this
					// span updates.
					if (breakClicked) {
						CalculateBreak();
					} else if (overtimeClicked) {
						CalculateOvertime();
					}

					// CalculateHours re-parses the shift times into date1 and date2 and folds the
					// new break or overtime into the totals.
					CalculateHours();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// SetOnTimeListener for the break's end
	private TimePickerDialog.OnTimeSetListener mTimeSetListenerBreakTo = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			pHour = hourOfDay;
			pMinute = minute;

			if (pHour >= 0 && pHour < 24 && pMinute >= 0 && pMinute < 60) {
				try {
					UpdateTime(BREAK_TO_DIALOG_ID);

					date1 = df.parse(bBreakFrom.getText().toString());
					date2 = df.parse(bBreakTo.getText().toString());

					if (breakClicked) {
						CalculateBreak();
					} else if (overtimeClicked) {
						CalculateOvertime();
					}

					CalculateHours();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	// Called to create a new TimePickerDialog
	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity-managed dialogs are built once per id and reused on later showDialog calls,
		// with no onPrepareDialog here. So pHour and pMinute at the first opening decide a
		// picker's start time, and clock24 picks the 12- or 24-hour picker. An unknown id returns
		// null.
		Dialog dia = null;

		switch (id) {
		case TIME_FROM_DIALOG_ID:
			dia = new TimePickerDialog(this, mTimeSetListenerFrom, pHour,
					pMinute, clock24);
			break;

		case TIME_TO_DIALOG_ID:
			dia = new TimePickerDialog(this, mTimeSetListenerTo, pHour,
					pMinute, clock24);
			break;

		case BREAK_FROM_DIALOG_ID:
			dia = new TimePickerDialog(this, mTimeSetListenerBreakFrom, pHour,
					pMinute, clock24);
			break;

		case BREAK_TO_DIALOG_ID:
			dia = new TimePickerDialog(this, mTimeSetListenerBreakTo, pHour,
					pMinute, clock24);
			break;
		}
		return dia;
	}

	// Calculates work hours/money
	public void CalculateHours() {
		try {
			// Both dates are cleared first so that a half-set shift skips the block below instead
			// of using values left by the break calculations.
			date1 = date2 = null;
			if (!bFrom.getText().toString().equals(res.getString(R.string.time))
					&& !bTo.getText().toString()
							.equals(res.getString(R.string.time))) {
				date1 = df.parse(bFrom.getText().toString());
				date2 = df.parse(bTo.getText().toString());
			}

			// date1 and date2 are shared with the break and overtime calculations, so they are
			// cleared above. If either shift button still shows the placeholder, nothing is
			// parsed here and no hours are worked out.
			if (date1 != null & date2 != null) {
				// Worked example: 22:00 to 06:00 gives -57,600,000 ms. Adding 86,400,000 gives
				// 28,800,000 ms, or 8 hours, so a shift crossing midnight is counted forward.
				diff = date2.getTime() - date1.getTime();

				if (diff < 0) { // In case the person works after midnight to
								// midday next day
					diff += 86400000;
				}

				fDiff = diff;

				// Continuing the example, a 0.5 break leaves 7.5 hours, and at the default salary
				// of 6.08 that gives money of 45.6.
				hours = fDiff / 1000f / 3600f;
				hours = hours - break_hours;

				money = hours * salary;
				
				try {
					// Tips are re-read from the button texts on every call, so those texts are the
					// source of the tip values; unparsable text becomes 0 with a toast.
					card_tips = Float.valueOf(bCard.getText().toString().trim());
				} catch (Exception e) {
					e.printStackTrace();
					card_tips = 0.0f;
					Toast.makeText(
							AddShiftActivity.this,
							res.getString(R.string.error_card_tips),
							Toast.LENGTH_SHORT).show();
				}

				try {
					cash_tips = Float.valueOf(bCash.getText().toString().trim());
				} catch (Exception e) {
					e.printStackTrace();
					cash_tips = 0.0f;
					Toast.makeText(AddShiftActivity.this,
							res.getString(R.string.error_cash_tips),
							Toast.LENGTH_SHORT).show();
				}

				// total is summed before money and hours are clamped below. If total is not
				// positive, it shows 0.
				total = money + card_tips + cash_tips + overtime_money;

				// The money shown includes overtime pay, with the overtime share in parentheses.
				if (money > 0) {
					try {
						txtMoney.setText(sMoney
								+ " "
								+ nf.format(money + overtime_money)
								+ " ("
								+ nf.format(overtime_money)
								+ " overtime)");

					} catch (Exception e) {
						e.printStackTrace();
						txtMoney.setText(sMoney + " " + "0");
						money = 0;
					}
				} else {
					txtMoney.setText(sMoney + " " + "0");
					money = 0;
				}

				// Hours of zero or less, for example a break longer than the span, are shown as 0
				// and reset to 0, which Save then refuses.
				if (hours > 0) {
					try {
						txtHours.setText(sHours
								+ " "
								+ nf.format(hours + overtime_hours)
								+ " ("
								+ nf.format(overtime_hours)
								+ " overtime)");

					} catch (Exception e) {
						e.printStackTrace();
						txtHours.setText(sHours + " " + "0");
						hours = 0;
					}
				} else {
					txtHours.setText(sHours + " " + "0");
					hours = 0;
				}

				if (total > 0) {
					try {
						txtTotal.setText(sTotal + " " + nf.format(total));
					} catch (Exception e) {
						e.printStackTrace();
						txtTotal.setText(sTotal + " " + "0");
					}
				} else {
					txtTotal.setText(sTotal + " " + "0");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Calculates break hours
	public void CalculateBreak() {
		// Computes the span between the two break buttons with the same midnight wrap as
		// CalculateHours. If either button shows the placeholder, the parse is skipped and date1
		// and date2 keep whatever was last stored in them.
		try {
			if (!bBreakFrom.getText().toString()
					.equals(res.getString(R.string.time))
					&& !bBreakTo.getText().toString()
							.equals(res.getString(R.string.time))) {
				date1 = df.parse(bBreakFrom.getText().toString());
				date2 = df.parse(bBreakTo.getText().toString());
			}

			if (date1 != null & date2 != null) {
				diff = date2.getTime() - date1.getTime();

				if (diff < 0) {
					diff += 86400000;
				}

				fDiff = diff;
				// Example: 12:00 to 12:30 is 1,800,000 ms, which gives 0.5 hours. Equal times give
				// 0, shown as "0".
				break_hours = fDiff / 1000f / 3600f;

				if (break_hours > 0) {
					try {
						txtDialogBreak.setText(nf
								.format(break_hours));
					} catch (Exception e) {
						e.printStackTrace();
						txtDialogBreak.setText("0");
						break_hours = 0;
					}
				} else {
					txtDialogBreak.setText("0");
					break_hours = 0;
				}

				System.out.println("Break hours: " + nf.format(break_hours));

			} else {
				Toast.makeText(AddShiftActivity.this,
						res.getString(R.string.error_break),
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Calculates overtime money
	public void CalculateOvertime() {
		// Uses the same span as CalculateBreak, but stores it as overtime_hours and prices it at
		// overtimeSalary; 2 hours at the default of 10.0 gives 20.0.
		try {
			if (!bBreakFrom.getText().toString()
					.equals(res.getString(R.string.time))
					&& !bBreakTo.getText().toString()
							.equals(res.getString(R.string.time))) {
				date1 = df.parse(bBreakFrom.getText().toString());
				date2 = df.parse(bBreakTo.getText().toString());
			}

			if (date1 != null & date2 != null) {
				diff = date2.getTime() - date1.getTime();

				if (diff < 0) {
					diff += 86400000;
				}

				fDiff = diff;
				overtime_hours = fDiff / 1000f / 3600f;

				if (overtime_hours > 0) {
					try {
						overtime_money = overtime_hours * overtimeSalary;
						txtDialogBreak.setText(String.format(
								res.getString(R.string.overtime_hours),
								nf.format(overtime_money),
								nf.format(overtime_hours)));
					} catch (Exception e) {
						e.printStackTrace();
						txtDialogBreak.setText("0");
						overtime_money = 0;
						overtime_hours = 0;
					}
				} else {
					txtDialogBreak.setText("0");
					overtime_money = 0;
					overtime_hours = 0;
				}

				System.out.println("Overtime: " + nf.format(overtime_money));

			} else {
				Toast.makeText(AddShiftActivity.this,
						res.getString(R.string.error_break),
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	// Called when the phone's back button is pressed
	public void onBackPressed() {
		GoBack();
	}

	private void GoBack() {
		// After a successful save the screen closes at once; otherwise the user is asked to
		// confirm leaving.
		if (shiftSaved) {
			this.finish();
		} else {
			showConfirmExitDialog();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home goes through the same exit check as the back button, and Save runs the full save.
		// Other items fall through, and the superclass result is returned in every case.
		switch (item.getItemId()) {

		case android.R.id.home:
			GoBack();
			break;

		case R.id.save:
			Save();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	// Saves the shift
	public void Save() {
		// Negative tips are stored as 0.
		if (cash_tips < 0) {
			cash_tips = 0f;
		}
				
		if(card_tips < 0) {
			card_tips = 0f;
		}

		// The checks run in order: start set, end set, positive hours, then the break and money
		// checks below. The first failing check shows its toast, and nothing is stored.
		if (bFrom.getText().toString().equals(res.getString(R.string.time))) {
			Toast.makeText(AddShiftActivity.this,
					res.getString(R.string.set_start_time), Toast.LENGTH_SHORT)
					.show();
		} else if (bTo.getText().toString()
				.equals(res.getString(R.string.time))) {
			Toast.makeText(AddShiftActivity.this,
					res.getString(R.string.set_end_time), Toast.LENGTH_SHORT)
					.show();
		} else if (hours <= 0) {
			Toast.makeText(AddShiftActivity.this,
					res.getString(R.string.error_break), Toast.LENGTH_SHORT)
					.show();
		} else {
			
			// Example: 7.5 hours with the default ratio of 0.1 gives 0.75 holiday hours.
			if(hours > 0 && holidaysRatio > 0) {
				holidays = hours*holidaysRatio;
			} else {
				holidays = 0;
			}

			// The break is compared with the whole span: the net hours plus the break.
			if (break_hours >= hours + break_hours) {
				Toast.makeText(AddShiftActivity.this,
						res.getString(R.string.error_break), Toast.LENGTH_SHORT)
						.show();
			} else if (money <= 0) {
				Toast.makeText(AddShiftActivity.this,
						res.getString(R.string.error_break), Toast.LENGTH_SHORT)
						.show();
			} else {
				// The comment text is trimmed, and blank text is stored as an empty string.
				if (txtComments.getText().toString().trim().length() == 0) {
					comments = "";
				} else {
					comments = txtComments.getText().toString().trim();
				}

				// The shift is built from the trimmed button texts, with the week id taken from
				// SFH.GetWeekID for the shift date.
				newShift = new Shift(dateNewShift, SFH.GetWeekID(dateNewShift,
						context), bFrom.getText().toString().trim(), bTo
						.getText().toString().trim(), break_hours, hours,
						money, card_tips, cash_tips, holidays, comments, 
						overtime_hours, overtime_money,	getApplicationContext());
				
				// UpdateWeek runs only when the shift insert succeeded. If the shift was
				// stored but the week was not, the week update is tried once more.
				shiftSaved = newShift.AddToDatabase();
				weekSaved = shiftSaved && UpdateWeek();

				if (weekSaved && shiftSaved) {
					Toast.makeText(AddShiftActivity.this,
							res.getString(R.string.shift_saved),
							Toast.LENGTH_SHORT).show();

					// shiftSaved is now true, so GoBack finishes without the confirmation dialog.
					GoBack();

				} else if (shiftSaved && !weekSaved) {

					weekSaved = UpdateWeek();

					if (weekSaved) {
						Toast.makeText(AddShiftActivity.this,
								res.getString(R.string.shift_saved),
								Toast.LENGTH_SHORT).show();
						GoBack();
					} else if (!weekSaved) {
						Toast.makeText(AddShiftActivity.this,
								res.getString(R.string.error_week),
								Toast.LENGTH_SHORT).show();

						Toast.makeText(AddShiftActivity.this,
								res.getString(R.string.error_week2),
								Toast.LENGTH_LONG).show();
					}
				} else if (!shiftSaved) {
					Toast.makeText(AddShiftActivity.this,
							res.getString(R.string.error_shift),
							Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	/*
	 * Checks if the week already exists. If not then it creates it, else it
	 * updates it
	 */
	private boolean UpdateWeek() {
		
		// The database is opened only to look the week up by id and is closed before any write;
		// the writes go through the Week methods.
		dbh = new HoursDatabaseHelper(getApplicationContext());
		dbh.OpenDatabase();
		Week week = dbh.GetWeekByID(SFH.GetWeekID(dateNewShift, context),
				getApplicationContext());
		dbh.CloseDatabase();

		// An existing week with at least one day worked is handed the tax settings through Update.
		// Otherwise a fresh week is built from this shift alone.
		if (week != null && week.GetDaysWorked() > 0) {
			weekSaved = week.Update(tax, taxLimit, taxOnCard);
		} else {
			float cashWeek, cardWeek, moneyWeek, hoursWeek;

			cashWeek = cash_tips;
			// Card tips lose taxOnCard percent, so 10 at 7.5 becomes 9.25. Cash tips are kept
			// whole.
			cardWeek = card_tips - (card_tips * (taxOnCard / 100f));

			hoursWeek = hours;

			// Tax comes off the whole pay only when this shift's hours reach taxLimit. For
			// example, 7.5 hours against the default 20 leaves 45.6 untouched.
			if (hoursWeek >= taxLimit) {
				moneyWeek = (money - (money * (tax / 100f)));
			} else {
				moneyWeek = money;
			}

			Week newWeek = new Week(dateNewShift, hoursWeek, moneyWeek,
					cardWeek, cashWeek, 0, overtime_hours, overtime_money, 
					getApplicationContext(), tax, taxLimit, taxOnCard);

			weekSaved = newWeek.AddToDatabase();

		}
		
		// The result is also kept in the weekSaved field, which Save reads.
		return weekSaved;
	}

	// Imports the specified week day from "My Rota" into the "Add shift"
	private void importRota(String date) {

		// SFH gives the weekday key. A true boolean under that key means the rota has an entry for
		// that day, and the related values sit under the key plus a suffix.
		String weekDay = SFH.GetWeekDayRota(date, context);
		System.out.println("Week day to check rota " + weekDay);

		SharedPreferences weekRota = getSharedPreferences(PREFS_ROTA, MODE_PRIVATE);

		System.out.println("Exists in rota? "
				+ weekRota.getBoolean(weekDay, false));

		if (weekRota.getBoolean(weekDay, false)) {

			System.out.println("Break? "
					+ weekRota
							.getBoolean(weekDay + "_break", false));

			if (weekRota.getBoolean(weekDay + "_break", false)) {
				try {
					breakFrom = weekRota.getString(weekDay + "_break_from", "");
					date1 = df.parse(breakFrom);

					breakTo = weekRota.getString(weekDay + "_break_to", "");
					// Adding a full day before the remainder handles both orders in one step.
					// 12:00 to 12:30 gives 1,800,000 ms (0.5 h), and 23:30 to 00:15 gives
					// -83,700,000 + 86,400,000 = 2,700,000 ms (0.75 h).
					date2 = df.parse(breakTo);
					// The break dialog's views do not exist yet, so CalculateBreak can't be used here.
					break_hours = ((date2.getTime() - date1.getTime() + 86400000) % 86400000) / 3600000f;

				} catch (ParseException e) {

					// A time that cannot be parsed leaves break_hours at its earlier value, which
					// is 0 from onCreate.
					e.printStackTrace();
				}
				bBreak.setText(nf.format(break_hours));
			}

			System.out.println("From "
					+ weekRota.getString(weekDay + "_time_from", "")
					+ " to "
					+ weekRota.getString(weekDay + "_time_to", ""));

			// The times are copied as stored. Text that is not HH:mm makes the parse in
			// CalculateHours throw, and its outer catch leaves the figures at zero.
			bFrom.setText(weekRota.getString(weekDay + "_time_from",
					""));
			bTo.setText(weekRota.getString(weekDay + "_time_to", ""));

			CalculateHours();

		}
	}

	// ConfirmDialog to go back
	private void showConfirmExitDialog() {
		// Any earlier dialog fragment with the same tag is removed first, so only one confirmation
		// shows. The transaction goes on the back stack so that Back can dismiss it.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getSupportFragmentManager()
				.findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		ConfirmDialog.newInstance(res.getString(R.string.save_shift),
				res.getString(R.string.save_shift_text)).show(ft, "dialog");
	}

	@Override
	public void onYesClicked() {
		// Confirming leaves without saving the shift.
		this.finish();
	}

}
