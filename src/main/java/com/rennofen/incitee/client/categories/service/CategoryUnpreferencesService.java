/*
 * Contract for the stored list of unpreferred category id strings: read it, save it with a boolean
 * result, or query isFiltered, each reporting failure as ServiceException.
 */
package com.rennofen.incitee.client.categories.service;

import com.rennofen.incitee.client.services.ServiceException;

import java.util.List;

public interface CategoryUnpreferencesService {
	public List<String> retrieveCategories() throws ServiceException;
	public boolean saveCategories(List<String> categories) throws ServiceException;
	public boolean isFiltered() throws ServiceException;
}
