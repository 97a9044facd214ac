/*
 * Keeps one process-wide login session and adds it to outgoing HTTP requests. login posts the
 * credentials to the login resource and pulls the api key, user name and id parameters out of the
 * returned location. It then parses the response body into UserData and copies its id, name and
 * customer id into the holder's fields. securize builds an ApiKey Authorization header from those
 * fields, so a request gets credentials only while a key is stored. logout posts to the logout
 * resource and clears the key and name. instance lazily builds the single object, which needs
 * ContextConfiguration to hold a serializer factory already.
 */
package com.rennofen.tastyclient.security;

import com.rennofen.tastyclient.config.ContextConfiguration;
import com.rennofen.tastyclient.connection.RequestSecurizer;
import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.resources.ModelResource;
import com.rennofen.tastyclient.resources.Resource;
import com.rennofen.tastyclient.resources.SimpleResource;
import com.rennofen.tastyclient.resources.TastyModelResource;
import com.rennofen.tastyclient.serializers.EntitySerializer;
import com.rennofen.tastyclient.serializers.SerializerFactory;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.client.methods.HttpRequestBase;

public class SessionHolder implements RequestSecurizer {
		
	int PRIVATE_MODE = 0; 
	
	private String sessionApiKey = null;
	private boolean isLogged;
	private Integer userId;
	private String userName;
	private Integer customerId;
	
	private static SessionHolder _instance;
	
	private static final String APIKEY_PARAM = "apikey=";
	private static final String HEADER_AUTHORIZATION = "Authorization";
	
	/**
	 * Field initializers run before the constructor body, so this value is already set when the
	 * constructor checks it for null.
	 */
	SerializerFactory serializerFactory = ContextConfiguration.getSerializerFactory();

    private EntitySerializer<UserData> userDataSlz;
	
	Resource<UserData> resourceLogin;
	Resource<UserData> resourceLogout;
	ModelResource<UserData> resourceProfile;

	private SessionHolder() {
		if (serializerFactory == null) {
			throw new IllegalStateException("Serializer factory is null in ContextConfiguration, initialize context before use tastyclient.");
		}
		this.userDataSlz = serializerFactory.getSerializer(UserData.class, SerializerFactory.EntityRepresentation.JSON);
		if (userDataSlz == null) {
			throw new IllegalStateException("No serializer found for UserData entity.");
		}
		resourceLogin = new SimpleResource<UserData>("login", this.userDataSlz);
		resourceLogout = new SimpleResource<UserData>("logout", this.userDataSlz);
		resourceProfile = new TastyModelResource<UserData>("profile", this.userDataSlz);
	}
	
	/**
	 * Lazily creates the shared holder on first call; every later call returns the same object and
	 * its session state.
	 */
	public static SessionHolder instance() {
		if (_instance == null){
			_instance = new SessionHolder();
		}
		return _instance;
	}

	public UserData login (String username, String password) throws AuthenticationException {

		UserData userData = new UserData();
		userData.setUsername(username);
		userData.setPassword(password);
		String location;
		try {
			location = resourceLogin.post(userData, null);
		} catch (Exception e) {
			// The server's meta message is preferred over the exception text when the resource
			// recorded one.
			String errorMessage = resourceLogin.getMeta() != null? resourceLogin.getMeta().getMessage() : e.getMessage();
			throw new AuthenticationException("Error while login " + errorMessage, e);
		}

		// Both a status of 400 or more and a missing location count as a failed login.
		if (resourceLogin.getMeta().getCode() >= 400 || location == null) {
			throw  new AuthenticationException("Error while login: " + resourceLogin.getMeta().getMessage());
		} else {
			
			processURLLocationResponse (userData, location);

			byte[] entity = (byte[]) resourceLogin.getMeta().getEntity();
        	String json = new String(entity);
        	// The stored session data comes from the response body, not from the userData filled
        	// from the location.
        	UserData loggedUserData = userDataSlz.getEntity(json);

        	updateSessionData(loggedUserData);
        	
        	this.isLogged = true;
        	return loggedUserData;
		}
	}

	public void logout () throws AuthenticationException {
		UserData userData = new UserData();
		userData.setUsername(this.userName);
		try {
			resourceLogout.post(userData, null);
		} catch (Exception e) {
			String errorMessage = resourceLogout.getMeta() != null? resourceLogout.getMeta().getMessage() : e.getMessage();
			throw new AuthenticationException("Error while closing session " + errorMessage, e);
		}

		// userId and customerId keep their last values, so getUserData still returns them after
		// logout.
		this.isLogged = false;
		this.userName = "";
		this.sessionApiKey = null;
	}
	
