/*
 * Returns the walked treasures from the shared holder. That call reloads them from the database,
 * recalculates their distances from the current location and sorts them. A null input returns an
 * empty list without touching the holder. Any exception is logged and rethrown as
 * OperationException.
 */
package com.rennofen.incitee.client.treasures.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.incitee.client.treasures.holder.TreasureHolder;
import com.rennofen.incitee.client.treasures.holder.WalkedTreasureHolderImpl;
import com.rennofen.tastyclient.test.model.Treasure;

import java.util.ArrayList;
import java.util.List;

public class QueryWalkedTreasuresOp extends AbstractOperation<String, List<Treasure>> implements Operation<String, List<Treasure>> {

    public QueryWalkedTreasuresOp(Context context) {
        super(context);
    }

    @Override
    public List<Treasure> execute() throws OperationException {

        List<Treasure> treasures = new ArrayList<Treasure>();
        Log.d("QueryWalkedTreasuresOp.execute", "init");

        try {
            if(input != null) {
                TreasureHolder holder = WalkedTreasureHolderImpl.getInstance(context);
                // This is the holder's own cached list, not a copy. Clearing the holder later
                // empties the list returned here.
                treasures = holder.getTreasures();
            }
        } catch(Exception e) {
            Log.e("QueryWalkedTreasuresOp.execute", "Error " + e.getMessage());
            throw new OperationException(e);
        }

        Log.d("QueryWalkedTreasuresOp.execute", "end");

        return treasures;
    }
}
