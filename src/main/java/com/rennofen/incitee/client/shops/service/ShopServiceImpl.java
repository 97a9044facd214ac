package com.rennofen.incitee.client.shops.service;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.incitee.client.shops.dao.ShopDAO;
import com.rennofen.incitee.client.shops.dao.ShopDAORest;
import com.rennofen.incitee.client.treasures.dao.TreasureDAO;
import com.rennofen.incitee.client.treasures.dao.TreasureDAORest;
import com.rennofen.tastyclient.test.model.Shop;

import java.util.ArrayList;
import java.util.List;

/**
 * Service that allows managing shops related information.
 *
 */
public class ShopServiceImpl implements ShopService{

    /**
     * DAO used for managing shops
     */
    private final ShopDAO shopDAO;

    /**
     * DAO used for managing treasures
     */
    private final TreasureDAO treasureDAO;

    /**
     * Constructor of the ShopServiceImpl class. It creates the shopDAO and treasureDAO from the given context.
     * @param appContext
     */
    public ShopServiceImpl(Context appContext){

        // Both DAOs are built from the same context passed in here, so they share its lifetime.
        this.shopDAO = new ShopDAORest(appContext);
        this.treasureDAO = new TreasureDAORest(appContext);
    }

    /**
     * Retrieve all shops owned by current account
     * @return user shops
     * @throws ServiceException
     */
    @Override
    public List<Shop> retrieveUserShops() throws ServiceException {
        // The empty list is only a placeholder. It is always replaced by the DAO result, which may
        // itself be null.
        List<Shop> output = new ArrayList<Shop>();

        Log.d("ShopServiceImpl.retrieveShops", "init");

        try {
            output = shopDAO.retrieveUserShops();
        } catch (DAOException daoe) {
            Log.e("ShopServiceImpl.retrieveUserShops", "Error " + daoe.getMessage());
            // DAO failures reach callers only as ServiceException, wrapping the original cause.
            throw new ServiceException(daoe);
        }
        Log.d("ShopServiceImpl.retrieveUserShops", "end");

        return output;
    }

   /**
     * Check if current shop belongs to current account
     * @param shop
     * @return
     * @throws ServiceException
     */
    @Override
    public boolean isShopOwnedByCurrentUser(Shop shop) throws ServiceException {
        // A null shop gives false without any remote call.
        boolean output = false;
        if (shop != null){
            // Each call fetches the account's full shop list again; nothing is cached here.
            List<Shop> shops = this.retrieveUserShops();
            if (shops != null){
                for (Shop current : shops){
                    // Ids match case-insensitively, so "ab1" and "AB1" count as the same shop.
                    if (shop.getId().equalsIgnoreCase(current.getId())){
                        output = true;
                        break;
                    }
                }
            }
        }

        return output;
    }
}
