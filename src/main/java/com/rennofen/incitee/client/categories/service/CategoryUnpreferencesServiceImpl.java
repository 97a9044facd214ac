/*
 * Thin service over one CategoryUnpreferencesDAO built from the context. Each method logs entry
 * and exit, delegates to the matching DAO call and returns its result unchanged. A DAOException is
 * logged and rethrown wrapped in ServiceException, and runtime exceptions pass through uncaught.
 */
package com.rennofen.incitee.client.categories.service;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.categories.dao.CategoryUnpreferencesDAO;
import com.rennofen.incitee.client.categories.dao.CategoryUnpreferencesDAOImpl;
import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.services.ServiceException;

import java.util.ArrayList;
import java.util.List;

public class CategoryUnpreferencesServiceImpl implements
		CategoryUnpreferencesService {
	private final CategoryUnpreferencesDAO categoryPreferencesDAO;

	public CategoryUnpreferencesServiceImpl(Context context) {
		categoryPreferencesDAO = new CategoryUnpreferencesDAOImpl(context);
	}

	@Override
	public List<String> retrieveCategories() throws ServiceException {
		// The empty list is only a placeholder; it is replaced by whatever the DAO returns, so a
		// null from the DAO reaches the caller as null.
		List<String> categories = new ArrayList<String>();

		Log.d("CategoryPreferencesServiceImpl.retrieveCategories", "init");
		try {

			categories = categoryPreferencesDAO
					.fetchCategoryUnpreferences();

		} catch (DAOException daoe) {
			Log.e("CategoryServiceImpl.retrieveCategories", "Error "
					+ daoe.getMessage());
			throw new ServiceException(daoe);
		}
		Log.d("CategoryPreferencesServiceImpl.retrieveCategories", "end");
		return categories;
	}

	@Override
	public boolean saveCategories(List<String> categories)  throws ServiceException {
		// false comes back only when the DAO itself returns false; a DAO failure throws instead of
		// returning false.
		boolean output = false;

		Log.d("CategoryPreferencesServiceImpl.saveCategories", "init");
		try {

			output = categoryPreferencesDAO
					.saveCategoryUnpreferences(categories);

		} catch (DAOException daoe) {
			Log.e("CategoryServiceImpl.saveCategories", "Error "
					+ daoe.getMessage());
			throw new ServiceException(daoe);
		}
		Log.d("CategoryPreferencesServiceImpl.saveCategories", "end");
		return output;
	}

	@Override
	public boolean isFiltered() throws ServiceException {
		boolean output = false;

		Log.d("CategoryPreferencesServiceImpl.isFiltered", "init");
		try {

			// The filtered state is decided entirely by the DAO; this method adds only logging and
			// exception wrapping.
			output = categoryPreferencesDAO.isFiltered();

		} catch (DAOException daoe) {
			Log.e("CategoryServiceImpl.saveCategories", "Error "
					+ daoe.getMessage());
			throw new ServiceException(daoe);
		}
		Log.d("CategoryPreferencesServiceImpl.isFiltered", "end");
		return output;
	}

}