	public boolean isLogged() {
		return isLogged;
	}

	public void setLogged(boolean isLogged) {
		this.isLogged = isLogged;
	}

	public String getApiKeyCredentials() throws AuthenticationException {
		if (sessionApiKey == null) {
			throw new AuthenticationException("The user is not logged yet, use login method firt!!!");
		}
		return this.sessionApiKey;
	}
	
	/**
	 * Example: "/user/bob/?apikey=k1&user_id=7" yields api key "k1", user name "bob" (the segment
	 * before the last slash) and user_id "7". Without "apikey=" no key is stored.
	 */
	private void processURLLocationResponse(UserData userData, String urlLocation) {

		String decodedLocation = null;
		try {
			decodedLocation = URLDecoder.decode(urlLocation, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("Can't extract apikey and user name from URL :" + urlLocation);
		}
		int pos = decodedLocation.indexOf(APIKEY_PARAM);
		if(pos < 0){
			this.isLogged = false;
		}else{
			int posend = decodedLocation.indexOf("&", pos);
			String apikey;
			// The key runs up to the next '&', or to the end of the string when it is the last
			// parameter.
			if (posend != -1) {
				apikey = decodedLocation.substring(pos + APIKEY_PARAM.length(), posend);
			} else {
				apikey = decodedLocation.substring(pos + APIKEY_PARAM.length());
			}
			this.sessionApiKey = apikey;
		}
		String aux = decodedLocation.substring(0,decodedLocation.lastIndexOf("/"));
		this.userName = aux.substring(aux.lastIndexOf("/") + 1);
		userData.setUsername(this.userName);

		if (decodedLocation.indexOf("?") > -1) {
			String paramaters = decodedLocation.substring(decodedLocation.indexOf("?")+1);
			Map<String, String> params = parseParams(paramaters);
			fillUserData(userData, params);
		}
	}

	private void fillUserData (UserData userData, Map<String, String> values) {
		String customerId = values.get("customer_id");
		
		// A missing user_id gives an EntityId built from null; customer_id is applied only when
		// present and non-empty.
		userData.setId(new EntityId (values.get("user_id")));
		if (customerId != null && !"".equals(customerId)) {
			userData.setCustomerId(Integer.parseInt(customerId));
		}
	}
	
	private void updateSessionData(UserData userData) {
		// The id must be a decimal integer string, otherwise parseInt throws
		// NumberFormatException.
		this.userId = Integer.parseInt(userData.getId());
    	this.userName = userData.getUsername();
    	this.customerId = userData.getCustomerId();
	}
	
	public UserData getUserData () {
		UserData data = new UserData ();
		data.setId(new EntityId(this.userId));
		data.setUsername(this.userName);
		data.setCustomerId(this.customerId);
		return data;
	}
	
	/**
	 * Each '&'-separated token must contain '=' with text on both sides, or nextToken throws
	 * NoSuchElementException. Text after a second '=' is dropped, and a repeated key keeps its
	 * last value.
	 */
	private Map<String, String> parseParams(String parameters) {
		StringTokenizer paramGroup = new StringTokenizer(parameters, "&");
		Map <String, String>params = new HashMap<String, String>();
		while(paramGroup.hasMoreTokens()){
			StringTokenizer pair = new StringTokenizer(paramGroup.nextToken(), "=");
			params.put(pair.nextToken(), pair.nextToken());
		}
		return params;
	}
	
	public Integer getUserId () {
		return this.userId;
	}

	public Integer getCustomerId () {
		return this.customerId;
	}

	public String getUserName () {
		return this.userName;
	}

	@Override
	public void securize(HttpRequestBase request) {
		if (sessionApiKey != null) {
			// The header value has the form "ApiKey <userId>:<key>".
			String apikey = "ApiKey " + userId + ":" + sessionApiKey;
			if (request.getHeaders(HEADER_AUTHORIZATION) != null || request.getHeaders(HEADER_AUTHORIZATION).length > 0) {
				// Any existing Authorization header is removed first so the request carries
				// exactly one.
				request.removeHeaders(HEADER_AUTHORIZATION);
			}
			request.addHeader(HEADER_AUTHORIZATION, apikey);
		}
	}
	

	@Override
	public void securize(HttpURLConnection connection) {
		if (sessionApiKey != null) {
			String apikey = "ApiKey " + userId + ":" + sessionApiKey;
			// setRequestProperty replaces any earlier value for this header.
			connection.setRequestProperty(HEADER_AUTHORIZATION, apikey);
		}

	}

}
