/*
 * Gives the app one shared access point to the fridge table. getInstance builds it once around the
 * FridgeHelper singleton, open must run before any query to set db, and close releases the
 * database through the helper. Reads turn cursor rows into FridgeItem objects with
 * cursorToFridgeItem, and storeFridgeItem inserts or updates and then reads the row back. Dates
 * are stored and compared as yyyy-MM-dd text, whose fixed width makes text order match date order.
 */
package com.brivirel.ifridge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brivirel.incalib.iFunc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FridgeDataSource {
	private static FridgeDataSource mInstance = null;

	/**
	 * Null until open() runs; every query method uses it.
	 */
	private SQLiteDatabase db;

	private FridgeHelper dbHlp;
	private String[] allColumns = FridgeHelper.getallColumns();

	SimpleDateFormat fmtdate = new SimpleDateFormat("yyyy-MM-dd");

	private FridgeDataSource(Context context) {
		dbHlp = FridgeHelper.getInstance(context);
	}

	/**
	 * Built once per process from the application context, so the singleton does not keep the
	 * calling activity alive.
	 */
	public static FridgeDataSource getInstance(Context context) {
		if (mInstance == null)
			mInstance = new FridgeDataSource(context.getApplicationContext());
		
		return mInstance;
	}
	
	public void open() throws SQLException {
		db = dbHlp.getWritableDatabase();
	}

	public void close() {
		dbHlp.close();
	}

	/**
	 * Matches expiry dates exactly against one day: today when daysbefore is 1 or less, otherwise
	 * today plus daysbefore-1. For example, daysbefore 3 on the 10th looks for the 12th. Returns
	 * one "item quantity unit" line per match, sorted by lower-cased name, or null when nothing
	 * matches or any step throws.
	 */
	public String[] getExpiring(Context context, final int daysbefore){
		try{
			Calendar cal = Calendar.getInstance();
			ArrayList<String> sl = new ArrayList<String>();
			Cursor cursor;
			FridgeItem f;
			String datestr;

			if(daysbefore > 1)
				cal.add(Calendar.DATE, daysbefore-1);
			datestr = fmtdate.format(cal.getTime());
			cursor = db.query(FridgeHelper.TABLE_FRIDGE,
					allColumns, FridgeHelper.COLUMN_FRIDGE_EXPIRATION_DATE + "=?",
					new String[] {datestr}, null, null,
					"LOWER(" + FridgeHelper.COLUMN_FRIDGE_ITEM + ")", null);

			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					f = cursorToFridgeItem(cursor);
					sl.add(String.format("%s %s %s",
								f.getItem(),
								iFunc.ShortFormatDouble(f.getQuantity()),
								f.getUnit()));
					cursor.moveToNext();
				}
				// Make sure to close the cursor
				cursor.close();
			}

			int sz = sl.size(); 
						
			return sz > 0 ? sl.toArray(new String[sz]) : null;
		}catch (Exception e){
			return null;
		}
	}

	/**
	 * valarray is positional: item text, Double quantity, unit text, then in, expiry and out Date
	 * (each may be null), then an Integer out flag. A positive id updates that row and anything
	 * else inserts. The row is then re-read by id, and any exception, including a wrong element
	 * type or reading back a missing row, returns null.
	 */
	public FridgeItem storeFridgeItem(long id, Object[] valarray){ 
		long insertId;
		FridgeItem newFridge;
		Cursor cursor = null;
		
		try{
			ContentValues values = new ContentValues();
			
			values.put(FridgeHelper.COLUMN_FRIDGE_ITEM,(String) valarray[0]);
			values.put(FridgeHelper.COLUMN_FRIDGE_ITEM_QUANTITY,(Double) valarray[1]);
			values.put(FridgeHelper.COLUMN_FRIDGE_ITEM_UNIT,(String) valarray[2]);
			values.put(FridgeHelper.COLUMN_FRIDGE_IMPORT_DATE, (valarray[3] == null) ? null : fmtdate.format((Date) valarray[3]));
			values.put(FridgeHelper.COLUMN_FRIDGE_EXPIRATION_DATE, (valarray[4] == null) ? null : fmtdate.format((Date) valarray[4]));
			values.put(FridgeHelper.COLUMN_FRIDGE_EXPORT_DATE, (valarray[5] == null) ? null : fmtdate.format((Date) valarray[5]));
			values.put(FridgeHelper.COLUMN_FRIDGE_OUT_FLAG, (Integer) valarray[6]);
			
			if(id > 0){
				insertId = id;
				db.update(FridgeHelper.TABLE_FRIDGE, values, FridgeHelper.COLUMN_FRIDGE_ID + "=" + insertId, null);
			}else
				insertId = db.insert(FridgeHelper.TABLE_FRIDGE, null, values);

			cursor = db.query(FridgeHelper.TABLE_FRIDGE,
					allColumns, FridgeHelper.COLUMN_FRIDGE_ID + "=" + insertId, null,
					null, null, null);
			cursor.moveToFirst();
			newFridge = cursorToFridgeItem(cursor);
			cursor.close();
		}catch (Exception error){
			newFridge = null;
			if(cursor != null)
				cursor.close();
		}
		return newFridge;
	}

	public FridgeItem storeFridgeItem(FridgeItem f) {
		// The flag becomes 1 or 0 to match the tinyint column.
		return storeFridgeItem(f.getId(),
				new Object[] {f.getItem(), Double.valueOf(f.getQuantity()), f.getUnit(), f.getInDate(), 
				f.getExpDate(), f.getOutDate(), f.getOutFlag() ? 1 : 0} );
	}

	public void deleteFridgeItem(FridgeItem f) {
		long id;

		id = f.getId();
		System.out.println("Comment deleted with id: " + id);
		db.delete(FridgeHelper.TABLE_FRIDGE, FridgeHelper.COLUMN_FRIDGE_ID 
				+ " = " + id, null);
	}

	
	/**
	 * Keeps rows whose expiry text is on or after the given day; a null expiry never satisfies the
	 * SQL comparison. The caller must close the returned cursor, and null means the query threw.
	 */
	public Cursor getAllFridgeItemsCursor(String orderby, boolean desc, Date expiringAfterDate) {
		try{
			return db.query(FridgeHelper.TABLE_FRIDGE,
					allColumns, FridgeHelper.COLUMN_FRIDGE_EXPIRATION_DATE + ">='" + fmtdate.format(expiringAfterDate) + "'",
					null, null, null, "LOWER(" + orderby + ") " + (desc ? "DESC" : "ASC"));
		}catch(Exception e){e.printStackTrace();return null;}
	
	}
	
	/**
	 * A failed query yields an empty list, not null.
	 */
	public List<FridgeItem> getAllFridgeItems(String orderby, boolean desc) {
		List<FridgeItem> flist = new ArrayList<FridgeItem>();
		Cursor cursor = null;
		FridgeItem f;

		try{
			cursor = db.query(FridgeHelper.TABLE_FRIDGE,
					allColumns, null, null, null, null, "LOWER(" + orderby + ") " + (desc ? "DESC" : "ASC"));
		}catch(Exception e){e.printStackTrace();}

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				f = cursorToFridgeItem(cursor);
				flist.add(f);

				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
		}
		
		return flist;
	}

	/**
	 * Reads only the row the cursor currently points at.
	 */
	public static FridgeItem cursorToFridgeItem(Cursor cursor) {
		FridgeItem f = new FridgeItem();
		f.setValues(cursor);
		return f;
	}

	/**
	 * SQLite groups text case-sensitively by default, so "Milk" and "milk" come back as two
	 * entries, sorted next to each other by the LOWER ordering.
	 */
	private List<String> getSpecificColumn(String table, String colmn){
		List<String> ilist = new ArrayList<String>();
		Cursor cursor = null;
		String[] columnarray;

		try{
			columnarray = new String[] {colmn};
			// group by the column so each value appears once
			cursor = db.query(table, columnarray, null, null, colmn, null, "LOWER(" + colmn + ")");
		}catch(Exception e){e.printStackTrace();}

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				ilist.add(cursor.getString(0));
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();
		}
		
		return ilist;
	}

	public List<String> getItems(){
		return getSpecificColumn(FridgeHelper.TABLE_FRIDGE, FridgeHelper.COLUMN_FRIDGE_ITEM);
	}

	public List<String> getUnits(){
		return getSpecificColumn(FridgeHelper.TABLE_FRIDGE, FridgeHelper.COLUMN_FRIDGE_ITEM_UNIT);
	}
}
