/*
 * Declares the client's user security operations: checking, reading, saving and deleting the
 * locally stored user, registering with or without user data, validating, resending a password and
 * logging out. Each method may throw ServiceException or ThreeSureSecurityException.
 */
package com.rennofen.incitee.client.security.service;

import com.rennofen.incitee.client.security.ThreeSureSecurityException;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.security.UserData;

public interface SecurityService {

	boolean isLocallyStored() throws ServiceException, ThreeSureSecurityException;
	boolean isAnonymousUser() throws ServiceException, ThreeSureSecurityException;	
	UserData retrieveLocalUser() throws ServiceException, ThreeSureSecurityException;
	UserData saveUserLocally(UserData userData) throws ServiceException, ThreeSureSecurityException;
	/**
	 * Unlike registerUser it takes no user data, so the UserData it returns comes entirely from
	 * the implementation.
	 */
	UserData registerNoAuthUser() throws ServiceException, ThreeSureSecurityException;
	UserData registerUser(UserData userData) throws ServiceException, ThreeSureSecurityException;
	UserData validateUser(UserData userData) throws ServiceException, ThreeSureSecurityException;
	boolean resendPassword(UserData userData) throws ServiceException, ThreeSureSecurityException;
	boolean logout() throws ServiceException, ThreeSureSecurityException;
	boolean deleteLocalUser() throws ServiceException, ThreeSureSecurityException;

}
