/*
 * Keeps a customer's name as a ModelEntity; parentIds returns null, not an empty array, so it
 * names no parent entity.
 */
package com.rennofen.tastyclient.test.model;

import com.rennofen.tastyclient.model.ModelEntity;

/**
 * A customer (shop owner) with its name.
 */
public class Customer extends ModelEntity {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A customer supplies no parent ids.
	 */
	@Override
	protected String[] parentIds() {
		return null;
	}
}
