/*
 * Maps model entities onto a REST collection: it reads single entities and lists with GET, creates
 * one entity with POST, and sends batched creations and deletions in one PATCH. For reads it
 * builds a throwaway EmptyEntity that holds the requested id and parent ids, so the URI resolver
 * can turn it into a detail or list URI. resolveURI picks that URI, or the static resource URI
 * when dynamic resolution is off. Response bodies go through the shared entitySerializer, and each
 * list call that gets a response other than 404 stores that response's paging metadata in
 * resultSetInfo. The bulk put, post and delete methods throw UnsupportedOperationException.
 */
package com.rennofen.tastyclient.resources;

import com.rennofen.tastyclient.config.ConnectorFactory;
import com.rennofen.tastyclient.connection.ConnectionException;
import com.rennofen.tastyclient.connection.Connector;
import com.rennofen.tastyclient.connection.Connector.HTTP_METHOD;
import com.rennofen.tastyclient.connection.Response;
import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.model.ModelEntity;
import com.rennofen.tastyclient.resolvers.ResolutionException;
import com.rennofen.tastyclient.serializers.EntitySerializer;

import java.util.List;

public class TastyModelResource<E extends ModelEntity> extends SimpleResource<E> implements ModelResource<E> {

	/**
	 * Paging metadata from the most recent getList whose response was not 404; null until then,
	 * and each such call overwrites it.
	 */
	protected ResultSetInfo resultSetInfo;

	@SuppressWarnings("unchecked")
	public TastyModelResource(String resourceName, EntitySerializer<E> serializer) {
		super(resourceName, serializer);
	}

	@Override
	protected String resolveURI(HTTP_METHOD method, int uriType, E entity) throws ResourceException {
		String expectedURI = null;
		if (!hasDynamicResolution()) {
			expectedURI = getStaticResourceURI();
		} else if (uriType == 0){ //detail uri
			try {
				expectedURI = uriResolver.resolveDetailURI(getResourceName(), entity.getEntityId(), false);
			} catch (ResolutionException e) {
				throw new IllegalArgumentException(e);
			}
		} else if (uriType == 1){ //list uri
			try {
				expectedURI = uriResolver.resolveListURI(getResourceName(), entity.getEntityId(), false);
			} catch (ResolutionException e) {
				throw new IllegalArgumentException(e);
			}
		} else {
			// Only reached when dynamic resolution is on; a static resource accepts any uriType.
			throw new IllegalArgumentException("Only 0 (detail) and 1 (list) values are valid for parameter uritype");
		}
		return expectedURI;
	}

	@Override
	public List<E> getList(EntityId id, QueryDefinition definition) throws ResourceException {
		// The placeholder carries only the id and its parent ids, which is all the resolver needs
		// to build the list URI.
		E entity = (E)new EmptyEntity();
		entity.setId(id);
		if (id != null && id.getParentIds() != null) {
			((EmptyEntity)entity).setParentsIds(id.getParentIds());
		}
		String uri = resolveURI(HTTP_METHOD.GET, 1, entity);
		Response response = method(HTTP_METHOD.GET, uri, null, definition);
		List<E> result;
		if (response.getHttpCode() == HTTP_NOT_FOUND) {
			// A 404 gives null, not an empty list, so callers must check for null.
			result =  null;
		} else {
			//process metadata to know if there are more pending objects to consult but ignore them.
			resultSetInfo = entitySerializer.getResultInfo(new String(response.getEntity()));
			// The body is decoded twice with the platform default charset: once above for the
			// metadata and once here for the entities.
			result = entitySerializer.getEntityList(new String(response.getEntity()));
		}
		return result;
	}

