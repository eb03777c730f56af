/*
 * Keeps a holiday-hours balance: carried-over hours and spent hours live in the MyHolidays
 * preferences, earned hours come from the hours database, and the hours left are carried-over plus
 * earned minus spent. GetHolidays reloads all three off the UI thread, then shows them and writes
 * them back together with hours_left. It runs on every resume, on Refresh, after each reset and
 * after each accepted dialog entry, so every change to a stored counter is followed by a
 * recompute. HoursDialog changes the counters through its target fragment's fields and
 * preferences.
 */
package com.free.mwh.holidays;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.free.mwh.R;
import com.selverex.lib.helper.HoursDatabaseHelper;

import java.text.DecimalFormat;

public class HolidaysHours extends Fragment {
	/**
	 * Counter selectors, also sent to the dialog as its target request code, so ResetHours and
	 * HoursDialog pick the counter by these values.
	 */
	private static final int PREV_HOURS = 0;
	private static final int HOURS_SPENT = 1;
	private static final String PREFS_HOLIDAYS = "MyHolidays";
	
	private TextView txtAccumulatedHours, txtPrevHours;
	private TextView txtHoursLeft, txtSpentHours;
	private ImageButton btnAddSpent, btnResetSpent;
	private ImageButton btnAddPrev, btnResetPrev;
	private Button btnRefresh;
	/**
	 * Mirrors of the stored counters plus the earned hours from the database; hoursLeft is derived
	 * in GetHolidays and never read back from preferences here.
	 */
	private float holidays, prevHours, hoursSpent, hoursLeft;
	/**
	 * Set by each Add button just before showDialog, which passes it on as the request code.
	 */
	private int dialogType;
	DecimalFormat df = new DecimalFormat();
	private HoursDatabaseHelper dbh;
	private SharedPreferences holidaysPrefs;
	private Context context;
	private Activity activity;
	/**
	 * Last amount the dialog accepted; set to 0 when the input is refused.
	 */
	private float amount;
	private ProgressBar pb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View frag = inflater.inflate(R.layout.holidays_hours, container, false);
		
		df = new DecimalFormat();
		// Balances show one or two decimals in the default locale, e.g. 26 as 26.0 and 3.456 as
		// 3.46.
		df.setMinimumFractionDigits(1);
		df.setMaximumFractionDigits(2);
		
		txtAccumulatedHours = (TextView)frag.findViewById(R.id.txtAccumulatedHours);
		txtPrevHours = (TextView)frag.findViewById(R.id.txtPrevHours);
		txtSpentHours = (TextView)frag.findViewById(R.id.txtSpentHours);
		txtHoursLeft = (TextView)frag.findViewById(R.id.txtHoursLeft);
		btnAddSpent = (ImageButton)frag.findViewById(R.id.btnAddSpent);
		btnResetSpent = (ImageButton)frag.findViewById(R.id.btnResetSpent);
		btnAddPrev = (ImageButton)frag.findViewById(R.id.btnAddPrev);
		btnResetPrev = (ImageButton)frag.findViewById(R.id.btnResetPrev);
		btnRefresh = (Button)frag.findViewById(R.id.btnRefresh);
		
		pb = (ProgressBar) frag.findViewById(R.id.pbHolidays);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
			
