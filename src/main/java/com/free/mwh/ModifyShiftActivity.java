/*
 * Lets the user edit one shift's start and end times, break, overtime, card and cash tips and
 * comments, then saves the shift and its week's totals. onCreate fills the fields and labels from
 * intent extras when the dropbox flag is set, and otherwise from the shift stored for the given
 * date. Every picker or tip dialog writes a button label and then calls CalculateHours, which
 * rebuilds hours, money and the total from those labels and from the break and overtime fields.
 * The break and overtime dialogs share one layout and the two break pickers; the breakClicked and
 * overtimeClicked flags send a picked time to CalculateBreak or CalculateOvertime. Save checks the
 * values, updates the stored shift or adds a new one, and then updates or creates its week.
 */
package com.free.mwh;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selverex.lib.dialog.ConfirmDialog;
import com.selverex.lib.dialog.ConfirmDialog.OnConfirmationListener;
import com.selverex.lib.helper.BugSense;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.SFH;
import com.selverex.lib.hours.Shift;
import com.selverex.lib.hours.Week;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All editing state lives in fields that the listeners below share. The confirmation callback lets
 * the unsaved-exit dialog close the screen.
 */
@SuppressLint("SetJavaScriptEnabled") public class ModifyShiftActivity extends FragmentActivity implements OnConfirmationListener {

    
	/**
	 * Fallbacks for settings missing from MAIN_SETTINGS. Salary and overtime salary are multiplied
	 * by hours. Tax and card tips tax are percentages, divided by 100 in UpdateWeek. Tax limit is
	 * compared with hours there. The holidays value is multiplied by hours in Save.
	 */
	private static final float defSalary =   6.08f;
	private static final float defOvertimeSalary = 10.0f;
	private static final float defTax = 20.0f;
	private static final float defTaxLimit = 20.0f;
	private static final float defCardTipsTax = 7.5f;
	private static final float defHolidays = 0.1f;
	private static final String MAIN_SETTINGS = "MainSettings";

    private SharedPreferences mainSettings;
	
    private NumberFormat nf;

    
	
	/**
	 * Re-read from the database in Save, which updates it if it exists and inserts a new shift if
	 * it doesn't.
	 */
	private Shift shiftToUpdate;
	private HoursDatabaseHelper dbh;

	/**
	 * After CalculateHours runs, hours is the worked span minus break_hours, and money is hours
	 * times salary; overtime is kept apart in its own fields.
	 */
	private float hours;
	private float money;
	private float break_hours;
	private float card_tips;
	private float cash_tips;
	/**
	 * Always money plus both tips plus overtime money.
	 */
	private float total;
	private float fDiff;
	private float holidays;
	
	
	private float overtime_hours;
	private float overtime_money;
	private float overtimeSalary;

    private float salary;

    /**
     * Last time picked in any of the four pickers. onCreateDialog also uses it as the starting
     * time when it builds a picker.
     */
    private int pHour;
	private int pMinute;
	/**
	 * Span between two parsed times in milliseconds, made non-negative by adding a day.
	 */
	private long diff;
	
	/**
	 * Say which dialog currently owns the break pickers. Each is set when its button is clicked,
	 * so picked times go to the break or the overtime calculation.
	 */
	private boolean overtimeClicked;
	private boolean breakClicked;
	private boolean weekSaved;		
	/**
	 * GoBack closes the screen straight away only when this is true; otherwise it asks for
	 * confirmation.
	 */
	private boolean shiftSaved;

	private String sMoney;
	private String sHours;
	private String sTotal;
	private String comments;
    private String dateShiftToUpdate;

	/**
	 * Both hold the "time" placeholder string set in onCreate. The overtime dialog resets its
	 * picker buttons to them each time it opens.
	 */
	private String breakFrom;

	private String breakTo;

	private Context context;

	/**
	 * Parses the "HH:mm" labels, both those loaded from storage and those written by UpdateTime.
	 */
	private DateFormat df;

    /**
     * Shared by CalculateHours, CalculateBreak and CalculateOvertime, so each one overwrites what
     * the others left.
     */
    private Date date1;

	private Date date2;

	private float holidaysRatio;

	private Resources res;

    private float tax;

    private float taxLimit;

    private float taxOnCard;

	private TextView txtDate;
	private EditText txtComments;
	
	private TextView txtHours;
	private TextView txtMoney;
	private TextView txtTotal;
	
