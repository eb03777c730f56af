/*
 * Shows a list of week entries read from the hours database. When one is tapped, it turns the
 * entry's text into a date, looks up the IDs for that period and hands them to the listener.
 * onAttach makes the host activity the listener, onCreateView finds the list and progress bar, and
 * onActivityCreated stores the activity and starts Show2Weeks. That task reads the entries off the
 * UI thread and only then binds the adapter and the click handler, so taps cannot reach
 * mOnWeekClick before listWeeks is filled.
 */
package com.free.mwh.earnings;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.free.mwh.R;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.SFH;

import java.util.List;

public class EarningsBiWeek extends Fragment
{
    /**
     * Set in onAttach from the host activity; setOn2WeekSelectedListener can replace it later.
     */
    private On2WeekSelectedListener listener;
    private ListView list;
    private ProgressBar pb;
    private ArrayAdapter<String> dataAdapter;
    private HoursDatabaseHelper dbh;
    /**
     * Written by doInBackground and read by onPostExecute; it is null until the task has run.
     */
    private List<String> listWeeks;
    /**
     * Captured in onActivityCreated; the click handler and the task use it for context, so both
     * rely on it being set before they run.
     */
    private Activity activity;

    private AdapterView.OnItemClickListener mOnWeekClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, final View v, int position, long id)
        {
            // The item is the raw string from listWeeks, the same text the row shows.
            String sDate = (String) parent.getItemAtPosition(position);
            System.out.println(sDate);
            // The date is held in the fourth to seventh space-separated tokens

            String delimiter = " ";
            // An entry with fewer than seven tokens makes the index reads below throw
            // ArrayIndexOutOfBoundsException, which is outside the try and so is not turned into a
            // toast.
            String[] temp = sDate.split(delimiter);

            // Joins the four tokens with single spaces before SFH.GetDateFromString converts them
            // into the date string it returns.
            String date = temp[3].trim() + " " + temp[4].trim() + " " + temp[5].trim() + " " + temp[6].trim();
            System.out.println("mOnWeekClick fragment date 1: " + date);

            date = SFH.GetDateFromString(date, activity);
            System.out.println("mOnWeekClick fragment date 2: " + date);

            try
            {
                // Any exception from the ID lookup or from the listener is printed and shown as
                // earnings_week_error.
                listener.on2WeekSelected(SFH.Get2WeekID(date, activity.getApplicationContext()));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.earnings_week_error), Toast.LENGTH_SHORT).show();
                System.out.println("Can't set onWeek listener");
            }
        }
    };

    public interface On2WeekSelectedListener
    {
        public void on2WeekSelected(String[] weekIds);
    }

    public void setOn2WeekSelectedListener(On2WeekSelectedListener listener)
    {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View frag = inflater.inflate(R.layout.earnings, container, false);
        list = (ListView) frag.findViewById(R.id.list);
        pb = (ProgressBar) frag.findViewById(R.id.pbEarnings);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only when an activity is attached, because doInBackground asks it for the
        // application context.
        activity = getActivity();

        if (activity != null)
            new Show2Weeks().execute();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The host must implement On2WeekSelectedListener; otherwise attaching fails with a
            // ClassCastException that includes the activity's string form.
            listener = (On2WeekSelectedListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement EarningsDialogFragmentListener");
        }
    }

    private class Show2Weeks extends AsyncTask<Void, Void, Long>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Long doInBackground(Void... params)
        {
            // Runs on a worker thread; the database is opened, queried and closed within this one
            // call.
            dbh = new HoursDatabaseHelper(activity.getApplicationContext());
            listWeeks = dbh.GetListOfWeeks();
            dbh.CloseDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(Long result)
        {
            // Runs on the UI thread after the query, so the list and its click handler are set
            // together with the loaded data.
            list.setOnItemClickListener(mOnWeekClick);
            dataAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.list_earnings, R.id.txtDetails, listWeeks);
            list.setAdapter(dataAdapter);
            pb.setVisibility(View.GONE);
        }
    }
}
