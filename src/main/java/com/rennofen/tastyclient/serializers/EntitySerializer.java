package com.rennofen.tastyclient.serializers;

import com.rennofen.tastyclient.model.Entity;
import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.resources.ResultSetInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * Converts entities of type T to and from a wire representation. An implementation may throw
 * UnsupportedOperationException for operations its format does not support.
 */
public interface EntitySerializer<T extends Entity> {

	/**
	 * Serialize a complete T entity to a String
	 * 
	 * @param o
	 *            Entity to serialize
	 * @return String the serialized content
	 */
	String serialize(T o);

	/**
	 * Serialize to a JSONObject
	 *  
	 * @param o Entity to serialize
	 * @return the serialized content
	 */
	JSONObject serialize2JSON(T o) ;
	
	/**
	 * Receive a complete serialized entity and obtain a complete typed entity
	 * 
	 * @param str
	 *            serialized representation of a entity
	 * @return the T entity parsed
	 */
	T getEntity(String str);

	/**
	 * Receive a list of entities T and obtain a serialized representation of a
	 * entity list
	 * 
	 * @param lst
	 *            the entity list
	 * @return String the list of entities serialized
	 */
	String serializeList(List<T> lst);

	/**
	 * Receive two list of entities to execute patch (update and
	 * delete) by REST service
	 * 
	 * @param lst2Update
	 *            list of entities to update
	 * @param lst2Delete
	 *            list of entities to delete
	 * @return String the list of entities serialized
	 */
	String serializePatchList(List<T> lst2Update, List<T> lst2Delete);

	/**
	 * Obtain a list of entities from a serialized entity representation
	 * 
	 * @param str
	 *            the serialized list
	 * @return the generic entity list
	 */
	List<T> getEntityList(String str);

	
	/**
	 * Derives an entity id from a resource location string.
	 */
	EntityId getIdFromLocation(String location);
	
	/**
	 * Reads pagination metadata from a serialized list response.
	 */
	ResultSetInfo getResultInfo(String str);

	/**
	 * Registers a serializer under a key for related entities; an implementation may ignore it.
	 */
	void setRelatedSerializer(String key, EntitySerializer serializer);
}
