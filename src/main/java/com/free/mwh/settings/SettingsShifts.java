/*
 * Shows the shift settings screen, loads its values from the "MainSettings" preferences into the
 * views and writes them back. onCreateView only inflates the layout and looks up the views, and
 * onActivityCreated, which runs after it, fills them and attaches the listeners. Numbers, toggles
 * and payday are collected and saved together in Save each time the fragment pauses, while week
 * start is saved on its own as soon as its spinner changes. Each help button opens a HelpDialog
 * chosen by an integer code through showDialog.
 */
package com.free.mwh.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.free.mwh.R;
import com.selverex.lib.dialog.HelpDialog;

import java.text.NumberFormat;

public class SettingsShifts extends Fragment {

    /**
     * Codes passed to HelpDialog.newInstance, one per help button; which help text each code
     * selects is decided inside HelpDialog.
     */
    private static final int BACKUPS = 1;
    private static final int TAX = 2;
    private static final int TAX_LIMIT = 3;
    private static final int CARD_TIPS_TAX = 4;
    private static final int HOLIDAYS = 5;
    private static final int WEEK_START = 6;
    private static final int PAYDAY = 7;
    private static final int PAID_HOLIDAYS = 9;

    // Shift settings variables
    private SharedPreferences mainSettings;
    /**
     * Preference file shared by onActivityCreated, Save and SaveWeekStart; the keys inside it are
     * the string literals used in those three methods, so a key renamed in one place must be
     * renamed in all.
     */
    private static final String MAIN_SETTINGS = "MainSettings";
    private boolean automaticBackup;
    private boolean clock24;
    /**
     * These fields hold the last loaded or saved values, and Save passes each one to parse as its
     * fallback, so a field left empty or not a number stores its previous value again.
     */
    private float tax;
    private float taxLimit;
    private float overtime;
    private String payday;
    private float salary;
    private float holidaysRatio;
    private float holidaysPay;
    private float taxOnCard;
    private NumberFormat nf;
    private String week_start;
    private Activity activity;

    // Default values
    private static final float defTax = 20f;
    /**
     * Defaults apply only when a key is absent from MainSettings; defSalary is also the default
     * for holidaysPay.
     */
    private static final float defTaxLimit = 20f;
    private static final float defOvertimeSalary = 10f;
    private static final float defSalary = 6.08f;
    private static final float defCardTipsTax = 7.5f;
    private static final float defHolidays = 0.1f;


    // Menu items
    private EditText editSalary;
    private EditText editOvertime;
    private EditText editTax;
    private EditText editTaxLimit;
    private EditText editPaidHolidays;
    private EditText editHolidays;
    private EditText editCardTipsTax;
    private ToggleButton tBackups;
    private ToggleButton tClock;
    private Button btnHelpBackups;
    private Button btnHelpTax;
    private Button btnHelpTaxLimit;
    private Button btnHelpCardTipsTax;
    private Button btnHelpHolidays;
    private Button btnHelpPaidHolidays;
    private Button btnHelpWeekStart;
    private Button btnHelpPayday;
    private Spinner spPayday;
    private Spinner spWeekStart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to container here (false), as the fragment manager adds the
        // returned view itself; the views looked up below stay empty until onActivityCreated fills
        // them.
        View frag = inflater.inflate(R.layout.frag_settings_shifts, container, false);

        // Editable text fields
        editSalary = (EditText) frag.findViewById(R.id.editSalary);
        editOvertime = (EditText) frag.findViewById(R.id.editOvertimeSalary);
        editTax = (EditText) frag.findViewById(R.id.editTax);
        editTaxLimit = (EditText) frag.findViewById(R.id.editTaxLimit);
        editHolidays = (EditText) frag.findViewById(R.id.editHolidays);
        editPaidHolidays = (EditText) frag.findViewById(R.id.editPaidHolidays);
        editCardTipsTax = (EditText) frag.findViewById(R.id.editCardTipsTax);

        // Toggle Buttons
        tBackups = (ToggleButton) frag.findViewById(R.id.tBackups);
        tClock = (ToggleButton) frag.findViewById(R.id.tClock);

