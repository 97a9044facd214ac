/*
 * Contract for obtaining categories; in CategoryServiceImpl fetchCategories reloads from the DAO
 * into the local database, while retrieveCategories reads the database first.
 */
package com.rennofen.incitee.client.categories.service;

import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.test.model.Category;

import java.util.List;

public interface CategoryService {

	public List<Category> fetchCategories() throws ServiceException;
	
	public List<Category> retrieveCategories() throws ServiceException;
}
