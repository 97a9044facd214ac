/*
 * Holds one lazily created instance for the process; creating it registers a serializer factory in
 * ContextConfiguration. Its SessionHolder is never set here, so getSessionHolder returns null
 * until a caller uses setSessionHolder.
 */
package com.rennofen.incitee.client.security.manager;

import android.content.Context;

import com.rennofen.incitee.client.tastyclient.SerializerFactoryImpl;
import com.rennofen.tastyclient.config.ContextConfiguration;
import com.rennofen.tastyclient.security.SessionHolder;
import com.rennofen.tastyclient.serializers.SerializerFactory;

public class SessionManager {

	private static SessionManager instance = null;
	private SessionHolder sessionHolder;

	private SessionManager(Context context) {
		SerializerFactory serializerFactory = new SerializerFactoryImpl();
		ContextConfiguration.setParam("SERIALIZER_FACTORY", serializerFactory);

	}
	
	/**
	 * Only the Context of the first call reaches the constructor; later calls get the same
	 * instance and their Context is ignored.
	 */
	public static SessionManager getInstance(Context context) {
		if(instance==null)
			instance = new SessionManager(context);
		return instance;
	}

	public SessionHolder getSessionHolder() {
		return this.sessionHolder;
	}

	public void setSessionHolder(SessionHolder sessionHolder) {
		this.sessionHolder = sessionHolder;
	}
	
}
