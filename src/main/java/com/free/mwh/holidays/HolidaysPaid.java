/*
 * Lists paid holidays per week and lets the user change them. ShowList reads a map from week date
 * to paid amount off the UI thread and binds it through PaidHolidaysAdapter. A row click parses
 * the week's date and amount back out of the row's text and opens HolidaysPaidDialog with them as
 * arguments. The dialog converts between amount and hours with the holidays pay rate, checks the
 * hours against those available, updates the week and the spent-hours setting, then reruns
 * ShowList. The Add button opens SelectWeek only when the database holds at least one week.
 */
package com.free.mwh.holidays;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.free.mwh.R;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.SFH;
import com.selverex.lib.hours.Week;
import com.selverex.lib.settings.SettingsUtil;

import java.text.NumberFormat;
import java.util.HashMap;

public class HolidaysPaid extends Fragment {
	private ListView list;
	private TextView empty;
	private TextView txtWeek, txtPaid;
	private HoursDatabaseHelper dbh;
	private ProgressBar pb;
	private PaidHolidaysAdapter dataAdapter;
	/**
	 * Week date to paid amount; replaced on each ShowList run.
	 */
	private HashMap<String, Float> listOfPaidHolidays;
	private Activity activity;
	/**
	 * Set by the row click and handed to the dialog as arguments.
	 */
	private String dateSelected;
	private float holidays;
	private Context context;
	private Button btnAddPaid;
	/**
	 * Formats and parses amounts in the default locale with at most two decimals and no grouping.
	 */
	private NumberFormat nf;
	
	private AdapterView.OnItemClickListener mOnWeekClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
						
			// These fields point at the clicked row's views. The dialog later overwrites txtPaid.
			txtWeek = (TextView) v.findViewById(R.id.txtWeek);
			txtPaid = (TextView) v.findViewById(R.id.txtPaid);
			
			try{
				String sDate = txtWeek.getText().toString();
				String delimiter = " ";
				// Splits on single spaces, so the row text needs at least seven words; any
				// exception here or below only prints a trace and no dialog opens.
				String[] temp = sDate.split(delimiter);
				
				// the words after the week title hold the date
				sDate = temp[3].trim() + " " + temp[4].trim() + " " + temp[5].trim() + " " + temp[6].trim();
				
				dateSelected = SFH.GetDateFromString(sDate, activity);	
				// Parsed with the same nf that wrote it in getView, e.g. "160.5" in a
				// point-decimal locale gives 160.5.
				holidays = nf.parse(txtPaid.getText().toString().trim()).floatValue();				
				System.out.println("mOnWeekClick fragment holidays: " + dateSelected + " Holidays: " + holidays);
				
				showDialog();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}		
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View frag = inflater.inflate(R.layout.holidays_paid, container, false);
		
		list = (ListView)frag.findViewById(R.id.list);
		pb = (ProgressBar)frag.findViewById(R.id.pbPaidHolidays);
		empty = (TextView)frag.findViewById(android.R.id.empty);
		btnAddPaid = (Button)frag.findViewById(R.id.btnAdd);
		
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setGroupingUsed(false);
		
		activity = getActivity();
		if(activity != null){
			context = activity.getApplicationContext();			
		}
		
		btnAddPaid.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Counts weeks synchronously on the UI thread before deciding.
				dbh = new HoursDatabaseHelper(context);
				dbh.OpenDatabase();
				int count = dbh.GetWeeksRows();
				dbh.CloseDatabase();
				
