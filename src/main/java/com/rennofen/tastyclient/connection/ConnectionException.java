/*
 * Checked exception that wraps the underlying cause of a request that could not be sent or
 * answered.
 */
package com.rennofen.tastyclient.connection;

/**
 * Checked exception for a request that could not be sent or answered.
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = 4317509612538160531L;

	public ConnectionException(String message, Throwable t) {
		super(message, t);
	}
}
