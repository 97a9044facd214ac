/*
 * Checked exception that carries a lower-layer exception as its cause.
 */
package com.rennofen.incitee.client.services;

public class ServiceException extends Exception {

	private static final long serialVersionUID = 5775262588702184575L;

	public ServiceException(Exception e) {
		super(e);
	}

}
