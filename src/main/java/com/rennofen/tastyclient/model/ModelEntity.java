package com.rennofen.tastyclient.model;

/**
 * Base class for resources with IDs 
 *
 */
public abstract class ModelEntity extends Entity{
	
	private EntityId entityId;
	private String id;
	
	/**
	 * Returns the entityId, refreshed with the current id and parent ids
	 * 
	 * @return
	 */
	public final EntityId getEntityId() {
		// The same EntityId instance is reused and overwritten on each call, so a reference kept
		// by a caller changes along with the entity.
		if (entityId != null) {
			entityId.id = id();
			entityId.setParentIds(parentIds());
		} else {
			entityId = new EntityId(this.parentIds(),this.id());	
		}
		return entityId;
	}
	
	/**
	 * Returns the value of the id for current entity
	 * @return
	 */
	protected String id(){
		return id;
	}
	
	/**
	 * Get the id of the current Entity
	 * @return
	 */
	public String getId(){
		// Also writes the current id back into the cached EntityId.
		return getEntityId() == null ? null : (getEntityId().id=id());
	}
	
	/**
	 * Gets the ids of the parent resources when applicable for ordered parent hierarchy
	 * @return
	 */
	public  final String[] getParentIds () {
		if (getEntityId() == null) {
			return null;
		}
		getEntityId().setParentIds(parentIds());
		return getEntityId().getParentIds();
	}
		
	 /**
     * Gets the ids of the parent resources when applicable for ordered parent hierarchy
	 * @return
	 */
	protected abstract String[] parentIds();
	
	
	/**
	 * Sets the value for id from the given entityId
	 * @param id
	 */
	public void setId(EntityId id){
		if (id != null ) {
			// Only the id is taken; parent ids always come from parentIds().
			this.id = id.id;
		}
	}
	
}
