/*
 * Checked exception for login, logout or session failures, with an optional underlying cause.
 */
package com.rennofen.tastyclient.security;

/**
 * Checked exception for a failed login, logout or a missing session.
 */
public class AuthenticationException extends Exception {

	private static final long serialVersionUID = -3285791452306829317L;

	public AuthenticationException(String message) {
		super(message);
	}

	public AuthenticationException(String message, Throwable t) {
		super(message, t);
	}
}
