/*
 * Implements SecurityService as a logging pass-through to a SecurityDAORest built in the
 * constructor. Each method writes an init debug line, forwards its arguments to the DAO method of
 * the same name, writes an end line and returns the DAO's result unchanged. A DAOException is
 * logged at error level and rethrown as a ServiceException with it as cause, so callers never see
 * DAO types. ThreeSureSecurityException is not caught by most methods and reaches the caller as
 * is. The one DAO object is the only shared state, and every call on an instance goes through it.
 */
package com.rennofen.incitee.client.security.service;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.security.ThreeSureSecurityException;
import com.rennofen.incitee.client.security.dao.SecurityDAO;
import com.rennofen.incitee.client.security.dao.SecurityDAORest;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.security.UserData;

public class SecurityServiceImpl implements SecurityService {

	/**
	 * Assigned once in the constructor. No method can see the initial null, because construction
	 * throws rather than finishing without a DAO.
	 */
	private SecurityDAO securityDAO = null;
	private final Context context;
	
	/**
	 * The DAO is created once per service instance. An exception from the SecurityDAORest
	 * constructor is thrown on, with it as the cause, rather than leaving the service without a DAO.
	 */
	public SecurityServiceImpl(Context context) {
		this.context = context;
		try {
			securityDAO = new SecurityDAORest(context);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create the security DAO", e);
		}
	}
	
	@Override
	public boolean isLocallyStored() throws ServiceException, ThreeSureSecurityException {
		Log.d("SecurityServiceImpl.isLocallyStored", "init");
		boolean output;
		try {
			output = securityDAO.isLocallyStored();
		} catch (DAOException e) {
			// The DAO error is logged here before wrapping, so the log shows which service method
			// failed.
			Log.e("SecurityServiceImpl.isLocallyStored", "ERROR: " + e.getMessage());
			throw new ServiceException(e);
		}
		Log.d("SecurityServiceImpl.isLocallyStored", "end");
		// Reached only when the DAO call returned normally, so the end line in the log marks
		// success.
		return output;
	}

	@Override
	public boolean isAnonymousUser() throws ServiceException, ThreeSureSecurityException {
		Log.d("SecurityServiceImpl.isAnonymousUser", "init");
		boolean output;
		try {
			output = securityDAO.isAnonymousUser();
		} catch (DAOException e) {
			Log.e("SecurityServiceImpl.isAnonymousUser", "ERROR: " + e.getMessage());
			throw new ServiceException(e);
		}
		Log.d("SecurityServiceImpl.isAnonymousUser", "end");
		return output;
	}

	@Override
	public UserData retrieveLocalUser() throws ServiceException, ThreeSureSecurityException {
		Log.d("SecurityServiceImpl.retrieveLocalUser", "init");
		UserData output;
		try {
			// Whatever the DAO yields is returned as is; this layer adds no check for a missing
			// user.
			output = securityDAO.retrieveLocalUser();
		} catch (DAOException e) {
			Log.e("SecurityServiceImpl.retrieveLocalUser", "ERROR: " + e.getMessage());
			throw new ServiceException(e);
		}
		Log.d("SecurityServiceImpl.retrieveLocalUser", "end");
		return output;
	}

	@Override
	public UserData saveUserLocally(UserData userData) throws ServiceException, ThreeSureSecurityException {
		Log.d("SecurityServiceImpl.saveUserLocally", "init");
		UserData output;
		try {
			// The DAO's return value is passed back, not the argument, so callers should keep the
			// returned object.
			output = securityDAO.saveUserLocally(userData);
		} catch (DAOException e) {
			Log.e("SecurityServiceImpl.saveUserLocally", "ERROR: " + e.getMessage());
			throw new ServiceException(e);
		}
		Log.d("SecurityServiceImpl.saveUserLocally", "end");
		return output;
	}

	@Override
	public UserData registerNoAuthUser() throws ServiceException, ThreeSureSecurityException {
		Log.d("SecurityServiceImpl.registerNoAuthUser", "init");
		UserData output;
		try {
			output = securityDAO.registerNoAuthUser();
		} catch (DAOException e) {
			Log.e("SecurityServiceImpl.registerNoAuthUser", "ERROR: " + e.getMessage());
			throw new ServiceException(e);
		}
		Log.d("SecurityServiceImpl.registerNoAuthUser", "end");
		return output;
	}

	@Override
	public UserData registerUser(UserData userData) throws ServiceException, ThreeSureSecurityException {
		Log.d("SecurityServiceImpl.registerUser", "init");
		UserData output;
		try {
			output = securityDAO.registerUser(userData);
		} catch (DAOException e) {
			Log.e("SecurityServiceImpl.registerUser", "ERROR: " + e.getMessage());
			throw new ServiceException(e);
		} catch (ThreeSureSecurityException se) {
			Log.e("SecurityServiceImpl.registerUser", "ERROR: " + se.getMessage());
			throw se;
		}
		Log.d("SecurityServiceImpl.registerUser", "end");
		return output;
	}

	@Override
	public UserData validateUser(UserData userData) throws ServiceException, ThreeSureSecurityException {
		Log.d("SecurityServiceImpl.validateUser", "init");
		UserData output;
		try {
			output = securityDAO.validateUser(userData);
		} catch (DAOException e) {
			Log.e("SecurityServiceImpl.validateUser", "ERROR: " + e.getMessage());
			throw new ServiceException(e);
		}
		Log.d("SecurityServiceImpl.validateUser", "end");
		return output;
	}

	@Override
	public boolean resendPassword(UserData userData) throws ServiceException, ThreeSureSecurityException {
		Log.d("SecurityServiceImpl.resendPassword", "init");
		boolean output;
		try {
			output = securityDAO.resendPassword(userData);
		} catch (DAOException e) {
			Log.e("SecurityServiceImpl.resendPassword", "ERROR: " + e.getMessage());
			throw new ServiceException(e);
		}
		Log.d("SecurityServiceImpl.resendPassword", "end");
		return output;
	}

	@Override
	public boolean logout() throws ServiceException, ThreeSureSecurityException {
		Log.d("SecurityServiceImpl.logout", "init");
		boolean output;
		try {
			// A false result from the DAO is returned as is, not turned into an exception. Only a
			// DAOException signals failure here.
			output = securityDAO.logout();
		} catch (DAOException e) {
			Log.e("SecurityServiceImpl.logout", "ERROR: " + e.getMessage());
			throw new ServiceException(e);
		}
		Log.d("SecurityServiceImpl.logout", "end");
		return output;
	}

	@Override
	public boolean deleteLocalUser() throws ServiceException, ThreeSureSecurityException {
		Log.d("SecurityServiceImpl.deleteLocalUser", "init");
		boolean output;
		try {
			// Like logout, a false result is reported through the return value, while DAO failures
			// become ServiceException.
			output = securityDAO.deleteLocalUser();
		} catch (DAOException e) {
			Log.e("SecurityServiceImpl.deleteLocalUser", "ERROR: " + e.getMessage());
			throw new ServiceException(e);
		}
		Log.d("SecurityServiceImpl.deleteLocalUser", "end");
		return output;
	}

}
