/*
 * Retrieves the purchases recorded for a shop by passing the inherited Shop input to a new
 * PurchaseServiceImpl's retrieveShopPurchases and returning its list. A null shop skips the
 * service and returns a fresh empty list rather than null, unlike the single-purchase operations,
 * which return null. Service exceptions are logged and wrapped in OperationException.
 */
package com.rennofen.incitee.client.purchase.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.incitee.client.purchase.service.PurchaseService;
import com.rennofen.incitee.client.purchase.service.PurchaseServiceImpl;
import com.rennofen.tastyclient.test.model.Purchase;
import com.rennofen.tastyclient.test.model.Shop;

import java.util.ArrayList;
import java.util.List;

/**
 * Operation which retrieves purchases made to certain shop.
 */
public class QueryShopPurchasesOp extends AbstractOperation<Shop, List<Purchase>> implements Operation<Shop, List<Purchase>> {


    public QueryShopPurchasesOp(Context context) {
        super(context);
    }

    @Override
    public List<Purchase> execute() throws OperationException {
        // Initialised to an empty list so that the null-input path returns a list callers can
        // iterate without a null check.
        List<Purchase> output = new ArrayList<Purchase>();

        Log.d("QueryShopPurchasesOp.execute", "init");
        if (input != null) {
            try {
                PurchaseService purchaseService = new PurchaseServiceImpl(context);
                output = purchaseService.retrieveShopPurchases(input);
            } catch (Exception e) {
                Log.e("QueryShopPurchasesOp.execute", "Error "+e.getMessage());
                throw new OperationException(e);
            }
            Log.d("QueryShopPurchasesOp.execute","end");
        }

        return output;
    }


}
