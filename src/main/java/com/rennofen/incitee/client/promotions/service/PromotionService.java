package com.rennofen.incitee.client.promotions.service;

import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.test.model.Promotion;
import com.rennofen.tastyclient.test.model.Shop;

import java.util.List;

/**
 * Promotion lookups for a shop; implementations report data-access failures as ServiceException.
 */
public interface PromotionService {

	/**
	 * Returns all the promotions available for a shop.
	 */
	public List<Promotion> getShopPromotions(Shop shop) throws ServiceException;
	
	/**
	 * Checks if a list of promotions contains the SEI promotion.
	 */
	public boolean hasSEI(List<Promotion> promotions) throws ServiceException;
	
}
