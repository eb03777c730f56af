/*
 * Holds one work shift: its date, week ID, start and end times, break, hours, pay, overtime, tips,
 * holidays and comments. Besides getters and setters, it adds, deletes and updates itself in the
 * hours database. Each of these builds a new helper and opens and closes the database around the
 * single operation. GetShiftDetails renders the fields as plain text through a string resource
 * template.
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

import java.text.NumberFormat;

public class Shift {
	
	/**
	 * Times are kept as the strings given. weekid places the shift in a week, and UpdateWeekID
	 * recomputes it from the date.
	 */
	private String date, weekid, time_start, time_end, comments;	
	private float break_hours, hours, money, card_tips, cash_tips, overtime_hours, overtime_money, holidays;	
	/**
	 * Replaced on each database call; no connection is kept between calls.
	 */
	private HoursDatabaseHelper dbh;
	private Context context;
	
	public Shift(String date, String weekid, String time_start, String time_end, float break_hours, 
			float hours, float money, float card_tips, float cash_tips, float holidays, String comments,
			float overtime_hours, float overtime_money, Context context){
		
		this.date = date;
		this.weekid = weekid;
		this.time_start = time_start;
		this.time_end = time_end;
		this.break_hours = break_hours;
		this.hours = hours;
		this.money = money;
		this.card_tips = card_tips;
		this.cash_tips = cash_tips;
		this.context = context;
		this.overtime_hours = overtime_hours;
		this.overtime_money = overtime_money;
		this.holidays = holidays;
		
		// Null or whitespace-only comments become an empty string, so a shift built here starts
		// with non-null comments that GetShiftDetails can encode.
		if( comments == null || comments.trim().length() == 0 ){
			
			this.comments = "";
			
		}else{
			
			this.comments = comments;
			
		}
		
	}
	
	

	
	
//*************************** Getters and Setters ************************************************************
	
	public String GetDate(){
		
		return date;
			
	}
	
	public void SetDate(String newDate){
		
		date = newDate;
		
	}
	
	
	public String GetWeekID(){
		
		return weekid;
		
	}
	
	public void SetWeekID(String newWeekID){
		
		weekid = newWeekID;
		
	}
	
	
	public String GetStartTime(){
		
		return time_start;
	
	}
	
	
	public void SetStartTime(String newTime){
		
		time_start = newTime;
		
	}
	
	
	public String GetEndTime(){
		
		return time_end;
	
	}
	
	
	public void SetEndTime(String newTime){
		
		time_end = newTime;
		
	}
	
	
	public float GetBreak(){
		
		return break_hours;
	
	}
	
	
	public void SetBreak(float newBreak){
		
		break_hours = newBreak;
		
	}
	
	
	public float GetHours(){
		
		return hours;
	
	}
	
	
	public void SetHours(float newHours){
		
		hours = newHours;
		
	}
	
	public float GetOvertimeHours(){
		
		return overtime_hours;
	
	}
	
	public void SetOvertimeHours(float newOvertimeHours){
		
		overtime_hours = newOvertimeHours;
		
	}
	
	public float GetOvertimeMoney(){
		
		return overtime_money;
	
	}
	
	public void SetOvertimeMoney(float newOvertimeMoney){
		
		overtime_money = newOvertimeMoney;
		
	}
	
	
	public float GetMoney(){
		
		return money;
	
	}
	
	
	public void SetMoney(float newMoney){
		
		money = newMoney;
		
	}
	
	
	public float GetCardTips(){
		
		return card_tips;
	
	}
	
	
	public void SetCardTips(float newCardTips){
		
		card_tips = newCardTips;
		
	}
	
	
	public float GetCashTips(){

		return cash_tips;
	
	}
	
	public void SetCashTips(float newCashTips){
		
		cash_tips = newCashTips;
		
	}
	
	
	public float GetHolidays(){

		return holidays;
	
	}
	
	public void SetHolidays(float newHolidays){
		
		holidays = newHolidays;
		
	}
	
	
	/**
	 * Adds pay, both kinds of tips and overtime pay before tax: 80 + 10 + 15 + 20 gives 125. Break
	 * and holiday values are not included.
	 */
	public float GetEarnings(){
		
		return money + cash_tips + card_tips + overtime_money;
		
	}
	
	
	public String GetComments(){
		
		return comments;
	
	}

	
	public void SetComments(String newComments){

		comments = newComments;
		
	}
	
	
//******************************** DATABASE STUFF *******************************************	
	
	
	public boolean AddToDatabase(){
		
		dbh = new HoursDatabaseHelper(context);
		dbh.OpenDatabase();
		long shiftSaved = dbh.AddShift(this);
		dbh.CloseDatabase();
		
		// A positive value from AddShift counts as saved; 0 or a negative value returns false.
		return (shiftSaved > 0) ? true : false;
		
	}
	
	
	public boolean Delete(){
		
		Boolean shiftDeleted = false;
		
		dbh = new HoursDatabaseHelper(context);
		dbh.OpenDatabase();
		shiftDeleted = dbh.DeleteShift(this);
		dbh.CloseDatabase();
		
		return shiftDeleted;
		
	}
	
	
	public boolean Update(){
		
		dbh = new HoursDatabaseHelper(context);
		dbh.OpenDatabase();
		boolean shiftUpdated = dbh.UpdateShift(this);
		dbh.CloseDatabase();
		
		return shiftUpdated;
		
	}
	
	
	public boolean UpdateWeekID(){
		
		boolean updated = true;
		
		// Derives the week from the date as it is currently set.
		String newWeekID = SFH.GetWeekID(date, context);
		
		// Writes to the database only when the week changed; an unchanged week returns true
		// without a database call.
		if(!newWeekID.equals(weekid)){
			
			SetWeekID(newWeekID);
			updated = Update();
		
		}
		
		return updated;
		
	}

	
	public String GetShiftDetails(){
		
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);		
		nf.setGroupingUsed(false);
		
		Resources res = context.getResources();
		
		try{	
		
			// Each value is HTML-escaped because the filled template is parsed as HTML below. The
			// order must match the 11 placeholders of shift_details.
			String[] data = new String[] { 
				
					TextUtils.htmlEncode( nf.format(GetHours()) ), //0
					TextUtils.htmlEncode( GetStartTime() ), //1
					TextUtils.htmlEncode( GetEndTime() ),	//2
					TextUtils.htmlEncode( nf.format(GetBreak()) ), //3
					TextUtils.htmlEncode( nf.format(GetMoney()) ), //4
					TextUtils.htmlEncode( nf.format(GetOvertimeMoney()) ),//5
					TextUtils.htmlEncode( nf.format(GetOvertimeHours()) ),//6
					TextUtils.htmlEncode( nf.format(GetCardTips()) ), //7
					TextUtils.htmlEncode( nf.format(GetCashTips()) ), //8
					TextUtils.htmlEncode( nf.format(GetEarnings()) ), //9	
					TextUtils.htmlEncode( GetComments() )	//10
					
				};
				
				String text = String.format( 
						        res.getString(R.string.shift_details),data[0],data[1],data[2],data[3],
						        data[4],data[5],data[6],data[7],data[8],data[9],data[10]);
								
				// Parses the markup; toString then drops the styling, returning plain text.
				Spanned styledText = Html.fromHtml(text);
				
				return styledText.toString();		
		
		}catch(Exception e){
			
			// Any exception while formatting returns the fixed error string instead.
			return res.getString(R.string.shift_details_error);
			
		}
			
	}
	

	
	
	

}
