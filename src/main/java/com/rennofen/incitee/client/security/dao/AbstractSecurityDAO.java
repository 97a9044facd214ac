/*
 * Keeps the signed-in user's profile in a SecurePreferences store on the device and rebuilds it on
 * demand, leaving the remaining SecurityDAO operations to subclasses. Every method opens the same
 * store with the same name and key, so what one method saves is what the others read. A user
 * counts as present only when both a name and a password are stored, and every other field is
 * optional. The anonymous check and the local lookup both build on that rule.
 */
package com.rennofen.incitee.client.security.dao;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.Parameters;
import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.security.service.SecurePreferences;
import com.rennofen.incitee.client.utils.UserUtils;
import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.security.UserData.USER_TYPES;

/**
 * This is the local implementation of the Security DAO.
 * 
 */
public abstract class AbstractSecurityDAO implements SecurityDAO {

	/**
	 * Used only to open SecurePreferences; subclasses can reach it too.
	 */
	protected final Context context;

	public AbstractSecurityDAO(Context context) {
		this.context = context;
	}

	@Override
	public boolean isLocallyStored() throws DAOException {
		Log.d("AbstractSecurityDAO.isLocallyStored", "init");
		boolean output = false;
		String userName = null;
		String userPass = null;
		// Any failure opening or reading the store is logged and rethrown as DAOException.
		try {
			SecurePreferences settings = new SecurePreferences(this.context,
					Parameters.SECURITY_PREFERENCES, "PasswordForSecurityPreferences1@", true);
			if (settings != null) {
				userName = settings.getString(Parameters.USER_NAME_PREF, null);
				userPass = settings.getString(Parameters.USER_PASS_PREF, null);
			}
		} catch (Exception e) {
			Log.e("AbstractSecurityDAO.isLocallyStored",
					"ERROR: " + e.getMessage());
			throw new DAOException(e);
		}
		// Stored means both name and password are present; an id or email alone is not enough.
		if (userName != null && userPass != null) {
			output = true;
		}
		Log.d("AbstractSecurityDAO.isLocallyStored", "end");
		return output;
	}

	@Override
	public boolean isAnonymousUser() throws DAOException, SecurityException {
		// Starts as true so a missing local user counts as anonymous; only a stored user whose
		// type is not NOAUTH_USER makes this false.
		boolean output = true;
		UserData userData = retrieveLocalUser();
		if (userData != null) {
			if (USER_TYPES.NOAUTH_USER == userData.getUserType()) {
				output = true;
			} else {
				output = false;
			}
		}
		return output;
	}

	@Override
	public UserData retrieveLocalUser() throws DAOException {

		UserData output = null;
		String userId = null;
		String userName = null;
		String userEmail = null;
		String userPass = null;
		String userPhoneNo = null;
		String userFirstname = null;
		String userLastname = null;
		// These defaults are what a user with no stored customer id or type ends up with: customer
		// id 0 and NOAUTH_USER.
		Integer customerId = 0;
		USER_TYPES userType = USER_TYPES.NOAUTH_USER;
		Log.d("AbstractSecurityDAO.retrieveLocalUser", "init");
		SecurePreferences settings = new SecurePreferences(this.context,
				Parameters.SECURITY_PREFERENCES, "PasswordForSecurityPreferences1@", true);
		if (settings != null) {
			userId = settings.getString(Parameters.USER_ID_PREF, null);
			userName = settings.getString(Parameters.USER_NAME_PREF, null);
			userEmail = settings.getString(Parameters.USER_EMAIL_PREF, null);
			userPass = settings.getString(Parameters.USER_PASS_PREF, null);
			userPhoneNo = settings.getString(Parameters.USER_PHONE_PREF, null);
			userFirstname = settings.getString(Parameters.USER_FIRSTNAME_PREF, null);
			userLastname = settings.getString(Parameters.USER_LASTNAME_PREF, null);
			customerId = settings.getInt(Parameters.USER_CUSTOMERID_PREF, 0);
			// The type is kept in its string form and mapped back through UserUtils; a missing
			// entry falls back to the NOAUTH_USER string.
			userType = UserUtils.getUserType(settings.getString(Parameters.USER_TYPE_PREF,
					USER_TYPES.NOAUTH_USER.toString()));
		}
		// Without both name and password no UserData is built and null is returned, even if other
		// fields such as the email are stored.
		if (userName != null && userPass != null) {
			output = new UserData();
			output.setId(new EntityId(userId));
			output.setUsername(userName);
			output.setEmail(userEmail);
			output.setPassword(userPass);
			output.setPhone(userPhoneNo);
			output.setFirstName(userFirstname);
			output.setLastName(userLastname);
			output.setCustomerId(customerId);
			output.setUserType(userType);

		}
		Log.d("AbstractSecurityDAO.retrieveLocalUser", "end");
		return output;
	}

