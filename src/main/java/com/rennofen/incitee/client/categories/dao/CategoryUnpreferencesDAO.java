/*
 * Contract for reading and saving a list of category id strings and for reporting whether
 * filtering is in effect.
 */
package com.rennofen.incitee.client.categories.dao;

import com.rennofen.incitee.client.dao.DAOException;

import java.util.List;

public interface CategoryUnpreferencesDAO {

	public List<String> fetchCategoryUnpreferences() throws DAOException;

	public boolean saveCategoryUnpreferences(List<String> categories) throws DAOException;
	
	public boolean isFiltered() throws DAOException;
	

}
