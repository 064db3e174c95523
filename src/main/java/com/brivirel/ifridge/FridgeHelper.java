/*
 * Defines the fridge table (name, columns and creation statement) and one shared SQLiteOpenHelper
 * that creates the table when the database file is first opened. FridgeDataSource takes its column
 * list from getallColumns, and the item classes read cursor columns by position in that same
 * order.
 */
package com.brivirel.ifridge;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

	public class FridgeHelper extends SQLiteOpenHelper implements BaseColumns {
		public static final String TABLE_FRIDGE = "fridge";
		public static final String DATABASE_NAME = "iFridge.db";
		/**
		 * Raising this makes Android call onUpgrade for databases created with an older number.
		 */
		public static final int DATABASE_VERSION = 1;

	//FRIDGE TABLE - Columns
		public static final String COLUMN_FRIDGE_ID = "_id";
		public static final String COLUMN_FRIDGE_ITEM = "item";
		public static final String COLUMN_FRIDGE_ITEM_QUANTITY = "quantity";
		public static final String COLUMN_FRIDGE_ITEM_UNIT = "unit";
		public static final String COLUMN_FRIDGE_IMPORT_DATE = "indate";
		public static final String COLUMN_FRIDGE_EXPIRATION_DATE = "expdate";
		public static final String COLUMN_FRIDGE_EXPORT_DATE = "outdate";
		public static final String COLUMN_FRIDGE_OUT_FLAG = "outflag";

	//FRIDGE TABLE - Headers
		private static final String[] allColumns = new String[] {
			COLUMN_FRIDGE_ID, COLUMN_FRIDGE_ITEM, COLUMN_FRIDGE_ITEM_QUANTITY, COLUMN_FRIDGE_ITEM_UNIT,
			COLUMN_FRIDGE_IMPORT_DATE, COLUMN_FRIDGE_EXPIRATION_DATE, COLUMN_FRIDGE_EXPORT_DATE, COLUMN_FRIDGE_OUT_FLAG
		};

	//FridgeHelper - Creation
		// Database creation sql statement
		private static final String FRIDGE_CREATE = "create table "
			+ TABLE_FRIDGE + 
	 		" (" + COLUMN_FRIDGE_ID + " integer primary key autoincrement, " +
			COLUMN_FRIDGE_ITEM + " text not null," +
			COLUMN_FRIDGE_ITEM_QUANTITY + " real not null default 1," +
			COLUMN_FRIDGE_ITEM_UNIT + " text not null default 'ΤΕΜ'," + 
			COLUMN_FRIDGE_IMPORT_DATE + " date not null," + 
			COLUMN_FRIDGE_EXPIRATION_DATE + " date," +
			COLUMN_FRIDGE_EXPORT_DATE + " date," +
			COLUMN_FRIDGE_OUT_FLAG + " tinyint not null default 0);";
			
	//FRIDGE - Getter for Column Headers
		public static final String[] getallColumns(){
			// Returns the shared array itself, not a copy. Its order (id, item, quantity, unit,
			// in, expiry, out, flag) is the order setValues reads by index, so reordering it
			// changes what every reader gets.
			return allColumns;
		}


	//FridgeHelper - Database creation code
		private static FridgeHelper mInstance = null;
		
		/**
		 * One helper per process, bound to the application context, so every caller shares the
		 * same open database.
		 */
		public static FridgeHelper getInstance(Context context){
			if(mInstance == null)
				mInstance = new FridgeHelper(context.getApplicationContext());
			return mInstance;
		}
		
		private FridgeHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			// Runs only when the database file does not exist yet.
			database.execSQL(FRIDGE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
	}
