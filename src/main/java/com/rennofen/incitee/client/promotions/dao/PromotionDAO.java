/*
 * Contract for loading the promotions that belong to one shop, with failures reported as
 * DAOException.
 */
package com.rennofen.incitee.client.promotions.dao;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.tastyclient.test.model.Promotion;
import com.rennofen.tastyclient.test.model.Shop;

import java.util.List;

public interface PromotionDAO {
	
	public List<Promotion> getShopPromotions(Shop shop) throws DAOException;

}
