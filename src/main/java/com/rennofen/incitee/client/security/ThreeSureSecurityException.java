/*
 * Wraps another exception as a checked security failure and carries a numeric type code that
 * callers set after construction to say which step failed.
 */
package com.rennofen.incitee.client.security;

/**
 * This is a security exception, it has a type value in order to know which
 * was the problem with the security
 * 
 */
public class ThreeSureSecurityException extends Exception {

	private static final long serialVersionUID = -6694308291859694883L;
	public static final int NOT_REGISTERED = 10;
	public static final int UNABLE_TO_VALIDATE = 11;
	public static final int ALREADY_REGISTERED = 20;
	public static final int UNABLE_TO_REGISTER = 21;
	/**
	 * Stays 0 until setType is called, and 0 matches none of the constants above.
	 */
	private int type;

	/**
	 * Constructor.
	 * 
	 * @param e the cause
	 */
	public ThreeSureSecurityException(Exception e) {
		super(e);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
