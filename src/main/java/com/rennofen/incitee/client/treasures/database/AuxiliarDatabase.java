/*
 * Static close helpers for cursors and databases. Both take null and catch failures, so they can
 * be used in finally blocks without hiding the original exception.
 */
package com.rennofen.incitee.client.treasures.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.rennofen.incitee.client.utils.Auxiliar;

/**
 * Close helpers for the local databases. Both accept null and only log a failed close, so they
 * can be used in finally blocks.
 */
public final class AuxiliarDatabase {

	/**
	 * The private constructor prevents instances; only the static methods are meant to be used.
	 */
	private AuxiliarDatabase() {
	}

	/**
	 * Closes a Cursor (see {@link Auxiliar#closeCursor(Cursor)}).
	 */
	public static void closeCursor(Cursor cursor) {
		Auxiliar.closeCursor(cursor);
	}

	/**
	 * Closes a SQLiteDatabase
	 */
	public static void closeDatabase(SQLiteDatabase db) {
		if (db != null) {
			try {
				// A failed close is only logged, so the caller's finally block never throws from
				// here.
				db.close();
			} catch (Exception e) {
				Log.e("AuxiliarDatabase", "Error closing SQLiteDatabase.");
			}
		}
	}
}
