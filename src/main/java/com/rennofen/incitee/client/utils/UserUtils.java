/*
 * Maps a user-type string, ignoring case, to a UserData.USER_TYPES value, falling back to
 * NOAUTH_USER.
 */
package com.rennofen.incitee.client.utils;

import com.rennofen.tastyclient.security.UserData;

public class UserUtils {

	public static UserData.USER_TYPES getUserType(final String userType) {
		// Null input, or a string matching neither the CUSTOMER nor the USER toString text, keeps
		// this default.
		UserData.USER_TYPES output = UserData.USER_TYPES.NOAUTH_USER;
		if (userType != null) {
			if (UserData.USER_TYPES.CUSTOMER.toString().equalsIgnoreCase(userType)) {
				output = UserData.USER_TYPES.CUSTOMER;
			}
			else if (UserData.USER_TYPES.USER.toString().equalsIgnoreCase(userType)) {
				output = UserData.USER_TYPES.USER;
			}
			else {
				output = UserData.USER_TYPES.NOAUTH_USER;
			}
		}
		return output;
	}

}
