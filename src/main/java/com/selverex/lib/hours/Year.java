/*
 * Sums one calendar year's shifts on a background thread and shows the totals and per-shift
 * averages in a TextView. GetDetails starts a GetYearDetails task, and the task's steps run in
 * order. onPreExecute shows the progress bar, doInBackground loads the shifts and fills this
 * Year's fields, and onPostExecute formats them into a string resource and hides the bar. The
 * fields are shared between the background step and the UI step through the outer instance. Unlike
 * Week, the tax percentage is applied to the year's pay with no hour threshold.
 */
package com.selverex.lib.hours;

import android.content.Context;
import android.content.res.Resources;
import android.database.SQLException;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selverex.lib.R;
import com.selverex.lib.helper.HoursDatabaseHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class Year {
	
	/**
	 * Replaced on each load by the list from GetShiftsByYear.
	 */
	private List<Shift> shiftsYear;
	
	private Context context;
	private int year;
	private float hours;
	private float money;
	private float overtime_hours;
	private float overtime_money;
	private float overtime_money_no_tax;
	private float cardTips;
	private float cashTips;
	/**
	 * Counts shifts, one per stored shift; it is a float so the averages divide as floats.
	 */
	private float days;
	
	private float total;
	private float payslip;
	
	/**
	 * Averages are per shift and are set only when at least one shift was found.
	 */
	private float averageMoney;
	private float averageMoneyNoTax;
	private float averageCardTips;
	private float averageCardTipsNoTax;
	private float averageCashTips;
	private float averageTotal;
	private float averagePayslip;
	
	private float averageHours;
	private float moneyNoTax;
	private float cardTipsNoTax;
	
	public Year(int year, Context context) {
		this.year = year;
		this.context = context;
	}
	
	/**
	 * If GetShiftsByYear throws SQLException, shiftsYear stays the empty list created here.
	 */
	private void GetShifts() {
		shiftsYear = new ArrayList<Shift>();
		shiftsYear.clear();
		System.out.println("GetMonthDetails month param " + year);
		
		try {
		dbh = new HoursDatabaseHelper(context);
		dbh.OpenDatabase();
		
		shiftsYear = dbh.GetShiftsByYear(year);
		dbh.CloseDatabase();
		
		} catch (SQLException e) {
			System.out.println("Cannot get earnings of " + year);
		}
		
		dbh.CloseDatabase();
		System.out.println("Number of shift this month: " + shiftsYear.size());
		
	}
	
	private HoursDatabaseHelper dbh;
	
	/**
	 * tax and taxOnCard are percentages; txtBody and pb are touched only in the task's UI-thread
	 * callbacks.
	 */
	public void GetDetails(float tax, float taxOnCard, TextView txtBody, ProgressBar pb) {
		new GetYearDetails(tax, taxOnCard, txtBody, pb).execute();
	}
	
	//Calculates the year totals in the background and shows them in txtBody
	private class GetYearDetails extends AsyncTask<Void, Void, Long> {
		private float tax;
		private float taxOnCard;
		private TextView txtBody;
		private ProgressBar pb;
		
		public GetYearDetails(float tax, float taxOnCard, TextView txtBody, ProgressBar pb) {
			this.tax = tax;
			this.taxOnCard = taxOnCard;
			this.txtBody = txtBody;
			this.pb = pb;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The bar is hidden again on both onPostExecute paths.
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Long doInBackground(Void... args) {
			
			// Resets the totals at the start of each run, not when a task is queued, so calling
			// GetDetails again, even before the last run ends, does not add onto its result.
			hours = 0;
			money = 0;
			moneyNoTax = 0;
			cardTips = 0;
			cardTipsNoTax = 0;
			cashTips = 0;
			overtime_hours = 0;
			overtime_money = 0;
			overtime_money_no_tax = 0;
			payslip = 0;
			total = 0;
			days = 0;
			try {
				GetShifts();
				
				for (Shift shift : shiftsYear) {
					hours += shift.GetHours();
					overtime_hours += shift.GetOvertimeHours();
					moneyNoTax += shift.GetMoney();
					cardTipsNoTax += shift.GetCardTips();
					cashTips += shift.GetCashTips();
					overtime_money_no_tax += shift.GetOvertimeMoney();
					days++;
				}

				// Tax comes off the whole year's pay: with tax 20, moneyNoTax 1000 becomes 800.
				money = moneyNoTax - (moneyNoTax * (tax / 100));						
				overtime_money = overtime_money_no_tax - (overtime_money_no_tax * (tax / 100));	
				
				// Card tips are taxed at taxOnCard; cash tips stay untaxed and are added only to
				// total.
				cardTips = cardTipsNoTax - (cardTipsNoTax * (taxOnCard / 100));
				payslip = money + cardTips + overtime_money;
				total = payslip + cashTips;
				// With no shifts, days is 0 and the averages are left at 0 instead of NaN.
				if (days > 0) {
					// With 300 regular and 20 overtime hours over 40 shifts, the average is 8
					// hours.
					averageHours = (hours + overtime_hours) / days;
					averageMoney = (money + overtime_money) / days;
					averageMoneyNoTax = (moneyNoTax + overtime_money_no_tax) / days;
					averageCardTips = cardTips / days;
					averageCardTipsNoTax = cardTipsNoTax / days;
					averageCashTips = cashTips / days;
					averagePayslip = payslip / days;
					averageTotal = total / days;
				}
				
				System.out.println("hours/money/days in year " + year + ": " + hours + " " + money + " " + days);

			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		//Creates a string that is formatted, substituting in values
        @Override
        protected void onPostExecute(Long result) {
                super.onPostExecute(result);
                
                // Uses the default locale with at most two decimals and no grouping.
                NumberFormat nf = NumberFormat.getInstance();
        		nf.setMaximumFractionDigits(2);
        		nf.setGroupingUsed(false);
        		
        		Spanned styledText;
        		Resources res = context.getResources();
        		try {
    				// The twenty-one values must match the order of the placeholders in
    				// earnings_month_year; each one is HTML-escaped because the text is parsed as
    				// HTML.
    				String[] data = {
    						TextUtils.htmlEncode(nf.format(hours + overtime_hours)),
    						TextUtils.htmlEncode(String.valueOf(days)),
    						TextUtils.htmlEncode(nf.format(overtime_hours)),
    						TextUtils.htmlEncode(nf.format(averageHours)),
    						TextUtils.htmlEncode(nf.format(moneyNoTax + overtime_money_no_tax)),
    						TextUtils.htmlEncode(nf.format(overtime_money_no_tax)),
    						TextUtils.htmlEncode(nf.format(averageMoneyNoTax)),
    						TextUtils.htmlEncode(nf.format(tax)),
    						TextUtils.htmlEncode(nf.format(money + overtime_money)),
    						TextUtils.htmlEncode(nf.format(averageMoney)),
    						TextUtils.htmlEncode(nf.format(cardTipsNoTax)),
    						TextUtils.htmlEncode(nf.format(averageCardTipsNoTax)),
    						TextUtils.htmlEncode(nf.format(taxOnCard)),
    						TextUtils.htmlEncode(nf.format(cardTips)),
    						TextUtils.htmlEncode(nf.format(averageCardTips)),
    						TextUtils.htmlEncode(nf.format(cashTips)),
    						TextUtils.htmlEncode(nf.format(averageCashTips)),
    						TextUtils.htmlEncode(nf.format(total)),
    						TextUtils.htmlEncode(nf.format(averageTotal)),
    						TextUtils.htmlEncode(nf.format(payslip)),
    						TextUtils.htmlEncode(nf.format(averagePayslip)),
    				};
    				for (int i = 0; i < 19; i++) {
    					System.out.println("data[" + i + "]: " + data[i]);
    				}
    				
   					String text = String.format(res.getString(R.string.earnings_month_year), 
    					data[0], data[1], data[2], data[3], 
    					data[4], data[5], data[6], data[7], 
    					data[8], data[9], data[10], data[11], 
    					data[12], data[13], data[14], data[15],
    					data[16], data[17], data[18], data[19], 
    					data[20]
    				);
    					
    				System.out.println("text: " + text);
    					styledText = Html.fromHtml(text);
    					System.out.println("styledText: " + styledText);
    					// The view keeps the styling, such as the bold headings.
    					txtBody.setText(styledText);
    					 pb.setVisibility(View.GONE);
    			} catch (Exception e) {
    				//error has occured cannot display the data
    				txtBody.setText(res.getString(R.string.earnings_year_error));
    				// The error path also hides the progress bar, so the view is never left
    				// showing it.
    				pb.setVisibility(View.GONE);
    			}
		}
	}
}
