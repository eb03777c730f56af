/*
 * Shows a non-cancelable progress dialog while a background task rebuilds all week records from
 * the stored shifts, then notifies the user and the host activity. newInstance stores the title
 * and text, and onCreate marks the fragment retained. onCreateView starts UpdateWeeks once, while
 * onAttach locks the host to portrait and onDestroy returns it to sensor orientation. The task
 * deletes all weeks, recomputes each shift's week ID, and re-adds and updates every week with the
 * current tax settings, moving the progress bar toward 100. On completion it sets finished; the
 * dialog closes at once if resumed, otherwise in the next onResume. The host's onUpdateFinished is
 * called whatever the outcome.
 */
package com.selverex.lib.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selverex.lib.R;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.NotificationHelper;
import com.selverex.lib.hours.Shift;
import com.selverex.lib.hours.Week;
import com.selverex.lib.settings.SettingsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UpdateDialog extends DialogFragment {
	
	/**
	 * Application context, taken in onAttach. The task uses it for the database, notifications,
	 * resources and settings.
	 */
	private Context context;
	private String text;
	private String title;
	
	private Activity activity;
	/**
	 * Set true only when shifts and weeks together counted zero rows. That suppresses both the
	 * success and the error notice.
	 */
	private boolean empty_db;
	
	// will trigger onUpdateFinished callback when commandos are finished
	OnUpdateListener updateListener;
	
	public interface OnUpdateListener {
		
	    void onUpdateFinished();   // command complete
	}
	
	private Bundle			state;
	private ProgressBar		pb;
	private AsyncTask<Void, Void, Long> task;
	/**
	 * Written on the UI thread in onPostExecute and read in onResume.
	 */
	private boolean			finished;
	
	// Used for creating Dialog instance
	public static UpdateDialog newInstance(String title, String text) {
		UpdateDialog f = new UpdateDialog();
		
		f.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("text", text);
		f.setArguments(args);
		// Not cancelable, so back presses and outside touches cannot close it mid-rebuild.
		f.setCancelable(false);
	    
	    return f;
	} 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained, so the task field and the finished flag survive a configuration change; that
		// is what keeps onCreateView from starting a second task.
		setRetainInstance(true);
		this.title = getArguments().getString("title");
		this.text = getArguments().getString("text");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_update, container, false);
		
		TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
		TextView txtInfo = (TextView) v.findViewById(R.id.txtInfo);
		pb = (ProgressBar) v.findViewById(R.id.pbUpdate);
		
		txtInfo.setText(text);
		txtTitle.setText(title);
		
		// Start update of weeks, once: the retained dialog keeps its task when its view is rebuilt
		if (task == null)
			task = new UpdateWeeks().execute();
		
		return v;
	}
	
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		
		this.context = activity.getApplicationContext();
		this.activity = activity;

		try {
			this.updateListener = (OnUpdateListener) activity;
		} 
		catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnUpdateListener");
		}
		
		// The portrait lock stays for as long as the fragment exists; onDestroy switches to sensor
		// orientation.
		this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A rebuild that ended while the host was stopped closes the dialog now.
		if (finished)
			dismiss();
	}
	
	@Override
	public void onDestroyView() {
		// For a retained dialog, clearing the dismiss listener stops the dialog being torn down
		// with the view from also removing the fragment itself.
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)  {
	    state = outState;
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		state = null;
		this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		super.onDestroy();
	}
	
	private class UpdateWeeks extends AsyncTask<Void, Void, Long> {
		
		private NotificationHelper notif;
		private Resources res;
		
		private boolean weeksUpdated;
		private boolean shiftsUpdated;
		private HoursDatabaseHelper dbh;
		
		private int progress;
		
		private List<Shift> allShifts;
		private HashMap<String, String> allWeeks;
		
		private boolean updated;
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			res = context.getResources();
			// Reset on each run so a leftover true value cannot hide an error notice.
			empty_db = false;
			// initialize
			dbh = new HoursDatabaseHelper(context);
			notif = new NotificationHelper(context);
			allShifts = new ArrayList<Shift>();
			allWeeks = new HashMap<String, String>();
			progress = 0;
		}
		
		@Override
		protected Long doInBackground(Void... params) {
			
			// Both flags start true and are only cleared on a failure or a missing table.
			weeksUpdated = true;
			shiftsUpdated = true;
			
			dbh.OpenDatabase();
			
			// Delete all weeks to avoid double weeks
			boolean delWeeks = dbh.DeleteAllWeeks();
			// Added progress
			progress =5;
			pb.setProgress(progress);
			
			System.out.println("Weeks deleted? "+delWeeks);
			
			int shifts_count = dbh.GetShiftsRows();
			// Counted after the deletion. Shifts plus weeks is the denominator for the progress
			// percentage below.
			int weeks_count = dbh.GetWeeksRows();
			
			int count = shifts_count + weeks_count;
			int current = 0;
			
			System.out.println("Count (shifts+weeks) = "+count);
			
			// Get all shifts from database
			allShifts = dbh.GetAllShifts();
			
			dbh.CloseDatabase();
			
			// Zero rows in both tables skips all work and marks the database empty.
			if(count > 0) {
				// Added progress
				progress =10;
				pb.setProgress(progress);
				
				if(allShifts.size() > 0) {
					
					for(Shift shift : allShifts) {
						
						current++;
						
						// Added progress. Calculated based on percent of total count
						if(progress < (current * 90 / count)) {
							// Progress maps 0 to 90 percent of the count, e.g. count 40 and
							// current 20 gives 20*90/40 = 45. The guard only ever raises it, so
							// early steps such as 1*90/40 = 2 leave it at 10.
							progress = (current * 90 / count);
							pb.setProgress(progress);
						}	
						
						System.out.println("shift weekid: "+shift.GetWeekID());
						
						// The first shift whose week ID cannot be recomputed aborts the whole
						// task. onPostExecute still runs and shows the error notice.
						updated = shift.UpdateWeekID();
						if(!updated) {
							shiftsUpdated = false;
							return null;
						}
						
					}
					
					if(shiftsUpdated) {
						dbh.OpenDatabase();
						
						// Get a list for all weeks with their week IDs
						allWeeks = dbh.GetListOfWeekID();
						
						dbh.CloseDatabase();
						
						if(allWeeks.size() > 0) {
							
							Iterator<String> keySetIterator = allWeeks.keySet().iterator();
							
							while(keySetIterator.hasNext()){
							    String weekid = keySetIterator.next();
							    String date = allWeeks.get(weekid);
							    
							    System.out.println("HashMap WeekID-Date: "+weekid+" "+date);
							    
							    Week week = new Week(weekid, context);
							    // Each week is first added and then updated. A failure in either
							    // step aborts the run.
							    boolean rAdd = week.AddToDatabase();
							    
							    current++;
							    
							    // Added progress. Calculated based on percent of total count
								if(progress < (current * 90 / count)) {
									progress = (current * 90 / count);
									pb.setProgress(progress);
								}
							    
							    if(!rAdd) {
							    	
							    	weeksUpdated = false;
							    	
							    	return null;
							    	
							    }
							    
							    // Tax, tax limit and tax-on-card are read from settings again for
							    // every week.
							    updated = week.Update(SettingsUtil.getTax(context), SettingsUtil.getTaxLimit(context), SettingsUtil.getTaxOnCard(context));
							    
							    if(!updated) {
							    	
							    	weeksUpdated = false;
							    	
							    	return null;
							    	
							    }
							    
							} 
							
						}
						else {
							// Shifts existed but no week IDs came back, which is reported as an
							// error.
							weeksUpdated = false;
						}
						
					}
					
				}
				else {
					// Weeks existed but no shifts did, which also counts as an error.
					shiftsUpdated = false;
				}
				
				// Added progress
				pb.setProgress(100);
			}
			else {
				// No shifts or weeks in database
				empty_db = true;
				
				// Added progress
				pb.setProgress(100);
			}
			
			// Every path returns null, so the Long result carries nothing; onPostExecute relies on
			// the flags.
			return null;
		}
		
		@Override
		protected void onPostExecute(Long result) {
			
			super.onPostExecute(result);
			
			// Runs on the UI thread after the background work, whether it succeeded, aborted or
			// found nothing. Once the host's state is saved (app left) the dialog can't be
			// removed, so it closes in onResume.
			finished = true;
			// Once the host's state has been saved the dialog cannot be dismissed, so onResume
			// does it later using finished.
			if (isResumed())
				UpdateDialog.this.dismiss();
			notif.cancel();
			
			if(shiftsUpdated && weeksUpdated) {
				
				try {
					
					// If a string resource is missing, a toast with the text is shown instead of
					// the notification.
					notif.show(res.getString(R.string.weeks_updated), res.getString(R.string.weeks_updated_text));
					
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					Toast.makeText(context, res.getString(R.string.weeks_updated_text), Toast.LENGTH_SHORT).show();
				}
			}
			else {
				// An empty database produces neither notice.
				if(!empty_db) {
					try {
						notif.show(res.getString(R.string.weeks_updated_error), res.getString(R.string.weeks_updated_error_text));
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
						Toast.makeText(context, res.getString(R.string.weeks_updated_error), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			// Reached after success, failure or an empty database alike.
			updateListener.onUpdateFinished();
		}	
	}
}
