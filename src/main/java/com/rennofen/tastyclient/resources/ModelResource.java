package com.rennofen.tastyclient.resources;

import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.model.ModelEntity;

import java.util.List;

/**
 * Represents the basic operations to be done over a rest resource
 *
 * @param <E>
 */
public interface ModelResource<E extends ModelEntity> extends Resource<E> {
	
	
	/**
	 * Gets the resource that matches the id and query definition provided
	 * @param id
	 * @param query
	 */
	public E get(EntityId id, QueryDefinition query) throws ResourceException;
	

	/**
	 * Gets a list of resources that matches the query definition provided
	 * @param id if null returns a list of all resources
	 * @param query
	 */
	public List<E> getList(EntityId id, QueryDefinition query) throws ResourceException;
	
	/**
	 * Put the definition of a list of entities to the resource
	 * The behavior of this operation depends on id definition of the entities provided, in this
	 * this operation acts as follows:
	 * <li>If entity has id defined, then the entity will be overwritten</li>
	 * <li>If entity has not defined, then the entity will be created and put it on the backend defined 
	 * in resource URI.</li>
	 * @param entities list of entities with defined ids
	 * @param query
	 */
	public void put(List<E> entities, QueryDefinition query) throws ResourceException;
	
	/**
	 * Implementation of PATCH operations for API resources
	 * In order to allow batch replacement of entities in a single operation, the behavior
	 * of this operation must follow these rules:
	 * <li> The size of entitiesToReplace and newEntities should be equals.
	 * <li> Operation is performed based on order, the n-th entity to replace
	 * is replaced by the n-th new entity
	 * @param entitiesToReplace 	entities to be replaced by new entities.
	 * @param newEntities 			by given query.
	 * @param query
	 */
	public void patch (List<E> entitiesToReplace, List<E> newEntities, QueryDefinition query) throws ResourceException;
	
	/**
	 * Post the information described in the list of entities for specified resource in query definition
	 * @param entities
	 * @param query
	 */
	public List<String> post (List<E> entities, QueryDefinition query) throws ResourceException;

	/**
	 * Deletes the list of entities defined in query definition 
	 * @param entities
	 * @param query
	 */
	public void delete (List<E> entities, QueryDefinition query) throws ResourceException;
	
	/**
	 * Returns the ResultSetInfo for last query 
	 * @return
	 */
	public ResultSetInfo getResultSetInfo();
}
