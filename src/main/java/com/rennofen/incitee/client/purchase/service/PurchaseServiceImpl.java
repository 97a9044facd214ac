/*
 * Sits between callers and PurchaseDAORest, turning null inputs into empty or null results and
 * wrapping data-layer failures in ServiceException after logging them. The user-purchase lookup
 * first asks SecurityService for the locally stored user and passes it to the DAO; with no local
 * user it returns an empty list without calling the DAO. Grouping is in-memory work over an
 * already loaded list and touches neither collaborator. Both collaborators are built once from the
 * Android Context and kept for the instance's life.
 */
package com.rennofen.incitee.client.purchase.service;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.purchase.dao.PurchaseDAO;
import com.rennofen.incitee.client.purchase.dao.PurchaseDAORest;
import com.rennofen.incitee.client.purchase.model.PurchaseListGroup;
import com.rennofen.incitee.client.security.service.SecurityService;
import com.rennofen.incitee.client.security.service.SecurityServiceImpl;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.test.model.Purchase;
import com.rennofen.tastyclient.test.model.Purchase.PurchaseState;
import com.rennofen.tastyclient.test.model.Shop;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the implementation for the PurchaseService.
 */
public class PurchaseServiceImpl implements PurchaseService {

	private final PurchaseDAO purchaseDAO;
	private final SecurityService securityService;

	/**
	 * Each instance builds its own PurchaseDAORest and SecurityServiceImpl from the given Context,
	 * and both fields are final, so neither can be swapped afterwards.
	 */
	public PurchaseServiceImpl(Context androidContext) {
		this.purchaseDAO = new PurchaseDAORest(androidContext);
		this.securityService = new SecurityServiceImpl(androidContext);
	}

	@Override
	public Purchase doPurchase(Purchase purchase) throws ServiceException {
		Log.d("PurchaseServiceImpl.doPurchase", "init");
		Purchase output = null;
		// A null purchase skips the DAO and returns null without logging the end marker.
		if (purchase != null) {
			// Only DAOException is wrapped here; unlike the other DAO calls in this class, any
			// other exception from doPurchase propagates unwrapped.
			try {
				output = this.purchaseDAO.doPurchase(purchase);
			} catch (DAOException daoe) {
				Log.e("PurchaseServiceImpl.doPurchase",
						"Error " + daoe.getMessage());
				throw new ServiceException(daoe);
			}
			Log.d("PurchaseServiceImpl.doPurchase", "end");
		}
		return output;
	}

	@Override
	public List<Purchase> retrieveUserPurchases()
			throws ServiceException {
		Log.d("PurchaseServiceImpl.retrieveUserPurchases", "init");
		// Starts as an empty list so callers get an empty result, not null, when no local user is
		// stored.
		List<Purchase> output = new ArrayList<Purchase>();
		// The try also covers the local-user lookup, so a failure reading the stored user is
		// reported as ServiceException just like a DAO failure.
		try {
			UserData user = this.securityService.retrieveLocalUser();
			if (user != null) {
				output = this.purchaseDAO.retrieveUserPurchases(user);
			}
		} catch (Exception e) {
			Log.e("PurchaseServiceImpl.retrieveUserPurchases",
					"Error: " + e.getMessage());
			throw new ServiceException(e);
		}
		Log.d("PurchaseServiceImpl.retrieveUserPurchases", "end");
		return output;
	}

	@Override
	public List<Purchase> retrieveShopPurchases(Shop shop)
			throws ServiceException {
		Log.d("PurchaseServiceImpl.retrieveShopPurchases", "init");
		// A null shop yields this empty list without contacting the DAO.
		List<Purchase> output = new ArrayList<Purchase>();
		if (shop != null) {
			try {
				output = this.purchaseDAO.retrieveShopPurchases(shop);
			} catch (Exception e) {
				Log.e("PurchaseServiceImpl.retrieveShopPurchases",
						"Error: " + e.getMessage());
				throw new ServiceException(e);
			}
			Log.d("PurchaseServiceImpl.retrieveShopPurchases", "end");
		}
		return output;
	}

