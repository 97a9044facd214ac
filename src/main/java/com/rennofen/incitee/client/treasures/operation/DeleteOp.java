/*
 * Deletes the input treasure through a newly created TreasureService. Any exception from creating
 * the service or deleting is logged and rethrown wrapped in OperationException. Otherwise the
 * returned count decides the result: 0 or more gives true, a negative count gives false.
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

public class DeleteOp extends AbstractOperation<Treasure, Boolean> implements Operation<Treasure, Boolean> {

    public DeleteOp(Context context) {
        super(context);
    }

    @Override
    public Boolean execute() throws OperationException {
        boolean output = false;

        Log.d("DeleteOp.execute", "init");

        int out;
        try {
            TreasureService treasureService = new TreasureServiceImpl(context);
            out = treasureService.delete(input);
        } catch(Exception e) {
            Log.e("DeleteOp.execute", "Error " + e.getMessage());
            throw new OperationException(e);
        }
        // For example, out 0 gives true even though nothing was deleted, while out -1 gives false.
        if (out >= 0) output = true;

        Log.d("DeleteOp.execute", "end");

        return output;
    }
}
