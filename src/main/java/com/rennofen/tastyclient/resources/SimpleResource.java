/*
 * Resource for a single endpoint without entity ids. Each operation first resolves the URI. method
 * then adds the encoded query, serializes the entity, runs the request through a Connector from
 * ConnectorFactory and passes the response to checkResponse, which throws on failure. get returns
 * null on a 404 and otherwise deserializes the body; post returns the response location.
 */
package com.rennofen.tastyclient.resources;

import com.rennofen.tastyclient.config.ConnectorFactory;
import com.rennofen.tastyclient.connection.ConnectionException;
import com.rennofen.tastyclient.connection.Connector;
import com.rennofen.tastyclient.connection.Response;
import com.rennofen.tastyclient.model.Entity;
import com.rennofen.tastyclient.resolvers.ResolutionException;
import com.rennofen.tastyclient.serializers.EntitySerializer;

public class SimpleResource<E extends Entity> extends AbstractResource<E> {

	private Class<E> entityClass;
	
	public SimpleResource(String string, EntitySerializer<E> serializer) {
		
		// A string with no "/" is a resource name, e.g. "chart"; one with a slash, e.g.
		// "/api/createUser/", is used as the static URI.
		if (isResourceName(string)) {
			setResourceName(string);
		} else {
			setStaticResourceURI(string);
		}
		this.entitySerializer = serializer;
	}
	
	
	

	@Override
	protected String resolveURI(Connector.HTTP_METHOD method, int uriType, E entity) throws ResourceException {
		try {
			// Method, URI type and entity are ignored; a named resource resolves to its full base
			// URI including the server endpoint.
			return !hasDynamicResolution() ? getStaticResourceURI() : uriResolver.resolveBaseURI(getResourceName(), false);
		} catch (ResolutionException e) {
			throw new ResourceException("Error trying to resolver resource URI", e);
		}	
	}

	@Override
	public E get(QueryDefinition query) throws ResourceException {

		String uri = resolveURI(Connector.HTTP_METHOD.GET, 0, null);
		Response r = method(Connector.HTTP_METHOD.GET,uri,null,query);
		// The 404 check is needed because checkResponse lets a 404 through on GET, and there is no
		// body to deserialize.
		return r.getHttpCode() == HTTP_NOT_FOUND ? null : this.entitySerializer.getEntity(new String(r.getEntity()));
		
	}

	@Override
	public void put(E entity, QueryDefinition query) throws ResourceException {
		
		String uri = resolveURI(Connector.HTTP_METHOD.PUT, 0, entity);
		method (Connector.HTTP_METHOD.PUT, uri,entity, query);

	}

	@Override
	public void patch(E entity, QueryDefinition query) throws ResourceException {
		String uri = resolveURI(Connector.HTTP_METHOD.PATCH, 0, entity);
		method (Connector.HTTP_METHOD.PATCH, uri, entity, query);
	}

	@Override
	public String post(E entity,
			QueryDefinition query) throws ResourceException {
			String uri = resolveURI(Connector.HTTP_METHOD.POST, 0, entity);
			Response r = method (Connector.HTTP_METHOD.POST, uri, entity,query);
			return r.getLocation();

	}

	@Override
	public void delete(E entity, QueryDefinition query)
			throws ResourceException {
		String uri = resolveURI(Connector.HTTP_METHOD.DELETE, 0, entity);
		method (Connector.HTTP_METHOD.DELETE, uri, entity, query);
	}

	protected Response method(Connector.HTTP_METHOD method,
			String resourceURI, E entity, QueryDefinition query) throws ResourceException {
			String uri = resourceURI;
			// Without a query no "?" is added; with one, paging is always included.
			if (query != null)
				uri = resourceURI + QUESTION_MARK+ ResourceUtils.encodeQueryDefinition(query);
			Connector conn = ConnectorFactory.getConnector(uri,entity);
			String json = "";
			Response response;
			
			try{
				// Without an entity an empty body is sent.
				if (entity != null) {
					json = this.entitySerializer.serialize(entity);
				}
				response = conn.execute(method, uri, json);
			}
			catch (ConnectionException e){
				// A connection failure becomes a synthetic 500 response, so checkResponse reports
				// it like any HTTP error.
				response = connectionErrorResponse(e);
			}
			
			checkResponse(method, response);
			return response;
	}

	protected Response connectionErrorResponse(Throwable t) {
		// checkResponse then replaces this Meta with one built from the returned response.
		meta = new Meta(500,t.getMessage(),null);
		return new Response(500,null,null,t.getMessage());
	}
	
	//A resource name contains no '/', otherwise it is a static URI
	protected boolean isResourceName(String string) {
		return string.indexOf('/') == -1;
	}

}
