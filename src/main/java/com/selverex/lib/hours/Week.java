/*
 * Holds one week's pay figures and works out its total and payslip. Figures come either from the
 * caller or from the week's shifts, which GetShifts reads from the database by week id into
 * myShifts. Update sums those shifts, applies the tax percentages and writes the result back with
 * UpdateWeek. Every database access opens its own HoursDatabaseHelper and closes it before
 * returning. GetWeekDetails fills a string resource with the figures as plain text.
 */
package com.selverex.lib.hours;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.selverex.lib.R;
import com.selverex.lib.helper.HoursDatabaseHelper;
import com.selverex.lib.helper.SFH;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class Week {

	/**
	 * Regular hours only; overtime is kept apart in overtime_hours, and the two are added together
	 * wherever a total is shown.
	 */
	private float hours;
	private float overtime_hours;
	
	/**
	 * Once Update has run, money, overtime_money and card_tips hold after-tax values; the NoTax
	 * getters re-sum the raw shift values instead.
	 */
	private float money;
	private float overtime_money;
	private float card_tips;
	private float cash_tips;
	/**
	 * total is money + card tips + cash tips + overtime money, and payslip is the same without
	 * cash tips: money 100, card 20, cash 15, overtime 30 gives a total of 165 and a payslip of
	 * 150.
	 */
	private float total;
	private float payslip;
	
	private String _id;
	private String date;
	private float paid_holidays;
	private HoursDatabaseHelper dbh;
	
	/**
	 * GetShifts appends to this list, so every caller first replaces it with an empty one to avoid
	 * counting shifts twice.
	 */
	public List<Shift> myShifts;
	private Context context;
	
	private NumberFormat nf;
	
	//Full constructor, recalculates the totals with tax applied
	public Week(String date, float hours, float money, float card_tips, float cash_tips, float paid_holidays, float overtime_hours, float overtime_money, Context context, float tax, float taxLimit, float taxOnCard) {
		// The id and the date are both derived through SFH from the same input date.
		_id = SFH.GetWeekID(date, context);
		this.date = SFH.GetWeekDate(date, context);
		this.hours = hours;
		this.money = money;
		this.card_tips = card_tips;
		this.cash_tips = cash_tips;
		this.paid_holidays = paid_holidays;
		this.overtime_hours = overtime_hours;
		this.overtime_money = overtime_money;
		SetTotal();
		SetPayslip();
		// The context must be set before GetShifts, which needs it to open the database.
		this.context = context;
		myShifts = new ArrayList<Shift>();
		GetShifts();
		// Update replaces the given hours, money and tips with values summed and taxed from the
		// stored shifts, and its result is dropped here.
		Update(tax, taxLimit, taxOnCard);
	}
	
	//Minimum constructor, keeps the given totals without recalculating them
	public Week(String date, float hours, float money, float card_tips, float cash_tips, float paid_holidays, float overtime_hours, float overtime_money, Context context) {
		_id = SFH.GetWeekID(date, context);
		this.date = SFH.GetWeekDate(date, context);
		this.hours = hours;
		this.money = money;
		this.card_tips = card_tips;
		this.cash_tips = cash_tips;
		this.paid_holidays = paid_holidays;
		this.overtime_hours = overtime_hours;
		this.overtime_money = overtime_money;
		SetTotal();
		SetPayslip();
		this.context = context;
		myShifts = new ArrayList<Shift>();
		GetShifts();
	}
	
	/**
	 * Every figure starts at 0, while date and myShifts stay null, so shifts must be loaded (for
	 * example by Update) before GetDaysWorked is called.
	 */
	public Week(String weekID, Context context) {
		this._id = weekID;
		hours = 0.0f;
		money = 0.0f;
		card_tips = 0.0f;
		cash_tips = 0.0f;
		total = 0.0f;
		payslip = 0.0f;
		paid_holidays = 0.0f;
		overtime_hours = 0.0f;
		overtime_money = 0.0f;
		this.context = context;
	}
	
	public String GetWeekID() {
		return _id;
	}
	
	public String GetDate() {
		return date;
	}
	
	public void SetDate(String newDate) {
		this.date = newDate;
	}
	
	public float GetHours() {
		return hours;
	}
	
	public float GetMoney() {
		return money;
	}
	
	/**
	 * Reloads the shifts from the database on each call and sums their raw money, before any tax;
	 * it also replaces myShifts.
	 */
	public float GetMoneyNoTax() {
		float money = 0.0f;
		myShifts = new ArrayList<Shift>();
		GetShifts();
		for (Shift shift : myShifts) {
			money += shift.GetMoney();
		}
		return money;
	}
	
	public float GetOvertimeMoney() {
		return overtime_money;
	}
	
	public float GetOvertimeMoneyNoTax() {
		float money = 0.0f;
		myShifts = new ArrayList<Shift>();
		GetShifts();
		for (Shift shift : myShifts) {
			money += shift.GetOvertimeMoney();
		}
		return money;
	}
	
	public float GetOvertimeHours() {
		return overtime_hours;
	}
	
	public float GetCardTips() {
		return card_tips;
	}
	
	public float GetCardTipsNoTax() {
		float tips = 0.0f;
		myShifts = new ArrayList<Shift>();
		GetShifts();
		for (Shift shift : myShifts) {
			tips += shift.GetCardTips();
		}
		return tips;
	}
	
	public float GetCashTips() {
		return cash_tips;
	}
	
	public float GetTotal() {
		return total;
	}
	
	public float GetPayslip() {
		return payslip;
	}
	
	/**
	 * Counts the shifts from the latest load, one per stored shift.
	 */
	public int GetDaysWorked() {
		return myShifts.size();
	}
	
	/**
	 * Takes explicit values; the overload without arguments reads the fields.
	 */
	public void SetTotal(float money, float card_tips, float cash_tips, float overtime_money) {
		this.total = money + card_tips + cash_tips + overtime_money;
	}
	
	public void SetTotal() {
		this.total = this.money + this.card_tips + this.cash_tips + this.overtime_money;
	}
	
	public void SetPayslip(float money, float card_tips, float overtime_money) {
		this.payslip = money + card_tips + overtime_money;
	}
	
	public void SetPayslip() {
		this.payslip = this.money + this.card_tips + this.overtime_money;
	}
	
	public float GetPaidHolidays() {
		return this.paid_holidays;
	}
	
	public void SetPaidHolidays(float holidays) {
		this.paid_holidays = holidays;
	}
	
	/**
	 * Success means AddWeek returned a positive value; 0 or a negative value gives false.
	 */
	public boolean AddToDatabase() {
		dbh = new HoursDatabaseHelper(context);
		dbh.OpenDatabase();
		long retValue = dbh.AddWeek(this);
		dbh.CloseDatabase();
		if (retValue > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Adds one Shift per cursor row, in cursor order. An empty cursor leaves the list unchanged,
	 * and the cursor and database are closed either way.
	 */
	private void GetShifts() {
		dbh = new HoursDatabaseHelper(context);
		dbh.OpenDatabase();
		Cursor cursorShifts = dbh.GetShiftByWeek(this._id);
		
		if(cursorShifts.getCount() > 0) {
			
			String date;
			String weekid;
			String time_start;
			String time_end;
			
			float hours;
			float break_hours;
			float money;
			float card_tips;
			float cash_tips;
			float holidays;
			String comments;
			float overtime_hours;
			float overtime_money;
			Shift shift;
			
			cursorShifts.moveToFirst();
			// The loop is bounded by getCount, with moveToNext stepping one row each pass.
			for (int i = 0; i < cursorShifts.getCount(); i++) {
	            date = cursorShifts.getString(cursorShifts.getColumnIndex("date"));
	            weekid = cursorShifts.getString(cursorShifts.getColumnIndex("weekid"));
	            time_start = cursorShifts.getString(cursorShifts.getColumnIndex("time_start"));
	            time_end = cursorShifts.getString(cursorShifts.getColumnIndex("time_end"));
	            break_hours = cursorShifts.getFloat(cursorShifts.getColumnIndex("break_hours"));
	            hours = cursorShifts.getFloat(cursorShifts.getColumnIndex("hours"));
	            money = cursorShifts.getFloat(cursorShifts.getColumnIndex("money"));
	            card_tips = cursorShifts.getFloat(cursorShifts.getColumnIndex("card_tips"));
	            cash_tips = cursorShifts.getFloat(cursorShifts.getColumnIndex("cash_tips"));
	            holidays = cursorShifts.getFloat(cursorShifts.getColumnIndex("holidays"));
	            comments = cursorShifts.getString(cursorShifts.getColumnIndex("comments"));
	            overtime_hours = cursorShifts.getFloat(cursorShifts.getColumnIndex("overtime_hours"));
	            overtime_money = cursorShifts.getFloat(cursorShifts.getColumnIndex("overtime_money"));
	            
	            shift = new Shift(date, weekid, time_start, time_end, break_hours, hours, money, card_tips, cash_tips, holidays, comments, overtime_hours, overtime_money, context);
	            myShifts.add(shift);
				
				cursorShifts.moveToNext();
			}
		}
		cursorShifts.close();
		
		dbh.CloseDatabase();
	}
	
	//Recalculates the total values for the week from its shifts
	//Because the values of money and card tips are subject to the tax/tip tax percentage, it needs to be reapplied 
	//to the database record after each shift is updated
	public boolean Update(float tax, float taxLimit, float taxOnCard) {
		// A fresh list keeps shifts from an earlier load from being summed again.
		myShifts = new ArrayList<Shift>();
		GetShifts();

		float cash_tips = 0.0f;
		float card_tips = 0.0f;
		float money = 0.0f;
		float hours = 0.0f;
		float overtime_hours = 0.0f;
		float overtime_money = 0.0f;
		float payslip = 0;
		float total = 0;
		// The id held before recalculation is kept so that UpdateWeek can find the stored record
		// even if the id derived below differs.
		String _weekid = _id;
		
		// With no stored shift left, the week keeps its date and id and its totals become 0.
		if (myShifts.size() > 0) {
			// The date and id are derived again from the first shift in cursor order.
			this.date = SFH.GetWeekDate(this.myShifts.get(0).GetDate(), context);
			this._id = SFH.GetWeekID(this.date, context);
		}
		
		for (Shift shift : myShifts) {
			cash_tips += shift.GetCashTips();
	        card_tips += shift.GetCardTips();
	        money += shift.GetMoney();
	        overtime_money += shift.GetOvertimeMoney();
	        hours += shift.GetHours();
	        overtime_hours += shift.GetOvertimeHours();
		}
		// The card tip tax always applies: with taxOnCard 10 and card tips 50, 5 is taken off,
		// leaving 45.
		float taxOnCardValue = taxOnCard / 100 * card_tips;
		card_tips = card_tips - taxOnCardValue;
		// Pay is taxed only once regular plus overtime hours reach taxLimit: with tax 20 and
		// taxLimit 16, 12 + 4 hours turn money 200 into 160 and overtime 50 into 40, while 15.9
		// hours leave both untaxed. Cash tips are never taxed.
		if (hours + overtime_hours >= taxLimit) {
			float taxValue = tax / 100 * money;
			money = money - taxValue;
			float overtimeTaxValue = tax / 100 * overtime_money;
			overtime_money = overtime_money - overtimeTaxValue;
		}
		
		
		payslip = money + card_tips + overtime_money;
		total = money + card_tips + cash_tips + overtime_money;
		
		this.hours = hours;
		this.money = money;
		this.overtime_hours = overtime_hours;
		this.overtime_money = overtime_money;
		this.card_tips = card_tips;
		this.cash_tips = cash_tips;
		this.payslip = payslip;
		this.total = total;
		
		dbh = new HoursDatabaseHelper(context);
		dbh.OpenDatabase();
		boolean retValue = dbh.UpdateWeek(this, _weekid);
		dbh.CloseDatabase();
		
		return retValue;
	}

	/**
	 * Tries to delete each shift up to twice, reloads, and retries what is left. It succeeds only
	 * if a final reload finds no shifts and DeleteWeek returns true within two attempts.
	 */
	public boolean Delete() {
		boolean deletedShifts = false;
		boolean deletedWeek = false;
		boolean retValue = false;
		myShifts = new ArrayList<Shift>();
		GetShifts();
		for (Shift shift : myShifts) {
			if (!shift.Delete()) {
				//try to delete it twice...
				shift.Delete();
			}
		}
		
		//retry any shifts that are still left
		myShifts = new ArrayList<Shift>();
		GetShifts();
		if (myShifts.size() > 0) {
			for (Shift shift : myShifts) {
				if (!shift.Delete()) {
					//try to delete again...
					shift.Delete();
				}
			}
		}
		
		myShifts = new ArrayList<Shift>();
		GetShifts();
		// The final reload decides whether the shifts count as deleted.
		if (myShifts.size() == 0) {
			deletedShifts = true;
		}
		dbh = new HoursDatabaseHelper(context);
		dbh.OpenDatabase();
		deletedWeek = dbh.DeleteWeek(this);
		if (!deletedWeek) {
			deletedWeek = dbh.DeleteWeek(this);
		}
		dbh.CloseDatabase();
		
		if (deletedShifts && deletedWeek) {
			retValue = true;
		} else {
			retValue = false;
		}
		return retValue;
	}
	
	//Returns all the week info in one string
	public String GetWeekDetails(float tax, float taxOnCard) {
		// Uses the default locale with at most two decimals and no grouping: 1234.567 becomes
		// "1234.57".
		nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		nf.setGroupingUsed(false);
		
		String text = "";
		Spanned styledText;
		Resources res = context.getResources();
		try {
			// The fifteen values must match the order of the placeholders in
			// earnings_week_details. GetDaysWorked reads myShifts before the NoTax getters reload
			// it, and each of those getters queries the database again.
			String[] data = {
					TextUtils.htmlEncode(nf.format(GetHours() + GetOvertimeHours())),
					TextUtils.htmlEncode(String.valueOf(GetDaysWorked())),
					TextUtils.htmlEncode(nf.format(GetOvertimeHours())),
					TextUtils.htmlEncode(nf.format(GetMoneyNoTax() + GetOvertimeMoneyNoTax())),
					TextUtils.htmlEncode(nf.format(GetOvertimeMoneyNoTax())),
					TextUtils.htmlEncode(nf.format(tax)),
					TextUtils.htmlEncode(nf.format(GetHours() + GetOvertimeHours())),
					TextUtils.htmlEncode(nf.format(GetMoney() + GetOvertimeMoney())),
					TextUtils.htmlEncode(nf.format(GetCardTipsNoTax())),
					TextUtils.htmlEncode(nf.format(taxOnCard)),
					TextUtils.htmlEncode(nf.format(GetCardTips())),
					TextUtils.htmlEncode(nf.format(GetCashTips())),
					TextUtils.htmlEncode(nf.format(GetTotal())),
					TextUtils.htmlEncode(nf.format(GetPayslip())),
					TextUtils.htmlEncode(nf.format(GetPaidHolidays())),
			};
			
			// Each value is HTML-escaped before being substituted, because the resource is parsed
			// as HTML below.
			text = String.format(res.getString(R.string.earnings_week_details), 
					data[0], data[1], data[2], 
					data[3], data[4], data[5], 
					data[6], data[7], data[8], 
					data[9], data[10], data[11], 
					data[12], data[13], data[14]
					);
			
			// Parsing the HTML and then calling toString drops the styling and returns plain text.
			styledText = Html.fromHtml(text);
			return styledText.toString();
		} catch (Exception e) {
	        //error has occured cannot display the data
			return res.getString(R.string.earnings_week_error) ;
		}
	}
	
	public String GetWeekHeader() {
		// The prefix is fixed English text; the date is shortened through SFH.
		return "Week starts on " + SFH.GetDateStrShort(this.GetDate(), context);
	}

}
