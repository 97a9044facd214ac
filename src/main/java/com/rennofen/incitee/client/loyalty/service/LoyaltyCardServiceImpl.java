/*
 * Implements the loyalty-card service on top of LoyaltyCardDAORest. getUserLoyaltyCards passes the
 * call to the DAO and turns a DAOException into a ServiceException. calculateBadge and hasSEI work
 * only on card objects already in memory and never call the DAO.
 */
package com.rennofen.incitee.client.loyalty.service;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.location.service.LocationService;
import com.rennofen.incitee.client.location.service.LocationServiceImpl;
import com.rennofen.incitee.client.loyalty.dao.LoyaltyCardDAO;
import com.rennofen.incitee.client.loyalty.dao.LoyaltyCardDAORest;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.test.model.Badge;
import com.rennofen.tastyclient.test.model.LoyaltyCard;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyCardServiceImpl implements LoyaltyCardService {

  private final LoyaltyCardDAO loyaltyCardDAO;
  private final LocationService locationService;
  
  public LoyaltyCardServiceImpl(Context context){
    loyaltyCardDAO = new LoyaltyCardDAORest(context);
    locationService = new LocationServiceImpl(context);
  }

  
  @Override
  public List<LoyaltyCard> getUserLoyaltyCards() throws ServiceException {
    List<LoyaltyCard> output = new ArrayList<LoyaltyCard>();
    Log.d("LoyaltyCardServiceImpl.getUserLoyaltyCard", "init");
    try {
      output = this.loyaltyCardDAO.getUserLoyaltyCards();
    } catch (DAOException daoe) {
      Log.e("LoyaltyCardServiceImpl.getUserLoyaltyCard", "Error " + daoe.getMessage());
      // The DAO exception is kept as the cause, so the underlying REST error stays available to
      // callers.
      throw new ServiceException(daoe);
    }
    Log.d("LoyaltyCardServiceImpl.getUserLoyaltyCard", "end");
    return output;
  }

  @Override
  public Badge calculateBadge(LoyaltyCard loyaltyCard) throws ServiceException{
    Badge output = null;
    // Returns null for a null card or a null or empty badge list; otherwise it returns the first
    // badge, so badges [A, B] yield A.
    if (loyaltyCard != null){
      List<Badge> badges = loyaltyCard.getBadges();   
      if (badges != null) {
        // Only the first badge is used
        for (Badge badge : badges) {
          output = badge;
          break;
        }
      }
    }
    return output;
  }
  
  @Override
  public boolean hasSEI(List<LoyaltyCard> loyaltyCardList) {
    boolean output = false;
    // A null or empty list gives false. Campaign ids are compared to "1" ignoring case, and the
    // loop stops at the first match: cards whose campaigns are null, "2" and "1" return true on
    // the third card.
    if (loyaltyCardList != null && loyaltyCardList.size() != 0) {
      for (LoyaltyCard loyaltyCard : loyaltyCardList) {
        if (loyaltyCard.getCampaign() != null && "1".equalsIgnoreCase(loyaltyCard.getCampaign().getId())) {
          output = true;
          break;
        }
      }
    }
    return output;
  }
}
