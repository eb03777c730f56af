/*
 * Stores work shifts and weekly totals in two SQLite tables and reads them back as Shift and Week
 * objects, lists, cursors and sums. Most methods use the shared handle myDb, so the caller must
 * call OpenDatabase first. The four GetAll methods open and close that handle themselves, and so
 * does any method that calls them, so myDb is closed afterwards until OpenDatabase runs again.
 * Shifts point to weeks through the text column weekid, and the month and year lookups expect
 * dates stored as text in year-month-day order. The last three methods copy the database file
 * between app storage and a folder on external storage.
 */
package com.selverex.lib.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.selverex.lib.R;
import com.selverex.lib.hours.Shift;
import com.selverex.lib.hours.Week;
import com.selverex.lib.settings.SettingsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class HoursDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "db_hours";
	/**
	 * Changing this number runs onUpgrade on existing installs; that method has branches only for
	 * old versions 1 and 2 and rebuilds the tables for any other version.
	 */
	private static final int DATABASE_VERSION = 3;
	/**
	 * Used as the monitor for the delete methods. A string literal is interned, so any code that
	 * locks on the same literal text shares this monitor.
	 */
	public static String Lock="dblock";

	private static final String TABLE_SHIFT = "table_shift";
	private static final String TABLE_WEEK = "table_week";

	/**
	 * Kept for string resources, the payday setting, building Shift and Week objects and finding
	 * the database path in ExportDatabaseFree.
	 */
	private Context mContext;

	// Constructor takes and keeps a reference of the passed context in order to
	// access to the application assets and resources.
	public HoursDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * Set only by OpenDatabase and null until then. After CloseDatabase it stays non-null but
	 * closed, so every direct use needs a fresh OpenDatabase.
	 */
	private SQLiteDatabase myDb;

	/**
	 * SQLiteOpenHelper runs this once, on the first getWritableDatabase call when no database file
	 * exists. The later upgrade branches add the comments, paid_holidays and overtime columns to
	 * tables created without them.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Shift rows get an autoincrement _id, but every lookup, update and delete in this class
		// matches on date or weekid.
		final String sqlCreateTableShift = "CREATE TABLE IF NOT EXISTS " + TABLE_SHIFT
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, weekid TEXT, time_start TEXT, "
				+ "time_end TEXT, break_hours REAL, hours REAL, money REAL, card_tips REAL, cash_tips REAL, holidays REAL,"
				+ " comments TEXT DEFAULT ' ', overtime_hours REAL DEFAULT 0.0, overtime_money REAL DEFAULT 0.0," +
				" FOREIGN KEY (weekid) REFERENCES " + TABLE_WEEK + " (_id));";

		db.execSQL(sqlCreateTableShift);

		// The week _id is a plain TEXT column with no key or unique constraint. Its value comes
		// from Week.GetWeekID and is not generated by the database.
		final String sqlCreateTableWeek = "CREATE TABLE IF NOT EXISTS " + TABLE_WEEK
				+ " (_id TEXT, date TEXT, hours REAL, money REAL, card_tips REAL, cash_tips REAL,"
				+ " total REAL, payslip REAL, paid_holidays REAL DEFAULT 0.0, overtime_hours REAL DEFAULT 0.0, overtime_money REAL DEFAULT 0.0)";

		db.execSQL(sqlCreateTableWeek);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps are cumulative per starting version. From 1 all six missing columns are added, and
		// from 2 only the four overtime columns. For example, an upgrade from 2 to 3 runs four
		// ALTER statements and keeps existing rows.
		if (newVersion>oldVersion){
		    if (oldVersion == 1) {
				db.execSQL("ALTER TABLE " + TABLE_SHIFT + " ADD COLUMN comments TEXT DEFAULT ' '");
				db.execSQL("ALTER TABLE " + TABLE_WEEK + " ADD COLUMN paid_holidays REAL DEFAULT 0.0");
				db.execSQL("ALTER TABLE " + TABLE_SHIFT + " ADD COLUMN overtime_hours REAL DEFAULT 0.0");
				db.execSQL("ALTER TABLE " + TABLE_WEEK + " ADD COLUMN overtime_hours REAL DEFAULT 0.0");
				db.execSQL("ALTER TABLE " + TABLE_SHIFT + " ADD COLUMN overtime_money REAL DEFAULT 0.0");
				db.execSQL("ALTER TABLE " + TABLE_WEEK + " ADD COLUMN overtime_money REAL DEFAULT 0.0");
			} else if (oldVersion == 2) {
				db.execSQL("ALTER TABLE " + TABLE_SHIFT + " ADD COLUMN overtime_hours REAL DEFAULT 0.0");
				db.execSQL("ALTER TABLE " + TABLE_WEEK + " ADD COLUMN overtime_hours REAL DEFAULT 0.0");
				db.execSQL("ALTER TABLE " + TABLE_SHIFT + " ADD COLUMN overtime_money REAL DEFAULT 0.0");
				db.execSQL("ALTER TABLE " + TABLE_WEEK + " ADD COLUMN overtime_money REAL DEFAULT 0.0");
			} else {
				// Reached for any old version other than 1 or 2. Both tables are dropped and
				// recreated empty, so every stored shift and week is lost.
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHIFT);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEEK);
				onCreate(db);
			}
		}

	}
	//---opens the database---  
	public void OpenDatabase() throws SQLException {        
		// The first call here creates the file or upgrades it through onCreate or onUpgrade.
		myDb = this.getWritableDatabase();
	}

	/**
	 * Closes the cached handle and then the helper's own database. Any method using myDb
	 * afterwards needs OpenDatabase again.
	 */
	public void CloseDatabase() {
		myDb.close();
		this.close();
	}

	//---inserts a shift---  
	public long AddShift(Shift newShift) {          
		// Returns the new row id from insert, or -1 if the insert fails. Values pass through
		// unchanged, so null fields become NULL columns.
		ContentValues cv = new ContentValues();  		
		cv.put("date", newShift.GetDate());
		cv.put("weekid", newShift.GetWeekID());
		cv.put("time_start", newShift.GetStartTime());
		cv.put("time_end", newShift.GetEndTime());
		cv.put("break_hours", newShift.GetBreak());
		cv.put("hours", newShift.GetHours());
		cv.put("money", newShift.GetMoney());
		cv.put("overtime_hours", newShift.GetOvertimeHours());
		cv.put("overtime_money", newShift.GetOvertimeMoney());
		cv.put("card_tips", newShift.GetCardTips());
		cv.put("cash_tips", newShift.GetCashTips());
		cv.put("holidays", newShift.GetHolidays());
		cv.put("comments", newShift.GetComments());
		return myDb.insert(TABLE_SHIFT, null, cv);            
	}

	public long AddWeek(Week newWeek) {          
		// The week _id is taken from the Week object. Adding the same week twice stores two rows
		// with the same _id, and the id lookups then return the first of them.
		ContentValues cv = new ContentValues();  
		cv.put("_id", newWeek.GetWeekID());
		cv.put("date", newWeek.GetDate());
		cv.put("hours", newWeek.GetHours());
		cv.put("money", newWeek.GetMoney());
		cv.put("card_tips", newWeek.GetCardTips());
		cv.put("cash_tips", newWeek.GetCashTips());
		cv.put("total", newWeek.GetTotal());
		cv.put("payslip", newWeek.GetPayslip());
		cv.put("paid_holidays", newWeek.GetPaidHolidays());
		cv.put("overtime_hours", newWeek.GetOvertimeHours());
		cv.put("overtime_money", newWeek.GetOvertimeMoney());
		return myDb.insert(TABLE_WEEK, null, cv);            
	}

	//---updates a shift by its date---  
	public boolean UpdateShift(Shift updatedShift) {
		// Rows are matched by date, not by _id, so every shift with this date is overwritten and a
		// shift's date can't be changed here. Returns true when at least one row changed.
		ContentValues cv = new ContentValues();  		
		cv.put("date", updatedShift.GetDate());
		cv.put("weekid", updatedShift.GetWeekID());
		cv.put("time_start", updatedShift.GetStartTime());
		cv.put("time_end", updatedShift.GetEndTime());
		cv.put("break_hours", updatedShift.GetBreak());
		cv.put("hours", updatedShift.GetHours());
		cv.put("money", updatedShift.GetMoney());
		cv.put("overtime_hours", updatedShift.GetOvertimeHours());
		cv.put("overtime_money", updatedShift.GetOvertimeMoney());
		cv.put("card_tips", updatedShift.GetCardTips());
		cv.put("cash_tips", updatedShift.GetCashTips());
		cv.put("holidays", updatedShift.GetHolidays());
		cv.put("comments",updatedShift.GetComments());
		return myDb.update(TABLE_SHIFT, cv, "date=?", new String[]{String.valueOf(updatedShift.GetDate())}) > 0;
	}

	public boolean UpdateWeek(Week updatedWeek) {
		// Matches by the week's own current id, so the _id written back is the same one. Use the
		// two-argument overload to rename a week.
		ContentValues cv = new ContentValues();  		
		cv.put("_id", updatedWeek.GetWeekID());
		cv.put("date", updatedWeek.GetDate());
		cv.put("hours", updatedWeek.GetHours());
		cv.put("money", updatedWeek.GetMoney());
		cv.put("card_tips", updatedWeek.GetCardTips());
		cv.put("cash_tips", updatedWeek.GetCashTips());
		cv.put("total", updatedWeek.GetTotal());
		cv.put("payslip", updatedWeek.GetPayslip());
		cv.put("paid_holidays", updatedWeek.GetPaidHolidays());
		cv.put("overtime_hours", updatedWeek.GetOvertimeHours());
		cv.put("overtime_money", updatedWeek.GetOvertimeMoney());
		return myDb.update(TABLE_WEEK, cv, "_id=?", new String[]{String.valueOf(updatedWeek.GetWeekID())}) > 0;
	}
	
	/**
	 * Rows are matched by the old id passed in, so this can change a week's _id.
	 */
	public boolean UpdateWeek(Week updatedWeek, String _weekid) {
		ContentValues cv = new ContentValues();  		
		cv.put("_id", updatedWeek.GetWeekID());
		cv.put("date", updatedWeek.GetDate());
		cv.put("hours", updatedWeek.GetHours());
		cv.put("money", updatedWeek.GetMoney());
		cv.put("card_tips", updatedWeek.GetCardTips());
		cv.put("cash_tips", updatedWeek.GetCashTips());
		cv.put("total", updatedWeek.GetTotal());
		cv.put("payslip", updatedWeek.GetPayslip());
		cv.put("paid_holidays", updatedWeek.GetPaidHolidays());
		cv.put("overtime_hours", updatedWeek.GetOvertimeHours());
		cv.put("overtime_money", updatedWeek.GetOvertimeMoney());
		// String.valueOf on a null id yields the text "null", which is what gets compared.
		return myDb.update(TABLE_WEEK, cv, "_id=?", new String[]{String.valueOf(_weekid)}) > 0;
	}

	//---deletes a particular shift---  
	public boolean DeleteShift(Shift shift) {
		// Removes every shift with the given date and reports whether any row went.
		synchronized (Lock) {
			return myDb.delete(TABLE_SHIFT, "date=?", new String[]{String.valueOf(shift.GetDate())}) > 0;
		}
	}

	/**
	 * Called from DeleteWeek while Lock is already held. Java monitors are reentrant, so the
	 * nested synchronized block does not block.
	 */
	private boolean DeleteShiftByWeek(String weekid) {
		synchronized (Lock) {
			return myDb.delete(TABLE_SHIFT, "weekid=?", new String[]{String.valueOf(weekid)}) > 0;
		}
	}

	/**
	 * The shifts go first, then the week row, as two separate statements. If the second throws,
	 * the shifts are already removed and false is returned. success becomes true whenever no
	 * exception occurs, even if nothing matched.
	 */
	public boolean DeleteWeek(Week week) {
		boolean success = false;
		try {
			synchronized (Lock) {
				DeleteShiftByWeek(week.GetWeekID());
				myDb.delete(TABLE_WEEK, "_id=?", new String[]{String.valueOf(week.GetWeekID())});
				success = true;
			}
		}
		catch (Exception e) {}
		return success;
	}

	public boolean DeleteAllWeeks() {
		// The clause "1" is true for every row, so all weeks go. Shift rows are left in place.
		// Returns true only if the table held rows.
		return myDb.delete(TABLE_WEEK, "1" , null) > 0;
	}

	/**
	 * Counts rows by loading just the date column and reading the cursor size.
	 */
	public int GetShiftsRows(){
		Cursor c = myDb.query(TABLE_SHIFT, new String[]{"date"}, null, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	public int GetWeeksRows(){
		Cursor c = myDb.query(TABLE_WEEK, new String[]{"date"}, null, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * Opens and closes the database itself, so a handle the caller opened earlier is closed on
	 * return.
	 */
	public  List<Week> GetAllWeeks(){      
		OpenDatabase();
		List<Week> allWeeks = new ArrayList<Week>();    
		allWeeks.clear();
		Cursor c;
		// Rows are sorted by date as text. Column 0 is _id, as in the create statement; columns
		// added by ALTER go to the end and keep it first. Each id is then looked up again through
		// GetWeekByID, so duplicate ids give repeated copies of the first matching row.
		c=myDb.query(TABLE_WEEK, null, null, null, null, null, "date");
		// An empty table gives an empty list here, unlike the GetWeekBy and GetListOf methods,
		// which return null when nothing is stored.
		if ((c != null) &&(c.getCount()>0)) {
			for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			{
				Week week = GetWeekByID(c.getString(0), mContext);
				allWeeks.add(week);
			}
		}
		c.close();
		CloseDatabase();
		return allWeeks;
	}   

	/**
	 * Returns the raw stored date strings of all weeks, in text order, and closes the database
	 * afterwards.
	 */
	public  List<String> GetAllWeeksDate(){      
		OpenDatabase();
		List<String> allWeeks = new ArrayList<String>();    
		allWeeks.clear();
		Cursor c;
		c=myDb.query(TABLE_WEEK, new String[]{"date"}, null, null, null, null, "date");
		if ((c != null) &&(c.getCount()>0)) {
			for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			{
				String date = c.getString(0);
				allWeeks.add(date);
			}
		}
		c.close();
		CloseDatabase();
		return allWeeks;
	}   

	/**
	 * Same rows and order as GetAllWeeksDate, but each date is passed through SFH.GetDateStr with
	 * the stored context before it is added.
	 */
	public  List<String> GetAllWeeksDateStr(){      
		OpenDatabase();
		List<String> allWeeks = new ArrayList<String>();    
		allWeeks.clear();
		Cursor c;
		c=myDb.query(TABLE_WEEK, new String[]{"date"}, null, null, null, null, "date");
		if ((c != null) &&(c.getCount()>0)) {
			for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			{
				String date = SFH.GetDateStr(c.getString(0), mContext);
				allWeeks.add(date);
			}
		}
		c.close();
		CloseDatabase();
		return allWeeks;
	}
	
	public  List<Shift> GetAllShifts(){      
		OpenDatabase();
		Cursor c;
		List<Shift> allShifts = new ArrayList<Shift>();  
		allShifts.clear();
		c=myDb.query(TABLE_SHIFT, null, null, null, null, null, "date");
		if ((c != null)&&(c.getCount()>0)) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			{
				// Column 1 is date. Each shift is rebuilt by a second lookup by date, so two
				// shifts on the same date both come back as the first one found.
				Shift shift = GetShiftByDate(c.getString(1), mContext);            
				allShifts.add(shift);
			}
		}
		c.close();
		CloseDatabase();
		return allShifts;
	}    

	public Shift GetShiftByDate(String date, Context context){
		// Builds a Shift from the first row matching the date, or returns null when none match.
		// Columns are read by name, so column order does not matter.
		Cursor cur = myDb.query(TABLE_SHIFT, null, "date=?", new String[]{String.valueOf(date)}, null, null, null);
		System.out.println("Cursor shift " + cur.getCount());
		if (cur.getCount()>0) {
			cur.moveToFirst();
			Shift shift = new Shift(cur.getString(cur.getColumnIndex("date")), cur.getString(cur.getColumnIndex("weekid")), cur.getString(cur.getColumnIndex("time_start")), cur.getString(cur.getColumnIndex("time_end")), cur.getFloat(cur.getColumnIndex("break_hours")), cur.getFloat(cur.getColumnIndex("hours")), cur.getFloat(cur.getColumnIndex("money")), cur.getFloat(cur.getColumnIndex("card_tips")), cur.getFloat(cur.getColumnIndex("cash_tips")), cur.getFloat(cur.getColumnIndex("holidays")), cur.getString(cur.getColumnIndex("comments")), cur.getFloat(cur.getColumnIndex("overtime_hours")), cur.getFloat(cur.getColumnIndex("overtime_money")), context);
			
			cur.close();
			return shift;
		}
		else {
			cur.close();
			return null;
		}

	}

	public Shift GetLastShift(Context context){
		// Sorting the date text in descending order puts the latest shift first, as long as all
		// dates have the same fixed-width year-month-day layout.
		Cursor cur = myDb.query(TABLE_SHIFT, null, null, null, null, null, "date desc");
		System.out.println("Cursor shift " + cur.getCount());
		if (cur.getCount()>0) {
			cur.moveToFirst();
			Shift shift = new Shift(cur.getString(cur.getColumnIndex("date")), cur.getString(cur.getColumnIndex("weekid")), cur.getString(cur.getColumnIndex("time_start")), cur.getString(cur.getColumnIndex("time_end")), cur.getFloat(cur.getColumnIndex("break_hours")), cur.getFloat(cur.getColumnIndex("hours")), cur.getFloat(cur.getColumnIndex("money")), cur.getFloat(cur.getColumnIndex("card_tips")), cur.getFloat(cur.getColumnIndex("cash_tips")), cur.getFloat(cur.getColumnIndex("holidays")), cur.getString(cur.getColumnIndex("comments")), cur.getFloat(cur.getColumnIndex("overtime_hours")), cur.getFloat(cur.getColumnIndex("overtime_money")), context);
			
			cur.close();
			return shift;
		}
		else {
			cur.close();
			return null;
		}

	}

	public Cursor GetShiftByWeek(String weekid){
		// weekid goes into the clause as written, without argument binding. The caller owns the
		// returned cursor and must close it.
		return myDb.query(TABLE_SHIFT, null, "weekid" + "=" + weekid, null, null, null, "date");
	}

	public Cursor GetShiftByMonth(String month, int year){
		// Returns only the date column. The month text must match the stored form. For example,
		// year 2023 and month "05" give the pattern "2023-05%", which matches "2023-05-14", while
		// month "5" would not.
		return myDb.query(TABLE_SHIFT, new String[]{"date"}, "date LIKE ?", new String[]{year + "-" + month + "%"}, null, null, "date");
	}

	public Cursor GetShiftByYear(int year){
		// Year 2023 gives the pattern '2023%', which matches every date that starts with those
		// digits.
		return myDb.query(TABLE_SHIFT, new String[]{"date"}, "date" + " LIKE " + "'" + year + "%'", null, null, null, "date");
	}

	public HashMap<String, String> GetListOfWeekID(){
		HashMap<String, String> data = new HashMap<String, String>();    
		// Distinct weekid and date pairs come sorted by date, and put overwrites earlier entries.
		// Each weekid therefore maps to its latest shift date; a week with shifts on 2023-05-01
		// and 2023-05-03 maps to 2023-05-03.
		Cursor cur = myDb.query(true, TABLE_SHIFT, new String[]{"weekid", "date"}, null, null, null, null, "date", null);
		if (cur.getCount()>0) {
			cur.moveToFirst();
			for (int i=0; i<cur.getCount(); i++) {
				data.put(cur.getString(cur.getColumnIndex("weekid")), cur.getString(cur.getColumnIndex("date")));
				cur.moveToNext();
			}
		}
		cur.close();
		return data;

	}

	/**
	 * Calls GetAllWeeks, so myDb is closed on return. Gives null when no weeks exist, and an empty
	 * list when weeks exist but none match.
	 */
	public List<Week> GetWeekByMonth(String month, int year) {
		List<Week> listOfWeeks = new ArrayList<Week>(); 
		listOfWeeks.clear();
		List<Week> allWeeks = GetAllWeeks();
		String sDate = month + "-" + String.valueOf(year);
		if (allWeeks.size() <= 0)
			listOfWeeks = null; 
		else {
			for (Week week : allWeeks)
			{
				String date = week.GetDate();
				System.out.println("Week date for month details " + date);
				String delimiter = "-";
				String temp[] = date.split(delimiter);
				StringBuilder sb = new StringBuilder();
				int mYear = Integer.valueOf(temp[0].trim());
				String mMonth = temp[1];
				// Rebuilds month-year from the stored date to compare with the argument. Month
				// "05" and year 2023 give "05-2023", and a week dated "2023-05-08" yields "05" and
				// 2023, so it matches. The month is compared as text and the year as a number.
				sb.append(mMonth).append("-").append(mYear);
				String sMonth = sb.toString();
				System.out.println(sDate + "(param) equals " + sMonth + "(from week) ?");
				if (sDate.equals(sMonth)) {
					System.out.println("Week for month details ACTUALLY ADDED " + week.GetDate());
					listOfWeeks.add(week);
				}
			}
		}
		return listOfWeeks;
	}

	/**
	 * Needs an open myDb and does not close it. Uses the same year-month LIKE pattern as
	 * GetShiftByMonth, but returns full Shift objects in date order.
	 */
	public List<Shift> GetShiftsByMonth(String month, int year) {
		List<Shift> shifts = new ArrayList<Shift>();    	

		Cursor cur = myDb.query(TABLE_SHIFT, null, "date LIKE ?", new String[]{year + "-" + month + "%"}, null, null, "date");
		System.out.println("Cursor shift " + cur.getCount());
		if (cur.getCount()>0) {
			cur.moveToFirst();
			for (int i=0; i<cur.getCount(); i++) {
				Shift shift = new Shift(cur.getString(cur.getColumnIndex("date")), cur.getString(cur.getColumnIndex("weekid")), cur.getString(cur.getColumnIndex("time_start")), cur.getString(cur.getColumnIndex("time_end")), cur.getFloat(cur.getColumnIndex("break_hours")), cur.getFloat(cur.getColumnIndex("hours")), cur.getFloat(cur.getColumnIndex("money")), cur.getFloat(cur.getColumnIndex("card_tips")), cur.getFloat(cur.getColumnIndex("cash_tips")), cur.getFloat(cur.getColumnIndex("holidays")), cur.getString(cur.getColumnIndex("comments")), cur.getFloat(cur.getColumnIndex("overtime_hours")), cur.getFloat(cur.getColumnIndex("overtime_money")), mContext);
				
				cur.moveToNext();
				shifts.add(shift);
			}
		}
		cur.close();
		return shifts;
	}

	/**
	 * Uses GetAllWeeks, with the same closing effect and the same null-versus-empty rule as
	 * GetWeekByMonth. The year is compared as a number taken from the text before the first dash.
	 */
	public List<Week> GetWeekByYear(int year) {
		List<Week> listOfWeeks = new ArrayList<Week>(); 
		listOfWeeks.clear();
		List<Week> allWeeks = GetAllWeeks();
		
		if (allWeeks.size() <= 0)
			listOfWeeks = null; 
		else {
			for (Week week : allWeeks)
			{
				String date = week.GetDate();
				System.out.println("Week date for month details " + date);
				String delimiter = "-";
				String temp[] = date.split(delimiter);
				
				int mYear = Integer.valueOf(temp[0].trim());
				
				System.out.println(mYear + " equals " + year + " ?");
				if (mYear == year) {
					System.out.println("Week for month details ACTUALLY ADDED " + week.GetDate());
					listOfWeeks.add(week);
				}
			}
		}
		return listOfWeeks;
	}
	
	public List<Shift> GetShiftsByYear(int year) {
		List<Shift> shifts = new ArrayList<Shift>();    	

		// Same year prefix pattern as GetShiftByYear, but each row becomes a Shift built with
		// mContext.
		Cursor cur = myDb.query(TABLE_SHIFT, null, "date" + " LIKE " + "'" + year + "%'", null, null, null, "date");
		System.out.println("Cursor shift " + cur.getCount());
		if (cur.getCount()>0) {
			cur.moveToFirst();
			for (int i=0; i<cur.getCount(); i++) {
				Shift shift = new Shift(cur.getString(cur.getColumnIndex("date")), cur.getString(cur.getColumnIndex("weekid")), cur.getString(cur.getColumnIndex("time_start")), cur.getString(cur.getColumnIndex("time_end")), cur.getFloat(cur.getColumnIndex("break_hours")), cur.getFloat(cur.getColumnIndex("hours")), cur.getFloat(cur.getColumnIndex("money")), cur.getFloat(cur.getColumnIndex("card_tips")), cur.getFloat(cur.getColumnIndex("cash_tips")), cur.getFloat(cur.getColumnIndex("holidays")), cur.getString(cur.getColumnIndex("comments")), cur.getFloat(cur.getColumnIndex("overtime_hours")), cur.getFloat(cur.getColumnIndex("overtime_money")), mContext);
				
				cur.moveToNext();
				shifts.add(shift);
			}
		}
		cur.close();
		return shifts;
	}

	/**
	 * Uses GetAllShifts, which closes myDb. Years are the text before the first dash, kept once
	 * each in order of first appearance, which follows the shifts' date order. Returns null when
	 * no shifts exist.
	 */
	public List<String> GetListOfYears() {
		List<String> listOfYears = new ArrayList<String>(); 
		listOfYears.clear();
		List<Shift> allShifts = GetAllShifts();

		if (allShifts.size() <= 0)
			listOfYears = null; 
		else {
			for (Shift shift : allShifts)
			{
				String date = shift.GetDate();
				String delimiter = "-";
				String year = date.split(delimiter)[0];
				if (!listOfYears.contains(year))
					listOfYears.add(year);
			}
		}
		return listOfYears;
	}

	/**
	 * Each label is the week_starts string resource, a space, then the week date as formatted by
	 * SFH.GetDateStr. Returns null when there are no weeks.
	 */
	public List<String> GetListOfWeeks() {
		List<String> listOfWeeks = new ArrayList<String>(); 
		listOfWeeks.clear();
		List<String> allWeeks = GetAllWeeksDate();
		if (allWeeks.size() <= 0)
			listOfWeeks = null; 
		else {
			Resources res = mContext.getResources();
			String title = res.getString(R.string.week_starts);
			for (String weekDate : allWeeks)
			{	
				String sWeek = title + " " + SFH.GetDateStr(weekDate, mContext);
				listOfWeeks.add(sWeek);
			}
		}
		return listOfWeeks;
	}
	
	public HashMap<String, Float> GetListOfPaidHolidays() {
		try {
			HashMap<String, Float> map = new HashMap<String, Float>();
			// The single string "date, paid_holidays" becomes the whole select list. Only weeks
			// with paid holidays above 0 are kept, and a repeated date overwrites the earlier
			// entry in the map.
			Cursor cur = myDb.query(TABLE_WEEK, new String[]{"date, paid_holidays"}, "paid_holidays>?", new String[] {"0"}, null, null, "date");
			if ((cur != null) && (cur.getCount()>0)) {
				cur.moveToFirst();
				for (int i=0; i<cur.getCount(); i++) {
					map.put(cur.getString(cur.getColumnIndex("date")), cur.getFloat(cur.getColumnIndex("paid_holidays")));
					cur.moveToNext();
				}
				cur.close();
				return map;
			}
			// Reached when no week has paid holidays, so the result is null rather than an empty
			// map. An exception also leads to null.
			cur.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Uses GetAllShifts, which closes myDb. Builds one pay-period label per distinct period, in
	 * order of first appearance.
	 */
	public List<String> GetListOfMonths() {
		List<String> listOfMonths = new ArrayList<String>(); 
		listOfMonths.clear();
		List<Shift> allShifts = GetAllShifts();
		int payday = SettingsUtil.getPayday(mContext);
		if (allShifts.size() <= 0)
			listOfMonths = null;
		else {
			for (Shift shift : allShifts)
			{
				String date = shift.GetDate();
				System.out.println("Week date for month list " + date);
				String delimiter = "-";
				String temp[] = date.split(delimiter);
				StringBuilder sb = new StringBuilder();
				int mYear = Integer.valueOf(temp[0].trim());
				int mMonth = Integer.valueOf(temp[1].trim());
				int mDay = SFH.dateToInt(temp[2]);
				// shifts after payday belong to the next pay month
				if (mDay>payday) {
					if (mMonth == Calendar.DECEMBER)
						mYear++;
					mMonth = SFH.getNextMonth(mMonth);
				}
				int prevMonth = mMonth;
				int prevYear = mYear;
				// The period starts in the month before. When the month equals Calendar.JANUARY,
				// the start falls in Calendar.DECEMBER of the previous year.
				if (mMonth == Calendar.JANUARY) {
					prevMonth = Calendar.DECEMBER;
					prevYear--;
				}
				else {
					prevMonth--;
				}
				String mPayday = SFH.getDayOfMonthStr(payday, mContext);
				// A payday of 31 labels the period as a plain month and year. Any other payday
				// gives a range from the previous month's payday to this month's payday.
				if (payday == 31)
					sb.append(SFH.GetMonthStr(mMonth,mContext)).append(" ").append(mYear);
				else {
					sb.append(SFH.GetMonthStrShort(prevMonth,mContext)).append(" " + mPayday + " ").append(prevYear).append(" - ").append(SFH.GetMonthStrShort(mMonth,mContext)).append(" " + mPayday + " ").append(mYear);
				}
				String month = sb.toString();
				System.out.println("Month for month list " + month);
				// Shifts in the same period produce identical labels, so each label is added once.
				if (!listOfMonths.contains(month)) {
					System.out.println("Month for month list ACTUALLY ADDED " + month);
					listOfMonths.add(month);
				}
			}	
		}
		return listOfMonths;
	}

	public Week GetWeekByID(String weekid, Context context){
		// Returns a Week from the first row with this id, or null when there is none. The total
		// and payslip columns are not read here.
		Cursor cur = myDb.query(TABLE_WEEK, null, "_id=?", new String[]{String.valueOf(weekid)}, null, null, null);
		System.out.println("Cursor week by id " + cur.getCount());
		if (cur.getCount()>0) {
			cur.moveToFirst();
			Week week = new Week(cur.getString(cur.getColumnIndex("date")), cur.getFloat(cur.getColumnIndex("hours")), cur.getFloat(cur.getColumnIndex("money")), cur.getFloat(cur.getColumnIndex("card_tips")), cur.getFloat(cur.getColumnIndex("cash_tips")), cur.getFloat(cur.getColumnIndex("paid_holidays")), cur.getFloat(cur.getColumnIndex("overtime_hours")), cur.getFloat(cur.getColumnIndex("overtime_money")), context);
			
			cur.close();
			return week;
		}
		else {
			cur.close();
			return null;
		}
	}

	public Week GetWeekByDate(String date, Context context){
		// The Week gets the passed date rather than the stored text, and the first matching row
		// supplies the amounts.
		Cursor cur = myDb.query(TABLE_WEEK, null, "date=?", new String[]{String.valueOf(date)}, null, null, null);
		System.out.println("Cursor week by date " + cur.getCount());
		if (cur.getCount()>0) {
			cur.moveToFirst();
			Week week = new Week(date, cur.getFloat(cur.getColumnIndex("hours")), cur.getFloat(cur.getColumnIndex("money")), cur.getFloat(cur.getColumnIndex("card_tips")), cur.getFloat(cur.getColumnIndex("cash_tips")), cur.getFloat(cur.getColumnIndex("paid_holidays")), cur.getFloat(cur.getColumnIndex("overtime_hours")), cur.getFloat(cur.getColumnIndex("overtime_money")), context);
			
			cur.close();
			return week;
		}
		else {
			cur.close();
			return null;
		}
	}

	public Float GetHolidays() {
		float holidays = 0;
		// Adds up the holidays column over every shift. With no shifts the result is 0, boxed as a
		// Float.
		Cursor cur = myDb.query(TABLE_SHIFT, new String[]{"holidays"}, null, null, null, null, null);    
		System.out.println("Cursor holidays count = " + String.valueOf(cur.getCount()));
		if (cur.getCount()>0) {
			cur.moveToFirst();
			for (int i=0; i<cur.getCount(); i++) { 
				holidays += cur.getFloat(0);
				System.out.println("Cursor holidays  = " + cur.getFloat(0));
				System.out.println("holidays  = " + holidays);
				cur.moveToNext();    
			}
		}
		cur.close();
		System.out.println("Holidays return  = " + holidays);
		return holidays;
	}

	public Float GetPaidHolidays() {
		try {
			float holidays = 0;
			// Only rows above 0 are summed, so the result is 0 when there are none. It is null
			// only when an exception is caught.
			Cursor cur = myDb.query(TABLE_WEEK, new String[]{"paid_holidays"}, "paid_holidays>?", new String[] {"0"}, null, null, null);    
			if ((cur != null) && (cur.getCount()>0)) {
				cur.moveToFirst();
				for (int i=0; i<cur.getCount(); i++) { 
					holidays += cur.getFloat(0);
					cur.moveToNext();    
				}
			}
			cur.close();
			return holidays;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Float GetWeekPaidHolidays(String week_date) {
		try {
			// Takes paid_holidays from the first week with this date. Returns null when no week
			// matches or an exception is caught.
			Cursor cur = myDb.query(TABLE_WEEK, new String[]{"paid_holidays"}, "date=?", new String[] {week_date}, null, null, null);    
			if ((cur != null) && (cur.getCount()>0)) {
				cur.moveToFirst();
				float paidHolidays = cur.getFloat(0);
				cur.close();
				return paidHolidays;
			}
			cur.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Copies the db_hours file from the external folder over a fixed path under the system data
	 * directory. That target does not depend on where this helper keeps its database. Returns
	 * false when storage is not mounted, the folder is not writable or no backup exists, while an
	 * IOException from the copy reaches the caller.
	 */
	public boolean ImportDatabase() throws IOException {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			String sdpath = Environment.getExternalStorageDirectory().toString() + "/MWH";
			System.out.println("SD card app path " + sdpath);
			File sd = new File(sdpath);
			// Creates the folder if needed so that the canWrite check can succeed on first use.
			// Its result is not checked.
			sd.mkdirs();
			File data = Environment.getDataDirectory();
			System.out.println("data folder path " + data);
			
			if (sd.canWrite()) 
			{
				String currentDBPath = HoursDatabaseHelper.DATABASE_NAME;
				String restoreDBPath = "/data/com.cloud.mwh/databases/db_hours";

				File currentDB = new File(sd, currentDBPath);
				File restoreDB = new File(data, restoreDBPath);


				System.out.println("Current db path: "+ currentDB.getAbsolutePath());
				System.out.println("Restore db path: "+ restoreDB.getAbsolutePath());
				System.out.println("DB exists: "+ currentDB.exists());
				if (currentDB.exists()) 
				{
					// Try-with-resources closes both channels even when the transfer throws.
					// Opening the output stream truncates any existing target before the copy.
					try (FileChannel src = new FileInputStream(currentDB).getChannel();
							FileChannel dst = new FileOutputStream(restoreDB).getChannel()) {
						dst.transferFrom(src, 0, src.size());
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The reverse of ImportDatabase. Copies the file at the same fixed data path onto db_hours in
	 * the external folder and overwrites any earlier backup.
	 */
	public boolean ExportDatabasePro() throws IOException {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			String sdpath = Environment.getExternalStorageDirectory().toString() + "/MWH";
			System.out.println("SD card app path " + sdpath);
			File sd = new File(sdpath);
			sd.mkdirs();
			File data = Environment.getDataDirectory();
			System.out.println("data folder path " + data);


			if (sd.canWrite()) 
			{
				String currentDBPath = "/data/com.cloud.mwh/databases/db_hours";
				String backupDBPath = HoursDatabaseHelper.DATABASE_NAME;
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);
				System.out.println("Current db path: "+ currentDB.getAbsolutePath());
				System.out.println("Backup db path: "+ backupDB.getAbsolutePath());
				System.out.println("DB exists: "+ currentDB.exists());
				if (currentDB.exists()) 
				{
					try (FileChannel src = new FileInputStream(currentDB).getChannel();
							FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
						dst.transferFrom(src, 0, src.size());
					}
					return true;
				}
			}
		}
		return false;
	}
	
/**
 * Same as ExportDatabasePro, but it copies the database where this helper created it.
 */
public boolean ExportDatabaseFree() throws IOException {
		
		// Returns false when storage is not mounted, the folder is not writable or the database
		// file does not exist yet. For example, on a fresh install before the first OpenDatabase
		// there is no file to copy.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			String sdpath = Environment.getExternalStorageDirectory().toString() + "/MWH";
			System.out.println("SD card app path " + sdpath);
			File sd = new File(sdpath);
			sd.mkdirs();
			File data = Environment.getDataDirectory();
			System.out.println("data folder path " + data);


			if (sd.canWrite()) 
			{
				String backupDBPath = HoursDatabaseHelper.DATABASE_NAME;
				File currentDB = mContext.getDatabasePath(DATABASE_NAME);
				File backupDB = new File(sd, backupDBPath);
				System.out.println("Current db path: "+ currentDB.getAbsolutePath());
				System.out.println("Backup db path: "+ backupDB.getAbsolutePath());
				System.out.println("DB exists: "+ currentDB.exists());
				if (currentDB.exists()) 
				{
					try (FileChannel src = new FileInputStream(currentDB).getChannel();
							FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
						dst.transferFrom(src, 0, src.size());
					}
					return true;
				}
			}
		}
		return false;
	}
}
