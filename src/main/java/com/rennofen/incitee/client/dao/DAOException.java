/*
 * Checked wrapper that carries a lower-level exception from the data-access layer as its cause.
 */
package com.rennofen.incitee.client.dao;

public class DAOException extends Exception {
	private static final long serialVersionUID = -5891899961350767883L;
	
	public DAOException(Exception e) {
		super(e);
	}
}
