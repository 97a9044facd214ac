/*
 * Runs the user loyalty-card query as an operation. Each execute builds a new
 * LoyaltyCardServiceImpl from the operation's context and returns its card list. Any failure is
 * logged and raised again as OperationException.
 */
package com.rennofen.incitee.client.loyalty.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.loyalty.service.LoyaltyCardService;
import com.rennofen.incitee.client.loyalty.service.LoyaltyCardServiceImpl;
import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.tastyclient.test.model.LoyaltyCard;

import java.util.ArrayList;
import java.util.List;

public class QueryUserLoyaltyCardOp extends AbstractOperation<String, List<LoyaltyCard>> implements
    Operation<String, List<LoyaltyCard>> {

  public QueryUserLoyaltyCardOp(Context context) {
    super(context);
  }

  @Override
  public List<LoyaltyCard> execute() throws OperationException {
    List<LoyaltyCard> output = new ArrayList<LoyaltyCard>();
    Log.d("QueryUserLoyaltyCardOp.execute", "init");
    try {
      LoyaltyCardService loyaltyCardService = new LoyaltyCardServiceImpl(context);
      // Replaces the initial empty list with the service's result; a failure skips the end log and
      // the return.
      output = loyaltyCardService.getUserLoyaltyCards();
    } catch (Exception e) {
      Log.e("QueryUserLoyaltyCardOp.execute", "Error " + e.getMessage());
      // Every exception is wrapped, runtime ones included, so callers only handle
      // OperationException.
      throw new OperationException(e);
    }
    Log.d("QueryUserLoyaltyCardOp.execute", "end");
    return output;
  }

}
