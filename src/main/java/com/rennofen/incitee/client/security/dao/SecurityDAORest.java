/*
 * Talks to the REST backend for user security: it registers anonymous or named users, logs users
 * in through the shared SessionHolder, logs out and asks for a password resend. The constructor
 * reads the app's version name and puts a serializer factory and security rules into the global
 * ContextConfiguration before any request is made. Both register methods post a user to a resource
 * and rebuild its credentials from the returned location's query string, using fillFromLocation
 * and getQueryMap. A successful login saves the user locally through the superclass, and
 * isLocallyStored logs a stored user in again when no session is active.
 */
package com.rennofen.incitee.client.security.dao;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.security.ThreeSureSecurityException;
import com.rennofen.incitee.client.tastyclient.SecurityRulesImpl;
import com.rennofen.incitee.client.tastyclient.SerializerFactoryImpl;
import com.rennofen.tastyclient.config.ContextConfiguration;
import com.rennofen.tastyclient.resources.Resource;
import com.rennofen.tastyclient.resources.ResourceException;
import com.rennofen.tastyclient.resources.SimpleResource;
import com.rennofen.tastyclient.security.AuthenticationException;
import com.rennofen.tastyclient.security.SessionHolder;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.serializers.EntitySerializer;
import com.rennofen.tastyclient.serializers.SerializerFactory;
import com.rennofen.tastyclient.test.serializers.UserDataSerializer;

import java.util.HashMap;
import java.util.Map;

public class SecurityDAORest extends AbstractSecurityDAO implements SecurityDAO {

	/**
	 * Replaced by a new UserDataSerializer in every method that posts a request.
	 */
	private EntitySerializer<UserData> userDataSlz = null;
	/**
	 * Taken from SessionHolder.instance() in the constructor; login, logout and isLocallyStored
	 * all go through it.
	 */
	private SessionHolder sessionHolder;
	/**
	 * Sent as the client version with every user; stays "0" when the package lookup in the
	 * constructor throws.
	 */
	private String version = "0";

	public SecurityDAORest(Context context) {
		super(context);

		PackageInfo pInfo;
		try {
			// Flag 0 asks for the basic package info only, which includes versionName.
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception e) {
			Log.e("SecurityDAOREst", "Error on constructor: Getting version info" );
		}

		try {
			SerializerFactory serializerFactory = new SerializerFactoryImpl();
			ContextConfiguration.setParam("SERIALIZER_FACTORY", serializerFactory);
			// Set before any request: the connector factory copies the rules when the first request creates it.
			ContextConfiguration.setParam("SECURITY_RULES", new SecurityRulesImpl());
			this.sessionHolder = SessionHolder.instance();
		} catch (Exception e) {
			Log.e("SecurityDAOREst", "Error on constructor" );
		}

	}


	@Override
	public boolean isLocallyStored() throws DAOException {
		boolean output = false;
		if(super.isLocallyStored()) {
			if (!this.sessionHolder.isLogged()) {
				// Registers a fresh serializer factory again before the login request that
				// validateUser makes.
				SerializerFactory serializerFactory = new SerializerFactoryImpl();
				ContextConfiguration.setParam("SERIALIZER_FACTORY", serializerFactory);
				UserData localUser = this.validateUser(this.retrieveLocalUser());
				output = (localUser != null);
			} else {
				output = true;
			}
		}
		return output;
	}


	@Override
	public UserData registerNoAuthUser() throws DAOException {
		
		UserData output = new UserData();
		output.setClientType(UserData.ClientType.Android.value());
		output.setClientVersion(version);

		this.userDataSlz = new UserDataSerializer();
		Resource resource = new SimpleResource<UserData>(
				"register-noauth", this.userDataSlz);

		try {
			String location = resource.post(output, null);
			// A null location gives null here, and then no login or save happens.
			output = fillFromLocation(location, version);
			if(output!=null){
				this.sessionHolder.login(output.getUsername(), output.getPassword());
				this.saveUserLocally(output);
			}
		} catch (ResourceException e) {
			Log.e("AbstractSecurityDAO.registerNoAuthUser", "ERROR: " + e.getMessage());
			throw new DAOException(e);
		} catch (AuthenticationException e) {
			e.printStackTrace(System.err);
		}
		
		return output;
	}

