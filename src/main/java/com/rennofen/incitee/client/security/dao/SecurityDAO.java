/*
 * Declares how the app keeps its user identity: reading, saving and clearing the user stored on
 * the device, registering a no-auth or full user, validating credentials, resending a password and
 * logging out. Every operation may fail with DAOException or ThreeSureSecurityException.
 */
package com.rennofen.incitee.client.security.dao;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.security.ThreeSureSecurityException;
import com.rennofen.tastyclient.security.UserData;

/**
 * This the layer to comunicate with back-end-server in order to manage the
 * security on the app.
 */

public interface SecurityDAO {

	public UserData retrieveLocalUser() throws DAOException,
			ThreeSureSecurityException;

	public UserData saveUserLocally(UserData userData) throws DAOException,
			ThreeSureSecurityException;

	public boolean deleteLocalUser() throws DAOException,
			ThreeSureSecurityException;

	public UserData registerNoAuthUser() throws DAOException,
			ThreeSureSecurityException;

	public UserData registerUser(UserData user) throws DAOException,
			ThreeSureSecurityException;

	public UserData validateUser(UserData user) throws DAOException,
			ThreeSureSecurityException;

	public boolean resendPassword(UserData user) throws DAOException,
			ThreeSureSecurityException;

	/**
	 * This checks in the local storage if the user is registered.
	 * 
	 * @return
	 * @throws DAOException
	 * @throws ThreeSureSecurityException
	 */
	public boolean isLocallyStored() throws DAOException,
			ThreeSureSecurityException;

	/**
	 * AbstractSecurityDAO answers true both when no user is stored and when the stored user's type
	 * is NOAUTH_USER.
	 */
	public boolean isAnonymousUser() throws DAOException,
			ThreeSureSecurityException;

	public boolean logout() throws DAOException, ThreeSureSecurityException;

}
