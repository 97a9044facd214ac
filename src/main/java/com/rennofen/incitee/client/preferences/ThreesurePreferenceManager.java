package com.rennofen.incitee.client.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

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

    	// Same key as read in getBackgroundSearch; renaming one side loses the stored value.
    	editor.putBoolean("backgroundSearchPref", value);
        
    	// Writes synchronously. Any failure is only logged, so callers never see an exception.
    	editor.commit();
		}
		catch (Exception e) {
			Log.e("ThreesurePreferenceManager.setBackgroundSearch", "ERROR");
		}
		
	}

	/**
	 * Returns false when the preference was never set or reading fails.
	 */
	public static boolean getBackgroundSearch ( Context context ) {
		boolean output = false;
		
		try {
			// get the default shared preferences 
  		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

      output = prefs.getBoolean("backgroundSearchPref", false);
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

    	editor.putBoolean("agreementReadPref", value);
        
    	// Writes synchronously; a failure is only logged and the old value stays.
    	editor.commit();
		}
		catch (Exception e) {
			Log.e("ThreesurePreferenceManager.setAgreementRead", "ERROR");
		}
	}
	
	/**
	 * Defaults to false, so the agreement counts as unread until setAgreementRead(context, true)
	 * succeeds.
	 */
	public static boolean getAgreementRead ( Context context ) {
		boolean output = false;
		
		try {
			// get the default shared preferences 
  		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

      output = prefs.getBoolean("agreementReadPref", false);
		}
		catch (Exception e) {
			Log.e("ThreesurePreferenceManager.getAgreementRead", "ERROR");
		}
		
		return output;
	}
}
