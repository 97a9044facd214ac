/*
 * Contract for a local store of category id strings: save, list, clear and emptiness check.
 */
package com.rennofen.incitee.client.categories.database;

import java.util.List;

public interface CategoryPreferencesDatabase {
	
	public boolean isDatabaseEmpty();
	public boolean cleanDatabase();
	public List<String> retrieveAllCategories();
	public boolean saveCategories(List<String> categories);
}
