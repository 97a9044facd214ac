/*
 * Gives the connectors a common request pipeline: execute hands every call to the subclass's
 * executeRequest, which uses getRequest to build an Apache HttpClient request for the chosen
 * method and the helpers here to read the reply. The security field is the one piece of shared
 * state; once setSecurizer has stored a securizer, each request built by getRequest passes through
 * it right after construction.
 */
package com.rennofen.tastyclient.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Base implementation of {@link Connector} building Apache HttpClient requests.
 */
public abstract class AbstractConnector implements Connector{
	
	protected static final String HEADER_LOCATION = "Location"; 
	protected static final String CONTENT_TYPE_JSON = "application/json";
	protected static final String CONTENT_TYPE_MULTIPART_FORM_DATA = "multipart/form-data";
	
	/**
	 * Used by BasicRESTConnector as both its socket and connection timeout, which HttpClient reads
	 * in milliseconds, so 15000 means 15 seconds.
	 */
	protected static final Integer PROPERTY_MAX_TIMEOUT = 15000;

	/**
	 * Null means requests go out as built; ConnectorFactory sets it only when its SecurityRules
	 * say the URI needs security.
	 */
	protected RequestSecurizer security;
	
	public void setContextParams(Map<Integer, String> properties){
		
	}
	
	/**
	 * Being final, this entry point cannot be overridden, so subclasses change behaviour only
	 * through executeRequest.
	 */
	public final Response execute(HTTP_METHOD method, String uri, Object entityContent)
			throws ConnectionException {
		return executeRequest(method, uri, entityContent);
	}
	
	protected abstract Response executeRequest(HTTP_METHOD method, String uri, Object entityContent)
		throws ConnectionException;
	
	/**
	 * Returns the first Location header, URL-decoded as UTF-8, or null when the reply has none;
	 * for example a value of /items/a%20b comes back as /items/a b.
	 */
	protected String getLocation(HttpResponse response){
		String s = null;
		Header locHeader = response.getFirstHeader(HEADER_LOCATION);
		if(locHeader != null){
			try {
				s = URLDecoder.decode(locHeader.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				
			}
		}
		return s;
	}

	/**
	 * Each case applies the securizer; any method outside these five leaves req null.
	 */
	protected HttpRequestBase getRequest(HTTP_METHOD method, String uri) {
		HttpRequestBase req = null;

		switch (method) {
		case GET:
			req = getHttpGet(uri);
			break;
		case POST:
			req = getHttpPost(uri);
			break;
		case PUT:
			req = getHttpPut(uri);
			break;
		case PATCH:
			req = getHttpPatch(uri);
			break;
		case DELETE:
			req = getHttpDelete(uri);
			break;
		default:
			break;
		}
		return req;

	}
	/**
	 * Copy the content of a {@link HttpEntity} to a byte array
	 * 
	 * @param entity
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	protected byte[] getContentFromEntity(HttpEntity entity)
			throws IllegalStateException, IOException {
		return getContentFromEntity(entity.getContent());
	}
	/**
	 * Copy the content of an input stream to a byte array
	 * 
	 * @param in
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	protected byte[] getContentFromEntity(InputStream in)
			throws IllegalStateException, IOException {
		// Reads 4096-byte chunks until read returns -1, so a 10000-byte body takes reads of 4096,
		// 4096 and 1808; the stream is left open for its owner to close.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int bytesRead;
		while ((bytesRead = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytesRead);
		}
		return out.toByteArray();
	}

	/**
	 * Each builder securizes right after construction, before callers add params or a body, so a
	 * securizer sees only the method and URI.
	 */
	private HttpPost getHttpPost(String uri) {
		HttpPost p = new HttpPost(uri);
		if (security != null)
			security.securize(p);
		return p;
	}

	private HttpPut getHttpPut(String uri) {
		HttpPut p = new HttpPut(uri);
		if (security != null)
			security.securize(p);
		return p;
	}

	private HttpGet getHttpGet(String uri) {
		HttpGet g = new HttpGet(uri);
		if (security != null)
			security.securize(g);
		return g;
	}

	private HttpPatch getHttpPatch(String uri) {
		HttpPatch p = new HttpPatch(uri);
		if (security != null)
			security.securize(p);
		return p;
	}

	private HttpDelete getHttpDelete(String uri) {
		HttpDelete g = new HttpDelete(uri);
		if (security != null)
			security.securize(g);
		return g;
	}

	public void setSecurizer(RequestSecurizer security) {
		this.security = security;
	}
}