	private Button bFrom;
	private Button bTo;

	
	private Button bCard;
	private Button bCash;
	private Button bBreak;
	private Button btnOvertime;
	private Button bBreakFrom;
	private Button bBreakTo;
	private Button btnSave;

	/**
	 * Ids given to showDialog and handled by onCreateDialog and UpdateTime; each id has its own
	 * listener.
	 */
	static final int TIME_FROM_DIALOG_ID = 1; 
	static final int TIME_TO_DIALOG_ID = 2; 
	static final int BREAK_FROM_DIALOG_ID = 3;
	static final int BREAK_TO_DIALOG_ID = 4;

	/**
	 * Label inside whichever break or overtime dialog was opened last. It is reassigned each time
	 * one opens, and the calculate methods write into it.
	 */
	private TextView txtDialogBreak;

	/**
	 * Ignores out-of-range times. Otherwise it writes the start label and recomputes everything
	 * from the new span.
	 */
	private OnTimeSetListener mTimeSetListenerFrom = new OnTimeSetListener() {


		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			pHour = hourOfDay;
			pMinute = minute;
			if(pHour >= 0 && pHour < 24) {
				if(pMinute >= 0 && pMinute < 60) {
					try {
						UpdateTime(TIME_FROM_DIALOG_ID);
						CalculateHours();
					}  catch(Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
	};
	private OnTimeSetListener mTimeSetListenerTo = new OnTimeSetListener() {


		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			pHour = hourOfDay;
			pMinute = minute;
			if(pHour >= 0 && pHour < 24) {
				if(pMinute >= 0 && pMinute < 60) {
					try {
						UpdateTime(TIME_TO_DIALOG_ID);
						CalculateHours();

					}  catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	private boolean clock24;
    private boolean dropboxImport;

    private boolean automaticBackup;

    /**
     * Shared by the break and overtime dialogs. The flags choose which value the picked time
     * changes before the totals are recomputed.
     */
    private OnTimeSetListener mTimeSetListenerBreakFrom = new OnTimeSetListener() {


		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			pHour = hourOfDay;
			pMinute = minute;
			if(pHour >= 0 && pHour < 24) {
				if(pMinute >= 0 && pMinute < 60) {
					try {

						UpdateTime(BREAK_FROM_DIALOG_ID);

						if(breakClicked == true) {
							CalculateBreak();
						} else if(overtimeClicked == true) {
							CalculateOvertime();
						}


						// Runs after the break or overtime update so that the new break_hours is
						// taken from the span.
						CalculateHours();
					}  catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	private OnTimeSetListener mTimeSetListenerBreakTo = new OnTimeSetListener() {


		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			pHour = hourOfDay;
			pMinute = minute;
			if(pHour >= 0 && pHour < 24) {
				if(pMinute >= 0 && pMinute < 60) {
					try {
						UpdateTime(BREAK_TO_DIALOG_ID);
						if(breakClicked == true) {
							CalculateBreak();
						} else if(overtimeClicked == true) {
							CalculateOvertime();
						}
						CalculateHours();
					}  catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};


	// On create
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_mod_shift);
		context = this;
        // Labels are 24-hour text whatever clock24 is, because UpdateTime always writes hourOfDay.
        df = new SimpleDateFormat("HH:mm");
        res = getResources();
        overtimeClicked = false;
		breakClicked = false;

		new BugSense(context).start();

		// At most two decimals and no grouping separators. The decimal separator follows the
		// default locale, so the tip buttons, which CalculateHours reads back with Float.valueOf,
		// show String.valueOf instead.
		nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);
        sMoney = res.getString(R.string.money);
		sHours = res.getString(R.string.hours);
		sTotal = res.getString(R.string.total);

        // Each value falls back to the matching constant above when the key is missing.
        mainSettings = getSharedPreferences(MAIN_SETTINGS, MODE_PRIVATE);

        salary = mainSettings.getFloat("salary", defSalary);
        overtimeSalary = mainSettings.getFloat("overtime", defOvertimeSalary);
        tax = mainSettings.getFloat("tax", defTax);
        taxLimit = mainSettings.getFloat("taxLimit", defTaxLimit);
        taxOnCard = mainSettings.getFloat("taxOnCard", defCardTipsTax);
		holidaysRatio = mainSettings.getFloat("holidaysRatio", defHolidays);
        automaticBackup = mainSettings.getBoolean("automaticBackup", false);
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

        // Banner area: loads an inline page that pulls in a remote script, which is why JavaScript
        // is enabled here and SetJavaScriptEnabled is suppressed on the class.
        WebView wv = (WebView) findViewById(R.id.webbanner);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setBackgroundColor(Color.TRANSPARENT);
        String html =
                "<html><body style='margin:0;padding:0;'><script type='text/javascript' src='https://ad.leadbolt.net/show_app_ad.js?section_id=YOUR_SECTION_ID'></script></body></html>";
        wv.loadData(html, "text/html", "utf-8");
		
		// The launching intent must carry extras. A missing dropbox flag reads as false, which
		// selects the database path.
		Bundle b = getIntent().getExtras(); 
		dropboxImport = b.getBoolean("dropbox");

        if(automaticBackup && !dropboxImport) {
            Toast.makeText(getApplicationContext(), res.getString(R.string.dropbox_logging), Toast.LENGTH_SHORT).show();
        }

		
		System.out.println("Dropbox import? " + dropboxImport);
		
		// Import path: every value comes from the extras, and the date key here is "date".
		if(dropboxImport == true) {
			hours = b.getFloat("hours");
			money = b.getFloat("money");
			card_tips = b.getFloat("card_tips");
			cash_tips = b.getFloat("cash_tips");
			break_hours = b.getFloat("break_hours");
			// If reading overtime throws, both overtime values fall back to zero so the totals
			// stay consistent.
			try {
				overtime_hours = b.getFloat("overtime_hours");
				overtime_money = b.getFloat("overtime_money");
			} catch(Exception e) {
				e.printStackTrace();
				overtime_hours = 0.0f;
				overtime_money = 0.0f;
			}
			// Example: money 48.64, card 5, cash 3 and no overtime give a total of 56.64.
			total = money + card_tips + cash_tips + overtime_money;
			comments = b.getString("comments");
			dateShiftToUpdate = b.getString("date");
			
			// Shows hours including overtime, with the overtime part in brackets; money below
			// follows the same pattern.
			txtHours.setText(sHours + " " + nf.format(hours + overtime_hours) + " (" + nf.format(overtime_hours)  + " overtime)");
			bFrom.setText(b.getString("time_start"));
			bTo.setText(b.getString("time_end"));
			txtMoney.setText(sMoney + " " + nf.format(money + overtime_money) + " (" + nf.format(overtime_money) + " overtime)");
			bCard.setText(String.valueOf(card_tips));
			bCash.setText(String.valueOf(cash_tips));
			bBreak.setText(nf.format(break_hours));	
			btnOvertime.setText(nf.format(overtime_hours));	
			txtTotal.setText(sTotal + " " + nf.format(total));
			
			// Null or empty comments show as an empty field.
			if(comments == null || comments.length() == 0) {
				txtComments.setText("");
			}
			else {
				txtComments.setText(comments);
			}
			
		} else {
			// Database path: the shift is looked up by the "dateToUpdate" extra, and its getters
			// are called directly, so a shift must already exist for that date.
			dateShiftToUpdate = b.getString("dateToUpdate");
			
			dbh = new HoursDatabaseHelper(context);
			dbh.OpenDatabase();
			Shift shift = dbh.GetShiftByDate(dateShiftToUpdate, getApplicationContext());
			dbh.CloseDatabase();
			
			hours = shift.GetHours();
			money = shift.GetMoney();
			break_hours = shift.GetBreak();
			card_tips = shift.GetCardTips();
			cash_tips = shift.GetCashTips();
			overtime_money = shift.GetOvertimeMoney();
			overtime_hours = shift.GetOvertimeHours();
			total = money + card_tips + cash_tips + overtime_money;
			comments = shift.GetComments();
			
			
			txtHours.setText(sHours + " " + nf.format(hours + overtime_hours) + " (" + nf.format(overtime_hours)  + " overtime)");
			bFrom.setText(shift.GetStartTime());
			bTo.setText(shift.GetEndTime());
			txtMoney.setText(sMoney + " " + nf.format(money + overtime_money) + " (" + nf.format(overtime_money) + " overtime)");
			bCard.setText(String.valueOf(card_tips));
			bCash.setText(String.valueOf(cash_tips));
			bBreak.setText(nf.format(break_hours));	
			btnOvertime.setText(nf.format(overtime_hours));	
			txtTotal.setText(sTotal + " " + nf.format(total));
			txtComments.setText(comments);
			
		}
				
		
		// Both break labels start as the placeholder, which the pickers and CalculateBreak treat
		// as "not set yet".
		breakFrom = breakTo = res.getString(R.string.time);


		txtDate.setText(SFH.GetDateStr(dateShiftToUpdate, context));

		// ----------------------------------- //
		btnSave.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {	
					Save();
			}
		});
		//-------------------------------------//
		bFrom.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(TIME_FROM_DIALOG_ID);
			}
		});
		//-------------------------------------//
		bTo.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The end time can't be picked until the start label differs from the placeholder.
				if(bFrom.getText().toString().equals(res.getString(R.string.time))) {
					Toast.makeText(ModifyShiftActivity.this, res.getString(R.string.set_start_time), Toast.LENGTH_SHORT).show();
				} else {
					showDialog(TIME_TO_DIALOG_ID);
				}
			}
		});

		//-------------------------------------------//
		bBreak.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flags are set before the hours check so that a later picker callback calls
				// CalculateBreak, not CalculateOvertime.
				breakClicked = true;
				overtimeClicked = false;
				// A break can't be entered when there are no hours at all, regular or overtime.
				if(hours == 0.0f && overtime_hours == 0.0f) {
					Toast.makeText(ModifyShiftActivity.this, res.getString(R.string.error_break), Toast.LENGTH_SHORT).show();;
				} else {
					final Dialog dialog = new Dialog(ModifyShiftActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_break);
					dialog.setTitle("Enter break: ");
					dialog.setCancelable(true);

					txtDialogBreak = (TextView) dialog.findViewById(R.id.txtDialogBreak);
					bBreakFrom = (Button) dialog.findViewById(R.id.btnBreakFrom);
					bBreakTo = (Button) dialog.findViewById(R.id.btnBreakTo);
					Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
					Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
					// Kept for Cancel, because CalculateBreak changes break_hours as soon as a
					// time is picked.
					final float oldBreak = break_hours;

					bBreakFrom.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDialog(BREAK_FROM_DIALOG_ID);
						}
					});

					bBreakTo.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(bBreakFrom.getText().toString().equals(res.getString(R.string.time))) {
								Toast.makeText(ModifyShiftActivity.this, res.getString(R.string.set_start_time), Toast.LENGTH_SHORT).show();
							} else {
								showDialog(BREAK_TO_DIALOG_ID);	
							}
						}
					});


					btnOK.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Copies the dialog text onto the break button. CalculateHours
							// subtracts break_hours, which CalculateBreak has already set, not
							// this label.
							if(txtDialogBreak.getText() != null) {
								bBreak.setText(txtDialogBreak.getText().toString());
							} else {
								bBreak.setText("0");
							}
							CalculateHours();
							dialog.dismiss();

						}
					});

					// The picked times already changed the break, so Cancel puts it back.
					btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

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
		
		//-------------------------------------------------------------//
		btnOvertime.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				breakClicked = false;
				overtimeClicked = true;

				final Dialog dialog = new Dialog(ModifyShiftActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_break);
				dialog.setCancelable(true);

				txtDialogBreak = (TextView) dialog.findViewById(R.id.txtDialogBreak);
				bBreakFrom = (Button) dialog.findViewById(R.id.btnBreakFrom);
				bBreakTo = (Button) dialog.findViewById(R.id.btnBreakTo);
				Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
				Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
				// Saved so Cancel can undo the values that CalculateOvertime has already changed.
				final float oldHours = overtime_hours, oldMoney = overtime_money;
				
				// Reset to the placeholder, so the end picker stays locked until a new start is
				// picked in this dialog.
				bBreakFrom.setText(breakFrom);
				bBreakTo.setText(breakTo);
				
				// Fills the overtime format string with money first, then hours.
				txtDialogBreak.setText(String.format(res.getString(R.string.overtime_hours), nf.format(overtime_money), nf.format(overtime_hours)));

				bBreakFrom.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialog(BREAK_FROM_DIALOG_ID);
					}
				});

				bBreakTo.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(bBreakFrom.getText().toString().equals(res.getString(R.string.time))) {
							Toast.makeText(ModifyShiftActivity.this, res.getString(R.string.set_start_time), Toast.LENGTH_SHORT).show();
						} else {
							showDialog(BREAK_TO_DIALOG_ID);	
						}
					}
				});


				btnOK.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// overtime_hours and overtime_money were already updated as each time was
						// picked, so this only refreshes the button label. Cancel puts them back.
						if(txtDialogBreak.getText() != null) {
							btnOvertime.setText(nf.format(overtime_hours));
						} else {
							btnOvertime.setText("0");
						}
						dialog.dismiss();

					}
				});

				btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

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
		//---------------------------------------//
		bCard.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Card tips dialog. Empty input becomes "0"; any other text is copied as it is,
				// and CalculateHours parses it, showing an error and using 0 if it isn't a number.
				final Dialog dialog = new Dialog(ModifyShiftActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_decimal);
				dialog.setTitle("Card tips:");
				dialog.setCancelable(true);

				final EditText txtInput = (EditText) dialog.findViewById(R.id.editTextTips);
				Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
				Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

				btnOK.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(txtInput.getText().toString().equals("")) {
							bCard.setText("0");
						} else {
							bCard.setText(txtInput.getText().toString());
						}

						CalculateHours();
						dialog.dismiss();

					}
				});

				btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();

			}
		});
		//-----------------------------------------//
		bCash.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cash tips dialog; it works the same way as the card tips one.
				final Dialog dialog = new Dialog(ModifyShiftActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_decimal);
				dialog.setTitle("Cash tips:");
				dialog.setCancelable(true);

				final EditText txtInput = (EditText) dialog.findViewById(R.id.editTextTips);
				Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
				Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

				btnOK.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						if(txtInput.getText().toString().equals("")) {
							bCash.setText("0");
						} else {
							bCash.setText(txtInput.getText().toString());
						}
						CalculateHours();
						dialog.dismiss();
					}
				});

				btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});
	}

    //----------------------------------------------------------------//
	private void UpdateTime(int dialog) {
		// Writes pHour:pMinute, zero-padded, onto the button for the given picker; 9 and 5 become
		// "09:05". The break buttons belong to the dialog that opened the picker.
		switch(dialog) {
		case TIME_FROM_DIALOG_ID:
			try {
				bFrom.setText(new StringBuilder().append(pad(pHour)).append(":").append(pad(pMinute)));
			} catch(Exception e) {
				e.printStackTrace();
				Toast.makeText(this, res.getString(R.string.error_time), Toast.LENGTH_SHORT).show();
			}
			break;
		case TIME_TO_DIALOG_ID:
			try {
				bTo.setText(new StringBuilder().append(pad(pHour)).append(":").append(pad(pMinute)));
			} catch(Exception e) {
				e.printStackTrace();
				Toast.makeText(this, res.getString(R.string.error_time), Toast.LENGTH_SHORT).show();
			}
			break;	
		case BREAK_FROM_DIALOG_ID:
			try {
				bBreakFrom.setText(new StringBuilder().append(pad(pHour)).append(":").append(pad(pMinute)));
			} catch(Exception e) {
				e.printStackTrace();
				Toast.makeText(this, res.getString(R.string.error_time), Toast.LENGTH_SHORT).show();
			}
			break;
		case BREAK_TO_DIALOG_ID:
			try {
				bBreakTo.setText(new StringBuilder().append(pad(pHour)).append(":").append(pad(pMinute)));
			} catch(Exception e) {
				e.printStackTrace();
				Toast.makeText(this, res.getString(R.string.error_time), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	//----------------------------------------------//
	private static String pad(int c)
	{
		// Callers pass 0–59, so only single digits get a leading zero: 7 gives "07" and 12 stays
		// "12".
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	//----------------------------------------------//
	@Override
	protected Dialog onCreateDialog(int id) {
		// Each id gets a picker bound to its own listener and seeded with pHour and pMinute. The
		// activity reuses a dialog once it has been created, so later openings keep the picker's
		// last state. Unknown ids return null.
		Dialog dialog = null;
		switch(id) {
		case TIME_FROM_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListenerFrom, pHour, pMinute, clock24);
			break;
		case TIME_TO_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListenerTo, pHour, pMinute, clock24);
			break;
		case BREAK_FROM_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListenerBreakFrom, pHour, pMinute, clock24);
			break;
		case BREAK_TO_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListenerBreakTo, pHour, pMinute, clock24);
			break;
		}
		return dialog;
	}
	//--------------------------------------------------//
	public void CalculateHours() {
		try {

			// A label still showing the placeholder fails to parse; the outer catch then leaves
			// every value and label unchanged.
			date1 = df.parse(bFrom.getText().toString().trim());
			date2 = df.parse(bTo.getText().toString().trim());

			if(date1 != null & date2 != null) {

				// Overnight shifts wrap: 22:00 to 06:00 gives -16 h, and adding 24 h gives 8 h.
				diff = date2.getTime() - date1.getTime();
				if (diff < 0) {
					diff += 24 * 3600  * 1000;
				}

				fDiff = diff;

				// Milliseconds to hours, for example 28,800,000 / 1000 / 3600 = 8.0. Taking off a
				// 0.5 h break leaves 7.5, and 7.5 × 6.08 gives money 45.6.
				hours = fDiff / 1000 / 3600;

				hours = hours - break_hours;
                money = hours * salary;

                try {
                    // Tips are read back from the button labels, so they can only be parsed where
                    // those labels use '.' as the decimal point.
                    card_tips = Float.valueOf(bCard.getText().toString().trim());
                }
                catch(Exception e) {
                    e.printStackTrace();
                    card_tips = 0.0f;
                    Toast.makeText(this, res.getString(R.string.error_card_tips), Toast.LENGTH_SHORT).show();
                }

                try {
                    cash_tips = Float.valueOf(bCash.getText().toString().trim());
                }
                catch(Exception e) {
                    e.printStackTrace();
                    cash_tips = 0.0f;
                    Toast.makeText(this, res.getString(R.string.error_cash_tips), Toast.LENGTH_SHORT).show();
                }

                // Summed before the checks below, so it uses money before any reset to zero.
                total = money + card_tips + cash_tips + overtime_money;

				// Zero or negative money shows "0" and is stored as 0. Save then refuses to save
				// the shift.
				if(money > 0) {
					try {
						txtMoney.setText(sMoney + " " + nf.format(money + overtime_money) + " (" + nf.format(overtime_money) + " overtime)" );
					} catch (Exception e) {
						e.printStackTrace();
						txtMoney.setText(sMoney + " 0");
						money = 0.0f;
					}	
				} else {
					txtMoney.setText(sMoney + " 0");
					money = 0.0f;
				}

				// Hours get the same treatment; Save checks for hours <= 0.
				if(hours > 0) {
					try {
						txtHours.setText(sHours + " " + nf.format(hours + overtime_hours) + " (" + nf.format(overtime_hours)  + " overtime)");
					} catch (Exception e) {
						e.printStackTrace();
						txtHours.setText(sHours + " 0");
						hours = 0.0f;
					}
				} else {
					txtHours.setText(sHours + " 0");
					hours = 0.0f;
				}

            if(total > 0) {
					try {
						txtTotal.setText(sTotal + " " + nf.format(total));
					} catch (Exception e) {
						e.printStackTrace();
						txtTotal.setText(sTotal + " 0");
						total = 0.0f;
					}
				} else {
					txtTotal.setText(sTotal + " 0");
					total = 0.0f;
				}

			}

		} catch (Exception e) 
		{
			e.printStackTrace();
		}

	}
	//-------------------------------------------------------------------//
	public void CalculateBreak() {
		try
		{
			// Both break buttons must hold a picked time before they are parsed. date1 and date2
			// are fields also written by CalculateHours, so they are cleared first.
			date1 = date2 = null;
			// Parses only when both break buttons have a picked time. Picking just the start
			// leaves the dates null and shows the break error until the end is picked.
			if(!bBreakFrom.getText().toString().equals(res.getString(R.string.time)) && !bBreakTo.getText().toString().equals(res.getString(R.string.time))) {
				date1 = df.parse(bBreakFrom.getText().toString());
				date2 = df.parse(bBreakTo.getText().toString());

			}

			if (date1 != null & date2 != null) {

				diff = date2.getTime() - date1.getTime();
				// Wraps past midnight the same way as CalculateHours.
				if (diff < 0) {
					diff += 24 * 3600  * 1000;
				}

				fDiff = diff;

				// Example: 12:00 to 12:30 gives 1,800,000 ms, which is 0.5 hours.
				break_hours = fDiff / 1000 / 3600;

				// Equal start and end give 0, which is shown and stored as 0.
				if(break_hours > 0) {
					try {
						txtDialogBreak.setText(nf.format(break_hours));
					} catch (Exception e) {
						e.printStackTrace();
						txtDialogBreak.setText("0");
						break_hours = 0.0f;
					}
				} else {
					txtDialogBreak.setText("0");
					break_hours = 0.0f;
				}

			} else {
				Toast.makeText(this, res.getString(R.string.error_break), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same parsing and midnight wrap as CalculateBreak, but the span becomes overtime hours, and
	 * money is figured at the overtime rate.
	 */
	public void CalculateOvertime() {
		try
		{
			date1 = date2 = null;
			if(!bBreakFrom.getText().toString().equals(res.getString(R.string.time)) && !bBreakTo.getText().toString().equals(res.getString(R.string.time))) {
				date1 = df.parse(bBreakFrom.getText().toString());
				date2 = df.parse(bBreakTo.getText().toString());

			}

			if (date1 != null & date2 != null) {

				diff = date2.getTime() - date1.getTime();
				if (diff < 0) {
					diff += 24 * 3600  * 1000;
				}

				fDiff = diff;

				overtime_hours = fDiff / 1000 / 3600;

				if(overtime_hours > 0) {
					try {
						// Example: 1.5 hours at an overtime salary of 10.0 gives 15.0.
						overtime_money = overtime_hours * overtimeSalary;
						txtDialogBreak.setText(String.format(res.getString(R.string.overtime_hours), nf.format(overtime_money), nf.format(overtime_hours)));
					} catch (Exception e) {
						e.printStackTrace();
						txtDialogBreak.setText("0");
						overtime_money = 0.0f;
						overtime_hours = 0.0f;
					}
				} else {
					// A zero-length span clears both overtime values.
					txtDialogBreak.setText("0");
					overtime_money = 0.0f;
					overtime_hours = 0.0f;
				}
				System.out.println("Overtime: " + nf.format(overtime_money));
				
			} else {
				Toast.makeText(this, res.getString(R.string.error_break), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
    public void onBackPressed() {
        GoBack();
    }
	
	/**
	 * The Up button and Back both pass through here. Leaving without a successful save needs
	 * confirmation.
	 */
	private void GoBack() {
		if(shiftSaved == true) {
			finish();
		}
		else {
			 showConfirmExitDialog();
		}
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		    getMenuInflater().inflate(R.menu.menu_save, menu);
		    return super.onCreateOptionsMenu(menu);
	}
	
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		    // Home and save are handled here, and both still fall through to the superclass.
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
	 
	//-------------------------- SAVE ------------------------------//
	 public void Save() {
		 

			if(bCash.getText().length() < 0) {
				cash_tips = 0.0f;
			}
			if(bCard.getText().length() < 0) {
				card_tips = 0.0f;
			}

			// Checks run in order: start time set, end time set, then positive net hours. Each
			// failure shows one message and saves nothing.
			if(bFrom.getText().toString().equals(res.getString(R.string.time))) {
				Toast.makeText(this, res.getString(R.string.set_start_time), Toast.LENGTH_SHORT).show();
			}
			else if(bTo.getText().toString().equals(res.getString(R.string.time))) {
				Toast.makeText(this, res.getString(R.string.set_end_time), Toast.LENGTH_SHORT).show();
			}	
			else if(hours <= 0) {
				Toast.makeText(this, res.getString(R.string.error_break), Toast.LENGTH_SHORT).show();
			}	

			else {
				
				// Holidays are hours times the ratio, for example 7.5 × 0.1 = 0.75. A ratio of
				// zero or below gives none.
				if(holidaysRatio > 0) {
					holidays = hours * holidaysRatio;
				} else {
					holidays = 0.0f;
				}
				System.out.println("Hours: " + hours);
				System.out.println("Holidays: " + holidays);


				// At this point hours is already net of the break, so the break is compared with
				// the whole span.
				if(break_hours >= hours + break_hours) {
					Toast.makeText(this, res.getString(R.string.error_break), Toast.LENGTH_SHORT).show();
				}
				else if(money <= 0) {
					Toast.makeText(this, res.getString(R.string.error_break), Toast.LENGTH_SHORT).show();
				}
				else {

					if(txtComments.getText().toString().trim().length() == 0) {
						comments = "";
					} else {
						comments = txtComments.getText().toString().trim();
					}
					
					// The shift is looked up again by date to choose between updating it and
					// inserting a new one.
					dbh = new HoursDatabaseHelper(getApplicationContext());
					dbh.OpenDatabase();
					shiftToUpdate = dbh.GetShiftByDate(dateShiftToUpdate, getApplicationContext());
					dbh.CloseDatabase();
					
					// Reset so that GoBack only closes the screen if this save succeeds.
					weekSaved = false;
					shiftSaved = false;

                    if(shiftToUpdate != null) {
                        shiftToUpdate.SetStartTime(bFrom.getText().toString().trim());
                        shiftToUpdate.SetEndTime(bTo.getText().toString().trim());
                        shiftToUpdate.SetBreak(break_hours);
                        shiftToUpdate.SetHours(hours);
                        shiftToUpdate.SetMoney(money);
                        shiftToUpdate.SetCardTips(card_tips);
                        shiftToUpdate.SetCashTips(cash_tips);
                        shiftToUpdate.SetHolidays(holidays);
                        shiftToUpdate.SetComments(comments);
                        shiftToUpdate.SetOvertimeHours(overtime_hours);
                        shiftToUpdate.SetOvertimeMoney(overtime_money);

						shiftSaved = shiftToUpdate.Update();

                        if(shiftSaved) {
                            Toast.makeText(this, res.getString(R.string.shift_updated), Toast.LENGTH_SHORT).show();
                            // Only a successful update goes on to the week.
                            weekSaved = UpdateWeek();
                        } else {
                            Toast.makeText(this, res.getString(R.string.shift_update_error), Toast.LENGTH_SHORT).show();
                        }

                    } else {
							// New shift for the date, filed under the week id worked out from that
							// date.
							Shift shift = new Shift(dateShiftToUpdate, SFH.GetWeekID(dateShiftToUpdate, context),
                                    bFrom.getText().toString(), bTo.getText().toString(), break_hours, hours, money,
                                    card_tips, cash_tips, holidays, comments,overtime_hours, overtime_money, this);
							shiftSaved = shift.AddToDatabase();

                        // The && skips UpdateWeek when the insert failed.
                        weekSaved = shiftSaved && UpdateWeek();

                    }

					if(weekSaved && shiftSaved) {
						Toast.makeText(this, res.getString(R.string.shift_saved), Toast.LENGTH_SHORT).show();
					}
					else if (shiftSaved && weekSaved == false) {
						weekSaved = UpdateWeek();
						if(weekSaved) {
							Toast.makeText(this, res.getString(R.string.shift_saved), Toast.LENGTH_SHORT).show();
						} else if(weekSaved == false) {
							Toast.makeText(this, res.getString(R.string.error_week), Toast.LENGTH_SHORT).show();
							Toast.makeText(this, res.getString(R.string.error_week2), Toast.LENGTH_LONG).show();
						} 
					} else if(shiftSaved == false) {
						Toast.makeText(this, res.getString(R.string.error_shift), Toast.LENGTH_SHORT).show();
					}

					// Closes the screen if the shift was saved; otherwise shows the confirmation
					// dialog.
					GoBack();

				}

			}
		 
	 }
	 
	 private boolean UpdateWeek() {
		 // Local variable that shadows the field; Save assigns the returned value itself.
		 boolean weekSaved;
		 dbh = new HoursDatabaseHelper(getApplicationContext());
			dbh.OpenDatabase();
			Week week = dbh.GetWeekByID(SFH.GetWeekID(dateShiftToUpdate, context), getApplicationContext());
			dbh.CloseDatabase();
			// A week that has worked days is updated with the current tax settings. Otherwise a
			// new week is built from this shift alone.
			if(week != null && week.GetDaysWorked() > 0) {

				weekSaved = week.Update(tax, taxLimit, taxOnCard);
			} else {
	        	float cashWeek = cash_tips;
	        	// Card tips lose the card tips percentage: 10 × (1 − 7.5 / 100) = 9.25.
	        	float cardWeek = card_tips - ( card_tips * (taxOnCard / 100) );
	        	float moneyWeek;
	        	// Salary is taxed only when the shift's hours reach the limit: with a limit of 20,
	        	// 25 hours and money 152 at 20 % give 121.6; below 20 hours money is left as it
	        	// is.
	        	if(hours >= taxLimit) {
	        		moneyWeek = money - (money * (tax / 100));
	        	} else {
	        		moneyWeek = money;
	        	}
				Week newWeek = new Week(dateShiftToUpdate, hours, moneyWeek, cardWeek, cashWeek, 0, overtime_hours, overtime_money, getApplicationContext(), tax, taxLimit, taxOnCard);
     	        weekSaved = newWeek.AddToDatabase(); 

			}
		 return weekSaved;
	 }
	 
//--------------------- CONFIRM GO BACK ---------------------------------//
	    // Show the dialog
	    private void showConfirmExitDialog() {
	    	
	    	// Removes any earlier fragment tagged "dialog" so only one confirmation shows, and
	    	// puts the transaction on the back stack.
	    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
	        if (prev != null) {
	            ft.remove(prev);
	        }
	        ft.addToBackStack(null);

	        // Create and show the dialog.
	        DialogFragment newFragment = ConfirmDialog
	                .newInstance(res.getString(R.string.save_shift),
                        res.getString(R.string.save_shift_text));
	        newFragment.show(ft, "dialog");
	        
	    }

		@Override
		public void onYesClicked() {
			// Confirming leaves without saving.
			finish();
			
		}

}
