/*
 * Answers whether a given shop belongs to the current user by creating a ShopServiceImpl from the
 * inherited context and asking it about the inherited input shop. A null input returns false
 * without calling the service. Any failure from the service is logged and rethrown as
 * OperationException.
 */
package com.rennofen.incitee.client.shops.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.incitee.client.shops.service.ShopService;
import com.rennofen.incitee.client.shops.service.ShopServiceImpl;
import com.rennofen.tastyclient.test.model.Shop;

public class IsShopsOwnedByCurrentUserOp extends AbstractOperation<Shop, Boolean> implements Operation<Shop, Boolean> {
	
	public IsShopsOwnedByCurrentUserOp(Context context) {
		super(context);
	}

	@Override
	public Boolean execute() throws OperationException {
		Boolean output = false;
		Log.d("IsShopsOwnedByCurrentUserOp.execute", "init");
		try {
			if(input != null) {
				// A new service is created on each execute, so no service state carries over
				// between calls.
				ShopService shopService = new ShopServiceImpl(context);
				output = shopService.isShopOwnedByCurrentUser(input);
			}
		} catch (Exception e) {
			Log.e("IsShopsOwnedByCurrentUserOp.execute", "Error " + e.getMessage());
			throw new OperationException(e);
		}

		Log.d("IsShopsOwnedByCurrentUserOp.execute", "end");
		return output;
	}
	

}
