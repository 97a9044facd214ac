/*
 * Declares how the current user's loyalty cards are fetched; a failed fetch raises DAOException.
 */
package com.rennofen.incitee.client.loyalty.dao;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.tastyclient.test.model.LoyaltyCard;

import java.util.List;

public interface LoyaltyCardDAO {
  /**
   * Gets a user's loyalty card
   * @return
   */
  public List<LoyaltyCard> getUserLoyaltyCards() throws DAOException;
}
