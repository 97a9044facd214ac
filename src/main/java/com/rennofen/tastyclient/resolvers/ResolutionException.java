/*
 * Checked exception thrown when a resource URI cannot be built, such as for an unknown resource
 * name.
 */
package com.rennofen.tastyclient.resolvers;

public class ResolutionException extends Exception {

	private static final long serialVersionUID = -996814878914061535L;

	public ResolutionException(String message){
		super(message);
	}
	
	public ResolutionException(String message, Throwable t) {
		super (message, t);
	}
}
