/*
 * Drives the home screen of a shift and earnings tracker. A horizontal scroll view holds a
 * slide-out menu beside the main content, and swipes, the menu key and the action-bar home item
 * all toggle it through slideMenu. Three quick-calendar buttons, for today, yesterday and the day
 * before, either open AddShiftActivity for an empty day or show a details dialog for the stored
 * shift; that shift is kept in the shift field for the later delete, edit and delete-week actions.
 * Tax values and the first-run and update flags come from the MainSettings preferences, and the
 * flags decide whether a welcome dialog or an info-then-update dialog chain runs. The home
 * summaries load on resume unless an update is pending, and again when the update finishes.
 */
package com.free.mwh;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.mwh.earnings.Earnings;
import com.free.mwh.holidays.Holidays;
import com.free.mwh.settings.Settings;
import com.selverex.lib.dialog.ConfirmDialog;
import com.selverex.lib.dialog.InfoDialog;
import com.selverex.lib.dialog.UpdateDialog;
import com.selverex.lib.helper.Backup;
import com.selverex.lib.helper.BugSense;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.SFH;
import com.selverex.lib.home.CurrentMonth;
import com.selverex.lib.home.CurrentWeek;
import com.selverex.lib.home.HomeScreenUtils;
import com.selverex.lib.home.LastShift;
import com.selverex.lib.home.QuickCalendar;
import com.selverex.lib.hours.Shift;
import com.selverex.lib.hours.Week;
import com.selverex.lib.menu.MyHorizontalScrollView;

import java.text.NumberFormat;

/**
 * The annotation only silences the lint warning for enabling JavaScript on the banner WebView. The
 * listener interfaces route dialog callbacks back here: InfoDialog OK leads to the update dialog,
 * UpdateDialog completion refreshes the screen, ConfirmDialog yes finishes the activity, and
 * restore completion does nothing.
 */
