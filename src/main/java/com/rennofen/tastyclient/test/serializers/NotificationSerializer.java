/*
 * Converts a notification between its model object and a JSON object, reading and writing the six
 * keys named by NotifyScheme. parseEntity and serializeEntity are the two hooks this class
 * overrides from AbstractJSONSerializer, and each handles one key at a time through the base
 * class's typed get and set helpers. Any JSONException is rethrown as an unchecked
 * RuntimeException with the cause kept.
 */
package com.rennofen.tastyclient.test.serializers;

import com.rennofen.tastyclient.serializers.AbstractJSONSerializer;
import com.rennofen.tastyclient.test.model.Notification;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSerializer extends AbstractJSONSerializer<Notification> {

	/**
	 * Each constant carries the exact JSON key, and toString returns that key. So
	 * NotifyScheme.RECEIVED_TIME yields "received_time", while name() still gives "RECEIVED_TIME".
	 */
	public enum NotifyScheme {
		ID("id"),
		MESSAGE("message"),
		URL("url"),
		REGISTRATION_TIME("registration_time"),
		RECEIVED_TIME("received_time"),
		STATE("state");
		
		private String name;
		
		NotifyScheme(String propertyName){
			name = propertyName;
		}
		
		public String toString(){
			return name;
		}
	}
	
	@Override
	protected Notification parseEntity(JSONObject jsonObject) {
        Notification s = new Notification();
        try{
            // The id is read through getEntityId rather than getString, but serializeEntity writes
            // it back with setString.
            s.setId(getEntityId(jsonObject, NotifyScheme.ID.toString()));
            s.setMessage(getString(jsonObject, NotifyScheme.MESSAGE.toString()));
            s.setUrl(getString(jsonObject, NotifyScheme.URL.toString()));
            s.setRegistrationDate(getDate(jsonObject, NotifyScheme.REGISTRATION_TIME.toString()));
            s.setReceivedDate(getDate(jsonObject, NotifyScheme.RECEIVED_TIME.toString()));
            s.setState(getInteger(jsonObject, NotifyScheme.STATE.toString()));
        }catch(JSONException e){
            // Wrapping keeps parseEntity free of checked exceptions, and the original
            // JSONException stays attached as the cause.
            throw new RuntimeException("Error trying to convert json treasure expanded info", e);
        }

        return s;
	}

	@Override
	protected JSONObject serializeEntity(Notification o) {

        JSONObject json = new JSONObject();

        try {
        	setString(json, NotifyScheme.ID.toString(), o.getId());
        	setString(json, NotifyScheme.MESSAGE.toString(), o.getMessage());
        	setString(json, NotifyScheme.URL.toString(), o.getUrl());
        	setDate(json, NotifyScheme.REGISTRATION_TIME.toString(), o.getRegistrationDate());
        	setDate(json, NotifyScheme.RECEIVED_TIME.toString(), o.getReceivedDate());
        	setInteger(json, NotifyScheme.STATE.toString(), o.getState());
        } catch (JSONException e) {
            throw new RuntimeException("Error trying to convert Promotion", e);
        }

        return json;
	}

}
