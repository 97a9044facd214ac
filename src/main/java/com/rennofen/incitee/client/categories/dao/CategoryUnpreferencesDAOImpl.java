/*
 * Backs the CategoryUnpreferencesDAO contract with a CategoryPreferencesDatabaseImpl opened under
 * the name and version from Parameters; each instance creates its own helper. The only logic added
 * here is turning the database's emptiness into isFiltered.
 */
package com.rennofen.incitee.client.categories.dao;

import android.content.Context;

import com.rennofen.incitee.client.Parameters;
import com.rennofen.incitee.client.categories.database.CategoryPreferencesDatabase;
import com.rennofen.incitee.client.categories.database.CategoryPreferencesDatabaseImpl;
import com.rennofen.incitee.client.dao.DAOException;

import java.util.ArrayList;
import java.util.List;

public class CategoryUnpreferencesDAOImpl implements CategoryUnpreferencesDAO {
	private final Context context;
	private final CategoryPreferencesDatabase database;
	
	public CategoryUnpreferencesDAOImpl(Context context) {
		this.context = context;
		this.database = new CategoryPreferencesDatabaseImpl(context,Parameters.CATEGORYPREFERENCES_DATABASE_NAME, null, Parameters.CATEGORYPREFERENCES_DATABASE_VERSION);
	}

	@Override
	public List<String> fetchCategoryUnpreferences() throws DAOException {
		List<String> output = new ArrayList<String>();
		// The database catches its own read errors and returns an empty list, so no DAOException
		// is raised from that path.
		output = database.retrieveAllCategories();
		return output;
	}

	@Override
	public boolean saveCategoryUnpreferences(List<String> categories) throws DAOException {
		// Replaces all stored ids; saving an empty list clears the table, so isFiltered becomes
		// false.
		return database.saveCategories(categories);
	}

	@Override
	public boolean isFiltered() throws DAOException {
		boolean output = false;
		if(database.isDatabaseEmpty()){
			output = false;
		}else{
			output = true;
		}
		return output;
	}
	
}