        // Info boxes
        btnHelpBackups = (Button) frag.findViewById(R.id.btnHelpBackup);
        btnHelpTax = (Button) frag.findViewById(R.id.btnHelpTax);
        btnHelpTaxLimit = (Button) frag.findViewById(R.id.btnHelpTaxLimit);
        btnHelpCardTipsTax = (Button) frag.findViewById(R.id.btnHelpCardTipsTax);
        btnHelpHolidays = (Button) frag.findViewById(R.id.btnHelpHolidays);
        btnHelpPaidHolidays = (Button) frag.findViewById(R.id.btnHelpPaidHolidays);
        btnHelpWeekStart = (Button) frag.findViewById(R.id.btnHelpWeekStart);
        btnHelpPayday = (Button) frag.findViewById(R.id.btnHelpPayDay);

        // Spinners
        spPayday = (Spinner) frag.findViewById(R.id.spPayday);
        spWeekStart = (Spinner) frag.findViewById(R.id.spWeekStart);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no activity nothing is loaded and no listener is attached, so the views keep
        // whatever the layout gives them.
        activity = getActivity();

        if(activity != null) {
            nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(2);
            nf.setGroupingUsed(false);

            // Get preferences
            mainSettings = activity.getSharedPreferences(MAIN_SETTINGS, Context.MODE_PRIVATE);

            // Get default settings
            salary = mainSettings.getFloat("salary", defSalary);
            // Each value is read with its default and shown through String.valueOf, so an absent
            // salary gives 6.08f and shows "6.08"; the null check and catch around each view stop
            // one missing view from blocking the rest.
            try {
                if (editSalary != null) {
                    editSalary.setText(String.valueOf(salary));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            overtime = mainSettings.getFloat("overtime", defOvertimeSalary);
            try {
                if (editOvertime != null) {
                    editOvertime.setText(String.valueOf(overtime));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            tax = mainSettings.getFloat("tax", defTax);
            try {
                if(editTax != null) {
                    editTax.setText(String.valueOf(tax));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            taxLimit = mainSettings.getFloat("taxLimit", defTaxLimit);
            try {
                if(editTaxLimit != null){
                    editTaxLimit.setText(String.valueOf(taxLimit));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            taxOnCard = mainSettings.getFloat("taxOnCard", defCardTipsTax);
            try {
                if(editCardTipsTax != null){
                    editCardTipsTax.setText(String.valueOf(taxOnCard));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            holidaysRatio = mainSettings.getFloat("holidaysRatio", defHolidays);
            try {
                if(editHolidays != null) {
                    editHolidays.setText(String.valueOf(holidaysRatio));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            // Paid holidays fall back to the salary default, not to a default of their own.
            holidaysPay = mainSettings.getFloat("holidaysPay", defSalary);
            try {
                if(editPaidHolidays != null) {
                    editPaidHolidays.setText(String.valueOf(holidaysPay));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            // Both switches default to off when their keys are absent.
            automaticBackup = mainSettings.getBoolean("automaticBackup", false);
            if(tBackups != null){
                tBackups.setChecked(automaticBackup);
            }
            clock24 = mainSettings.getBoolean("clock24", false);
            if(tClock != null) {
                tClock.setChecked(clock24);
            }
            // The spinner is set by matching the stored text against its adapter's items, so the
            // saved string must equal an item exactly; ArrayAdapter.getPosition gives -1 when no
            // item matches, and an exception such as a missing adapter is printed and leaves the
            // spinner on its current item.
            payday = mainSettings.getString("payday", "31st");
            try {
                ArrayAdapter spPaydayAdapter = (ArrayAdapter) spPayday.getAdapter();
                int payDayPosition = spPaydayAdapter.getPosition(payday);
                spPayday.setSelection(payDayPosition);
            } catch (Exception e){
                e.printStackTrace();
            }
            // Week start is matched the same way, with "Monday" when no value is stored.
            week_start = mainSettings.getString("week_start", "Monday");
            try {
                ArrayAdapter spWeekStartAdapter = (ArrayAdapter) spWeekStart.getAdapter();
                int weekStartPosition = spWeekStartAdapter.getPosition(week_start);
                spWeekStart.setSelection(weekStartPosition);
            } catch (Exception e){
                e.printStackTrace();
            }
            // Week start is saved on every selection through SaveWeekStart instead of in Save; the
            // listener is attached only after the stored selection has been applied above.
            spWeekStart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SaveWeekStart();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Each help button opens its own HelpDialog code; a button missing from the layout is
            // skipped rather than causing a NullPointerException.
            if(btnHelpBackups != null) {
                btnHelpBackups.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(BACKUPS);
                    }
                });
            }

            if(btnHelpTax != null) {
                btnHelpTax.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(TAX);
                    }
                });
            }

            if(btnHelpTaxLimit != null) {
                btnHelpTaxLimit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(TAX_LIMIT);
                    }
                });
            }

            if(btnHelpCardTipsTax != null) {
                btnHelpCardTipsTax.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(CARD_TIPS_TAX);
                    }
                });
            }

            if(btnHelpHolidays != null) {
                btnHelpHolidays.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(HOLIDAYS);
                    }
                });
            }
            
