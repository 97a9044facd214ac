/*
 * Keeps a local SQLite copy of categories in one table holding an auto-increment key, the
 * insertion timestamp, the category id and its name. Each data method opens the database, does its
 * work and closes it through AuxiliarDatabase in a finally block, catching and logging exceptions
 * instead of throwing them. Reading all categories first deletes rows older than ten days, and
 * isDatabaseEmpty goes through that same path. Inserts never check for existing rows; the full
 * read uses a DISTINCT query instead.
 */
package com.rennofen.incitee.client.categories.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rennofen.incitee.client.treasures.database.AuxiliarDatabase;
import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.test.model.Category;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CategoryDatabaseImpl extends SQLiteOpenHelper implements CategoryDatabase {
	
	private final String KEY_DATEADDED;
	private final SimpleDateFormat dateFormat;
	private final String CATEGORIES_TABLE;
	private final String KEY_ID;
	private final String KEY_CATEGORYID;
	private final String KEY_CATEGORYNAME;
	
	public CategoryDatabaseImpl(Context context,String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
		// Produces text in the "yyyy-MM-dd HH:mm:ss" form that SQLite's date() function can parse,
		// which the ten-day comparison in cleanOldCategories relies on.
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.CATEGORIES_TABLE = "category";
		this.KEY_ID = "_id";
		this.KEY_DATEADDED = "dateAdded";
		this.KEY_CATEGORYID = "categoryId";
		this.KEY_CATEGORYNAME = "categoryName";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String queryCreate =
		"CREATE TABLE " + this.CATEGORIES_TABLE + " (" +
		this.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		this.KEY_DATEADDED + " TEXT, " +
		this.KEY_CATEGORYID + " TEXT, " +
		this.KEY_CATEGORYNAME + " TEXT" +
		")";
		db.execSQL(queryCreate);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so all cached categories are lost and must be added
		// again.
		String queryDrop = "DROP TABLE " + this.CATEGORIES_TABLE; 
		db.execSQL(queryDrop);
		onCreate(db);
		
	}
	
	@Override
	public boolean isDatabaseEmpty(){
		boolean output = false;
		// Because retrieveAllCategories purges expired rows first, a table holding only expired
		// rows counts as empty, as does a read failure.
		List<Category> categories = retrieveAllCategories();
		if(categories == null || categories.size() == 0){
			output = true;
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
				int deleted = db.delete(CATEGORIES_TABLE, null, null);
				if(deleted > 0){
					db.execSQL("VACUUM");
				}
				output = true;
			}
		}catch(Exception e){
			Log.e("CategoryDatabaseImpl.cleanDatabase", e.getMessage());
		}finally{
			AuxiliarDatabase.closeDatabase(db);
		}
		return output;
	}
	
	@Override
	public boolean cleanOldCategories(){
		boolean output = false;
		SQLiteDatabase db = null;
		
		try{
			db = this.getWritableDatabase();
			if(db != null && db.isOpen() && !db.isReadOnly()){
				// Removes categories stored more than 10 days ago
				int deleted = db.delete(CATEGORIES_TABLE, "date('now') > date(" + KEY_DATEADDED  + ",'+10 days')", null);
				// The condition above compares whole days: a row added on day D is kept through
				// day D+10, where both sides are equal, and deleted from day D+11.
				if(deleted > 0){
					db.execSQL("VACUUM");
				}
				output = true;
			}
		}catch(Exception e){
			Log.e("CategoryDatabaseImpl.cleanOldCategories", e.getMessage());
		}finally{
			AuxiliarDatabase.closeDatabase(db);
		}
		return output;
	}
	
	@Override
	public List<Category> retrieveAllCategories(){
		List<Category> categories = new ArrayList<Category>();
		// The purge runs first, with its own open and close of the writable database, so expired
		// rows are never returned.
		cleanOldCategories();
		SQLiteDatabase db = null;
		Cursor mCursor = null;
		try{
			db = this.getReadableDatabase();
			if(db != null && db.isOpen()){
				String []cols = {KEY_CATEGORYID,KEY_CATEGORYNAME};
				// The first argument asks for DISTINCT rows, so an id and name pair added twice is
				// returned once; the same id stored with two names yields two categories.
				mCursor = db.query(true, CATEGORIES_TABLE, cols, null, null, null, null, null, null);
				if(mCursor != null && mCursor.getCount()>0){
					mCursor.moveToFirst();
					do
			    	{
						Category category;
						category = new Category();
						category.setId(new EntityId(mCursor.getString(mCursor.getColumnIndex(KEY_CATEGORYID))));
						category.setName(mCursor.getString(mCursor.getColumnIndex(KEY_CATEGORYNAME)));
						categories.add(category);
			    	}while(mCursor.moveToNext());
					if(!mCursor.isClosed()){
						mCursor.close();
					}
				}
				

			}
		}catch(Exception e){
			Log.e("CategoryDatabaseImpl.retrieveAllCategories", e.getMessage());
		}finally{
			AuxiliarDatabase.closeCursor(mCursor);
			AuxiliarDatabase.closeDatabase(db);
		}
		return categories;
	}

	@Override
	public boolean hasCategory(String id) {
		boolean output = false;
		// A null id answers false without opening the database.
		if(id == null){
			return output;
		}
		SQLiteDatabase db = null;
		Cursor mCursor = null;
		try{
			db = this.getReadableDatabase();
			if(db != null && db.isOpen()){
				String []cols = {KEY_CATEGORYID};
				// This lookup does not purge expired rows, so it can report an id that the next
				// retrieveAllCategories call will delete.
				mCursor = db.query(CATEGORIES_TABLE, cols, KEY_CATEGORYID + " = ?", new String[]{id}, null, null, null);
				if(mCursor != null && mCursor.getCount() > 0){
					output = true;
				}
			}
		}catch(Exception e){
			Log.e("CategoryDatabaseImpl.hasCategory", e.getMessage());
		}finally{
			AuxiliarDatabase.closeCursor(mCursor);
			AuxiliarDatabase.closeDatabase(db);
		}
		return output;
	}
	
	@Override
	public boolean addCategories(List<Category> categories){
		boolean output = false;
		// A null list returns false; an empty list returns true without writing anything.
		if(categories == null){
			return output;
		}
		SQLiteDatabase db = null;
		try{
			db = this.getWritableDatabase();
			if(db != null && db.isOpen() && !db.isReadOnly()){
				// One timestamp for the whole batch, so all rows from a call expire on the same
				// day.
				Date date = new Date();
				for(Category category:categories){
					// The helper's result is ignored and skipped null entries do not change the
					// outcome, so true only means the loop completed.
					insertCategory(db, category, date);
				}
				output = true;
			}
		}catch(Exception e){
			Log.e("CategoryDatabaseImpl.addCategories", e.getMessage());
		}finally{
			AuxiliarDatabase.closeDatabase(db);
		}
		
		return output;
	}

	private boolean insertCategory(SQLiteDatabase db, Category category, Date date){
		boolean output = false;
		if(category == null || db == null || !db.isOpen() || db.isReadOnly()){
			return output;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put(this.KEY_DATEADDED, this.dateFormat.format(date));
		contentValues.put(this.KEY_CATEGORYID, category.getId());
		contentValues.put(this.KEY_CATEGORYNAME, category.getName());
		db.insert(this.CATEGORIES_TABLE, null, contentValues);
		
		return output;
	}

}
