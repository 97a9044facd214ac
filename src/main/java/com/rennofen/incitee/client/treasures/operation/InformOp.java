/*
 * Sends the input Report through a newly created TreasureService's inform call. Any exception from
 * that is logged and rethrown as OperationException. A returned value of 0 or more maps to true
 * and a negative value maps to false.
 */
package com.rennofen.incitee.client.treasures.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.incitee.client.treasures.service.TreasureService;
import com.rennofen.incitee.client.treasures.service.TreasureServiceImpl;
import com.rennofen.tastyclient.test.model.Report;

public class InformOp  extends AbstractOperation<Report, Boolean> implements Operation<Report, Boolean> {

    public InformOp(Context context) {
        super(context);
    }

    @Override
    public Boolean execute() throws OperationException {
        boolean output = false;

        Log.d("InformOp.execute", "init");

        int out;
        try {
            TreasureService treasureService = new TreasureServiceImpl(context);
            out = treasureService.inform(input);
        } catch(Exception e) {
            Log.e("InformOp.execute", "Error " + e.getMessage());
            throw new OperationException(e);
        }
        // For example, out 0 gives true and out -1 gives false; no other value changes the result.
        if (out >= 0) output = true;

        Log.d("InformOp.execute", "end");

        return output;
    }
}