	@Override
	public void put(List<E> entity, QueryDefinition query)
			throws ResourceException {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public String post(E entity, QueryDefinition query)
			throws ResourceException {
		// Creation targets the list URI of the entity's collection.
		String uri = resolveURI(HTTP_METHOD.POST, 1, entity);
		Response response = method(HTTP_METHOD.POST, uri, entity, query);
		String newLocation = response.getLocation();
		EntityId eId = entitySerializer.getIdFromLocation(newLocation);
		// The passed entity is mutated: it receives the id parsed from the Location header, and
		// the same location is returned.
		entity.setId(eId);
		return newLocation;
	}

	@Override
	public List<String> post(List<E> entity, QueryDefinition query)
			throws ResourceException {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public void delete(List<E> entity, QueryDefinition query)
			throws ResourceException {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public void patch(List<E> entity2Update, List<E> entity2Delete,
			QueryDefinition query) throws ResourceException {
		// Multiple DELETE and POST in one request
		String body;
		String resourceURI;
		Response response;
		EntityId baseId = null;
		E referenceEntity = null;
		if (entity2Update != null && entity2Update.size() > 0) {
			referenceEntity = entity2Update.get(0);
			baseId = referenceEntity.getEntityId();
		}
		// When both lists have items, the first entity to delete overrides the update list as the
		// source of the base id and the connector's reference entity. When both are null or empty,
		// null is passed for each.
		if (entity2Delete != null && entity2Delete.size() > 0) {
			referenceEntity = entity2Delete.get(0);
			baseId = referenceEntity.getEntityId();
		}
		try {
			//uri that serves as base for creation of entities
			resourceURI = uriResolver.resolveListURI(getResourceName(), baseId, false);
			if (query != null) {
				// The query string goes only on the URI that is sent, not on the relative URI used
				// for locations below.
				resourceURI += QUESTION_MARK + ResourceUtils.encodeQueryDefinition(query);
			}
			//uri used by entities to report location after creation
			String resourceRelativeURI = uriResolver.resolveListURI(getResourceName(), baseId, true);
			//set relative URI to deleted items in order to report them in response (POST will set it automatically)
			setLocation2Entities(resourceRelativeURI, entity2Delete);
		} catch (ResolutionException e1) {
			throw new ResourceException("Error trying to translate resource URI", e1);
		}
		// Connection failures are turned into a response so that checkResponse judges transport
		// errors and HTTP errors the same way.
		Connector conn = ConnectorFactory.getConnector(resourceURI, referenceEntity);
		try {
			body = this.entitySerializer.serializePatchList(entity2Update, entity2Delete);
			response = conn.execute(HTTP_METHOD.PATCH, resourceURI, body);
		} catch (ConnectionException e) {
			response = connectionErrorResponse(e);
		}
		checkResponse(HTTP_METHOD.PATCH, response);
	}
	

	/**
	 * Appends the id and a trailing slash to the collection URI, so a relative URI "/item/" and id
	 * 5 give "/item/5/". A null list is skipped.
	 */
	private void setLocation2Entities(String uri, List<E> list) {
		if (list != null) {
			for (E e : list) {
				e.setLocation(uri+e.getId()+"/");

			}
		}
	}

	@Override
	public E get(EntityId id, QueryDefinition definition)
			throws ResourceException {
		E entity = (E)new EmptyEntity();
		entity.setId(id);
		if (id != null && id.getParentIds() != null) {
			((EmptyEntity)entity).setParentsIds(id.getParentIds());
		}
		String uri = resolveURI(HTTP_METHOD.GET, 0, entity);
		Response response = method(HTTP_METHOD.GET, uri, null, definition);
		// A missing entity gives null, as in getList.
		if (response.getHttpCode() == HTTP_NOT_FOUND) {
			return null;
		} else {
			return entitySerializer.getEntity(new String(response.getEntity()));
		}
	}
	
	@Override
	public ResultSetInfo getResultSetInfo() {
		return resultSetInfo;
	}
	
	/**
	 * Inner placeholder entity used only to carry an id and parent ids into URI resolution;
	 * parentIds stays null unless setParentsIds is called.
	 */
	class EmptyEntity extends ModelEntity {

		private String[] parentIds;
		
		@Override
		protected String[] parentIds() {
			return parentIds;
		}

		public void setParentsIds(String[] ids) {
			parentIds = ids;
		}
	}

}
