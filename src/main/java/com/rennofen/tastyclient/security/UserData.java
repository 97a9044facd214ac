/*
 * Mutable user record sent to and read from the server. It holds credentials, contact and profile
 * fields, a user type and the client's type and version. Every field starts as null until set.
 */
package com.rennofen.tastyclient.security;

import com.rennofen.tastyclient.model.ModelEntity;

import java.util.Date;

/**
 * An application user: credentials, profile data, its type and the client it connects from.
 */
public class UserData extends ModelEntity {

	/**
	 * Kind of user. The server codes are 1 (NOAUTH_USER), 2 (USER) and 3 (CUSTOMER), see
	 * UserDataSerializer; locally the type is stored by its name.
	 */
	public enum USER_TYPES {
		NOAUTH_USER, USER, CUSTOMER
	}

	/**
	 * Kind of client application, sent as "client_type".
	 */
	public enum ClientType {
		Android(1);

		/**
		 * The code sent to the server for each kind of client, for example 1 for Android.
		 */
		private final int value;

		private ClientType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}
	}

	/**
	 * The username identifies the account when logging in.
	 */
	private String username;
	/**
	 * The password is stored as given and returned unchanged by getPassword.
	 */
	private String password;
	private String email;
	private String phone;
	private String firstName;
	private String lastName;
	/**
	 * The customer id is an Integer, so an unset id stays null rather than 0.
	 */
	private Integer customerId;
	private String noauthUser;
	/**
	 * A null user type means no type has been set. USER_TYPES lists the valid kinds.
	 */
	private USER_TYPES userType;
	private String sex;
	/**
	 * The birth date is a java.util.Date held as given, so callers changing the same Date object
	 * change this record too.
	 */
	private Date birthDate;
	private Integer studyLevel;
	/**
	 * The client type is kept as the integer code, not the enum, so ClientType.value() gives the
	 * number to set here, 1 for Android.
	 */
	private Integer clientType;
	/**
	 * The client version is free text, null until the caller sets it.
	 */
	private String clientVersion;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public String getNoauthUser() {
		return noauthUser;
	}

	public void setNoauthUser(String noauthUser) {
		this.noauthUser = noauthUser;
	}

	public USER_TYPES getUserType() {
		return userType;
	}

	public void setUserType(USER_TYPES userType) {
		this.userType = userType;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public Integer getStudyLevel() {
		return studyLevel;
	}

	public void setStudyLevel(Integer studyLevel) {
		this.studyLevel = studyLevel;
	}

	public Integer getClientType() {
		return clientType;
	}

	public void setClientType(Integer clientType) {
		this.clientType = clientType;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	/**
	 * A user supplies no parent ids.
	 */
	@Override
	protected String[] parentIds() {
		return null;
	}
}
