/*
 * Same operation shape as the fetch variant but calls retrieveCategories, which in
 * CategoryServiceImpl reads the local category database first and fetches only when that is null
 * or empty. The inherited input only gates the call, and every exception leaves as an
 * OperationException.
 */
package com.rennofen.incitee.client.categories.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.categories.service.CategoryService;
import com.rennofen.incitee.client.categories.service.CategoryServiceImpl;
import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.tastyclient.test.model.Category;

import java.util.ArrayList;
import java.util.List;

public class RetrieveCategoriesOp extends AbstractOperation<String, List<Category>> implements
		Operation<String, List<Category>> {

	public RetrieveCategoriesOp(Context context) {
		super(context);
	}

	@Override
	public List<Category> execute() throws OperationException {
		List<Category> categories = new ArrayList<Category>();
		
		Log.d("RetrieveCategoriesOp.execute", "init");
		try {
			// With a null input nothing is read and the empty list above is returned.
			if (input!=null) {

				CategoryService categoryService = new CategoryServiceImpl(context);
				categories = categoryService.retrieveCategories();
			}
		} catch (Exception e) {
			Log.e("RetrieveCategoriesOp.execute", "Error " + e.getMessage());
			// Catching Exception wraps ServiceException and runtime errors alike, so callers of
			// execute only need to handle OperationException.
			throw new OperationException(e);
		}		
		Log.d("RetrieveCategoriesOp.execute", "end");
		return categories;
	}
	
}
