/*
 * Returns the current user's shops by creating a ShopServiceImpl from the inherited context and
 * calling retrieveUserShops. The inherited input string must be non-null for the lookup to run,
 * and its content is not passed on. Any failure from the service is logged and rethrown as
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

import java.util.ArrayList;
import java.util.List;

public class SearchOwnedShopsOp extends AbstractOperation<String, List<Shop>> implements Operation<String, List<Shop>> {

	public SearchOwnedShopsOp(Context context) {
		super(context);
	}

	@Override
	public List<Shop> execute() throws OperationException {
		// Starts empty, so a null input returns an empty list rather than null.
		List<Shop> shops = new ArrayList<Shop>();
		Log.d("SearchOwnedShopsOp.execute", "init");
		try {
			if(input != null) {
				ShopService shopService = new ShopServiceImpl(context);
				shops = shopService.retrieveUserShops();
			}
		} catch (Exception e) {
			Log.e("SearchOwnedShopsOp.execute", "Error " + e.getMessage());
			throw new OperationException(e);
		}
		Log.d("SearchOwnedShopsOp.execute", "end");
		return shops;
	}

}
