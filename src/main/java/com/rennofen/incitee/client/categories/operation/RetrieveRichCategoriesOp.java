/*
 * Joins the category list with the stored list of unpreferred category ids, producing one
 * RichCategory per category whose flag says whether its id is in that list. Both lists come from
 * services built from the inherited context, and the category service may fall back to a fetch
 * when its local store is empty. A null input or a null category list yields an empty result, and
 * any failure is wrapped in OperationException.
 */
package com.rennofen.incitee.client.categories.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.categories.model.RichCategory;
import com.rennofen.incitee.client.categories.service.CategoryService;
import com.rennofen.incitee.client.categories.service.CategoryServiceImpl;
import com.rennofen.incitee.client.categories.service.CategoryUnpreferencesService;
import com.rennofen.incitee.client.categories.service.CategoryUnpreferencesServiceImpl;
import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.tastyclient.test.model.Category;

import java.util.ArrayList;
import java.util.List;

public class RetrieveRichCategoriesOp extends AbstractOperation<String, List<RichCategory>> implements
		Operation<String, List<RichCategory>> {

	public RetrieveRichCategoriesOp(Context context) {
		super(context);
	}

	@Override
	public List<RichCategory> execute() throws OperationException {
		List<RichCategory> output = new ArrayList<RichCategory>();
		
		Log.d("RetrieveRichCategoriesOp.execute", "init");
		try {
			if (input!=null) {
				
				CategoryService categoryService = new CategoryServiceImpl(context);
				List<Category> categories = categoryService.retrieveCategories();

				CategoryUnpreferencesService categoryPreferencesService = new CategoryUnpreferencesServiceImpl(context);
				List<String> categoryPreferences = categoryPreferencesService.retrieveCategories();
				
				if (categories != null) {
					for (Category current: categories) {
						// Membership uses List.contains, which compares with equals and scans the
						// whole list for each category; for example, ids a, b, c against
						// unpreferences [b] give flags false, true, false.
						RichCategory richCategory = new RichCategory(current, categoryPreferences.contains(current.getId()));
						output.add(richCategory);
					}
				}
			}
		} catch (Exception e) {
			Log.e("RetrieveRichCategoriesOp.execute", "Error " + e.getMessage());
			throw new OperationException(e);
		}		
		Log.d("RetrieveRichCategoriesOp.execute", "end");
		return output;
	}
	
}
