/*
 * Static helpers that read identity details from the Android device: the name of the first account
 * of ACCOUNT_TYPE, taken as the email, and the line-one phone number from TelephonyManager. Either
 * can come back null.
 */
package com.rennofen.incitee.client.security;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * This class holds the details and methods to retrieve the information from the
 * current user.
 */
public class UserAccount {

	/**
	 * Only accounts of this type are considered when looking up the email.
	 */
	public static final String ACCOUNT_TYPE = "com.google";

	public static String retrieveEmail(Context context) {
		Log.d("UserAccount.retrieveEmail", "init");
		String output = null;
		AccountManager accountManager = AccountManager.get(context);
		Account account = getAccount(accountManager);
		if (account != null) {
			output = account.name;
		}
		Log.d("UserAccount.retrieveEmail", "end");
		return output;
	}

	/**
	 * When several accounts of the type exist, the first one in the array AccountManager returns
	 * is used; an empty array gives null.
	 */
	private static Account getAccount(AccountManager accountManager) {
		Log.d("UserAccount.getAccount", "init");
		Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
		Account output = null;
		if (accounts.length > 0) {
			output = accounts[0];
		}
		Log.d("UserAccount.getAccount", "end");
		return output;
	}

	/**
	 * Retrieves the user's phone number.
	 * 
	 * @param context
	 * @return
	 */
	public static String retrievePhoneNumber(Context context) {
		Log.d("UserAccount.retrievePhoneNumber", "init");
		String output = null;
		TelephonyManager tMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returned exactly as TelephonyManager reports it, which may be null or empty on devices
		// that don't expose the number.
		output = tMgr.getLine1Number();
		Log.d("UserAccount.retrievePhoneNumber", "end");
		return output;
	}

	/**
	 * Returns the password unchanged; no hashing is applied.
	 * 
	 * @param password
	 * @return
	 */
	public static String hashPassword(String password) {
		Log.d("UserAccount.hashPassword", "init");
		String output = password;
		Log.d("UserAccount.hashPassword", "init");
		return output;
	}


}
