/*
 * Holds a badge's display name, the points it requires and two icon addresses, which
 * BadgeSerializer fills from JSON. It gives the ModelEntity base no parent ids and prints as its
 * bare name.
 */
package com.rennofen.tastyclient.test.model;

import com.rennofen.tastyclient.model.ModelEntity;

public class Badge extends ModelEntity {
	private String name;
	private double pointsNeeded;
	private String iconURL;
	private String iconURLThumb;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPointsNeeded() {
		return pointsNeeded;
	}

	public void setPointsNeeded(double pointsNeeded) {
		this.pointsNeeded = pointsNeeded;
	}

	@Override
	protected String[] parentIds() {
		// A badge reports no parent ids: null is returned, not an empty array.
		return null;
	}

	@Override
	public String toString() {
		// Returns the name alone, which stays null until setName is called.
		return this.name;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getIconURLThumb() {
		return iconURLThumb;
	}

	public void setIconURLThumb(String iconURLThumb) {
		this.iconURLThumb = iconURLThumb;
	}
}
