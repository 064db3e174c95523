/*
 * Holds one stored item as plain fields: row id, name, quantity, unit, check-in, expiry and
 * check-out dates, and a checked-out flag. setValues fills all of them from the current row of a
 * cursor, and toString renders the item for display. Dates are read from yyyy-MM-dd text and
 * become Date values at midnight local time.
 */
package com.brivirel.ifridge;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Fridge {
	private long id = 0;
	private String unit = "";
	private String item = "";
	private double quantity = 0;
	private Date outdate = null;	// OUTDATE - Date checked out
	private Date expdate = null;	// EXPDATE - Expiration date (optional)
	private Date indate = null;		// INDATE  - Date checked in
	/**
	 * Stored in the database as a tinyint column, not as a boolean.
	 */
	private boolean outflag = false;		// OUTFLAG - Flag denoting if item was checked out
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setItem(String item){
		this.item = item;
	}

	public void setQuantity(double quantity){
		this.quantity = quantity;
	}

	public void setUnit(String unit){
		this.unit = unit;
	}

	public void setExpDate(Date expdate){
		this.expdate = expdate;
	}

	public void setInDate(Date indate){
		this.indate = indate;
	}

	public void setOutDate(Date outdate){
		this.outdate = outdate;
	}

	public void setOutFlag(boolean outflag){
		this.outflag = outflag;
	}

	public String getItem(){
		return item;
	}

	public double getQuantity(){
		return quantity;
	}

	public String getUnit(){
		return unit;
	}

	public Date getExpDate(){
		return expdate;
	}

	public Date getInDate(){
		return indate;
	}

	public Date getOutDate(){
		return outdate;
	}

	public boolean getOutFlag(){
		return outflag;
	}

	/**
	 * Reads columns by position, not by name, so the cursor must carry id, item, quantity, unit,
	 * in date, expiry date, out date and out flag in exactly that order. Each date parse has its
	 * own try block, and idx is advanced before or outside the parse, so one bad date does not
	 * shift the later columns.
	 */
	public void setValues(Cursor cursor) {
		int idx = 0;
		setId(cursor.getLong(idx++));
		setItem(cursor.getString(idx++));
		setQuantity(cursor.getDouble(idx++));
		setUnit(cursor.getString(idx++));
		
    	SimpleDateFormat fmtdate = new SimpleDateFormat("yyyy-MM-dd");
    	try {
    		setInDate(fmtdate.parse(cursor.getString(idx++)));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
    		// A null expiry column gives a null expdate instead of a parse attempt.
    		setExpDate(cursor.isNull(idx) ? null : fmtdate.parse(cursor.getString(idx)));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	idx++;
    	try {
    		setOutDate(fmtdate.parse(cursor.isNull(idx) ? null : cursor.getString(idx)));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	idx++;
    	// Any nonzero stored value counts as checked out.
    	setOutFlag(cursor.getInt(idx++) != 0);
	}

	
	@Override
	public String toString() {
		// Gives the name, a CRLF line break, then quantity and unit, e.g. "Milk\r\n2.0 l", because
		// a double concatenated into a string always shows a decimal part.
		return getItem() + "\r\n" + getQuantity() + " " + getUnit();
	}
}
