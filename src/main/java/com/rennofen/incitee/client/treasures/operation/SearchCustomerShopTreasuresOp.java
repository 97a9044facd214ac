/*
 * Fetches the treasures of the input Shop through TreasureService.retrieveOwnedShopTreasures and
 * returns whatever list the service gives. A null shop skips the call and returns an empty list.
 * Any exception is logged and rethrown as OperationException.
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

public class SearchCustomerShopTreasuresOp extends AbstractOperation<Shop, List<Treasure>> implements Operation<Shop, List<Treasure>> {

    public SearchCustomerShopTreasuresOp(Context context) {
        super(context);
    }

    @Override
    public List<Treasure> execute() throws OperationException {
        List<Treasure> treasures = new ArrayList<Treasure>();
        // The log tags in this method use the name SearchOwnedShopTreasuresOp, so filter logs by
        // that name rather than by the class name.
        Log.d("SearchOwnedShopTreasuresOp.execute", "init");

        try {
            if(this.input!=null) {
                TreasureService treasureService = new TreasureServiceImpl(context);
                treasures = treasureService.retrieveOwnedShopTreasures(this.input);
            }
        } catch(Exception e) {
            Log.e("SearchOwnedShopTreasuresOp.execute", "Error " + e.getMessage());
            throw new OperationException(e);
        }

        Log.d("SearchOwnedShopTreasuresOp.execute", "end");
        return treasures;
    }
}