				if(count > 0){
					Intent i = new Intent(context, SelectWeek.class);
					startActivity(i);
				}
				else{
					Toast.makeText(context, context.getResources().getString(R.string.no_weeks), Toast.LENGTH_LONG).show();
				}				
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so the list reflects changes made while the fragment was
		// hidden.
		new ShowList().execute();
	}
	
	private class ShowList extends AsyncTask<Void,Void,Long>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			pb.setVisibility(View.VISIBLE);					
		}
		@Override
		protected Long doInBackground(Void... params) {
			// Its own helper: the Add button on the UI thread uses the shared one meanwhile.
			HoursDatabaseHelper dbh = new HoursDatabaseHelper(activity.getApplicationContext());
			dbh.OpenDatabase();
			listOfPaidHolidays = dbh.GetListOfPaidHolidays();
			dbh.CloseDatabase();
			return null;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			
			// Hidden while binding; setEmptyView then shows it only when the adapter has no rows.
			empty.setVisibility(View.GONE);
			
			list.setOnItemClickListener(mOnWeekClick);
			list.setEmptyView(empty);			
			// A new adapter each run; row order follows the key order fixed when it is built.
			dataAdapter = new PaidHolidaysAdapter(listOfPaidHolidays, activity.getApplicationContext());
			list.setAdapter(dataAdapter);

			pb.setVisibility(View.GONE);
		}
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
		ft.addToBackStack(null);
			    
		// Create and show the dialog.
		DialogFragment newFragment = new HolidaysPaidDialog();
		// The week and its paid holidays go with the dialog, so it opens again when the activity is
		// recreated; this list is its target.
		Bundle args = new Bundle();
		args.putString("date", dateSelected);
		args.putFloat("holidays", holidays);
		newFragment.setArguments(args);
		newFragment.setTargetFragment(this, 0);
		
		newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		newFragment.show(ft, "dialog");
	}
	
	/**
	 * Edits one week's paid holidays in hours while the week itself stores an amount.
	 */
	public static class HolidaysPaidDialog extends DialogFragment{
		private String hours;
		/**
		 * spent starts as the spent-hours setting minus this week's current hours, so saving puts
		 * the new hours in place of the old.
		 */
		private float fhours, initialHours, spent;

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			
			View v = inflater.inflate(R.layout.dialog_holidays, container, false);
			
			final EditText editPaidHolidays = (EditText)v.findViewById(R.id.editPaidHolidays);
			final HolidaysPaid paid = (HolidaysPaid) getTargetFragment();
			final Context context = getActivity().getApplicationContext();
			final String dateSelected = getArguments().getString("date");
			
			// Amount back to hours, e.g. 160 at a pay rate of 20 gives 8 hours.
			initialHours = getArguments().getFloat("holidays") / SettingsUtil.getHolidaysPay(context);
			spent = SettingsUtil.getSpentHours(context);
			System.out.println("PAID HOLIDAYS initialHours: " + initialHours + " spent hours: " + spent + (spent - initialHours));
			spent -= initialHours;
			
			// This week's hours plus hours left, e.g. 8 + 10 = 18, so at most 18 hours are
			// accepted.
			final float available = initialHours + SettingsUtil.getHoursLeft(context);
			editPaidHolidays.setText(paid.nf.format(initialHours));
			
			Button btnSave = (Button)v.findViewById(R.id.btnSave);
			btnSave.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					hours = editPaidHolidays.getText().toString().trim();
					// Empty input means 0 hours, which clears the week's paid holidays. Text that is
					// not a number is refused like too many hours; a decimal comma reads as a point.
					if(hours.length() > 0){
						try{
							fhours = Float.valueOf(hours.replace(',', '.'));
						}
						catch(NumberFormatException e){
							fhours = Float.NaN;
						}
					}
					else{
						fhours = 0f;						
					}
					
					// NaN never passes this test, so non-numeric text is refused.
					if(fhours <= available){
						HoursDatabaseHelper dbh = new HoursDatabaseHelper(context);
						dbh.OpenDatabase();
						Week week = dbh.GetWeekByDate(dateSelected, context);
						dbh.CloseDatabase();
						
						// Shows the entered hours until ShowList rebuilds the rows from the
						// database. A recreated list has no clicked row.
						if(paid.txtPaid != null){
							paid.txtPaid.setText(hours);
						}
						
						// Hours to amount again, e.g. 12 hours at rate 20 store 240.
						float paidHolidays = fhours * SettingsUtil.getHolidaysPay(context);
						
						week.SetPaidHolidays(paidHolidays);
						// Saves the week through Update, passing the current tax settings.
						week.Update(SettingsUtil.getTax(context), SettingsUtil.getTaxLimit(context), SettingsUtil.getTaxOnCard(context));
						
						// Continuing the example: spent 30 becomes 22 above, then 22 + 12 = 34.
						spent += fhours;
						SettingsUtil.setSpentHours(context, spent);
						
						paid.new ShowList().execute();
						dismiss();
					}
					else{
						Toast.makeText(context, context.getResources().getString(R.string.wrong_paid_holidays), Toast.LENGTH_LONG).show();
					}
				}
			});
			
			Button btnCancel = (Button)v.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					dismiss();					
				}
			});
			
			return v;
		}
	}
	
	/**
	 * Positions map to keys through mKeys; getItem and getItemId carry no data, so the click
	 * handler reads the row's views instead.
	 */
	private class PaidHolidaysAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private HashMap<String, Float> mData = new HashMap<String, Float>();
		private String[] mKeys;
		
		public PaidHolidaysAdapter (HashMap<String, Float> data, Context c){
			mInflater = LayoutInflater.from(c);
			
			if(data != null){
				mData = data;
				mKeys = mData.keySet().toArray(new String[data.size()]);
			}
			else{
				mKeys = new String[0];
			}
		}
		
		@Override
		public int getCount() {
			// The constructor keeps the empty map for null data, so this counts 0 rows then.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.holidays_paid_item, null);
			view.setClickable(false);
			String date = mKeys[position];
			float holidays = mData.get(date);
			
			TextView txtWeek = (TextView) view.findViewById(R.id.txtWeek);
			TextView txtPaid = (TextView) view.findViewById(R.id.txtPaid);
			
			// The title and the date are joined by spaces, which the click handler relies on when
			// it splits this text.
			txtWeek.setText(getResources().getString(R.string.week_title)  + " " + SFH.GetDateStr(date, context));
			// Grouping is off, so the click handler can parse this text back with nf.
			txtPaid.setText(nf.format(holidays));
			
			return view;
		}
	}

}