	@Override
	public List<PurchaseListGroup> groupPurchases(List<Purchase> purchases,
			List<PurchaseState> validStates) throws ServiceException {

		// Null purchases, null validStates or an empty validStates all give an empty list; the
		// method neither logs nor calls the DAO.
		List<PurchaseListGroup> output = new ArrayList<PurchaseListGroup>();

		if (purchases == null || validStates == null
				|| validStates.size() == 0) {
			return output;
		}

		// One group per known state is prepared up front, and a group is added to the output only
		// if it ends up with items.
		PurchaseListGroup initPlg = new PurchaseListGroup();
		initPlg.setState(PurchaseState.INIT);
		List<Purchase> initItems = new ArrayList<Purchase>();

		PurchaseListGroup confirmedPlg = new PurchaseListGroup();
		confirmedPlg.setState(PurchaseState.CONFIRMED);
		List<Purchase> confirmedItems = new ArrayList<Purchase>();

		PurchaseListGroup canceledPlg = new PurchaseListGroup();
		canceledPlg.setState(PurchaseState.CANCELED);
		List<Purchase> canceledItems = new ArrayList<Purchase>();

		PurchaseListGroup dismissedPlg = new PurchaseListGroup();
		dismissedPlg.setState(PurchaseState.DISMISSED);
		List<Purchase> dismissedItems = new ArrayList<Purchase>();

		PurchaseListGroup expiredPlg = new PurchaseListGroup();
		expiredPlg.setState(PurchaseState.EXPIRED);
		List<Purchase> expiredItems = new ArrayList<Purchase>();

		// Each element must be non-null, since its state is read directly. A purchase is kept only
		// if its state is in validStates, and one with a null or unlisted state is dropped.
		// Example: states [CONFIRMED a, INIT b, CONFIRMED c, EXPIRED d] with validStates
		// [CONFIRMED, INIT] give INIT [b] then CONFIRMED [a, c], and d is discarded.
		for (Purchase purchase : purchases) {

			if (purchase.getState() != null) {

				if (purchase.getState() == PurchaseState.INIT
						&& validStates.contains(PurchaseState.INIT)) {
					initItems.add(purchase);
				} else if (purchase.getState() == PurchaseState.CONFIRMED
						&& validStates.contains(PurchaseState.CONFIRMED)) {
					confirmedItems.add(purchase);
				} else if (purchase.getState() == PurchaseState.CANCELED
						&& validStates.contains(PurchaseState.CANCELED)) {
					canceledItems.add(purchase);
				} else if (purchase.getState() == PurchaseState.DISMISSED
						&& validStates.contains(PurchaseState.DISMISSED)) {
					dismissedItems.add(purchase);
				} else if (purchase.getState() == PurchaseState.EXPIRED
						&& validStates.contains(PurchaseState.EXPIRED)) {
					expiredItems.add(purchase);
				}
			}

		}

		// Groups are appended in the fixed order INIT, CONFIRMED, CANCELED, DISMISSED, EXPIRED
		// whatever the input order, and a state with no items gets no group, so the output holds
		// between zero and five groups.
		if (initItems.size() > 0) {
			initPlg.setItems(initItems);
			output.add(initPlg);
		}

		if (confirmedItems.size() > 0) {
			confirmedPlg.setItems(confirmedItems);
			output.add(confirmedPlg);
		}

		if (canceledItems.size() > 0) {
			canceledPlg.setItems(canceledItems);
			output.add(canceledPlg);
		}

		if (dismissedItems.size() > 0) {
			dismissedPlg.setItems(dismissedItems);
			output.add(dismissedPlg);
		}

		if (expiredItems.size() > 0) {
			expiredPlg.setItems(expiredItems);
			output.add(expiredPlg);
		}

		return output;
	}

	@Override
	public Purchase confirmPurchase(Purchase purchase) throws ServiceException {
		Log.d("PurchaseServiceImpl.confirmPurchase", "init");
		// Confirm, dismiss and cancel share one shape: a null input returns null without a DAO
		// call; otherwise the DAO's returned purchase is passed back, and any exception becomes
		// ServiceException.
		Purchase output = null;
		if (purchase != null) {
			try {
				output = this.purchaseDAO.confirmPurchase(purchase);
			} catch (Exception e) {
				Log.e("PurchaseServiceImpl.confirmPurchase",
						"Error: " + e.getMessage());
				throw new ServiceException(e);
			}
			Log.d("PurchaseServiceImpl.confirmPurchase", "end");
		}
		return output;
	}
	
	@Override
	public Purchase dismissPurchase(Purchase purchase) throws ServiceException {
		Log.d("PurchaseServiceImpl.confirmPurchase", "init");
		Purchase output = null;
		if (purchase != null) {
			try {
				output = this.purchaseDAO.dismissPurchase(purchase);
			} catch (Exception e) {
				Log.e("PurchaseServiceImpl.confirmPurchase",
						"Error: " + e.getMessage());
				throw new ServiceException(e);
			}
			Log.d("PurchaseServiceImpl.confirmPurchase", "end");
		}
		return output;
	}

	@Override
	public Purchase cancelPurchase(Purchase purchase) throws ServiceException {
		Log.d("PurchaseServiceImpl.cancelPurchase", "init");
		Purchase output = null;
		if (purchase != null) {
			try {
				// Same null handling and wrapping as confirmPurchase; the DAO's updated purchase
				// is returned as-is.
				output = this.purchaseDAO.cancelPurchase(purchase);
			} catch (Exception e) {
				Log.e("PurchaseServiceImpl.cancelPurchase",
						"Error: " + e.getMessage());
				throw new ServiceException(e);
			}
			Log.d("PurchaseServiceImpl.cancelPurchase", "end");
		}
		return output;
	}

}
