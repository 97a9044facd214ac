package com.rennofen.incitee.client.operation;

/**
 * An exception that can occur in an operation
 * 
 *
 */
public class OperationException extends Exception {

	/** Serial version UID */
	private static final long serialVersionUID = 5636812071061949714L;

	/**
	 * Keeps the underlying failure as the cause, so its stack trace survives.
	 */
	public OperationException(Exception e) {
		super(e);
	}

}
