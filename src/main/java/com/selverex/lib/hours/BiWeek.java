/*
 * Combines two Week objects into one two-week pay period and renders its totals as plain text.
 * GetDetails first loads both weeks from the hours database by the IDs given to the constructor.
 * Each sum then adds the first and second week's figures, using the first week alone when the
 * second is null. The sums, GetDate and GetHeader read the week array, which stays null until
 * GetDetails has run.
 */
package com.selverex.lib.hours;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.selverex.lib.R;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.SFH;
import com.selverex.lib.settings.SettingsUtil;

import java.text.NumberFormat;

public class BiWeek {
	
	/**
	 * Index 0 is the first week and index 1 the second. Index 1 may hold null, and each sum checks
	 * for it. The array is filled only by GetWeeks.
	 */
	public Week[] week;
	/**
	 * GetWeeks reads indexes 0 and 1, so this array needs at least two entries.
	 */
	private String[] ids;
	private Context context;
	
	
	private HoursDatabaseHelper dbh;
	private NumberFormat nf;
	
	
	public BiWeek(String[] ids, Context context){
		
		this.ids = ids;
		this.context = context;
		
	}
	
	
	public String GetDate(){
	
		return week[0].GetDate();			
		
	}
	
	/**
	 * Every sum here follows this pattern. With weeks of 30.5 and 32 hours it returns 62.5; with
	 * no second week it returns 30.5.
	 */
	public float GetHours(){
		
		if(week[1] == null){
			
			return week[0].GetHours();

		}
		
		return week[0].GetHours()+week[1].GetHours();
	
	}
	
	public float GetMoney(){
		
		if(week[1] == null){
			
			return week[0].GetMoney();

		}
		
		return week[0].GetMoney()+week[1].GetMoney();
	
	}
	
	public float GetMoneyNoTax(){
		
		if(week[1] == null){
			
			return week[0].GetMoneyNoTax();

		}
		
		return week[0].GetMoneyNoTax() + week[1].GetMoneyNoTax();
	
	}
	
	public float GetCardTips(){
		
		if(week[1] == null){
			
			return week[0].GetCardTips();

		}
		
		return week[0].GetCardTips() + week[1].GetCardTips();
	
	}

	public float GetCardTipsNoTax(){
		
		if(week[1] == null){
			
			return week[0].GetCardTipsNoTax();

		}
		
		return week[0].GetCardTipsNoTax() + week[1].GetCardTipsNoTax();
	
	}
	
	public float GetCashTips(){
		
		if(week[1] == null){
			
			return week[0].GetCashTips();

		}
		
		return week[0].GetCashTips() + week[1].GetCashTips();
	
	}
	
	public float GetOvertimeHours(){
		
		if(week[1] == null){
			
			return week[0].GetOvertimeHours();

		}
		
		return week[0].GetOvertimeHours() + week[1].GetOvertimeHours();
	
	}
	
	public float GetOvertimeMoneyNoTax(){
		
		if(week[1] == null){
			
			return week[0].GetOvertimeMoneyNoTax();

		}
		
		return week[0].GetOvertimeMoneyNoTax() + week[1].GetOvertimeMoneyNoTax();
	
	}
	
	public float GetOvertimeMoney(){
		
		if(week[1] == null){
			
			return week[0].GetOvertimeMoney();

		}
		
		return week[0].GetOvertimeMoney() + week[1].GetOvertimeMoney();
	
	}
	
	public float GetTotal(){
		
		if(week[1] == null){
			
			return week[0].GetTotal();

		}
		
		return week[0].GetTotal()+week[1].GetTotal();

	}
	
	public float GetPayslip(){
		
		if(week[1] == null){
			
			return week[0].GetPayslip();

		}
		
		return week[0].GetPayslip()+week[1].GetPayslip();
		
	}
	