            if (btnHelpWeekStart != null) {
                btnHelpWeekStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(WEEK_START);
                    }
                });
            }

            if(btnHelpPayday != null){
                btnHelpPayday.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(PAYDAY);
                    }
                });
            }

            if(btnHelpPaidHolidays != null){
                btnHelpPaidHolidays.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialog(PAID_HOLIDAYS);
                    }
                });
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause(){
        // Saving on every pause means edits persist whenever the screen leaves the foreground,
        // without a separate save action.
        super.onPause();
        // Save settings
        Save();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        setUserVisibleHint(true);

    }

    /**
     * Removing any fragment already tagged "dialog" in the same transaction that adds the new one
     * replaces an earlier help dialog instead of stacking a second one; addToBackStack lets Back
     * reverse the whole transaction.
     */
    private void showDialog(int dialog){
        // Create show dialog
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if(prev != null){
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        HelpDialog.newInstance(dialog).show(ft, "dialog");
    }

    private void Save(){
        // Get values from edit text; a field that is not a number keeps its value alone
        salary = parse(editSalary, salary);
        overtime = parse(editOvertime, overtime);
        tax = parse(editTax, tax);
        taxLimit = parse(editTaxLimit, taxLimit);
        taxOnCard = parse(editCardTipsTax, taxOnCard);
        holidaysRatio = parse(editHolidays, holidaysRatio);
        holidaysPay = parse(editPaidHolidays, holidaysPay);
        // Get values from toggle buttons
        automaticBackup = tBackups.isChecked();
        clock24 = tClock.isChecked();

        // Week start is updated on item selected event
        // Get value from spinner
        payday = spPayday.getSelectedItem().toString();

        // Save edit text values to shared preferences
        SharedPreferences.Editor editor = mainSettings.edit();
        editor.putBoolean("automaticBackup", automaticBackup);
        editor.putBoolean("clock24", clock24);
        editor.putFloat("tax", tax);
        editor.putFloat("taxLimit", taxLimit);
        editor.putFloat("taxOnCard", taxOnCard);
        editor.putFloat("holidaysRatio", holidaysRatio);
        editor.putFloat("holidaysPay", holidaysPay);
        editor.putFloat("salary", salary);
        editor.putFloat("overtime", overtime);
        editor.putString("payday", payday);
        editor.commit();
    }

    /**
     * The field's number, with a decimal comma read as a point, or old when it is empty or not a
     * number.
     */
    private float parse(EditText edit, float old){
        try {
            // Whitespace is trimmed and a comma becomes a point, so " 6,5 " becomes "6.5" and
            // gives 6.5f; an empty or non-numeric text throws NumberFormatException and a null
            // field throws NullPointerException, and both are caught and return old.
            return Float.valueOf(edit.getText().toString().trim().replace(',', '.'));
        } catch (Exception e){
            Log.v("ERROR", "Error parsing float values in shift settings...");
            return old;
        }
    }

    /**
     * Writes only the week_start key, taking the spinner's current item text at the moment of
     * selection.
     */
    private void SaveWeekStart(){
        // Get value from spinner
        week_start = spWeekStart.getSelectedItem().toString();
        // Save week start var from spinner value
        SharedPreferences.Editor editor = mainSettings.edit();
        editor.putString("week_start", week_start);
        editor.commit();
    }
}
