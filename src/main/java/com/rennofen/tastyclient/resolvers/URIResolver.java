/*
 * Contract for turning a resource name, plus an EntityId for detail and list URIs, into a URI; in
 * DefaultURIResolver the boolean chooses a relative URI over one prefixed with the server
 * endpoint.
 */
package com.rennofen.tastyclient.resolvers;

import com.rennofen.tastyclient.model.EntityId;

public interface URIResolver {
	
	public String resolveBaseURI(String resourceName, boolean relative) throws ResolutionException;
	public String resolveDetailURI(String resourceName, EntityId id, boolean relative) throws ResolutionException;
	public String resolveListURI(String resourceName, EntityId id, boolean relative) throws ResolutionException;
	public String resolveSchemeURI(String resourceName, EntityId id, boolean relative) throws ResolutionException;
	public void setServerEndPoint(String serverEndPoint);

}
