/*
 * Wraps the category service's fetch as an operation: execute builds a CategoryServiceImpl from
 * the inherited context, asks it to fetch categories and returns that list, turning any exception
 * into an OperationException. The inherited input is only checked against null; its value is not
 * otherwise read here.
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

public class FetchCategoriesOp extends AbstractOperation<String, List<Category>> implements
		Operation<String, List<Category>> {

	public FetchCategoriesOp(Context context) {
		super(context);
	}

	@Override
	public List<Category> execute() throws OperationException {
		List<Category> categories = new ArrayList<Category>();
		
		Log.d("FetchCategoriesOp.execute", "init");
		try {
			// A null input skips the service call entirely, so execute returns the empty list
			// created above rather than null.
			if (input!=null) {

				CategoryService categoryService = new CategoryServiceImpl(context);
				categories = categoryService.fetchCategories();
			}
		} catch (Exception e) {
			Log.e("FetchCategoriesOp.execute", "Error " + e.getMessage());
			throw new OperationException(e);
		}		
		Log.d("FetchCategoriesOp.execute", "end");
		return categories;
	}
	
}
