/*
 * Contract for sending one HTTP request with an optional entity to a URI and returning the
 * Response.
 */
package com.rennofen.tastyclient.connection;

/**
 * Sends one HTTP request and returns the server's response.
 */
public interface Connector {

	public enum HTTP_METHOD {
		GET, POST, PUT, PATCH, DELETE
	}

	public Response execute(HTTP_METHOD method, String uri, Object entityContent)
			throws ConnectionException;
}
