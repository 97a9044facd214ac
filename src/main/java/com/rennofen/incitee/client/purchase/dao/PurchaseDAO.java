/*
 * Declares the data-access contract for Purchase objects: one create call, two list queries keyed
 * by a user or a shop, and three calls that each take and return a single purchase, every one able
 * to throw DAOException.
 */
package com.rennofen.incitee.client.purchase.dao;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.test.model.Purchase;
import com.rennofen.tastyclient.test.model.Shop;

import java.util.List;

/**
 * Purchase Data Access Object.
 *
 */
public interface PurchaseDAO {

    Purchase doPurchase(Purchase purchase) throws DAOException;

    List<Purchase> retrieveUserPurchases(UserData user) throws DAOException;

    List<Purchase> retrieveShopPurchases(Shop shop) throws DAOException;

    Purchase confirmPurchase(Purchase purchase) throws DAOException;

    Purchase dismissPurchase(Purchase purchase) throws DAOException;

    Purchase cancelPurchase(Purchase purchase) throws DAOException;

}
