package com.rennofen.tastyclient.test.model;

import java.util.List;

/**
 * Represents the object that can be returned as a result of saving and getting
 * the favorites of and user.
 * 
 */
public class FavoriteTreasureList {

	/**
	 * A list containing the treasures that has been marked as favorites
	 */
	private List<Treasure> marAsFavorites;

	/**
	 * A list containing the treasures that has been unmarked as favorites
	 */
	private List<Treasure> unmarkAsFavorites;

	/**
	 * Either list may be null when unset; the getter hands back the stored list itself, so changes
	 * to it reach this object.
	 */
	public List<Treasure> getMarAsFavorites() {
		return marAsFavorites;
	}

	public void setMarAsFavorites(List<Treasure> marAsFavorites) {
		this.marAsFavorites = marAsFavorites;
	}

	public List<Treasure> getUnmarkAsFavorites() {
		return unmarkAsFavorites;
	}

	public void setUnmarkAsFavorites(List<Treasure> unmarkAsFavorites) {
		this.unmarkAsFavorites = unmarkAsFavorites;
	}
}
