/*
 * Runs a purchase dismissal as an operation: the inherited input purchase goes to a newly created
 * PurchaseServiceImpl, and its dismissPurchase result becomes the output. A null input skips the
 * service and returns null, and the closing debug log is written only on the non-null path.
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

/**
 * Operation which dismiss an existing purchase.
 */
public class DismissPurchaseOp extends AbstractOperation<Purchase, Purchase> implements Operation<Purchase,
        Purchase> {


    public DismissPurchaseOp(Context context) {
        super(context);
    }

    /**
     * Any exception from the service, including a DAOException, is logged and rethrown as
     * OperationException, so execute has a single checked failure type for callers to handle.
     */
    @Override
    public Purchase execute() throws OperationException {
        Purchase output = null;

        Log.d("DismissPurchaseOp.execute", "init");
        if (input != null) {
            try {
                PurchaseService purchaseService = new PurchaseServiceImpl(context);
                output = purchaseService.dismissPurchase(input);
            } catch (Exception e) {
                Log.e("DismissPurchaseOp.execute", "Error "+e.getMessage());
                throw new OperationException(e);
            }
            Log.d("DismissPurchaseOp.execute","end");
        }
        return output;
    }


}
