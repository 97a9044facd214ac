/*
 * Shared base for REST resources: it holds the serializer, the way the URI is found and the meta
 * data of the last response. A resource is addressed either by a name resolved through uriResolver
 * or by a fixed URI. Subclasses implement resolveURI and call checkResponse after each request,
 * which records the Meta and rejects failed status codes.
 */
package com.rennofen.tastyclient.resources;

import com.rennofen.tastyclient.connection.Connector;
import com.rennofen.tastyclient.connection.Response;
import com.rennofen.tastyclient.model.Entity;
import com.rennofen.tastyclient.resolvers.DefaultURIResolver;
import com.rennofen.tastyclient.resolvers.URIResolver;
import com.rennofen.tastyclient.serializers.EntitySerializer;

public abstract class AbstractResource<E extends Entity> implements Resource<E> {
	
	protected static final String QUESTION_MARK = "?";
	protected static final int HTTP_NOT_FOUND = 404;
	
	protected EntitySerializer<E> entitySerializer;
	/**
	 * Set by the two setters: the last one called decides whether resolveURI uses the resource
	 * name or the static URI.
	 */
	private boolean dynamicResolution=false;
	private String resourceName;
	private String staticURI;
	protected Meta meta;
	/**
	 * Each resource gets its own resolver, but DefaultURIResolver keeps its endpoint and cache in
	 * static fields shared by all of them.
	 */
	protected URIResolver uriResolver = new DefaultURIResolver(); 
	
	public AbstractResource() {
		super();
	}
	
	@Override
	public void setSerializer(EntitySerializer<E> serializer) {
		this.entitySerializer = serializer;
	}
	
	@Override
	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
		this.dynamicResolution = true;
	}
	
	@Override
	public String getStaticResourceURI() {
		return staticURI;
	}

	public void setStaticResourceURI(String staticURI) {
		this.staticURI = staticURI;
		this.dynamicResolution = false;
	}

	public boolean hasDynamicResolution(){
		return dynamicResolution;
	}


	protected abstract String resolveURI(Connector.HTTP_METHOD method, int uriType, E entity) throws ResourceException;
	
	//A 404 on GET is not treated as an error
	protected void checkResponse(Connector.HTTP_METHOD method, Response response) throws ResourceException{
		int code = response.getHttpCode();
		String msg = response.getMessageError();
		meta = new Meta(code,msg,response.getEntity());
		// && binds before ||, so this throws for codes below 200 and for codes of 400 and above,
		// except a 404 on GET. Examples: 302 passes, 404 on GET passes, 404 on DELETE throws. meta
		// is already set, so getMeta shows the failed response.
		if (code <200 || code >= 400 && !(code == HTTP_NOT_FOUND && method == Connector.HTTP_METHOD.GET))
			throw new ResourceException(code + " - " + msg);
	}
	
	@Override
	public Meta getMeta(){
		return this.meta;
	}

}
