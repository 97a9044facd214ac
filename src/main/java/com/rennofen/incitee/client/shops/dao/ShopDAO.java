/*
 * Declares one lookup of the current user's shops that fails with DAOException.
 */
package com.rennofen.incitee.client.shops.dao;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.tastyclient.test.model.Shop;

import java.util.List;

public interface ShopDAO {

	List<Shop> retrieveUserShops() throws DAOException;
	
}
