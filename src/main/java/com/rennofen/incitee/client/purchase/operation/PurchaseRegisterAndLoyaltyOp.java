/*
 * Registers a purchase and then fetches the user's loyalty cards, returning both in one
 * PurchaseAndLoyalty. The purchase step decides success: if doPurchase throws, the whole operation
 * fails with OperationException and no result is built. The loyalty step is best effort and sits
 * in its own try block, so its failure is only logged and leaves the card list unset on an output
 * that still carries the purchase.
 */
package com.rennofen.incitee.client.purchase.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.loyalty.service.LoyaltyCardService;
import com.rennofen.incitee.client.loyalty.service.LoyaltyCardServiceImpl;
import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.incitee.client.purchase.model.PurchaseAndLoyalty;
import com.rennofen.incitee.client.purchase.service.PurchaseService;
import com.rennofen.incitee.client.purchase.service.PurchaseServiceImpl;
import com.rennofen.tastyclient.test.model.LoyaltyCard;
import com.rennofen.tastyclient.test.model.Purchase;

import java.util.List;

/**
 * Operation which register purchases. Also retrieve and return loyaltycards.
 */
public class PurchaseRegisterAndLoyaltyOp extends AbstractOperation<Purchase, PurchaseAndLoyalty> implements Operation<Purchase,
        PurchaseAndLoyalty> {


    public PurchaseRegisterAndLoyaltyOp(Context context) {
        super(context);
    }

    /**
     * Unlike the cancel, confirm and dismiss operations, this passes input to doPurchase with no
     * null check, so the service decides what a null purchase means. A null purchase returned by
     * the service is still wrapped in a non-null output.
     */
    @Override
    public PurchaseAndLoyalty execute() throws OperationException {
        PurchaseAndLoyalty output = null;
        Purchase purchase = null;

        Log.d("PurchaseRegisterOp.execute", "init");
        try {
            PurchaseService purchaseService = new PurchaseServiceImpl(context);
            purchase = purchaseService.doPurchase(input);
            output = new PurchaseAndLoyalty();
            output.setPurchase(purchase);
            try {
                LoyaltyCardService loyaltyCardService = new LoyaltyCardServiceImpl(context);
                List<LoyaltyCard> loyaltyCardList = loyaltyCardService.getUserLoyaltyCards();
                output.setLoyaltyCardList(loyaltyCardList);
            } catch (Exception e) {
                Log.e("PurchaseRegisterOp.execute", "Error retrieving loyaltycard list "+e.getMessage());
            }
        } catch (Exception e) {
            Log.e("PurchaseRegisterOp.execute", "Error "+e.getMessage());
            throw new OperationException(e);
        }
        Log.d("PurchaseRegisterOp.execute","end");
        return output;
    }


}
