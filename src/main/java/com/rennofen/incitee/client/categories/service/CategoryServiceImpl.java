/*
 * Keeps a local category database in step with the DAO. fetchCategories pulls the list from the
 * DAO and replaces the database contents with it, while retrieveCategories serves the stored copy
 * and calls fetchCategories when that copy is null or empty. Both collaborators are created once
 * per service instance from the given context.
 */
package com.rennofen.incitee.client.categories.service;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.Parameters;
import com.rennofen.incitee.client.categories.dao.CategoryDAO;
import com.rennofen.incitee.client.categories.dao.CategoryDAORest;
import com.rennofen.incitee.client.categories.database.CategoryDatabase;
import com.rennofen.incitee.client.categories.database.CategoryDatabaseImpl;
import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.test.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryServiceImpl implements CategoryService {
	private final CategoryDAO categoryDAO;
	private final CategoryDatabase categoryDB;
	
	public CategoryServiceImpl(Context context) {
		categoryDAO = new CategoryDAORest(context);
		categoryDB = new CategoryDatabaseImpl(context, Parameters.CATEGORY_DATABASE_NAME, null, Parameters.CATEGORY_DATABASE_VERSION);
	}
	
	@Override
	public List<Category> fetchCategories() throws ServiceException {
		List<Category> categories = new ArrayList<Category>();
		
		Log.d("CategoryServiceImpl.fetchCategories", "init");
		try {
			
			categories = categoryDAO.fetchCategories();
			
			// A null DAO result leaves the stored categories untouched, and null is returned to
			// the caller.
			if (categories!=null) {
				
				// Stored rows are cleared before the new list is added, so the database reflects
				// the latest fetch rather than a mix with older ones.
				if (!categoryDB.isDatabaseEmpty())
					categoryDB.cleanDatabase();
				
				categoryDB.addCategories(categories);
				
			}
		} catch (DAOException daoe) {
			Log.e("CategoryServiceImpl.fetchCategories", "Error " + daoe.getMessage());
			throw new ServiceException(daoe);
		}		
		Log.d("CategoryServiceImpl.fetchCategories", "end");
		return categories;

	}

	@Override
	public List<Category> retrieveCategories() throws ServiceException {
		List<Category> categories = new ArrayList<Category>();
		
		Log.d("CategoryServiceImpl.retrieveCategories", "init");
		try {
			
			categories = categoryDB.retrieveAllCategories();
			
			// An empty database triggers a fetch, so the first call against it goes to the DAO and
			// later calls are served locally. Any exception here, including a ServiceException
			// from the fallback fetch, is wrapped again in a new ServiceException.
			if (categories==null || categories.size()==0) {
				
				categories = fetchCategories();
				
			}
		} catch (Exception daoe) {
			Log.e("CategoryServiceImpl.retrieveCategories", "Error " + daoe.getMessage());
			throw new ServiceException(daoe);
		}		
		Log.d("CategoryServiceImpl.retrieveCategories", "end");
		return categories;
	}

}
