/*
 * Applies security to an outgoing request, with one overload for each HTTP stack the connectors
 * use.
 */
package com.rennofen.tastyclient.connection;

import java.net.HttpURLConnection;

import org.apache.http.client.methods.HttpRequestBase;

public interface RequestSecurizer {

	public void securize(HttpURLConnection connection);
	public void securize(HttpRequestBase request);
}
