/*
 * Stores string values keyed by attribute name in a single SQLite table, meant to hold one row per
 * attribute. Each public method opens its own database handle from the helper and passes that
 * handle, and any cursor, to AuxiliarDatabase for closing in a finally block, so no connection is
 * kept between calls. Failures are logged and turned into a neutral result (0, null or false)
 * rather than thrown. addValue and addOrReplaceValue call hasAttribute first, so each write makes
 * a separate read before writing.
 */
package com.rennofen.incitee.client.status.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rennofen.incitee.client.treasures.database.AuxiliarDatabase;

import java.text.SimpleDateFormat;

/**
 * Implementation of the {@link StatusDatabase}.
 *
 */
public class StatusDatabaseImpl extends SQLiteOpenHelper implements StatusDatabase {

	/**
	 * Date format used by this database.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Database descriptors
	/**
	 * The values table
	 */
	private final String STATUS_TABLE = "status";

	/**
	 * Id column of the table
	 */
	private final String KEY_ID = "_id";

	/**
	 * Name of the attribute whose value is being stored
	 */
	private final String KEY_ATTRIBUTE = "attribute";


	/**
	 * Column holding the stored value
	 */
	private final String KEY_VALUE = "value";
	// End of database descriptors
	////////////////////////////////////////////////////////////////////////////////////////////////

	public StatusDatabaseImpl(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The name and version go to SQLiteOpenHelper, which runs onCreate or onUpgrade on the
		// first getReadableDatabase or getWritableDatabase call when the file is missing or its
		// version differs.
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The attribute column has no unique constraint, so keeping one row per attribute depends
		// on addValue checking hasAttribute before it inserts.
		db.execSQL("CREATE TABLE "+STATUS_TABLE+" ("+KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT," +
                KEY_ATTRIBUTE+" TEXT, "+KEY_VALUE+" TEXT"+" )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so every stored value is lost and the schema is
		// rebuilt empty.
		db.execSQL("DROP TABLE " + STATUS_TABLE);
		onCreate(db);
	}

	

	@Override
	public int addValue(String attribute, String value) {
		int output = 0;
		
		// A null attribute or value returns 0 without opening the database.
		if(attribute != null && value != null) {
		    SQLiteDatabase db = null;
			try {
                // An existing attribute is left unchanged and 0 is returned; addOrReplaceValue is
                // the path that overwrites.
                if(! hasAttribute(attribute)) {
                    db = getWritableDatabase();
                    if(db != null && db.isOpen() && !db.isReadOnly()) {
                        ContentValues cv = new ContentValues();
                        cv.put(KEY_ATTRIBUTE, attribute);
                        cv.put(KEY_VALUE, value);
                        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails,
                        // and that long is narrowed to int.
                        output = (int) db.insert(STATUS_TABLE, null, cv);

                    }
                }
			} catch(Exception e) {
				Log.e("TreasureDatabaseImpl.addTreasures", e.getMessage());
			} finally {
				AuxiliarDatabase.closeDatabase(db);
			}
		}
		
		return output;
	}


    @Override
    public int addOrReplaceValue(String attribute, String value) {
        // Replacement is a delete followed by an insert, so with a null value the old row is still
        // removed and addValue then returns 0.
        if (hasAttribute(attribute)){
            removeValue(attribute);
        }

        return addValue(attribute, value);
    }

    @Override
    public String queryValue(String attribute) {
        String output = null;

        if(attribute != null) {
            SQLiteDatabase db = null;
            Cursor mCursor = null;
            try {
                db = getReadableDatabase();
                if(db != null && db.isOpen()) {

                    String[] cols = new String[] {KEY_VALUE};
                    mCursor = db.query(true, STATUS_TABLE, cols, KEY_ATTRIBUTE + " = ?", new String[] {attribute},
                            null, null, null, null);

                    if(mCursor != null && mCursor.getCount() > 0) {

                        // It should only be one
                        mCursor.moveToFirst();

                        // Every matching row is read and the last one wins, so if duplicate rows
                        // exist the value from the final row is returned; with no match, output
                        // stays null.
                        do {
                            output = mCursor.getString(mCursor.getColumnIndex(KEY_VALUE));
                        } while(mCursor.moveToNext());
                    }
                }
            } catch(Exception e) {
                Log.e("StatusDatabaseImpl.queryValue", e.getMessage());
            } finally {
                AuxiliarDatabase.closeCursor(mCursor);
                AuxiliarDatabase.closeDatabase(db);
            }
        }

        return output;
    }


	@Override
	public int removeValue(String attribute) {
		int output = 0;

		if(attribute != null) {
            SQLiteDatabase db = null;
			try {
                db = getWritableDatabase();
                if(db != null && db.isOpen() && !db.isReadOnly()) {
                    // All rows with this attribute are deleted, so duplicates are removed together
                    // and the count includes each of them.
                    output += db.delete(STATUS_TABLE, KEY_ATTRIBUTE + " = ?", new String[] {attribute});

                }

			} catch(Exception e) {
				Log.e("StatusDatabaseImpl.removeValue", e.getMessage());
			} finally {
				AuxiliarDatabase.closeDatabase(db);
			}
		}

		return output;
	}

    @Override
    public boolean hasAttribute(String attribute) {
        boolean output = false;

        if(attribute != null) {
            SQLiteDatabase db = null;
            Cursor mCursor = null;
            try {
                db = getReadableDatabase();
                if(db != null && db.isOpen()) {

                    String[] cols = new String[] {KEY_ATTRIBUTE};
                    mCursor = db.query(STATUS_TABLE, cols, KEY_ATTRIBUTE + " = ?", new String[] {attribute},
                            null, null, null);

                    // Any matching row, including a duplicate, makes this true.
                    if(mCursor != null && mCursor.getCount() > 0) {
                        output = true;
                    }
                }
            } catch(Exception e) {
                Log.e("StatusDatabaseImpl.hasAttribute", e.getMessage());
            } finally {
                AuxiliarDatabase.closeCursor(mCursor);
                AuxiliarDatabase.closeDatabase(db);
            }
        }

        return output;
    }
}
