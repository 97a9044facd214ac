/*
 * Looks up one treasure by its id, which is the String input, through a newly created
 * TreasureService. A null id skips the call and returns null. A failed lookup is logged and
 * rethrown as OperationException.
 */
package com.rennofen.incitee.client.treasures.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.incitee.client.treasures.service.TreasureService;
import com.rennofen.incitee.client.treasures.service.TreasureServiceImpl;
import com.rennofen.tastyclient.test.model.Treasure;

public class SearchTreasureByIdOp extends AbstractOperation<String, Treasure>
        implements Operation<String, Treasure> {

    public SearchTreasureByIdOp(Context context) {
        super(context);
    }

    @Override
    public Treasure execute() throws OperationException {
        Treasure output = null;
        Log.d("SearchTreasureByIdOp.execute", "init");

        try {
            if (this.input != null) {
                TreasureService treasureService = new TreasureServiceImpl(context);
                output = treasureService.fetchTreasureById(this.input);
            }
        } catch (Exception e) {
            Log.e("SearchTreasureByIdOp.execute", "Error " + e.getMessage());
            throw new OperationException(e);
        }

        Log.d("SearchTreasureByIdOp.execute", "end");

        return output;
    }
}
