/*
 * Fetches the signed-in user's loyalty card over REST as JSON and returns it in a list that holds
 * at most one card. The constructor sets up a security DAO, the session holder and a JSON
 * serializer. getUserLoyaltyCards first asks the security DAO whether credentials are stored
 * locally, and only then reads the loyaltyCard resource.
 */
package com.rennofen.incitee.client.loyalty.dao;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.security.dao.SecurityDAO;
import com.rennofen.incitee.client.security.dao.SecurityDAORest;
import com.rennofen.tastyclient.config.ContextConfiguration;
import com.rennofen.tastyclient.resources.SimpleResource;
import com.rennofen.tastyclient.security.SessionHolder;
import com.rennofen.tastyclient.serializers.EntitySerializer;
import com.rennofen.tastyclient.serializers.SerializerFactory;
import com.rennofen.tastyclient.test.model.LoyaltyCard;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyCardDAORest implements LoyaltyCardDAO{

	
  /**
   * Static, so each new instance replaces the one serializer that all instances share.
   */
  protected static EntitySerializer<LoyaltyCard> cardSerializer;
  
  private SecurityDAO securityDAO;
  private SessionHolder sessionHolder;
  
  public LoyaltyCardDAORest(Context context){
    try	{
      this.securityDAO = new SecurityDAORest(context);
      this.sessionHolder = SessionHolder.instance();

      cardSerializer = ContextConfiguration.getSerializerFactory().
        getSerializer(LoyaltyCard.class, SerializerFactory.EntityRepresentation.JSON);		  

    } catch (Exception e){
      // Failures here are only logged, so fields can stay null; a later getUserLoyaltyCards call
      // then fails inside its try and is raised as DAOException.
      Log.d("LoyaltyCardDAORest", "Error on constructor " + e.getMessage());
    }
  }


  @Override
  public List<LoyaltyCard> getUserLoyaltyCards() throws DAOException {
    List<LoyaltyCard> output = new ArrayList<LoyaltyCard>();
    try {
      // Without locally stored credentials no request is made and the empty list is returned.
      if (securityDAO.isLocallyStored()){
	SimpleResource<LoyaltyCard> resource = new SimpleResource<LoyaltyCard>("loyaltyCard", cardSerializer);
	
	LoyaltyCard loyaltyCard = resource.get(null);
	if (loyaltyCard != null){
	  output.add(loyaltyCard);
	}
      }	    
    } catch (Exception e){
      Log.e("LoyaltyCardDAORest.getUserLoyaltyCard", "Error: " + e.getMessage());
      throw new DAOException(e);	  
    }
    return output;
  }
}
