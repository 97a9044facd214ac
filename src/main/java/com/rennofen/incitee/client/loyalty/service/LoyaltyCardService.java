package com.rennofen.incitee.client.loyalty.service;

import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.test.model.Badge;
import com.rennofen.tastyclient.test.model.LoyaltyCard;

import java.util.List;

/**
 * This is the service view of loyalty cards. DAO failures surface as ServiceException, and the SEI
 * check matches a fixed campaign id.
 */
public interface LoyaltyCardService {
	
	/**
	 * Gets a user's loyalty card
	 * @return
	 */
	public List<LoyaltyCard> getUserLoyaltyCards() throws ServiceException;
	
	/**
	 * Calculates a user's badge from the given loyalty card
	 * 
	 * @return
	 */
	public Badge calculateBadge(LoyaltyCard loyaltyCard) throws ServiceException;
	
	/**
	 * Does the list of cards contain a card for the SEI campaign
	 * @param loyaltyCardList The list of cards
	 * @return
	 */
	public boolean hasSEI(List<LoyaltyCard> loyaltyCardList) throws ServiceException;

}