	@Override
	public UserData saveUserLocally(UserData userData) throws DAOException {

		UserData output = null;
		Log.d("AbstractSecurityDAO.saveUserLocally", "init");

		// A null userData writes nothing.
		if (userData != null) {
			String id = userData.getId();
			String userName = userData.getUsername();
			String userEmail = userData.getEmail();
			String userPass = userData.getPassword();
			String userPhoneNo = userData.getPhone();
			String userFirstname = userData.getFirstName();
			String userLastname = userData.getLastName();
			Integer customerId = userData.getCustomerId();
			USER_TYPES userType = userData.getUserType();

			SecurePreferences settings = new SecurePreferences(this.context,
					Parameters.SECURITY_PREFERENCES, "PasswordForSecurityPreferences1@", true);
			if (settings != null) {
				settings.putString(Parameters.USER_ID_PREF, id);
				settings.putString(Parameters.USER_NAME_PREF, userName);
				settings.putString(Parameters.USER_EMAIL_PREF, userEmail);
				settings.putString(Parameters.USER_PASS_PREF, userPass);
				settings.putString(Parameters.USER_PHONE_PREF, userPhoneNo);
				settings.putString(Parameters.USER_FIRSTNAME_PREF, userFirstname);
				settings.putString(Parameters.USER_LASTNAME_PREF, userLastname);
				settings.putInt(Parameters.USER_CUSTOMERID_PREF, customerId);
				// A null type is saved as NOAUTH_USER, the same value retrieveLocalUser assumes
				// when the entry is absent, so that user then counts as anonymous.
				if (userType != null) {
					settings.putString(Parameters.USER_TYPE_PREF, userType.toString());
				} else {
					settings.putString(Parameters.USER_TYPE_PREF,
							USER_TYPES.NOAUTH_USER.toString());
				}
			}
		}
		Log.d("AbstractSecurityDAO.saveUserLocally", "end");
		return output;
	}

	@Override
	public boolean deleteLocalUser() throws DAOException {
		Log.d("AbstractSecurityDAO.deleteLocalUser", "init");
		SecurePreferences settings = new SecurePreferences(this.context,
				Parameters.SECURITY_PREFERENCES, "PasswordForSecurityPreferences1@", true);
		// Overwrites every profile key with null in the same store that retrieveLocalUser reads.
		if (settings != null) {
			settings.putString(Parameters.USER_ID_PREF, null);
			settings.putString(Parameters.USER_NAME_PREF, null);
			settings.putString(Parameters.USER_EMAIL_PREF, null);
			settings.putString(Parameters.USER_PASS_PREF, null);
			settings.putString(Parameters.USER_PHONE_PREF, null);
			settings.putString(Parameters.USER_FIRSTNAME_PREF, null);
			settings.putString(Parameters.USER_LASTNAME_PREF, null);
			settings.putInt(Parameters.USER_CUSTOMERID_PREF, null);
			settings.putInt(Parameters.USER_TYPE_PREF, null);
		}
		// Always reports true; no outcome of the writes above is checked.
		boolean output = true;
		Log.d("AbstractSecurityDAO.deleteLocalUser", "end");
		return output;
	}

}
