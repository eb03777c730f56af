/*
 * Shows the years held in the hours database. When one is tapped, it parses the year as an integer
 * and passes it to the listener. onAttach makes the host activity the listener, onCreateView finds
 * the list and progress bar, and onActivityCreated stores the activity and starts ShowYears. The
 * task reads the years off the UI thread, then binds the adapter and the click handler on the UI
 * thread and hides the progress bar.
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

import java.util.List;

public class EarningsYear extends Fragment
{
    private OnYearSelectedListener listener;
    private ListView list;
    private ProgressBar pb;
    private ArrayAdapter<String> dataAdapter;
    private HoursDatabaseHelper dbh;
    /**
     * Filled by doInBackground; the click handler needs each entry to parse as a plain integer,
     * such as "2013".
     */
    private List<String> listYears;

    private Activity activity;

    private AdapterView.OnItemClickListener mOnYearClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, final View v, int position, long id)
        {
            String sYear = (String) parent.getItemAtPosition(position);
            System.out.println(sYear + "clicked");

            // Example: "2013" gives 2013; a non-numeric entry throws NumberFormatException here,
            // before the try, so no toast is shown.
            int year = Integer.valueOf(sYear);

            try
            {
                // Exceptions thrown by the listener are printed and shown as earnings_year_error.
                listener.onYearSelected(year);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.earnings_year_error), Toast.LENGTH_SHORT).show();
                System.out.println("Can't set onYear listener");
            }
        }
    };

    public interface OnYearSelectedListener
    {
        /**
         * Receives the tapped year as parsed from the entry text.
         */
        public void onYearSelected(int year);
    }

    public void setOnYearSelectedListener(OnYearSelectedListener listener)
    {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View frag = inflater.inflate(R.layout.earnings, container, false);
        list = (ListView) frag.findViewById(R.id.list);
        pb = (ProgressBar)frag.findViewById(R.id.pbEarnings);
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
        activity = getActivity();

        // With no attached activity nothing is loaded, and the list stays without an adapter.
        if (activity != null)
            new ShowYears().execute();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // If the host does not implement OnYearSelectedListener, attaching throws a
            // ClassCastException that includes the activity's string form.
            listener = (OnYearSelectedListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement EarningsDialogFragmentListener");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    private class ShowYears extends AsyncTask<Void, Void, Long>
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
            // Runs on a worker thread; the result is stored in listYears for onPostExecute to
            // read.
            dbh = new HoursDatabaseHelper(activity.getApplicationContext());
            listYears = dbh.GetListOfYears();
            return null;
        }

        @Override
        protected void onPostExecute(Long result)
        {
            // Runs on the UI thread once loading ends, so the adapter, the click handler and the
            // hidden progress bar change together.
            list.setOnItemClickListener(mOnYearClick);
            dataAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.list_earnings, R.id.txtDetails, listYears);
            list.setAdapter(dataAdapter);
            pb.setVisibility(View.GONE);
        }
    }
}
