/*
 * Shows a list of month entries read from the hours database. When one is tapped, it parses the
 * month number and year from the text and passes them, with the original text, to the listener.
 * The text format depends on the payday setting: a payday of 31 means plain month-and-year
 * entries, and any other value means a label followed by a short date. onAttach makes the host
 * activity the listener, onCreateView finds the list and progress bar, and onActivityCreated
 * starts ShowMonths, which loads the entries in the background and binds the adapter and click
 * handler afterwards.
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
import com.selverex.lib.home.HomeScreenUtils;
import com.selverex.lib.settings.SettingsUtil;

import java.util.List;

public class EarningsMonth extends Fragment
{
    private OnMonthSelectedListener listener;
    private ListView list;
    private ProgressBar pb;
    private ArrayAdapter<String> dataAdapter;
    private HoursDatabaseHelper dbh;
    private List<String> listMonths;

    /**
     * Set in onActivityCreated and used by the click handler and ShowMonths for context and
     * resources.
     */
    private Activity activity;

    private AdapterView.OnItemClickListener mOnMonthClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, final View v, int position, long id)
        {
            String sMonth = (String) parent.getItemAtPosition(position);
            System.out.println(sMonth);

            String month;
            int year;

            // Payday 31: entries look like "<month name> <year>"
            if(SettingsUtil.getPayday(activity.getApplicationContext()) == 31)
            {
                String[] tokens = sMonth.split(" ");
                // Example: "March 2013" gives the tokens "March" and "2013"; any other count
                // throws IllegalArgumentException, which is not caught here.
                if(tokens.length != 2)
                    throw new IllegalArgumentException();

                month = SFH.GetMonthNumber(tokens[0], activity);
                // Integer.valueOf throws NumberFormatException for a non-numeric year; this
                // happens outside the try below.
                year = Integer.valueOf(tokens[1]);
            }
            else
            {
                // EG: January - Jan 1 2013
                String[] tmp = sMonth.split(" - ");

                // An entry without exactly one " - " separator gets the error_month toast and no
                // listener call.
                if (tmp.length != 2)
                {
                    Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.error_month), Toast.LENGTH_SHORT).show();
                    return;
                }

                tmp[1] = tmp[1].trim();
                // Example: "January - Jan 1 2013" leaves "Jan 1 2013", which splits into "Jan",
                // "1" and "2013"; the day token is not used.
                String[] tokens = tmp[1].split(" ");

                if (tokens.length != 3)
                {
                    Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.error_month), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The short month name goes to SFH.GetMonthNumberShort, and the last token becomes
                // the year.
                month = SFH.GetMonthNumberShort(tokens[0].trim(), activity);
                year = Integer.valueOf(tokens[2].trim());
            }

            try
            {
                // Exceptions from zeroPadded or from the listener are printed and shown as
                // error_month.
                listener.onMonthSelected(HomeScreenUtils.zeroPadded(month), year, sMonth);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.error_month), Toast.LENGTH_SHORT).show();
                System.out.println("Can't set onMonth listener");
            }
        }
    };

    public interface OnMonthSelectedListener
    {
        /**
         * month is the zero-padded month string, year is the parsed year, and text is the
         * unchanged list entry.
         */
        public void onMonthSelected(String month, int year, String text);
    }

    public void setOnMonthSelectedListener(OnMonthSelectedListener listener)
    {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View frag = inflater.inflate(R.layout.earnings, container, false);
        list = (ListView)frag.findViewById(R.id.list);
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

        if (activity != null)
            new ShowMonths().execute();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The host must implement OnMonthSelectedListener, or attaching throws a
            // ClassCastException that includes the activity's string form.
            listener = (OnMonthSelectedListener) activity;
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

    private class ShowMonths extends AsyncTask<Void, Void, Long>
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
            // Runs on a worker thread and stores the result in listMonths for onPostExecute.
            dbh = new HoursDatabaseHelper(activity.getApplicationContext());
            listMonths = dbh.GetListOfMonths();
            return null;
        }

        @Override
        protected void onPostExecute(Long result)
        {
            // Runs on the UI thread after loading, so taps are handled only once the list holds
            // the loaded months.
            list.setOnItemClickListener(mOnMonthClick);
            dataAdapter = new ArrayAdapter<String>(activity.getApplicationContext(), R.layout.list_earnings, R.id.txtDetails, listMonths);
            list.setAdapter(dataAdapter);
            pb.setVisibility(View.GONE);
        }
    }
}
