/*
 * Entity whose fields are a plain map from name to string value. The map is stored as given and is
 * null until set.
 */
package com.rennofen.tastyclient.model;

import java.util.Map;

/**
 * Entity that keeps its fields as string attributes.
 */
public class MapEntity extends ModelEntity {

	private Map<String, String> attributes;

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	@Override
	protected String[] parentIds() {
		return null;
	}
}
