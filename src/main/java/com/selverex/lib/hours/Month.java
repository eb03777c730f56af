/*
 * Loads the shifts that fall in one pay period, sums their hours, pay and tips, applies tax
 * percentages, and shows the result in a TextView. GetShifts reads the chosen month, plus the
 * month before unless the payday setting is 31. GetPayslipShifts then cuts the period at the
 * payday. GetValues turns that shift list into totals and per-shift averages kept in fields, which
 * the getters and the background task read. The getters return figures from the last GetValues
 * run, so GetValues, GetMonthEarnings or GetDetails must be called first.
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
import com.selverex.lib.helper.SFH;
import com.selverex.lib.settings.SettingsUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class Month {

	private List<Shift> shiftsMonth;
	private List<Shift> shiftsPayslip;
	private List<Shift> shiftsPrevMonth;
	
	private String month;
	private int year;
	
	private HoursDatabaseHelper dbh;
	
	/**
	 * Running totals rebuilt by GetValues; the fields without NoTax hold amounts after tax.
	 */
	private float hours, money, moneyNoTax, cardTips, cardTipsNoTax, cashTips, overtime_hours, overtime_money, overtime_money_no_tax;
	private float payslip, total, days;
	/**
	 * Set only when the period has at least one shift, so days is never zero in their divisions.
	 */
	private float averageHours, averageMoney, averageMoneyNoTax, averageCardTips, averageCardTipsNoTax, averageCashTips, averagePayslip, averageTotal;
	private Context context;

	private NumberFormat nf;
	
	/**
	 * Day of the month that closes the pay period, read once from settings at construction; 31
	 * means the calendar month is used as is.
	 */
	private int payday;

	
	public Month(String month, int year, Context context){
		
		this.month = month;
		this.year = year;
		this.context = context;
				
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setGroupingUsed(false);	
		
		System.out.println("New month created "+month+" "+year);	
		payday = SettingsUtil.getPayday(context);
		
	}
	
	
	private void GetShifts(){ 

		shiftsMonth = new ArrayList<Shift>();
		shiftsMonth.clear();
	
		System.out.println("Month.GetShifts() month param "+month);

		try {

			dbh = new HoursDatabaseHelper(context);
			dbh.OpenDatabase();
	
			shiftsMonth = dbh.GetShiftsByMonth(month, year);
	
			dbh.CloseDatabase();	
	
		} catch (SQLException e) {

			// On a database error the list becomes null; GetPayslipShifts and GetValues treat null
			// as no shifts.
			dbh.close();
			System.out.println(e.getStackTrace());
			shiftsMonth = null;

		}
		
		// With a payday other than 31 the period spans two months, so the previous month's shifts
		// are loaded too.
		if(payday != 31){
		
			shiftsPrevMonth = new ArrayList<Shift>();
			shiftsPrevMonth.clear();
		
			String prevMonth = SFH.getPrevMonthStr(month);
			int prevYear = year;
			// The month before "0" or "00" is looked up in the previous year.
			if(month.equals("0") || month.equals("00")){	
				prevYear=prevYear-1;
			}
		
			System.out.println("Month.GetShifts() prev month param "+prevMonth+" "+prevYear);

			try {	
			
				dbh = new HoursDatabaseHelper(context);
				dbh.OpenDatabase();
			
				shiftsPrevMonth = dbh.GetShiftsByMonth(prevMonth, prevYear);

				dbh.CloseDatabase();	
			
			} catch (SQLException e) {	
			
				dbh.close();
				System.out.println(e.getStackTrace());
				shiftsPrevMonth = null;	
			
			}
			
			GetPayslipShifts();
			
		}else{
			
			shiftsPayslip = new ArrayList<Shift>();
			shiftsPayslip.clear();
			
			// With payday 31 the month's shifts are used unchanged, sharing the same list object.
			shiftsPayslip = shiftsMonth;		
			
		}
		
	}
	

	/**
	 * Example with payday 15: the 20th of the previous month and the 10th of this month are kept,
	 * while the 5th of the previous month and the 16th of this month are left out. Shifts from the
	 * previous month come first in the list.
	 */
	private void GetPayslipShifts() {
		
		shiftsPayslip = new ArrayList<Shift>();
		shiftsPayslip.clear();	

		if( shiftsPrevMonth != null && shiftsPrevMonth.size() > 0){
			
			for(Shift shift: shiftsPrevMonth){
				
				int date = SFH.getDateFromFullDateStr(shift.GetDate());	
				if( date > payday){
					shiftsPayslip.add(shift);
				}
				
			}
				
		}	
		
		if(shiftsMonth != null && shiftsMonth.size() > 0){
			
			for(Shift shift: shiftsMonth){
				
				int date = SFH.getDateFromFullDateStr(shift.GetDate());
				if( date <= payday){
					shiftsPayslip.add(shift);
				}

			}
			
		}		
	}
	
	
	
	/**
	 * Zeroes the totals, then adds them up from the period's shifts, so a second call gives the
	 * same figures.
	 */
	public void GetValues(float tax, float taxOnCard){
		
		GetShifts();
		
		hours = money = moneyNoTax = cardTips = cardTipsNoTax = cashTips = 0;
		overtime_hours = overtime_money = overtime_money_no_tax = payslip = total = days = 0;

		if( shiftsPayslip != null && shiftsPayslip.size()>0){
			
			for(Shift shift: shiftsPayslip){

				hours+=shift.GetHours();
				overtime_hours+=shift.GetOvertimeHours();
				moneyNoTax+=shift.GetMoney();
				cardTipsNoTax+=shift.GetCardTips();
				cashTips+=shift.GetCashTips();
				overtime_money_no_tax+=shift.GetOvertimeMoney();
				// Each shift counts as one day, so two shifts on the same date count twice.
				days++;
						
			}
			
			// Tax is a percentage. 200 earned at tax 20 gives 200 - 40 = 160. Card tips use their
			// own rate, and cash tips stay untaxed.
			money = moneyNoTax - (moneyNoTax * (tax/100));
			overtime_money = overtime_money_no_tax - (overtime_money_no_tax * (tax/100));
			cardTips = cardTipsNoTax - (cardTipsNoTax * (taxOnCard/100));
			// The payslip sums taxed pay, taxed card tips and taxed overtime pay; total then adds
			// the cash tips.
			payslip = money + cardTips + overtime_money;
			total = payslip + cashTips;
			
			averageHours = (hours+overtime_hours)/days;
			averageMoney = (money+overtime_money)/days;
			averageMoneyNoTax = (moneyNoTax+overtime_money_no_tax)/days;
			averageCardTips = cardTips/days;
			averageCardTipsNoTax = cardTipsNoTax/days;
			averageCashTips = cashTips/days;
			averagePayslip = payslip/days;
			averageTotal = total /days;
			
		}
	
	}
	
	
	public float GetMonthEarnings(float tax, float taxOnCard){
		
		GetValues(tax, taxOnCard);
		
		// A negative total is reported as 0.
		return (total > 0) ? total : 0;

	}
	
	public float GetMoney(){
		
		return money;
		
	}
	
	public float GetHours(){
		
		return hours;
		
	}
	
	public float GetOvertimeMoney(){
		
		return overtime_money;
		
	}
	
	public float GetOvertimeHours(){
		
		return overtime_hours;
		
	}
	
	public float GetCardTips(){
		
		return cardTips;
		
	}
	
	public float GetCashTips(){
		
		return cashTips;
		
	}
	
	public float GetPayslip(){
		
		return payslip;
		
	}
	
	public float GetTotal(){
		
		return total;	
		
	}
	
	public int GetDaysWorked(){
		
		// Reloads the shifts from the database on each call and counts them, without touching the
		// totals.
		GetShifts();
		
		if( shiftsPayslip != null && shiftsPayslip.size()>0){
			
			return shiftsPayslip.size();
		
		}else{
			
			return 0;
			
		}  
		
	}

	public void GetDetails(float tax, float taxOnCard, TextView txtBody, ProgressBar pb) {
		
		// The task writes its result straight into txtBody and pb, and AsyncTask.execute must be
		// called on the UI thread.
		new GetMonthDetails(tax, taxOnCard, txtBody, pb).execute();
		
	}
	

	/**
	 * Runs GetValues off the UI thread, writing the outer Month's fields. onPostExecute then reads
	 * those fields on the UI thread to fill the view.
	 */
	private class GetMonthDetails extends AsyncTask<Void, Void, Long> {
 
    private float tax, taxOnCard;
    private TextView txtBody;
    private ProgressBar pb;

    public GetMonthDetails(float tax, float taxOnCard, TextView txtBody, ProgressBar pb) {

      this.tax = tax;
      this.taxOnCard = taxOnCard;
      this.txtBody = txtBody;
      this.pb = pb;

    }

   	@Override
   	protected void onPreExecute() {

   		super.onPreExecute();
   		
   		pb.setVisibility(View.VISIBLE);
   		 
   		// Zeroes the sums before the run; GetValues zeroes them again before adding.
   		hours = 0;
   		money = 0; 
   		moneyNoTax = 0;
   		cardTips = 0; 
   		cardTipsNoTax = 0;
   		cashTips = 0; 
   		overtime_hours = 0; 
   		overtime_money = 0; 
   		payslip = 0; 
   		total = 0;
   		days = 0;
         
   }

    @Override
    protected Long doInBackground(Void... params) {
      
      try {
      	
        // A SQLException is only printed, not passed on, so onPostExecute still runs and fills the
        // view.
        GetValues(tax, taxOnCard);
      	
      } catch (SQLException e) {
        
      	e.printStackTrace();

      }

      // The Long result is unused; onPostExecute reads the fields instead.
      return null;

    }

    @Override
    protected void onPostExecute(Long result) {

    	super.onPostExecute(result);
    	
    	NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(2);		
			nf.setGroupingUsed(false);
			
			Resources res = context.getResources();
			
			try{
				
				// The order must match the 21 placeholders of earnings_month_year. Index 1 formats
				// days, a float, so three shifts print as 3.0.
				String[] data = new String[] { 
					
						TextUtils.htmlEncode( nf.format(hours+overtime_hours) ), //0
						TextUtils.htmlEncode( String.valueOf(days) ), //1
						TextUtils.htmlEncode( nf.format(overtime_hours) ), //2
						TextUtils.htmlEncode( nf.format(averageHours) ),	//3
						TextUtils.htmlEncode( nf.format(moneyNoTax+overtime_money_no_tax) ), //4
						TextUtils.htmlEncode( nf.format(overtime_money_no_tax) ), //5
						TextUtils.htmlEncode( nf.format(averageMoneyNoTax) ), //6
						TextUtils.htmlEncode( nf.format(tax) ), //7
						TextUtils.htmlEncode( nf.format(money+overtime_money) ), //8
						TextUtils.htmlEncode( nf.format(averageMoney) ), //9
						TextUtils.htmlEncode( nf.format(cardTipsNoTax) ), //10
						TextUtils.htmlEncode( nf.format(averageCardTipsNoTax) ),//11
						TextUtils.htmlEncode( nf.format(taxOnCard) ),//12
						TextUtils.htmlEncode( nf.format(cardTips) ), //13
						TextUtils.htmlEncode( nf.format(averageCardTips) ), //14
						TextUtils.htmlEncode( nf.format(cashTips) ), //15
						TextUtils.htmlEncode( nf.format(averageCashTips) ), //16
						TextUtils.htmlEncode( nf.format(total) ), //17	
						TextUtils.htmlEncode( nf.format(averageTotal) ), //18
						TextUtils.htmlEncode( nf.format(payslip) ), //19 
						TextUtils.htmlEncode( nf.format(averagePayslip) )	//20
						
					};
					
					String text = String.format( 
							        res.getString(R.string.earnings_month_year),data[0],data[1],data[2],
							        data[3],data[4],data[5],data[6],data[7],data[8],data[9],
							        data[10],data[11],data[12],data[13],data[14],data[15],data[16],
							        data[17],data[18],data[19],data[20]);
					
					System.out.println("text: "+text);
					
					Spanned styledText = Html.fromHtml(text);
					System.out.println("styledText: "+styledText);

					txtBody.setText(styledText);
					pb.setVisibility(View.GONE);
				
			}catch(Exception e){
				
				// The error path also hides the progress bar, so it does not stay visible after a
				// failure.
				txtBody.setText(res.getString(R.string.earnings_month_error));
				pb.setVisibility(View.GONE);
				
			}
    	
    }

  } 
 
}
