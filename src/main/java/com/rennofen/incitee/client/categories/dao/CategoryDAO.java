/*
 * Contract for loading all categories, with any failure reported as a DAOException.
 */
package com.rennofen.incitee.client.categories.dao;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.tastyclient.test.model.Category;

import java.util.List;

public interface CategoryDAO {

	public List<Category> fetchCategories() throws DAOException;

}
