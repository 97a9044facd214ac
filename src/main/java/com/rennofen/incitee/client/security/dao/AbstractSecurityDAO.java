package com.rennofen.incitee.client.security.dao;

import android.content.Context;
import android.util.Log;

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
		try {
			SecurePreferences settings = new SecurePreferences(this.context,
					"securityPrefs", "PasswordForSecurityPreferences1@", true);
			if (settings != null) {
				userName = settings.getString("userName", null);
				userPass = settings.getString("userPass", null);
			}
		} catch (Exception e) {
			Log.e("AbstractSecurityDAO.isLocallyStored",
					"ERROR: " + e.getMessage());
			throw new DAOException(e);
		}
		if (userName != null && userPass != null) {
			output = true;
		}
		Log.d("AbstractSecurityDAO.isLocallyStored", "end");
		return output;
	}

	@Override
	public boolean isAnonymousUser() throws DAOException, SecurityException {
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
		Integer customerId = 0;
		USER_TYPES userType = USER_TYPES.NOAUTH_USER;
		Log.d("AbstractSecurityDAO.retrieveLocalUser", "init");
		SecurePreferences settings = new SecurePreferences(this.context,
				"securityPrefs", "PasswordForSecurityPreferences1@", true);
		if (settings != null) {
			userId = settings.getString("userId", null);
			userName = settings.getString("userName", null);
			userEmail = settings.getString("userEmail", null);
			userPass = settings.getString("userPass", null);
			userPhoneNo = settings.getString("userPhoneNo", null);
			userFirstname = settings.getString("userFirstname", null);
			userLastname = settings.getString("userLastname", null);
			customerId = settings.getInt("customerId", 0);
			userType = UserUtils.getUserType(settings.getString("userType",
					USER_TYPES.NOAUTH_USER.toString()));
		}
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
					"securityPrefs", "PasswordForSecurityPreferences1@", true);
			if (settings != null) {
				settings.putString("userId", id);
				settings.putString("userName", userName);
				settings.putString("userEmail", userEmail);
				settings.putString("userPass", userPass);
				settings.putString("userPhoneNo", userPhoneNo);
				settings.putString("userFirstname", userFirstname);
				settings.putString("userLastname", userLastname);
				settings.putInt("customerId", customerId);
				if (userType != null) {
					settings.putString("userType", userType.toString());
				} else {
					settings.putString("userType",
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
				"securityPrefs", "PasswordForSecurityPreferences1@", true);
		if (settings != null) {
			settings.putString("userId", null);
			settings.putString("userName", null);
			settings.putString("userEmail", null);
			settings.putString("userPass", null);
			settings.putString("userPhoneNo", null);
			settings.putString("userFirstname", null);
			settings.putString("userLastname", null);
			settings.putInt("customerId", null);
			settings.putInt("userType", null);
		}
		boolean output = true;
		Log.d("AbstractSecurityDAO.deleteLocalUser", "end");
		return output;
	}

}
