/*
 * Holds one request's outcome: status code, body bytes, Location value and error message. The
 * connectors fill the body only for codes 200 to 399, and BinaryEntityConnector reports caught
 * exceptions as code 500 with a null body.
 */
package com.rennofen.tastyclient.connection;

public class Response {
	int httpCode;
	byte[] entity;
	String location;
	String messageError;
	
	public Response(int httpCode, byte[] entity, String location,
			String messageError) {
		super();
		this.httpCode = httpCode;
		this.entity = entity;
		this.location = location;
		this.messageError = messageError;
	}
	public int getHttpCode() {
		return httpCode;
	}
	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}
	public String getMessageError() {
		return messageError;
	}
	public void setMessageError(String messageError) {
		this.messageError = messageError;
	}
	public byte[] getEntity() {
		return entity;
	}
	public void setEntity(byte[] entity) {
		this.entity = entity;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	
}
