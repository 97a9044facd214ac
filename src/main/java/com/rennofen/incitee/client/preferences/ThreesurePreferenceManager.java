/*
 * Static helpers that read and write two boolean flags, background search and agreement read, in
 * the application's default shared preferences. Each setter opens an editor, puts the value and
 * commits it, and each getter reads it with false as the default. Failures are logged and
 * swallowed, so setters never throw and getters then return false.
 */
package com.rennofen.incitee.client.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.rennofen.incitee.client.Parameters;

/**
 * Wrapper for {@link SharedPreferences} pattern.
 * Modification and check for the shared preferences variables.
 * 
 *
 */
public class ThreesurePreferenceManager {
	
	/** Setter for boolean preference backgroundSearch */
	public static void setBackgroundSearch ( Context context, boolean value ) {
		
		try {
  		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();

    	editor.putBoolean(Parameters.BACKGROUNDSEARCH_PREFERENCE, value);
        
    	// commit() writes synchronously, so a getter called after this returns sees the new value;
    	// its boolean success result is ignored here.
    	editor.commit();
		}
		catch (Exception e) {
			Log.e("ThreesurePreferenceManager.setBackgroundSearch", "ERROR");
		}
		
	}

	public static boolean getBackgroundSearch ( Context context ) {
		// Stays false if the key was never set or the read throws, so callers cannot tell an unset
		// flag from a failed read.
		boolean output = false;
		
		try {
			// get the default shared preferences 
  		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

      output = prefs.getBoolean(Parameters.BACKGROUNDSEARCH_PREFERENCE, false);
		}
		catch (Exception e) {
			Log.e("ThreesurePreferenceManager.getBackgroundSearch", "ERROR");
		}
		
		return output;
	}
	
	/** Setter for the preference shared variable agreementRead */
	public static void setAgreementRead ( Context context, boolean value ) {
		try {
  		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = prefs.edit();

    	editor.putBoolean(Parameters.AGREEMENTREAD_PREFERENCE, value);
        
    	editor.commit();
		}
		catch (Exception e) {
			Log.e("ThreesurePreferenceManager.setAgreementRead", "ERROR");
		}
	}
	
	public static boolean getAgreementRead ( Context context ) {
		boolean output = false;
		
		try {
			// get the default shared preferences 
  		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

      output = prefs.getBoolean(Parameters.AGREEMENTREAD_PREFERENCE, false);
		}
		catch (Exception e) {
			Log.e("ThreesurePreferenceManager.getAgreementRead", "ERROR");
		}
		
		return output;
	}
}
