/*
 * Holds one category name for the model, adding only a null parent-id list and a toString that
 * returns the name.
 */
package com.rennofen.tastyclient.test.model;

import com.rennofen.tastyclient.model.ModelEntity;

/**
 * A treasure category.
 */
public class Category extends ModelEntity {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A category supplies no parent ids.
	 */
	@Override
	protected String[] parentIds() {
		return null;
	}

	/**
	 * Prints only the name, as shown in spinners.
	 */
	@Override
	public String toString() {
		// Returns null when no name was set.
		return this.name;
	}
}
