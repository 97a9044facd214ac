/*
 * Loyalty campaign entity with a name, a description and an image URL. All three are mutable
 * strings that start as null. The campaign has no parent ids, and it prints as its name, so list
 * widgets that use toString show that name.
 */
package com.rennofen.tastyclient.test.model;

import com.rennofen.tastyclient.model.ModelEntity;

/**
 * A loyalty campaign: name, description and image.
 */
public class Campaign extends ModelEntity {
	private String name;
	private String description;
	private String imageURL;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	/**
	 * A campaign supplies no parent ids.
	 */
	@Override
	protected String[] parentIds() {
		return null;
	}

	/**
	 * Prints only the name.
	 */
	@Override
	public String toString() {
		// When no name is set, this returns null, so widgets that print the campaign get null
		// instead of text.
		return this.name;
	}
}
