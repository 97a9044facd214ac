/*
 * Fetches the treasures of the input Shop through TreasureService.retrieveShopTreasures and
 * returns the service's list unchanged. A null shop skips the call and returns an empty list. Any
 * exception is logged and rethrown as OperationException.
 */
package com.rennofen.incitee.client.treasures.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.incitee.client.treasures.service.TreasureService;
import com.rennofen.incitee.client.treasures.service.TreasureServiceImpl;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;

import java.util.ArrayList;
import java.util.List;

public class SearchShopTreasuresOp extends AbstractOperation<Shop, List<Treasure>> implements Operation<Shop, List<Treasure>> {

    public SearchShopTreasuresOp(Context context) {
        super(context);
    }

    @Override
    public List<Treasure> execute() throws OperationException {
        List<Treasure> treasures = new ArrayList<Treasure>();
        // These log tags say SearchTreasuresOp, the same ones the list and map searches use.
        Log.d("SearchTreasuresOp.execute", "init");

        try {
            if (this.input != null) {
                TreasureService treasureService = new TreasureServiceImpl(context);
                treasures = treasureService.retrieveShopTreasures(this.input);
            }
        } catch (Exception e) {
            Log.e("SearchTreasuresOp.execute", "Error " + e.getMessage());
            throw new OperationException(e);
        }

        Log.d("SearchTreasuresOp.execute", "end");
        return treasures;

    }
}
