/*
 * Declares the purchase operations the client calls: placing a purchase, loading the current
 * user's or a shop's purchases, bucketing a loaded list by state, and moving one purchase through
 * confirm, cancel or dismiss. Every failure surfaces as ServiceException.
 */
package com.rennofen.incitee.client.purchase.service;

import com.rennofen.incitee.client.purchase.model.PurchaseListGroup;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.test.model.Purchase;
import com.rennofen.tastyclient.test.model.Shop;

import java.util.List;

/**
 * This is an interface for the PurchaseService.
 */

public interface PurchaseService {

	public Purchase doPurchase(Purchase purchase) throws ServiceException;

	public List<Purchase> retrieveUserPurchases()
			throws ServiceException;
	
	public List<Purchase> retrieveShopPurchases(Shop shop) throws ServiceException;

	/**
	 * validStates picks which states are kept; PurchaseServiceImpl returns a group only for a
	 * state that has at least one item.
	 */
	public List<PurchaseListGroup> groupPurchases(List<Purchase> purchases,
			List<Purchase.PurchaseState> validStates) throws ServiceException;

	public Purchase confirmPurchase(Purchase purchase) throws ServiceException;

	public Purchase cancelPurchase(Purchase purchase) throws ServiceException;
	
	public Purchase dismissPurchase(Purchase purchase) throws ServiceException;
	
}
