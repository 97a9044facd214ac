/*
 * Sends text bodies as JSON through Apache HttpClient. The constructor tunes the client's
 * parameters, and _executeRequest builds each request with getRequest, copies those parameters
 * onto it, attaches a UTF-8 JSON body for PUT, POST and PATCH, executes it and maps the reply into
 * a Response. Each instance keeps its own client and context, reused by every request it sends.
 */
package com.rennofen.tastyclient.connection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class BasicRESTConnector extends AbstractConnector {
	private static final String ENTITY_ENCODING = "UTF-8";

	
	private HttpParams params;
	private HttpClient httpClient = new DefaultHttpClient();
	private HttpContext localContext = new BasicHttpContext();

	public BasicRESTConnector() {
		super();
		configureDefaultParams();
	}

	/**
	 * params is the client's own parameter object, so these settings affect the client and are
	 * then copied onto each request; the timeouts are the 15000 ms from AbstractConnector.
	 */
	protected void configureDefaultParams() {
		params = httpClient.getParams();
		params.setParameter("http.protocol.version",
				HttpVersion.HTTP_1_1);
		params.setParameter("http.socket.timeout",
				PROPERTY_MAX_TIMEOUT);
		params.setParameter("http.connection.timeout",
				PROPERTY_MAX_TIMEOUT);
		params.setParameter("http.connection.timeout",
				PROPERTY_MAX_TIMEOUT);
	}

	public Response executeRequest(HTTP_METHOD method, String uri,
			Object entityContent) throws ConnectionException {
		// A non-String entityContent throws ClassCastException here, before any request is built.
		return _executeRequest(method, uri, (String)entityContent);
	}
	
	public Response _executeRequest(HTTP_METHOD method, String uri,
			String entityContent) throws ConnectionException {
		Response response;
		byte[] content = null;
		HttpRequestBase request = getRequest(method, uri);
		request.setParams(params);
		try {
			if ((method == HTTP_METHOD.PUT || method == HTTP_METHOD.POST || method == HTTP_METHOD.PATCH)) {
				// A null or empty body sends the request with no entity at all.
				if (entityContent != null && !"".equals(entityContent)) {
					StringEntity input = new StringEntity(entityContent,
							ENTITY_ENCODING);
					input.setContentType(CONTENT_TYPE_JSON);
					((HttpEntityEnclosingRequestBase) request).setEntity(input);
				}
			}
			HttpResponse httpResponse = httpClient.execute(request, localContext);
			HttpEntity entity = httpResponse.getEntity();
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			String location = getLocation(httpResponse);
			// Codes 200 to 399 count as success and keep the body, e.g. 201 with a Location
			// header; anything else, e.g. 404, keeps only the error text.
			if (responseCode >= 200 && responseCode < 400) {
				if (entity != null) {
					content = getContentFromEntity(entity);
				}				
				response = new Response(responseCode, content, location, null);
			} else {
				// The error body is decoded with the platform default charset.
				String messageError = new String(getContentFromEntity(httpResponse.getEntity()));
				response = new Response(responseCode, null, location, messageError);
			}
			return response;
		} catch (UnsupportedEncodingException e) {
			throw new ConnectionException("Error during entity conversion", e);
		} catch (ClientProtocolException e) {
			throw new ConnectionException("Unexpected protocol type", e);
		} catch (IOException e) {
			throw new ConnectionException("Connection error", e);
		}
	}

}
