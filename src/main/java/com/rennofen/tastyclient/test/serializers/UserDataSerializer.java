/*
 * Maps UserData accounts to and from flat org.json objects, using the UserDataScheme constants as
 * keys. Parsing reads each field through the base class's get helpers, and getUserTypes decodes
 * the user type from a numeric string. Serializing writes the type back as the matching number, so
 * both directions agree only while the enum's order matches the switch in getUserTypes. No related
 * serializers are used.
 */
package com.rennofen.tastyclient.test.serializers;

import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.serializers.AbstractJSONSerializer;
import com.rennofen.tastyclient.serializers.EntitySerializer;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataSerializer extends AbstractJSONSerializer<UserData> implements EntitySerializer<UserData> {
	
	/**
	 * Package-private, unlike the other schemes. toString gives the wire key, so FIRST_NAME is
	 * stored as first_name and BIRTH_DATE as birth.
	 */
	enum UserDataScheme{
		ID("id"),
		USERNAME("username"),
		PASSWORD("password"),
		EMAIL("email"),
		PHONE("phone"),
		FIRST_NAME("first_name"),
		LAST_NAME("last_name"),
		CUSTOMER_ID("customer_id"),
		NOAUTH_USER("noauth"),
		SEX("sex"),
		BIRTH_DATE("birth"),
		USER_TYPE("user_type"),
		STUDY_LEVEL("study_level"),
		CLIENT_TYPE("client_type"),
		CLIENT_VERSION("client_version");
		
	    private String name;
	    
	    private UserDataScheme(String name) {
	    	this.name = name;
	    }
	    
	    @Override
	    public String toString() {
	    	return name;
	    }
		
	}

	@Override
	protected UserData parseEntity(JSONObject jsUserData) {
		UserData ud = new UserData();
		
		try {
			// The id is read as a plain string and wrapped in a new EntityId, unlike the
			// getEntityId helper that the other serializers use.
			ud.setId(new EntityId(getString(jsUserData, UserDataScheme.ID.toString())));
			ud.setUsername(getString(jsUserData, UserDataScheme.USERNAME.toString()));
			ud.setPassword(getString(jsUserData, UserDataScheme.PASSWORD.toString()));
			ud.setEmail(getString(jsUserData, UserDataScheme.EMAIL.toString()));
			ud.setPhone(getString(jsUserData, UserDataScheme.PHONE.toString()));
			ud.setFirstName(getString(jsUserData, UserDataScheme.FIRST_NAME.toString()));
			ud.setLastName(getString(jsUserData, UserDataScheme.LAST_NAME.toString()));
			// customer_id uses a three-argument getInteger overload with null as the last
			// argument, unlike the later integer fields.
			ud.setCustomerId(getInteger(jsUserData, UserDataScheme.CUSTOMER_ID.toString(),null));
			ud.setNoauthUser(getString(jsUserData, UserDataScheme.NOAUTH_USER.toString()));
			// The type is read as text and decoded by getUserTypes. A bad value throws a
			// RuntimeException there, which the JSONException handler does not catch, so it
			// reaches the caller unchanged.
			ud.setUserType(getUserTypes(getString(jsUserData, UserDataScheme.USER_TYPE.toString())));
			ud.setSex(getString(jsUserData, UserDataScheme.SEX.toString()));
			ud.setBirthDate(getDate(jsUserData, UserDataScheme.BIRTH_DATE.toString()));
			ud.setStudyLevel(getInteger(jsUserData, UserDataScheme.STUDY_LEVEL.toString()));
			ud.setClientType(getInteger(jsUserData, UserDataScheme.CLIENT_TYPE.toString()));
			ud.setClientVersion(getString(jsUserData, UserDataScheme.CLIENT_VERSION.toString()));
			
		} catch (JSONException e) {
			throw new RuntimeException("Error trying to convert json treasure data", e);
		}
		
		return ud;
	}

	/**
	 * Decodes the wire code into a USER_TYPES value. Null or empty text falls back to NOAUTH_USER,
	 * the same result as code 1. For example, "3" gives CUSTOMER, while "abc" fails parseInt and
	 * "0" reaches the default case, and both throw a RuntimeException.
	 */
	private UserData.USER_TYPES getUserTypes(String string) {
		UserData.USER_TYPES userType;
		
		if ( string == null || "".equals(string) ) return UserData.USER_TYPES.NOAUTH_USER;
		int nUserType;
		try {
			nUserType = Integer.parseInt(string);
		} catch (NumberFormatException e) {
			throw new RuntimeException("Error trying to obtain user_type: invalid number format", e);
		}
		
		switch ( nUserType ) {
			case 1: userType = UserData.USER_TYPES.NOAUTH_USER; break;
			case 2: userType = UserData.USER_TYPES.USER; break;
			case 3: userType = UserData.USER_TYPES.CUSTOMER; break;
			default: throw new RuntimeException("Error trying to obtain user_type: invalid number: " + nUserType);
		}
		return userType;
	}

	@Override
	protected JSONObject serializeEntity(UserData ud) {
		// Values are put directly rather than through the set* helpers, save the birth date, which
		// setDate writes in the format getDate reads. With org.json, putting a null value removes
		// the key, so null fields are absent from the output.
		JSONObject json = new JSONObject();
		try {
			json.put(UserDataScheme.ID.toString(), ud.getId());
			json.put(UserDataScheme.USERNAME.toString(), ud.getUsername());
			json.put(UserDataScheme.PASSWORD.toString(), ud.getPassword());
			json.put(UserDataScheme.EMAIL.toString(), ud.getEmail());
			json.put(UserDataScheme.PHONE.toString(), ud.getPhone());
			json.put(UserDataScheme.FIRST_NAME.toString(), ud.getFirstName());
			json.put(UserDataScheme.LAST_NAME.toString(), ud.getLastName());
			json.put(UserDataScheme.CUSTOMER_ID.toString(), ud.getCustomerId());
			json.put(UserDataScheme.SEX.toString(), ud.getSex());
			setDate(json, UserDataScheme.BIRTH_DATE.toString(), ud.getBirthDate());
			json.put(UserDataScheme.NOAUTH_USER.toString(), ud.getNoauthUser());
			// Written as the server's code, 1 to 3 in the enum's order, which getUserTypes reads.
			json.put(UserDataScheme.USER_TYPE.toString(), ud.getUserType() == null ? null : ud.getUserType().ordinal() + 1);
			json.put(UserDataScheme.STUDY_LEVEL.toString(), ud.getStudyLevel());
			json.put(UserDataScheme.CLIENT_TYPE.toString(), ud.getClientType());
			json.put(UserDataScheme.CLIENT_VERSION.toString(), ud.getClientVersion());
			
		} catch (JSONException e) {
			throw new RuntimeException("Error trying to convert json treasure expanded info", e);
		}
		return json;
	}

	@Override
	protected EntityId translateIdFromLocation(String strEntity) {
		return null; // user data has no location-based id
	}

}