	public int GetDaysWorked(){
		
		if(week[1] == null){
			
			return week[0].GetDaysWorked();

		}
		
		return week[0].GetDaysWorked()+week[1].GetDaysWorked();
		
	}
	
	
	public float GetPaidHolidays(){
		
		if(week[1] == null){
			
			return week[0].GetPaidHolidays();

		}
		
		return week[0].GetPaidHolidays()+week[1].GetPaidHolidays();
		
	}
	
	
	/**
	 * Builds a new helper and a new array on each call, so each GetDetails call reloads the stored
	 * data. The finally block closes the database even when a lookup throws.
	 */
	private void GetWeeks(){
	
		dbh = new HoursDatabaseHelper(context);
		dbh.OpenDatabase();
		
		week = new Week[2];
		
		try {
			week[0] = dbh.GetWeekByID(ids[0], context);
			week[1] = dbh.GetWeekByID(ids[1], context);
		} finally {
			dbh.CloseDatabase();
		}
		
	}
	
	
	public String GetDetails(){
		
		// This runs outside the try below, so a failure while loading the weeks reaches the caller
		// instead of producing the error text.
		GetWeeks();
		
		float tax = SettingsUtil.getTax(context);
		float taxOnCard =  SettingsUtil.getTaxOnCard(context);
		
		
		// Allows up to two decimals and no grouping, so 1234.5 formats as 1234.5 rather than
		// 1,234.5.
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);	
		nf.setGroupingUsed(false);
		
		Resources res = context.getResources();
		
		try{
			
			// Each value is HTML-escaped because the filled template is parsed as HTML below. The
			// order must match the 15 placeholders of earnings_week_details; entries 0 and 6 carry
			// the same total hours.
			String[] data = new String[] { 
				
					TextUtils.htmlEncode( nf.format(GetHours()+GetOvertimeHours()) ), //0
					TextUtils.htmlEncode( String.valueOf(GetDaysWorked()) ), //1
					TextUtils.htmlEncode( nf.format(GetOvertimeHours()) ), //2
					TextUtils.htmlEncode( nf.format(GetMoneyNoTax()+GetOvertimeMoneyNoTax()) ), //3
					TextUtils.htmlEncode( nf.format(GetOvertimeMoneyNoTax()) ), //4
					TextUtils.htmlEncode( nf.format(tax) ), //5
					TextUtils.htmlEncode( nf.format(GetHours()+GetOvertimeHours()) ), //6
					TextUtils.htmlEncode( nf.format(GetMoney()+GetOvertimeMoney()) ), //7
					TextUtils.htmlEncode( nf.format(GetCardTipsNoTax()) ), //8
					TextUtils.htmlEncode( nf.format(taxOnCard) ), //9
					TextUtils.htmlEncode( nf.format(GetCardTips()) ), //10
					TextUtils.htmlEncode( nf.format(GetCashTips()) ), //11
					TextUtils.htmlEncode( nf.format(GetTotal()) ), //12	
					TextUtils.htmlEncode( nf.format(GetPayslip()) ), //13
					TextUtils.htmlEncode( nf.format(GetPaidHolidays()) )	//14
					
				};
			
			
			
				String text = String.format( 
						        res.getString(R.string.earnings_week_details),data[0],data[1],data[2],
						        data[3],data[4],data[5],data[6],data[7],data[8],data[9],
						        data[10],data[11],data[12],data[13],data[14]);							
				
				// Parses the template's markup; toString then drops the styling, so callers get
				// plain text.
				Spanned styledText = Html.fromHtml(text);
				
				return styledText.toString();
			
		}catch(Exception e){
			
			// Any exception while formatting, such as a template whose placeholders don't match
			// the arguments, returns the fixed error string.
			return res.getString(R.string.earnings_week_error);
			
		}
		
	}
	
	
	
	public String GetHeader() {

		String header = context.getResources().getString(R.string.biweek_title);

		// Reads week[0] through GetDate, so GetDetails must run before the header is built.
		return header += " " + SFH.GetDateStrShort(GetDate(), context); 
		
	}
	

	


}
