/*
 * Rebuilds every week record from the stored shifts on a background thread, then reports the
 * outcome with a notification. doInBackground deletes all weeks, makes each shift update its week
 * id, then creates and updates one Week for each distinct week id with the current tax settings.
 * Two flags record whether the shift pass and the week pass succeeded, and onPostExecute reads
 * them on the UI thread to choose between the success and the error message.
 */
package com.free.mwh.settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.free.mwh.R;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.NotificationHelper;
import com.selverex.lib.hours.Shift;
import com.selverex.lib.hours.Week;
import com.selverex.lib.settings.SettingsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class UpdateWeeks extends AsyncTask<Void, Void, Long> {

    /**
     * updated holds the result of the latest shift or week call; the two flags below are what
     * onPostExecute reads to pick a message.
     */
    private boolean updated;
    private boolean shiftsUpdated;
    private boolean weeksUpdated;
    private ProgressBar pb;
    private Context context;
    private NotificationHelper notif;
    private Resources res;
    private HoursDatabaseHelper dbh;
    private List<Shift> allShifts;
    private HashMap<String, String> allWeeks;

    public UpdateWeeks(ProgressBar pb, Context context){
        this.context = context;
        this.pb = pb;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();

        // Runs on the UI thread before doInBackground, so the helpers and collections exist before
        // the background work starts.
        res = context.getResources();
        dbh = new HoursDatabaseHelper(context);
        notif = new NotificationHelper(context);
        allShifts = new ArrayList<>();
        allWeeks = new HashMap<>(); // to store weeks strings
    }

    @Override
    protected Long doInBackground(Void... params) {
        // Both passes start as successful and are set false at the first failure.
        shiftsUpdated = weeksUpdated = true;
        // Delete all weeks
        dbh.OpenDatabase();
        // Weeks are deleted before the shifts are read, so they stay deleted even when no shifts
        // exist to rebuild them.
        boolean delWeeks =  dbh.DeleteAllWeeks();
        System.out.println("Weeks deleted? " + delWeeks);

        // Get all shifts
        allShifts = dbh.GetAllShifts();
        dbh.CloseDatabase();

        // If we have shifts in database
        if(allShifts.size() > 0){
            for(Shift shift : allShifts){
                System.out.println("shift weekid: " + shift.GetWeekID());
                updated = shift.UpdateWeekID();
                // Stops at the first shift that fails, so the shifts after it are not updated and
                // the week pass is skipped.
                if(!updated){
                    shiftsUpdated = false;
                    break;
                }
            }
        } else {
            shiftsUpdated = false;
            return null;
        }

        // Shifts are updated
        if(shiftsUpdated) {
            // Get week IDs
            dbh.OpenDatabase();
            // Maps each week id to a date; only the keys drive the rebuild, and the date is
            // printed.
            allWeeks = dbh.GetListOfWeekID();
            dbh.CloseDatabase();

            // We can now create the weeks -
            // This will not delete any weeks but will create the weeks.
            if(allWeeks.size() > 0){
                for(String weekid : allWeeks.keySet()){
                    String date = allWeeks.get(weekid);
                    // Debug
                    System.out.println("HashMap WeekID-Date: " + weekid + " " + date);

                    // Each week is first added and then updated with the tax, tax limit and card
                    // tax settings; a failure in either step ends the loop.
                    Week week = new Week(weekid, context);
                    boolean rAdd = week.AddToDatabase();

                    if (!rAdd) {
                        weeksUpdated = false;
                        break;
                    }
                    updated = week.Update(SettingsUtil.getTax(context),
                            SettingsUtil.getTaxLimit(context),
                            SettingsUtil.getTaxOnCard(context));

                    if(!updated) {
                        weeksUpdated = false;
                        break;
                    }
                }
            } else {
                // Finding no week ids after a successful shift pass also counts as a failure.
                weeksUpdated = false;
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        // Hide notification
        notif.cancel();

        // And show new notification if successful
        if(shiftsUpdated && weeksUpdated){
            try {
                notif.show(res.getString(R.string.weeks_updated),
                        res.getString(R.string.weeks_updated_text));
            } catch (Resources.NotFoundException e){
                // If a string resource is missing for the notification, a short Toast is shown
                // instead.
                e.printStackTrace();
                Toast.makeText(context, res.getString(R.string.weeks_updated_text), Toast.LENGTH_SHORT).show();
            }

        } else {
            // Show error message with notification or toast
            try {
                notif.show(res.getString(R.string.weeks_updated_error),
                        res.getString(R.string.weeks_updated_error_text));
            } catch (Resources.NotFoundException e){
                e.printStackTrace();
                Toast.makeText(context, res.getString(R.string.weeks_updated_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
