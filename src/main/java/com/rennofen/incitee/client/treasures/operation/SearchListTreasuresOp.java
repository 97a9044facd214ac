/*
 * Fetches one page of treasures using the input's criteria, offset and page size. When the
 * category filter is switched on, it first adds a criterion that limits the category field to the
 * known category ids that are not unpreferred. A null input returns an empty list. Any exception
 * is logged and rethrown as OperationException.
 */
package com.rennofen.incitee.client.treasures.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.categories.service.CategoryService;
import com.rennofen.incitee.client.categories.service.CategoryServiceImpl;
import com.rennofen.incitee.client.categories.service.CategoryUnpreferencesService;
import com.rennofen.incitee.client.categories.service.CategoryUnpreferencesServiceImpl;
import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.incitee.client.treasures.operation.model.SearchInput;
import com.rennofen.incitee.client.treasures.service.TreasureService;
import com.rennofen.incitee.client.treasures.service.TreasureServiceImpl;
import com.rennofen.tastyclient.resources.Criterion;
import com.rennofen.tastyclient.test.model.Category;
import com.rennofen.tastyclient.test.model.Treasure;
import com.rennofen.tastyclient.test.serializers.TreasureSerializer;

import java.util.ArrayList;
import java.util.List;

public class SearchListTreasuresOp extends AbstractOperation<SearchInput, List<Treasure>> implements Operation<SearchInput, List<Treasure>> {

    public SearchListTreasuresOp(Context context) {
        super(context);
    }

    @Override
    public List<Treasure> execute() throws OperationException {
        List<Treasure> treasures = new ArrayList<Treasure>();
        Log.d("SearchTreasuresOp.execute", "init");

        try {
            if(this.input!=null) {
                // The category criterion is appended to whatever list getCriteria returns, so that
                // list must accept add.
                List<Criterion> criteria = this.input.getCriteria();

                // Adding filter criteria
                CategoryService categoryService = new CategoryServiceImpl(context);
                CategoryUnpreferencesService categoryUnpreferredService =
                        new CategoryUnpreferencesServiceImpl(context);
                // With the filter off, or with no category list available, no category criterion
                // is added and the search runs unfiltered.
                if(categoryUnpreferredService.isFiltered()) {
                    List<String> unpreferredCategories =
                            categoryUnpreferredService.retrieveCategories();
                    List<Category> categories = categoryService.retrieveCategories();
                    if(categories != null) {
                        List<String> preferredCategories = new ArrayList<String>();
                        for(Category category : categories) {
                            // Worked example: categories a, b and c with unpreferred [b] give
                            // preferred [a, c], which becomes CATEGORY IN [a, c]. If every
                            // category is unpreferred, the criterion still goes in, with an empty
                            // IN list.
                            if(!unpreferredCategories.contains(category.getId())) {
                                preferredCategories.add(category.getId());
                            }
                        }
                        criteria.add(new Criterion(TreasureSerializer.TreasureScheme.CATEGORY.toString(),
                                Criterion.OPERATOR.IN,
                                preferredCategories));
                    }
                }
                TreasureService treasureService = new TreasureServiceImpl(context);
                // The service result is returned as is, so a null from fetchTreasures reaches the
                // caller as null.
                treasures = treasureService.fetchTreasures(criteria,
                        this.input.getOffset(),
                        this.input.getPagesize());
            }
        } catch(Exception e) {
            Log.e("SearchTreasuresOp.execute", "Error " + e.getMessage());
            throw new OperationException(e);
        }

        Log.d("SearchTreasuresOp.execute", "end");
        return treasures;
    }
}
