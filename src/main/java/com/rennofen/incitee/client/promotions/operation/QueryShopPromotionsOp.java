/*
 * Operation that takes a Shop as input and returns its promotions by delegating to a
 * PromotionService built from the stored context on each execute call. setInput must be called
 * before execute, and a null input returns an empty list.
 */
package com.rennofen.incitee.client.promotions.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.incitee.client.promotions.service.PromotionService;
import com.rennofen.incitee.client.promotions.service.PromotionServiceImpl;
import com.rennofen.tastyclient.test.model.Promotion;
import com.rennofen.tastyclient.test.model.Shop;

import java.util.ArrayList;
import java.util.List;

/**
 * Operation that queries the promotions of a shop
 * 
 *
 */
public class QueryShopPromotionsOp extends AbstractOperation<Shop, List<Promotion>>
	implements Operation<Shop, List<Promotion>> {

	public QueryShopPromotionsOp(Context context) {
		super(context);
	}

	@Override
	public List<Promotion> execute() throws OperationException {
		List<Promotion> output = new ArrayList<Promotion>();
		Log.d("QueryShopPromotionsOp.execute", "init");
		
		try {
			// Without input, no service is created and the empty list is returned.
			if(input!=null) {
				
				PromotionService promotionService = new PromotionServiceImpl(this.context);
				
				output = promotionService.getShopPromotions(this.input);
				
			}
			
		} 
		catch (Exception e) {
			Log.e("QueryShopPromotionsOp.execute", "Error " + e.getMessage());
			throw new OperationException(e);
		}
		
		Log.d("QueryShopPromotionsOp.execute", "end");
		return output;
	}

}
