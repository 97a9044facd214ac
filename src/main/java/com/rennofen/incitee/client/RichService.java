/*
 * Base for background services that creates a location service when the service is created and
 * gives subclasses a connectivity check.
 */
package com.rennofen.incitee.client;

import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rennofen.incitee.client.location.service.LocationService;
import com.rennofen.incitee.client.location.service.LocationServiceImpl;

public abstract class RichService extends Service {
	/**
	 * Null until onCreate runs, so subclasses can use it only after this onCreate has run.
	 */
	protected LocationService locationService;
	
	@Override
	public void onCreate() {
		this.locationService = new LocationServiceImpl(this);
	}

	protected boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Connected means an active network that is also connected, not only one that exists.
		return ni != null && ni.isConnected(); 
	}
}
