package com.rennofen.tastyclient.serializers;

import com.rennofen.tastyclient.model.Entity;

/**
 * Chooses a serializer from the entity class and the requested representation.
 */
public interface SerializerFactory {

	/**
	 * Which of these formats a factory supports depends on the implementation.
	 */
	enum EntityRepresentation {JSON, XML ,MULTIPART};
		
	/**
	 * Load the proper type entity serializer according to the entity class 
	 * and the representation type
	 *  
	 * @param entityClass class where the serializer is needed
	 * @param entityRepresentation desired type for serialization
	 * @return the serializer instance
	 */
	<E extends Entity> EntitySerializer<E> getSerializer(Class<E> entityClass,
			EntityRepresentation entityRepresentation);

}
