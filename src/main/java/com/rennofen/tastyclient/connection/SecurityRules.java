package com.rennofen.tastyclient.connection;

/**
 * This interface provides rules to secure connections.
 */
public interface SecurityRules {

	/**
	 * Return true if the given url needs a {@link RequestSecurizer}
	 * @param url
	 */
	public boolean needsSecurity(String url);
	/**
	 * Returns a {@link RequestSecurizer} for the given url
	 * @param url
	 */
	public RequestSecurizer getSecurizer(String url);
}
