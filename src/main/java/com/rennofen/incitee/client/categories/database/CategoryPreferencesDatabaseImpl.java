/*
 * Stores a list of category id strings in one SQLite table, next to an insertion timestamp that is
 * written but never read. saveCategories clears the table before inserting, so after a successful
 * save the rows hold only that list's ids, and unlike CategoryDatabaseImpl nothing expires. Each
 * data method opens and closes the database itself and catches and logs exceptions instead of
 * throwing them.
 */
package com.rennofen.incitee.client.categories.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rennofen.incitee.client.treasures.database.AuxiliarDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CategoryPreferencesDatabaseImpl extends SQLiteOpenHelper implements CategoryPreferencesDatabase {
	
	private final String KEY_DATEADDED;
	private final SimpleDateFormat dateFormat;
	private final String CATEGORYPREFERENCES_TABLE;
	private final String KEY_ID;
	private final String KEY_CATEGORYID;
	
	public CategoryPreferencesDatabaseImpl(Context context,String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.CATEGORYPREFERENCES_TABLE = "categorypreferences";
		this.KEY_ID = "_id";
		this.KEY_DATEADDED = "dateAdded";
		this.KEY_CATEGORYID = "categoryId";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String queryCreate =
		"CREATE TABLE " + this.CATEGORYPREFERENCES_TABLE + " (" +
		this.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		this.KEY_DATEADDED + " TEXT, " +
		this.KEY_CATEGORYID + " TEXT" +
		")";
		db.execSQL(queryCreate);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change drops the table and with it every saved id.
		String queryDrop = "DROP TABLE " + this.CATEGORYPREFERENCES_TABLE; 
		db.execSQL(queryDrop);
		onCreate(db);
		
	}
	
	@Override
	public boolean saveCategories(List<String> categories){
		boolean output = false;
		// The null check precedes the clear, so null leaves the previous ids in place.
		if(categories == null){
			return output;
		}
		// The clear opens and closes the database on its own and its result is ignored; if the
		// insert step then fails, the table stays empty and false is returned.
		cleanDatabase();
		SQLiteDatabase db = null;
		try{
			db = this.getWritableDatabase();
			if(db != null && db.isOpen() && !db.isReadOnly()){
				Date date = new Date();
				for(String category:categories){
					// Null entries are skipped by insertCategory; duplicate ids are stored as
					// separate rows.
					insertCategory(db, category, date);
				}
				output = true;
			}
		}catch(Exception e){
			Log.e("CategoryPreferencesDatabaseImpl.saveCategories", e.getMessage());
		}finally{
			AuxiliarDatabase.closeDatabase(db);
		}
		
		return output;
	}
	@Override
	public boolean cleanDatabase(){
		boolean output = false;
		SQLiteDatabase db = null;
		
		try{
			db = this.getWritableDatabase();
			if(db != null && db.isOpen() && !db.isReadOnly()){
				int deleted = db.delete(CATEGORYPREFERENCES_TABLE, null, null);
				// VACUUM runs only when rows were removed; true means the delete ran, even on an
				// already empty table.
				if(deleted > 0){
					db.execSQL("VACUUM");
				}
				output = true;
			}
		}catch(Exception e){
			Log.e("CategoryPreferencesDatabaseImpl.cleanDatabase", e.getMessage());
		}finally{
			AuxiliarDatabase.closeDatabase(db);
		}
		return output;
	}
	
	@Override
	public boolean isDatabaseEmpty(){
		boolean output = false;
		// Reads every row just to test for emptiness; a read failure also counts as empty.
		List<String> categories = retrieveAllCategories();
		if(categories == null || categories.size() == 0){
			output = true;
		}
		return output;
	}
	
	@Override
	public List<String> retrieveAllCategories(){
		List<String> categories = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor mCursor = null;
		try{
			db = this.getReadableDatabase();
			if(db != null && db.isOpen()){
				String []cols = {KEY_CATEGORYID};
				// DISTINCT, so an id saved twice comes back once; no ordering clause is given.
				mCursor = db.query(true, CATEGORYPREFERENCES_TABLE, cols, null, null, null, null, null, null);
				if(mCursor != null && mCursor.getCount()>0){
					mCursor.moveToFirst();
					do
			    	{
						String category;
						category = mCursor.getString(mCursor.getColumnIndex(KEY_CATEGORYID));
						categories.add(category);
			    	}while(mCursor.moveToNext());
				}
			}
		}catch(Exception e){
			Log.e("CategoryPreferencesDatabaseImpl.retrieveAllCategories", e.getMessage());
		}finally{
			AuxiliarDatabase.closeCursor(mCursor);
			AuxiliarDatabase.closeDatabase(db);
		}
		return categories;
	}
	
	/**
	 * Writes one row; rejects a null id or a database that is not open and writable.
	 */
	private boolean insertCategory(SQLiteDatabase db, String categoryId, Date date){
		boolean output = false;
		if(categoryId == null || db == null || !db.isOpen() || db.isReadOnly()){
			return output;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(this.KEY_DATEADDED, this.dateFormat.format(date));
		contentValues.put(this.KEY_CATEGORYID, categoryId);
		db.insert(this.CATEGORYPREFERENCES_TABLE, null, contentValues);
		
		return output;
	}

}