	@Override
	public UserData registerUser(UserData user) throws DAOException, ThreeSureSecurityException {
		UserData output = null;
		if(user!=null) {
			user.setClientType(UserData.ClientType.Android.value());
			user.setClientVersion(version);

			this.userDataSlz = new UserDataSerializer();
			Resource<UserData> resourceRegister = new SimpleResource<UserData>(
					"register", this.userDataSlz);

			try {
				// Registramos el usuario
				String location = resourceRegister.post(user, null);
				output = fillFromLocation(location, version);

			} catch (ResourceException e) {
				Log.e("AbstractSecurityDAO.registerUser", "ERROR: " + e.getMessage());
				
				// A 400 response becomes ThreeSureSecurityException of type ALREADY_REGISTERED; every
				// other failure becomes a DAOException.
				if(resourceRegister.getMeta().getCode()==400) {
					ThreeSureSecurityException securityException = new ThreeSureSecurityException(e);
					securityException.setType(ThreeSureSecurityException.ALREADY_REGISTERED);
					throw securityException;
				} 
				throw new DAOException(e);
			}
		}
		
		return output;
	}

	@Override
	public UserData validateUser(UserData user) throws DAOException {
		UserData output = null;
		if(user!=null) {
			try {
				user.setClientType(UserData.ClientType.Android.value());
				user.setClientVersion(version);

				output = this.sessionHolder.login(
						user.getUsername(), user.getPassword()
				);
				output.setPassword(user.getPassword());

				this.saveUserLocally(output);
			} catch (AuthenticationException e) {
				e.printStackTrace(System.err);
			}
		}		

		return output;
	}
	
	@Override
	public boolean logout() throws DAOException {
		boolean output = false;
		try {
			if(this.sessionHolder.isLogged()) {
				this.sessionHolder.logout();
			}
			output = true;
		} catch (Exception e) {
			Log.e("AbstractSecurityDAO.logout", "ERROR: " + e.getMessage());
		}
		return output;
	}

	@Override
	public boolean resendPassword(UserData user) throws DAOException {
		boolean output = false;
		if(user!=null) {
			this.userDataSlz = new UserDataSerializer();
			Resource resource = new SimpleResource<UserData>(
					"resend-pwd", this.userDataSlz);
			try {
				resource.post(user, null);
				output = true;
			} catch (Exception e) {
				Log.e("AbstractSecurityDAO.resendPassword", "ERROR: " + e.getMessage());
				throw new DAOException(e);
			}
		}
		return output;
	}
	



	// *************************************
	// *************** UTIL ****************
	// *************************************
    private static UserData fillFromLocation(String location, String version) {
		UserData data = null;
		if(location!=null) {
			Map<String, String> map = getQueryMap(location);
			if(map!=null) {				
				data = new UserData();
				data.setUsername(map.get("username"));
				data.setPassword(map.get("password"));
				data.setClientType(UserData.ClientType.Android.value());
				data.setClientVersion(version);
			}
		}
		return data;
	}

	private static Map<String, String> getQueryMap(String query)  {
		Map<String, String> map = null;
		if(query!=null) {
			// Keeps the text after the first "?", so "/r?a=1&b=2" becomes "a=1&b=2"; a string
			// without "?" is parsed whole.
			String url = (query.indexOf("?")!=-1 ? query.substring(query.indexOf("?")+1) : query);
			String[] params = url.split("&");
			map = new HashMap<String, String>();
			for (String param : params)
			{
				// The name is the text before the first "="; "=v" gives the empty name.
				String name = param.split("=")[0];
				// Only the text up to a second "=" is kept, so "k=a=b" stores "a", "k=" stores "" and
				// "k" stores null. A repeated name keeps its last value.
				String value = param.indexOf("=") != -1 ? param.split("=", -1)[1] : null;
				map.put(name, value);
			}
		}
		return map;
	}

}
