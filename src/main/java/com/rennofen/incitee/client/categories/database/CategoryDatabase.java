/*
 * Contract for a local store of Category objects: emptiness check, full or age-based clearing,
 * listing, lookup by id and bulk insert.
 */
package com.rennofen.incitee.client.categories.database;

import com.rennofen.tastyclient.test.model.Category;

import java.util.List;

public interface CategoryDatabase {
	
	public boolean isDatabaseEmpty();
	public boolean cleanDatabase();
	public boolean cleanOldCategories();
	public List<Category> retrieveAllCategories();
	public boolean hasCategory(String id);
	public boolean addCategories(List<Category> categories);
}
