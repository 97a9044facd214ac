package com.rennofen.tastyclient.model;

import java.util.Arrays;
import java.util.List;

/**
 * Identifies an entity by its own id plus the ordered ids of its parent resources. parentIds stays
 * null for single-value ids.
 */
public class EntityId {
	
	private String[] parentIds = null;
	public String id;
	
	//For numeric ids
	public EntityId(Integer id) {
		this.id= String.valueOf(id);
	}
	
	//For simple ids
	public EntityId(String id) {
		this.id = id;
	}
	
	//First element is the id, the rest are the parent ids
	public EntityId(List<String> lstIds) {
		// Needs at least one element. A one-element list gives an empty parent array, not null.
		parentIds = new String[lstIds.size() - 1];
		int i = 0;
		for (String s : lstIds){
			if (i == 0)
				id = s;
			else 
				parentIds[i-1] = s;
			i++;
		}
	}
	
	//Last element is the id, the preceding ones are the parent ids
	public EntityId(String ... idList) {
		
		// An empty argument list leaves both id and parentIds null.
		if (idList.length>0) {
			
			parentIds = new String[idList.length - 1];
			
			int i = 0;
			for (String s : idList){
				if (i == idList.length - 1)
					id = s;
				else
					parentIds[i] = s;
				i++;
			}
			
		}
		
	}
	
	EntityId(String[] parentIds, String entityId){
		this.id = entityId;
		this.parentIds = parentIds;
	}

	public String[] getParentIds() {
		return parentIds;
	}
	
	/**
	 * Sets the Ids of the parent resources when applicable for ordered parent hierarchy
	 * @param parentIds
	 */
	public void setParentIds(String ... parentIds) {
		this.parentIds = parentIds;
	}
	
	@Override
	public String toString() {
		// Used as a URI cache key. Example: parents {"a","b"} and id "c" give "(a/b//c)", and no
		// parents give "(c)". Ids are URI path segments and hold no "/", so no two parent lists
		// share a key.
		String str = "(";
		if (parentIds != null) {
			for(String s : parentIds) {
				str += s + "/";
			}
			str += "/";
		}
		str += id + ")";
		return str;
	}
	
	/**
	 * Ids compare ignoring case, while parent ids compare case-sensitively and in order.
	 */
	public boolean equals(EntityId e){
		
		boolean idEquals = false;
		
		if ((e.id == null && id!= null) || (e.id != null && id== null)){
			idEquals = false;
		}
		else if (e.id == null && id== null){
			idEquals = true;
		}
		else {
			idEquals = id.equalsIgnoreCase(e.id);
		}

		if (!idEquals) {
			return false;
		}
		else {
			String[] eParents = e.getParentIds();
			if ((eParents == null && parentIds != null) || (eParents != null && parentIds == null)) {
				return false;
			} 
			else if (eParents == null && parentIds == null) {
				return true;
			}
			else {
				return Arrays.equals(eParents, parentIds);
			}
		}
	}
	
	
}
