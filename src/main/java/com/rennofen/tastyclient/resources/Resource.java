package com.rennofen.tastyclient.resources;

import com.rennofen.tastyclient.model.Entity;
import com.rennofen.tastyclient.serializers.EntitySerializer;

/**
 * Single-entity operations on a REST resource addressed either by name or by static URI.
 * getResourceName and getStaticResourceURI tell callers which form applies, and getMeta describes
 * the response of the latest call.
 */
public interface Resource<E extends Entity> {
	/**
	 * Gets the resource that matches the query definition provided
	 * @param query
	 */
	public E get(QueryDefinition query) throws ResourceException;
	
	/**
	 * Put the definition of an entity to the resource
	 * @param entity 
	 * @param query
	 */
	public void put(E entity, QueryDefinition query) throws ResourceException;
	
	/**
	 * Implementation of PATCH operations for API resources
	 * @param entityToReplace 	to be replaced by one new entity
	 * @param query
	 */
	public void patch (E entityToReplace,  QueryDefinition query) throws ResourceException;
	
	/**
	 * Post the information described in the entity for specified resource in query definition
	 * @param entity
	 * @param query
	 * return the location of the newly created object
	 */
	public String post (E entity, QueryDefinition query) throws ResourceException;

	/**
	 * Deletes the entity 
	 * @param entity
	 * @param query
	 */
	public void delete (E entity, QueryDefinition query) throws ResourceException;
	
	/**
	 * Returns the information in the meta part of the resource.
	 * @return
	 */
	public Meta getMeta();
	
	/**
	 * Returns the name of the resource (eg: chart)
	 * @return null if not provided
	 */
	public String getResourceName();
	
	/**
	 * Returns the static URI of the resource 
	 * @return Absolute URI starting with / eg:/api/createUser/
	 */
	public String getStaticResourceURI();
	
	/* Sets the serializer for current resource
	* @param ser serializer to be used for serialize and deserialize
	*/
	public void setSerializer(EntitySerializer<E> ser);
	
}
