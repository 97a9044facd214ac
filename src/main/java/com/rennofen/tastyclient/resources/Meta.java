/*
 * Read-only record of one response: its status code, message and body bytes, stored as given
 * without copying.
 */
package com.rennofen.tastyclient.resources;

/**
 * HTTP code, error message and raw body of the last response of a resource.
 */
public class Meta {

	private int code;
	private String message;
	private byte[] entity;

	public Meta(int code, String message, byte[] entity) {
		this.code = code;
		this.message = message;
		this.entity = entity;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The body is returned typed as Object even though it is always the stored byte array, so
	 * callers must cast it to byte[].
	 */
	public Object getEntity() {
		return entity;
	}
}
