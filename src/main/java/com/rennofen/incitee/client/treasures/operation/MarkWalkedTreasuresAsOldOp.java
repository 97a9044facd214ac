/*
 * Marks every treasure in the shared walked holder as old and returns the holder's boolean result.
 * The String input acts only as a guard: a null input skips the work and returns false. Any
 * exception is logged and rethrown as OperationException.
 */
package com.rennofen.incitee.client.treasures.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.incitee.client.treasures.holder.TreasureHolder;
import com.rennofen.incitee.client.treasures.holder.WalkedTreasureHolderImpl;

public class MarkWalkedTreasuresAsOldOp extends AbstractOperation<String, Boolean> implements Operation<String, Boolean> {

    public MarkWalkedTreasuresAsOldOp(Context context) {
        super(context);
    }

    @Override
    public Boolean execute() throws OperationException {
        Boolean output = false;
        Log.d("MarkWalkedTreasuresAsOldOp.execute", "init");

        try {
            // Only whether the input is null matters here; its content is never read.
            if(input != null) {
                TreasureHolder holder = WalkedTreasureHolderImpl.getInstance(context);
                output = holder.markAllTreasuresAsOld();
            }
        } catch(Exception e) {
            Log.e("MarkWalkedTreasuresAsOldOp.execute", "Error " + e.getMessage());
            throw new OperationException(e);
        }

        Log.d("MarkWalkedTreasuresAsOldOp.execute", "end");
        return output;
    }
}