		activity = getActivity();
		// Listeners and the first read of the counters happen only when an activity is attached.
		if(activity != null){
			context = activity.getApplicationContext();
			holidaysPrefs = context.getSharedPreferences(PREFS_HOLIDAYS, Context.MODE_PRIVATE);
			// Loaded here so a dialog opened before the first refresh finishes adds to the stored
			// totals.
			prevHours = holidaysPrefs.getFloat("prev_hours", 0f);
			hoursSpent = holidaysPrefs.getFloat("hours_spent", 0f);
			
			btnAddSpent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogType = HOURS_SPENT;
					showDialog();					
				}
			});
			
			btnResetSpent.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ResetHours(HOURS_SPENT);					
				}
			});
			
			btnAddPrev.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogType = PREV_HOURS;
					showDialog();					
				}
			});
			
			btnResetPrev.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ResetHours(PREV_HOURS);					
				}
			});
			
			btnRefresh.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new GetHolidays().execute();					
				}
			});
		}
	}
	
	/**
	 * A null result means success; -1 marks a failed database read.
	 */
	private class GetHolidays extends AsyncTask<Void,Void,Long>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb.setVisibility(View.VISIBLE);
			// Looks the preferences up again on the UI thread before the background step reads
			// them.
			holidaysPrefs = context.getSharedPreferences(PREFS_HOLIDAYS, Context.MODE_PRIVATE);
		}
		
		@Override
		protected Long doInBackground(Void... params) {
			try{
				dbh = new HoursDatabaseHelper(context);
				dbh.OpenDatabase();				
				holidays = dbh.GetHolidays();
				dbh.CloseDatabase();
				
				// Re-read after the database so totals just changed by a reset or the dialog are
				// picked up.
				prevHours = holidaysPrefs.getFloat("prev_hours", 0f);
				hoursSpent = holidaysPrefs.getFloat("hours_spent", 0f);
				
			}
			catch(Exception e){
				System.out.println("Error getting holidays");
				e.printStackTrace();
				return -1L;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			// A failed read leaves the shown and stored balance as it was.
			if(result != null){
				pb.setVisibility(View.GONE);
				return;
			}
			txtPrevHours.setText(String.valueOf(prevHours));
			txtSpentHours.setText(String.valueOf(hoursSpent));
			
			txtAccumulatedHours.setText(df.format(holidays));
			// E.g. 10 carried over + 24.5 earned - 8 spent = 26.5 left; a negative result is shown
			// and stored as it is.
			hoursLeft = prevHours + holidays - hoursSpent;
			
			txtHoursLeft.setText(df.format(hoursLeft));
			pb.setVisibility(View.GONE);
			
			// hours_left is written only here, so it always reflects the latest completed run.
			Editor e = holidaysPrefs.edit();
			e.putFloat("prev_hours", prevHours);
			e.putFloat("hours_spent", hoursSpent);
			e.putFloat("hours_left", hoursLeft);
			e.commit();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		new GetHolidays().execute();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}
	
	/**
	 * Zeroes one counter in preferences only; the field follows in the GetHolidays run below,
	 * which also recomputes hours_left.
	 */
	private void ResetHours(int type){
		Editor e = holidaysPrefs.edit();
		if(type == PREV_HOURS){
			e.putFloat("prev_hours", 0f);
			e.commit();
		}
		else{
			e.putFloat("hours_spent", 0f);
			e.commit();
		}
		new GetHolidays().execute();
	}
	
	private void showDialog() {
	    // DialogFragment.show() will take care of adding the fragment
	    // in a transaction.  We also want to remove any currently showing
	    // dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = ((FragmentActivity) activity)
				.getSupportFragmentManager().beginTransaction();
		Fragment prev = ((FragmentActivity) activity)
				.getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// The back stack entry lets Back close the dialog.
		ft.addToBackStack(null);
			    
		// Create and show the dialog.
		DialogFragment newFragment = new HoursDialog();
		// The request code carries dialogType, so a dialog recreated with the activity adds to the
		// same counter of this fragment.
		newFragment.setTargetFragment(this, dialogType);
		
		newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		newFragment.show(ft, "dialog");
	}
	
	/**
	 * Adds the entered amount to whichever counter dialogType selects. It relies on the target
	 * fragment's fields.
	 */
	public static class HoursDialog extends DialogFragment{
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.dialog_decimal, container, false);
			// Target and request code are the ones set in showDialog.
			final HolidaysHours target = (HolidaysHours) getTargetFragment();
			final int dialogType = getTargetRequestCode();
			
			final EditText txtInput = (EditText)v.findViewById(R.id.editTextTips);
			Button btnOK = (Button) v.findViewById(R.id.btnOK);
			Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
			
			btnOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empty, negative or non-numeric input stores nothing and only closes the
					// dialog. A decimal comma reads as a point.
					float input;
					try{
						input = Float.valueOf(txtInput.getText().toString().replace(',', '.'));
					}
					catch(NumberFormatException e){
						input = -1;
					}
					if(input < 0){
						target.amount = 0;
					}
					else{
						target.amount = input;	
						System.out.println("Amount = " + target.amount);
												
						// Adds to the fragment's field, not to the stored value, then commits the
						// new total.
						Editor me = target.holidaysPrefs.edit();
						
						if(dialogType == PREV_HOURS ){
							target.prevHours += target.amount;
							System.out.println("Prev hours dialog = " + target.prevHours);
							me.putFloat("prev_hours", target.prevHours);
							me.commit();
						}									
						else{
							target.hoursSpent += target.amount;
							System.out.println("Hours spent dialog= " + target.hoursSpent);
							me.putFloat("hours_spent", target.hoursSpent);
							me.commit();
						}
						
						// Refreshes so the display and hours_left follow the new total.
						target.new GetHolidays().execute();
					}
									
					dismiss();					
				}
			});
			
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {				
					dismiss();					
				}
			});
			
			return v;
		}
	}

}
