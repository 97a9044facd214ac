/*
 * Base of all resource entities. It keeps only the location string, which is null until something
 * sets it.
 */
package com.rennofen.tastyclient.model;

/**
 * Base of every entity handled by the resources: it carries the entity's location, the
 * "resource_uri" the server gave it.
 */
public abstract class Entity {

	private String location;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
