/*
 * Retrieves purchases by calling the no-argument retrieveUserPurchases on a newly created
 * PurchaseServiceImpl and returns that list. Unlike the shop query, there is no null check here,
 * so every call to execute reaches the service, and any exception it throws is logged and rethrown
 * as OperationException.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Operation which retrieves purchases made by an user.
 */
public class QueryUserPurchasesOp extends AbstractOperation<String, List<Purchase>> implements Operation<String, List<Purchase>> {


    public QueryUserPurchasesOp(Context context) {
        super(context);
    }

    @Override
    public List<Purchase> execute() throws OperationException {
        List<Purchase> output = new ArrayList<Purchase>();

        Log.d("QueryUserPurchasesOp.execute","init");
            try {
                PurchaseService purchaseService = new PurchaseServiceImpl(context);
                output = purchaseService.retrieveUserPurchases();
            } catch (Exception e) {
                Log.e("QueryUserPurchasesOp.execute", "Error "+e.getMessage());
                throw new OperationException(e);
            }
            // This end log is written after each successful service call, since no branch in this
            // method skips the call.
            Log.d("QueryUserPurchasesOp.execute","end");

        return output;
    }


}