@SuppressLint("SetJavaScriptEnabled")
public class Home extends FragmentActivity implements SimpleGestureFilter.SimpleGestureListener,
        InfoDialog.OnConfirmationListener, Backup.OnRestoreListener, UpdateDialog.OnUpdateListener,
        ConfirmDialog.OnConfirmationListener
{
    /**
     * Private preferences file read by onCreate, onResume, the Shifts button and showDetails, and
     * written by OpenFirstRun and onUpdateFinished.
     */
    private static final String MAIN_SETTINGS = "MainSettings";
    /**
     * Fallbacks used only when the tax or taxOnCard keys are absent; taxLimit uses a literal 20 as
     * its fallback instead.
     */
    private static final float defTax = 20;
    private static final float defCardTipsTax = 7.5f;

    /**
     * True while the menu is scrolled into view. slideMenu flips it after choosing a scroll
     * target, so it reflects the target state rather than whether the scroll has finished.
     */
    boolean menuOut = false;

    /**
     * Scroll offset used to hide the menu. It is reset to 0 in onCreate and re-measured from
     * btnEarnings on each slideMenu call, because measured widths are 0 before layout.
     */
    private int menuWidth;
    MyHorizontalScrollView scrollView;
    View menu;
    View app;

    /**
     * Re-read on every Shifts click to choose between the list and grid calendar screens.
     */
    private boolean calendarList;
    /**
     * Receives every touch from dispatchTouchEvent and reports swipes to onSwipe.
     */
    private SimpleGestureFilter detector;
    /**
     * True while the three backup sub-buttons are visible; only btnBackup's listener changes it.
     */
    boolean backupOut = false;

    private SharedPreferences settings;

    float salary;
    private boolean firstRun;
    private boolean update;
    /**
     * tax, taxOnCard and taxLimit are reloaded on every resume, so values changed in Settings
     * reach UpdateWeek.
     */
    float tax;
    float taxOnCard;
    float taxLimit;

    float hours;
    float averageHours;
    float money;
    float averageMoney;
    float moneyNoTax;
    float averageMoneyNoTax;
    float cardTips;
    float averageCardTips;
    float cardTipsNoTax;
    float averageCardTipsNoTax;
    float cashTips;
    float averageCashTips;
    float payslip;
    float averagePayslip;
    float total;
    float averageTotal;
    float days;
    float holidaysRatio;

    /**
     * Shift most recently opened from a quick-calendar button. Delete, DeleteWeek and Modify read
     * this field instead of taking a parameter, so it must be set before ShowInfo opens the
     * dialog.
     */
    private Shift shift;
    /**
     * Stored shifts for the three quick-calendar days, reloaded by getQuickCalendarShifts. The
     * click handlers treat null as no shift for that day and open AddShiftActivity instead.
     */
    private Shift shiftToday;
    private Shift shiftYesterday;
    private Shift shiftDayBefore;

    private NumberFormat nf;
    private Context context;
    private Backup backup;

    /**
     * Reassigned to a fresh helper at each use, opened, and closed once its reads finish.
     */
    private HoursDatabaseHelper dbh;

    /**
     * Shown just before another activity is started and hidden again in onResume, or directly when
     * Earnings has nothing to show.
     */
    private LinearLayout loading;
    private LinearLayout lastShiftlayout;
    private LinearLayout currentWeeklayout;
    private LinearLayout currentMonthlayout;
    private Button btnToday;
    private Button btnYesterday;
    private Button btnDayBefore;
    private Button btnBackupTo;
    private Button btnRestoreFrom;
    private Button btnImport;
    private Button btnShifts;
    private Button btnRota;
    private Button btnEarnings;
    private Button btnHolidays;
    private Button btnSettings;
    private Button btnBackup;
    private Button btnMoreApps;
    private Button btnBuyPro;

    private Resources res;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        new BugSense(this).start();
        res = getResources();

        LayoutInflater inflater = LayoutInflater.from(this);

        // The scroll view is the content view. Menu and app are inflated without a parent and
        // handed to initViews, with SizeCallbackForMenu supplying their sizes.
        scrollView = (MyHorizontalScrollView) inflater.inflate(R.layout.horz_scroll_with_list_menu, null);
        setContentView(scrollView);
        menu = inflater.inflate(R.layout.horz_scroll_menu_free, null);
        app = inflater.inflate(R.layout.horz_scroll_app_free, null);
        View[] children = new View[] { menu, app };

        // Scroll to app (view[1]) when layout finished.
        int scrollToViewIdx = 1;
        scrollView.initViews(children, scrollToViewIdx, new SizeCallbackForMenu(menu));
        // Stays 0 until slideMenu measures btnEarnings.
        menuWidth = 0;

        settings = this.getSharedPreferences(MAIN_SETTINGS, MODE_PRIVATE);
        // Loaded here so the values exist before the first resume; onResume reloads them.
        tax = settings.getFloat("tax", defTax);
        taxOnCard = settings.getFloat("taxOnCard", defCardTipsTax);
        taxLimit = settings.getFloat("taxLimit", 20);

        // If the gesture filter cannot be built, the error is only printed and detector stays
        // null.
        try
        {
            // Detect touched area
            detector = new SimpleGestureFilter(this, this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("gesture detector error");
        }

        //Update and first run help
        update = settings.getBoolean("FirstUpdate", true);
        // Both flags default to true when the keys are absent. First run takes priority:
        // OpenFirstRun writes both keys false, so a fresh install never sees the update info
        // dialog. Otherwise a pending update shows InfoDialog, whose OK starts the update chain.
        // The fields keep the values read here for the rest of this instance.
        firstRun = settings.getBoolean("FirstRun", true);
        if (firstRun)
        {
            OpenFirstRun();
        }
        else if (update)
        {
            showInfoDialog();
        }

        // JavaScript and a transparent background are set before loading, so the inline page's
        // remote script can run and draw over the layout.
        WebView wv = (WebView) findViewById(R.id.webbanner);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setBackgroundColor(Color.TRANSPARENT);

        // Zero margin and padding on the body keep the script's output flush with the WebView's
        // edges.
        String html = "<html><body style='margin:0;padding:0;'>"
                + "<script type='text/javascript' "
                + "src='https://ad.leadbolt.net/show_app_ad.js?section_id=YOUR_SECTION_ID'>"
                + "</script></body></html>";
        wv.loadData(html, "text/html", "utf-8");

        // At most two fraction digits and no grouping separators, so 1234.567 formats as 1234.57
        // in a locale that uses a dot.
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);

        // The activity itself, shared by the database helpers, Backup, the summary loaders and
        // OpenMarketDialog.
        context = this;
        System.out.println("Context 1 " + context + " 2 " + this);
        backup = new Backup(context);

        // Views are looked up once here. onStart attaches their listeners, and the lifecycle
        // guarantees that onCreate has already run.
        loading = (LinearLayout) findViewById(R.id.loading);
        lastShiftlayout = (LinearLayout) findViewById(R.id.lastShiftLayout);
        currentWeeklayout = (LinearLayout) findViewById(R.id.currentWeekLayout);
        currentMonthlayout = (LinearLayout) findViewById(R.id.currentMonthLayout);
        btnToday = (Button) findViewById(R.id.btnToday);
        btnYesterday = (Button) findViewById(R.id.btnYesterday);
        btnDayBefore = (Button) findViewById(R.id.btnDayBefore);
        btnBackupTo = (Button) findViewById(R.id.btnBackupTo);
        btnRestoreFrom = (Button) findViewById(R.id.btnRestoreFrom);
        btnImport = (Button) findViewById(R.id.btnImport);
        btnShifts = (Button) findViewById(R.id.btnShifts);
        btnRota = (Button) findViewById(R.id.btnRota);
        btnEarnings = (Button) findViewById(R.id.btnEarnings);
        btnHolidays = (Button) findViewById(R.id.btnHolidays);
        btnSettings = (Button) findViewById(R.id.btnSettings);
        btnBackup = (Button) findViewById(R.id.btnBackup);
        btnMoreApps = (Button) findViewById(R.id.btnMoreApps);
        btnBuyPro = (Button) findViewById(R.id.btnBuyPro);
    }

    @Override
    protected void onStart()
    {
        // Listeners are reattached on every start. setOnClickListener replaces any earlier
        // listener, so repeated starts do not stack handlers.
        super.onStart();
        System.out.println("************** onStart() CALLED");

        btnToday.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // With no stored shift, the add screen opens with today's date under
                // "dateNewShift". Otherwise the shift field is set first, so the dialog's delete
                // and edit actions target this shift.
                if (shiftToday == null)
                {
                    Bundle b = new Bundle();
                    b.putString("dateNewShift", HomeScreenUtils.getToday());
                    Intent i = new Intent(Home.this, AddShiftActivity.class);
                    i.putExtras(b);
                    startActivity(i);
                }
                else
                {
                    shift = shiftToday;
                    ShowInfo(view, shift);
                }
            }
        });

        btnYesterday.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Same pattern as the today button, using yesterday's date.
                if (shiftYesterday == null)
                {
                    Bundle b = new Bundle();
                    b.putString("dateNewShift", HomeScreenUtils.getYesterday());
                    Intent i = new Intent(Home.this, AddShiftActivity.class);
                    i.putExtras(b);
                    startActivity(i);
                }
                else
                {
                    shift = shiftYesterday;
                    ShowInfo(view, shiftYesterday);
                }
            }
        });

        btnDayBefore.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Same pattern again, for the day before yesterday.
                if (shiftDayBefore == null)
                {
                    Bundle b = new Bundle();
                    b.putString("dateNewShift", HomeScreenUtils.getDayBeforeYesterday());
                    Intent i = new Intent(Home.this, AddShiftActivity.class);
                    i.putExtras(b);
                    startActivity(i);
                }
                else
                {
                    shift = shiftDayBefore;
                    ShowInfo(view, shiftDayBefore);
                }
            }
        });

        btnShifts.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                loading.setVisibility(View.VISIBLE);

                // Preferences are re-read on each click, so a list or grid choice made in Settings
                // applies at once. The flag defaults to false, which opens the grid.
                settings = Home.this.getSharedPreferences(MAIN_SETTINGS, MODE_PRIVATE);
                calendarList = settings.getBoolean("calendarList", false);
                System.out.println("Calendar list = " + calendarList);

                if (calendarList)
                {
                    Intent i = new Intent(Home.this, CalendarList.class);
                    startActivity(i);
                }
                else
                {
                    Intent i = new Intent(Home.this, CalendarGrid.class);
                    startActivity(i);
                }
            }
        });

        btnRota.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                loading.setVisibility(View.VISIBLE);
                Intent i = new Intent(Home.this, Rota.class);
                startActivity(i);
            }
        });

        btnEarnings.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Earnings opens only when the weeks table has at least one row. The database is
                // closed before branching, so the check costs one open and one close.
                boolean notempty = false;

                loading.setVisibility(View.VISIBLE);

                dbh = new HoursDatabaseHelper(context);
                dbh.OpenDatabase();

                if (dbh.GetWeeksRows() > 0)
                {
                    notempty = true;
                }

                dbh.CloseDatabase();

                if (notempty)
                {
                    Intent i = new Intent(Home.this, Earnings.class);
                    Bundle eb = new Bundle();
                    eb.putInt("earningsType", 1);
                    i.putExtras(eb);
                    startActivity(i);
                }
                else
                {
                    // No activity starts on this path, so onResume will not run to hide the
                    // spinner; it is hidden here instead.
                    loading.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), res.getString(R.string.no_earnings), Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        btnHolidays.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                loading.setVisibility(View.VISIBLE);
                Intent i = new Intent(Home.this, Holidays.class);
                startActivity(i);
            }
        });

        btnSettings.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                loading.setVisibility(View.VISIBLE);
                Intent i = new Intent(Home.this, Settings.class);
                startActivity(i);
            }
        });

        btnBackup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Shows or hides the backup, restore and import buttons together, then records the
                // new state in backupOut.
                if (backupOut)
                {
                    btnBackupTo.setVisibility(View.GONE);
                    btnRestoreFrom.setVisibility(View.GONE);
                    btnImport.setVisibility(View.GONE);
                    backupOut = false;
                }
                else
                {
                    btnBackupTo.setVisibility(View.VISIBLE);
                    btnRestoreFrom.setVisibility(View.VISIBLE);
                    btnImport.setVisibility(View.VISIBLE);
                    backupOut = true;
                }
            }
        });

        // Backup To
        btnBackupTo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A new Backup is built with the activity context on each click before
                // OpenBackupDialogFree is called.
                backup = new Backup(context);
                backup.OpenBackupDialogFree();
            }
        });


        // Restore From
        btnRestoreFrom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Restore and import do no work here; both only open the store-link dialog.
                OpenMarketDialog();
            }
        });

        // Import
        btnImport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                OpenMarketDialog();
            }
        });

        btnMoreApps.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Intent i = new Intent(Home.this, AppWall.class);
                startActivity(i);
            }
        });

        btnBuyPro.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Opens the store listing through a market URI; OpenMarketDialog's button uses the
                // same link.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.cloud.mwh"));
                startActivity(intent);
            }
        });

        // slideMenu also forces the menu visible before every scroll.
        menu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reloaded every resume, so returning from Settings leaves current tax values for later
        // week updates.
        settings = this.getSharedPreferences(MAIN_SETTINGS, MODE_PRIVATE);
        tax = settings.getFloat("tax", defTax);
        taxOnCard = settings.getFloat("taxOnCard", defCardTipsTax);
        taxLimit = settings.getFloat("taxLimit", 20);

        // menuOut starts false, so the first resume scrolls to 0 to reveal the menu and sets
        // menuOut to true. Later resumes with the menu already out leave it alone.
        if (!menuOut) {
            slideMenu();
        }

        // Hides the spinner that a menu button showed before starting its activity.
        loading.setVisibility(View.GONE);
        // Refreshes the quick-calendar shifts and summaries when no update is pending; during an
        // update, the refresh waits for onUpdateFinished. On first run, update is still true in
        // this instance because it was read before OpenFirstRun cleared the key, so the firstRun
        // branch below does the refresh.
        if (!update)
        {
            getQuickCalendarShifts();
            new QuickCalendar(btnToday, btnYesterday, btnDayBefore, context).execute();
            populateHomeScreen();

        }

        if (firstRun)
        {
            getQuickCalendarShifts();
            new QuickCalendar(btnToday, btnYesterday, btnDayBefore, context).execute();
            populateHomeScreen();
        }
    }

    private void populateHomeScreen()
    {
        // Each loader is given its target layout and the context, then started with execute.
        new LastShift(lastShiftlayout, context).execute();
        new CurrentWeek(currentWeeklayout, context).execute();
        new CurrentMonth(currentMonthlayout, context).execute();
    }

    private void getQuickCalendarShifts()
    {
        try
        {
            dbh = new HoursDatabaseHelper(context);
            dbh.OpenDatabase();

            // The three dates come from HomeScreenUtils. On SQLException the trace is printed, and
            // any field not yet reassigned keeps its previous value.
            shiftToday = dbh.GetShiftByDate(HomeScreenUtils.getToday(), context);
            shiftYesterday = dbh.GetShiftByDate(HomeScreenUtils.getYesterday(), context);
            shiftDayBefore = dbh.GetShiftByDate(HomeScreenUtils.getDayBeforeYesterday(), context);

            dbh.CloseDatabase();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        // Returning super's result keeps the framework's default decision on whether the menu is
        // shown.
        inflater.inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the home item is handled, by toggling the side menu. Every item still falls through
        // to super, so the return value comes from the framework.
        switch (item.getItemId()) {
            case android.R.id.home:
                slideMenu();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void ShowInfo(View v, Shift shift)
    {
        // The shift's date gives a week id via SFH, and the week is loaded through the application
        // context. If that lookup throws, week stays null and the dialog is still attempted.
        String date = shift.GetDate();
        System.out.println("Date activity onClick " + date);

        System.out.println("Week id home show info " + SFH.GetWeekID(shift.GetDate(), context));

        final String weekid = SFH.GetWeekID(shift.GetDate(), context);
        Week week = null;

        try
        {
            dbh = new HoursDatabaseHelper(this.getApplicationContext());
            dbh.OpenDatabase();
            week = dbh.GetWeekByID(weekid, this.getApplicationContext());
            dbh.CloseDatabase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println("Can't get week in show info hoome");
        }

        // Any exception while building the details dialog is printed and logged under the
        // "HomeShowInfo" tag instead of propagating.
        try
        {
            showDetails(shift, week);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            new BugSense(context).log(e, "HomeShowInfo");
        }
    }

    private void OpenFirstRun()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.first_run);
        dialog.setCancelable(true);

        // Both flags are written false as soon as the dialog is built, before the user responds,
        // so cancelling the dialog still counts as seen. commit writes synchronously.
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("FirstRun", false);
        editor.putBoolean("FirstUpdate", false);
        editor.commit();

        Button btnContinue = (Button) dialog.findViewById(R.id.btnContinue);
        // Continue opens Settings and then dismisses the welcome dialog.
        btnContinue.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent i = new Intent(Home.this, Settings.class);
                startActivity(i);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed()
    {
        // Back never finishes the activity directly. It opens ConfirmDialog, and only onYesClicked
        // calls finish.
        showConfirmExitDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The menu key toggles the side menu and returns true to consume the event; every other
        // key goes to super.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            slideMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void slideMenu()
    {
        // The menu pane is forced visible before either scroll.
        menu.setVisibility(View.VISIBLE);

        // The hide target is btnEarnings' measured width, not the menu view's. With that button at
        // 300 px, closing scrolls to x=300 and opening scrolls to x=0.
        menuWidth = btnEarnings.getMeasuredWidth();

        if (!menuOut)
        {
            // Scroll to 0 to reveal menu
            scrollView.smoothScrollTo(0, 0);
        }
        else
        {
            // Scroll to menuWidth so menu isn't on screen.
            scrollView.smoothScrollTo(menuWidth, 0);
        }
        // Flipping after the scroll call means the next call takes the opposite branch.
        menuOut = !menuOut;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me)
    {
        // Call onTouchEvent of SimpleGestureFilter class
        this.detector.onTouchEvent(me);
        // Normal dispatch still runs after the filter has seen the event, so taps keep reaching
        // buttons while swipes are still detected over them.
        return super.dispatchTouchEvent(me);
    }

    @Override
    public void onSwipe(int direction)
    {
        switch (direction)
        {
            // Left and right swipes both toggle, so either one opens a closed menu or closes an
            // open one.
            case SimpleGestureFilter.SWIPE_LEFT:
                slideMenu();
                break;
            case SimpleGestureFilter.SWIPE_RIGHT:
                slideMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Double taps are ignored; the method exists only to satisfy SimpleGestureListener.
     */
    @Override
    public void onDoubleTap()
    {
    }

    private void Delete()
    {
        // Asks for confirmation before deleting the shift held in the shift field; No does
        // nothing.
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setMessage(res.getString(R.string.delete_shift));

        alertbox.setPositiveButton(res.getString(R.string.btn_yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1)
            {
                try
                {
                    // The date is read before Delete and used afterwards to find the week to
                    // recompute.
                    String date = shift.GetDate();

                    if (shift.Delete())
                    {
                        Toast.makeText(getBaseContext(), res.getString(R.string.shift_deleted), Toast.LENGTH_LONG)
                                .show();

                        // After the shift is deleted, UpdateWeek recomputes or removes its week.
                        // If the first call returns false a second call is made, and a toast
                        // appears if either succeeds; no toast appears when both return false.
                        if (UpdateWeek(date))
                        {
                            Toast.makeText(getBaseContext(), res.getString(R.string.week_updated), Toast.LENGTH_LONG)
                                    .show();
                        }
                        else
                        {
                            if (UpdateWeek(date))
                            {
                                Toast.makeText(getBaseContext(), res.getString(R.string.week_updated),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any exception, including one from the week update, produces only the generic
                    // delete error toast.
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), res.getString(R.string.delete_shift_error), Toast.LENGTH_LONG)
                            .show();
                }

                // The refresh runs whatever the outcome, so the quick-calendar buttons and
                // summaries follow the database.
                new QuickCalendar(btnToday, btnYesterday, btnDayBefore, context).execute();
                getQuickCalendarShifts();
                populateHomeScreen();
            }
        });

        alertbox.setNegativeButton(res.getString(R.string.btn_no), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1) { }
        });

        alertbox.show();
    }

    private void DeleteWeek()
    {
        // Confirms deletion of the entire week containing the shift held in the shift field.
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setMessage(res.getString(R.string.delete_week));

        alertbox.setPositiveButton(res.getString(R.string.btn_yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1)
            {
                try
                {
                    dbh = new HoursDatabaseHelper(context);
                    dbh.OpenDatabase();

                    // The week id comes from the shift field's date, so the deleted week is the
                    // one belonging to the shift whose dialog was open.
                    Week weekToDelete = dbh.GetWeekByID(SFH.GetWeekID(shift.GetDate(), context), context);

                    dbh.CloseDatabase();

                    // A false result and a thrown exception both end in the same error toast.
                    if (weekToDelete.Delete())
                    {
                        Toast.makeText(getBaseContext(), res.getString(R.string.week_deleted), Toast.LENGTH_LONG)
                                .show();
                    }
                    else
                    {
                        Toast.makeText(getBaseContext(), res.getString(R.string.delete_week_error), Toast.LENGTH_LONG)
                                .show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), res.getString(R.string.delete_week_error), Toast.LENGTH_LONG)
                            .show();
                }

                // The refresh runs after success or failure, as in Delete.
                getQuickCalendarShifts();
                new QuickCalendar(btnToday, btnYesterday, btnDayBefore, context).execute();
                populateHomeScreen();
            }
        });

        alertbox.setNegativeButton(res.getString(R.string.btn_no), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface arg0, int arg1) { }
        });

        alertbox.show();
    }

    private boolean UpdateWeek(String date)
    {
        boolean result;

        // Loads the week containing date through the application context.
        dbh = new HoursDatabaseHelper(getApplicationContext());
        dbh.OpenDatabase();

        Week week = dbh.GetWeekByID(SFH.GetWeekID(date, context), getApplicationContext());

        dbh.CloseDatabase();

        // A week that still has worked days is recomputed with the current values. The arguments
        // go in the order tax, taxLimit, taxOnCard, which differs from the field order. A week
        // with no worked days left is deleted instead; for example, removing a week's only shift
        // leaves GetDaysWorked at 0, so the week row goes. The result of whichever call ran is
        // returned.
        if (week.GetDaysWorked() > 0)
        {
            result = week.Update(tax, taxLimit, taxOnCard);
        }
        else
        {
            result = week.Delete();
        }

        return result;
    }

    private void Modify()
    {
        Intent myIntent = new Intent(this, ModifyShiftActivity.class);
        Bundle b = new Bundle();
        // The edit screen locates the shift by its date under "dateToUpdate"; the dropbox flag is
        // passed as false.
        b.putString("dateToUpdate", shift.GetDate());
        b.putBoolean("dropbox", false);

        myIntent.putExtras(b);
        startActivity(myIntent);
    }

    private void showDetails(Shift shift, Week week)
    {
        // Builds a title-less, cancellable dialog. Each row is shown only when its preference is
        // true, and every preference defaults to false, so by default only the date and earnings
        // appear.
        final Dialog dialogDetails = new Dialog(this);
        dialogDetails.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDetails.setContentView(R.layout.calendar_details);
        dialogDetails.setCancelable(true);

        TextView txtDate = (TextView) dialogDetails.findViewById(R.id.txtDate);
        TextView txtTime = (TextView) dialogDetails.findViewById(R.id.txtTime);
        TextView txtHours = (TextView) dialogDetails.findViewById(R.id.txtHours);
        TextView txtMoney = (TextView) dialogDetails.findViewById(R.id.txtMoney);
        TextView txtTipsCash = (TextView) dialogDetails.findViewById(R.id.txtTipsCash);
        TextView txtTipsCard = (TextView) dialogDetails.findViewById(R.id.txtTipsCard);
        TextView txtEarnings = (TextView) dialogDetails.findViewById(R.id.txtEarnings);
        TextView txtComments = (TextView) dialogDetails.findViewById(R.id.txtComments);
        TextView txtWeekMoney = (TextView) dialogDetails.findViewById(R.id.txtWeekMoney);
        TextView txtWeekTipsCard = (TextView) dialogDetails.findViewById(R.id.txtWeekTipsCard);
        TextView txtWeekTipsCash = (TextView) dialogDetails.findViewById(R.id.txtWeekTipsCash);
        TextView txtWeekTotal = (TextView) dialogDetails.findViewById(R.id.txtWeekTotal);
        TextView txtPaidHolidays = (TextView) dialogDetails.findViewById(R.id.txtPaidHolidays);
        TableLayout weekStats = (TableLayout) dialogDetails.findViewById(R.id.week_layout);

        txtDate.setText(SFH.GetDateStr(shift.GetDate(), context));
        // Row text comes from a resource template filled by String.format and rendered with
        // Html.fromHtml, so templates may carry markup.
        txtEarnings.setText(Html.fromHtml(String.format(res.getString(R.string.earnings_details), shift.GetEarnings())));

        if (settings.getBoolean("showTime", false))
        {
            txtTime.setVisibility(View.VISIBLE);
            txtTime.setText(Html.fromHtml(String.format(res.getString(R.string.time_details), shift.GetStartTime(),
                    shift.GetEndTime())));
        }
        else
        {
            txtTime.setVisibility(View.GONE);
        }

        if (settings.getBoolean("showHours", false))
        {
            txtHours.setVisibility(View.VISIBLE);
            // The first value is regular plus overtime hours: 8 regular and 2 overtime hours
            // display as 10, followed by the break and the overtime 2.
            txtHours.setText(Html.fromHtml(String.format(res.getString(R.string.hours_details), shift.GetHours()
                    + shift.GetOvertimeHours(), shift.GetBreak(), shift.GetOvertimeHours())));
        }
        else
        {
            txtHours.setVisibility(View.GONE);
        }

        if (settings.getBoolean("showMoney", false))
        {
            txtMoney.setVisibility(View.VISIBLE);
            // Money shows regular plus overtime money as the total, with the overtime amount
            // passed again on its own.
            txtMoney.setText(Html.fromHtml(String.format(res.getString(R.string.money_details), shift.GetMoney()
                    + shift.GetOvertimeMoney(), shift.GetOvertimeMoney())));
        }
        else
        {
            txtMoney.setVisibility(View.GONE);
        }

        if (settings.getBoolean("showCardTips", false))
        {
            txtTipsCard.setVisibility(View.VISIBLE);
            txtTipsCard.setText(Html.fromHtml(String.format(res.getString(R.string.card_tips_details),
                    shift.GetCardTips())));
        }
        else
        {
            txtTipsCard.setVisibility(View.GONE);
        }

        if (settings.getBoolean("showCashTips", false))
        {
            txtTipsCash.setVisibility(View.VISIBLE);
            txtTipsCash.setText(Html.fromHtml(String.format(res.getString(R.string.cash_tips_details),
                    shift.GetCashTips())));
        }
        else
        {
            txtTipsCash.setVisibility(View.GONE);
        }

        if (settings.getBoolean("showComments", false))
        {
            txtComments.setVisibility(View.VISIBLE);
            txtComments.setText(Html.fromHtml(String.format(res.getString(R.string.comments_details),
                    shift.GetComments())));
        }
        else
        {
            txtComments.setVisibility(View.GONE);
        }
        // The whole week table is hidden only when all five week preferences are false; otherwise
        // each week row decides its own visibility.
        if (!settings.getBoolean("showCashTipsWeek", false) && !settings.getBoolean("showCardTipsWeek", false)
                && !settings.getBoolean("showMoneyWeek", false) && !settings.getBoolean("showTotal", false)
                && !settings.getBoolean("showPaidHolidays", false))
        {
            weekStats.setVisibility(View.GONE);
        }
        else
        {
            weekStats.setVisibility(View.VISIBLE);

            if (settings.getBoolean("showMoneyWeek", false))
            {
                txtWeekMoney.setVisibility(View.VISIBLE);
                // The template receives four values in this order: total money, total hours,
                // overtime money, overtime hours.
                txtWeekMoney.setText(Html.fromHtml(String.format(res.getString(R.string.week_hours_details), week
                        .GetMoney()
                        + week.GetOvertimeMoney(), week.GetHours() + week.GetOvertimeHours(), week.GetOvertimeMoney(),
                        week.GetOvertimeHours())));
            }
            else
            {
                txtWeekMoney.setVisibility(View.GONE);
            }

            if (settings.getBoolean("showCardTipsWeek", false))
            {
                txtWeekTipsCard.setVisibility(View.VISIBLE);
                txtWeekTipsCard.setText(Html.fromHtml(String.format(res.getString(R.string.card_tips_details),
                        week.GetCardTips())));
            }
            else
            {
                txtWeekTipsCard.setVisibility(View.GONE);
            }

            if (settings.getBoolean("showCashTipsWeek", false))
            {
                txtWeekTipsCash.setVisibility(View.VISIBLE);
                txtWeekTipsCash.setText(Html.fromHtml(String.format(res.getString(R.string.cash_tips_details),
                        week.GetCashTips())));
            }
            else
            {
                txtWeekTipsCash.setVisibility(View.GONE);
            }

            if (settings.getBoolean("showTotal", false))
            {
                txtWeekTotal.setVisibility(View.VISIBLE);
                // Week total is passed first, then the payslip figure.
                txtWeekTotal.setText(Html.fromHtml(String.format(res.getString(R.string.week_total_details), week
                        .GetTotal(), week.GetPayslip())));
            }
            else
            {
                txtWeekTotal.setVisibility(View.GONE);
            }
            if (settings.getBoolean("showPaidHolidays", false))
            {
                txtPaidHolidays.setVisibility(View.VISIBLE);
                txtPaidHolidays.setText(Html.fromHtml(String.format(res.getString(R.string.paid_holidays_details), week
                        .GetPaidHolidays())));
            }
            else
            {
                txtPaidHolidays.setVisibility(View.GONE);
            }
        }

        Button btnDelete = (Button) dialogDetails.findViewById(R.id.btnDelete);
        Button btnEdit = (Button) dialogDetails.findViewById(R.id.btnEdit);
        Button btnShare = (Button) dialogDetails.findViewById(R.id.btnShare);
        Button btnCloud = (Button) dialogDetails.findViewById(R.id.btnCloud);
        Button btnPDF = (Button) dialogDetails.findViewById(R.id.btnPdf);

        Button btnDeleteWeek = (Button) dialogDetails.findViewById(R.id.btnDeleteWeek);
        Button btnShareWeek = (Button) dialogDetails.findViewById(R.id.btnShareWeek);
        Button btnPDFWeek = (Button) dialogDetails.findViewById(R.id.btnPdfWeek);

        // Delete, Edit and Delete Week dismiss the details dialog after starting their action. The
        // share, cloud and PDF buttons leave it open beneath the store-link dialog.
        btnDelete.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Delete();
                dialogDetails.dismiss();
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Modify();
                dialogDetails.dismiss();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                OpenMarketDialog();
            }
        });

        btnCloud.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                OpenMarketDialog();
            }
        });

        btnPDF.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                OpenMarketDialog();
            }
        });

        btnDeleteWeek.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                DeleteWeek();
                dialogDetails.dismiss();
            }
        });

        btnShareWeek.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                OpenMarketDialog();
            }
        });

        btnPDFWeek.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                OpenMarketDialog();
            }
        });
        dialogDetails.show();

    }

    private void showInfoDialog()
    {
        // Any fragment already tagged "dialog" is removed in the same transaction, and the
        // transaction goes on the back stack, so Back pops the dialog.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
        {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        InfoDialog newFragment = InfoDialog.newInstance(res.getString(R.string.update_info), res.getString(R.string.update_info_text));
        newFragment.show(ft, "dialog");
    }

    private void showConfirmExitDialog()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
        {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // The exit prompt reuses the "dialog" tag, so it replaces an open info dialog.
        ConfirmDialog newFragment = ConfirmDialog.newInstance(res.getString(R.string.app_name), res.getString(R.string.exit_app));
        newFragment.show(ft, "dialog");
    }

    private void showUpdateDialog()
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
        {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        UpdateDialog newFragment = UpdateDialog.newInstance(res.getString(R.string.updating_weeks), res.getString(R.string.updating_weeks_text));
        // The update dialog is shown under the tag "dialog2".
        newFragment.show(ft, "dialog2");
    }

    @Override
    public void onUpdateFinished()
    {
        // Clearing the field lets later onResume calls refresh the screen.
        update = false;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
        {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Refreshes now, because onResume skipped the refresh while the update was pending.
        getQuickCalendarShifts();
        new QuickCalendar(btnToday, btnYesterday, btnDayBefore, context).execute();
        populateHomeScreen();

        // Persisting FirstUpdate false keeps the info dialog from appearing on later launches.
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("FirstUpdate", false);
        editor.commit();
    }

    /**
     * No action is taken when a restore completes.
     */
    @Override
    public void onRestoreFinished()
    {
    }

    @Override
    public void onOKClicked()
    {
        // OK on the update info dialog opens the update dialog, whose completion calls
        // onUpdateFinished.
        showUpdateDialog();
    }

    @Override
    public void onYesClicked()
    {
        // Confirming the exit prompt finishes the activity.
        finish();
    }

    private void OpenMarketDialog()
    {
        // Shared by the restore, import, share, cloud and PDF buttons. The dialog is cancellable,
        // and its button opens the store listing without dismissing it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_market);
        dialog.setCancelable(true);

        Button btnMarket = (Button) dialog.findViewById(R.id.btnMarket);
        btnMarket.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.cloud.mwh"));
                startActivity(intent);
            }
        });

        dialog.show();
    }

    /*
     * Gives the menu view (index 0) its measured width;
     * every other view fills the scroll view.
     */
    static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {

        /**
         * View whose measured width becomes the width of child index 0.
         */
        View menu;
        /**
         * Stays 0 until onGlobalLayout runs, and is separate from Home's own menuWidth field.
         */
        int menuWidth;

        public SizeCallbackForMenu(View menu) {
            this.menu = menu;
        }

        @Override
        public void onGlobalLayout() {
            // Records the menu's width once layout has measured it, for use by later getViewSize
            // calls.
            menuWidth = menu.getMeasuredWidth();
            System.out.println("btnWidth=" + menuWidth);
        }

        @Override
        public void getViewSize(int idx, int w, int h, int[] dims) {

            // dims must hold at least two elements. For a 720 by 1280 size, index 1 gets {720,
            // 1280}, while index 0 with the menu measured at 300 gets {300, 1280}.
            dims[0] = w;
            dims[1] = h;
            if (idx == 0) {
                dims[0] = menuWidth;
            }
        }

    }
}
