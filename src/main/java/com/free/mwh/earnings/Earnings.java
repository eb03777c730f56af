/*
 * Opens on the period page the launching intent asks for, and listens to both the list fragments
 * and the dialogs they open. For a week or two-week row it computes the figures here and hands
 * finished text to EarningsDialog. For a month or year row it passes only the period to
 * EarningsDialog2. Every dialog goes through showDialog, and the share and PDF buttons of both
 * dialog kinds open the same store prompt.
 */
package com.free.mwh.earnings;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.free.mwh.R;
import com.free.mwh.TabsActivity;
import com.selverex.lib.dialog.EarningsDialog;
import com.selverex.lib.dialog.EarningsDialog2;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.hours.BiWeek;
import com.selverex.lib.hours.Week;
import com.selverex.lib.settings.SettingsUtil;

/**
 * Earnings by week, two weeks, month and year, one tab each. A tapped period shows its figures in a
 * dialog. The extra earningsType picks the first tab shown, 1 for the week.
 */
public class Earnings extends TabsActivity implements EarningsWeek.OnWeekSelectedListener,
        EarningsBiWeek.On2WeekSelectedListener, EarningsMonth.OnMonthSelectedListener,
        EarningsYear.OnYearSelectedListener, EarningsDialog.EarningsDialogFragmentListener,
        EarningsDialog2.EarningsDialog2FragmentListener
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTabs(new Fragment[] { new EarningsWeek(), new EarningsBiWeek(), new EarningsMonth(), new EarningsYear() },
                new int[] { R.string.tab_week, R.string.tab_2weeks, R.string.tab_month, R.string.tab_year });
        // earningsType counts from 1 and pages from 0, so the default 1 gives page 0 (the week)
        // and 4 gives the year page.
        pager.setCurrentItem(getIntent().getIntExtra("earningsType", 1) - 1);
    }

    @Override
    public void onWeekSelected(String weekDate)
    {
        // The database is opened for this one lookup and closed before the dialog is built. The
        // week's details then use the current tax and card tax settings.
        HoursDatabaseHelper dbh = new HoursDatabaseHelper(this);
        dbh.OpenDatabase();
        Week week = dbh.GetWeekByDate(weekDate, this);
        dbh.CloseDatabase();
        showDialog(EarningsDialog.newInstance(week.GetWeekHeader(),
                week.GetWeekDetails(SettingsUtil.getTax(this), SettingsUtil.getTaxOnCard(this))));
    }

    @Override
    public void on2WeekSelected(String[] weekIds)
    {
        BiWeek biWeek = new BiWeek(weekIds, this);
        // BiWeek is built from the week ids the list passes, and it computes its own header and
        // details.
        String details = biWeek.GetDetails();
        showDialog(EarningsDialog.newInstance(biWeek.GetHeader(), details));
    }

    @Override
    public void onMonthSelected(String month, int year, String text)
    {
        showDialog(EarningsDialog2.newInstance(year, month));
    }

    @Override
    public void onYearSelected(int year)
    {
        showDialog(EarningsDialog2.newInstance(year));
    }

    @Override
    public void onBtnShareClick(String header, String body)
    {
        OpenMarketDialog();
    }

    @Override
    public void onBtnPDFClick(String header, String body)
    {
        OpenMarketDialog();
    }

    private void showDialog(DialogFragment newFragment)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Removing any earlier dialog under the same tag in the same transaction leaves only the
        // new one shown. addToBackStack lets Back undo the whole transaction.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
        {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        newFragment.show(ft, "dialog");
    }

    private void OpenMarketDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_market);
        dialog.setCancelable(true);

        Button btnMarket = (Button) dialog.findViewById(R.id.btnMarket);
        btnMarket.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market: scheme opens the store listing of the package named in the URI.
                intent.setData(Uri.parse("market://details?id=com.cloud.mwh"));
                startActivity(intent);
            }
        });

        dialog.show();
    }
}
