/*
 * Checked exception for failed resource operations, such as rejected HTTP status codes or URI
 * resolution errors.
 */
package com.rennofen.tastyclient.resources;

public class ResourceException extends Exception {

	private static final long serialVersionUID = 2046437135929802714L;

	public ResourceException(String msg) {
		super(msg);
	}
	
	public ResourceException(String msg, Throwable t){
		super(msg, t);
	}
}
