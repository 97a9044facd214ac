package com.rennofen.incitee.client.shops.service;

import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.test.model.Shop;

import java.util.List;

/**
 * Service that allows managing shops related information.
 *
 */
public interface ShopService {

    /**
     * Retrieve all shops owned by current account
     * @return user shops
     * @throws com.rennofen.incitee.client.services.ServiceException
     */
    public List<Shop> retrieveUserShops() throws ServiceException;

    /**
     * Check if current shop belongs to current account
     * @param shop
     * @return
     * @throws ServiceException
     */
    public boolean isShopOwnedByCurrentUser(Shop shop) throws ServiceException;

}
