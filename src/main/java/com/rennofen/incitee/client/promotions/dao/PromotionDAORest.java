/*
 * Loads a shop's promotions from a REST resource through the tastyclient library. The constructor
 * prepares the security DAO and a JSON promotion serializer. getShopPromotions checks the locally
 * stored user with the security DAO, then lists the shop-promotion resource under the shop's id
 * using that serializer.
 */
package com.rennofen.incitee.client.promotions.dao;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.security.dao.SecurityDAO;
import com.rennofen.incitee.client.security.dao.SecurityDAORest;
import com.rennofen.incitee.client.tastyclient.SecurityRulesImpl;
import com.rennofen.tastyclient.config.ContextConfiguration;
import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.resources.ModelResource;
import com.rennofen.tastyclient.resources.TastyModelResource;
import com.rennofen.tastyclient.security.SessionHolder;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.serializers.EntitySerializer;
import com.rennofen.tastyclient.serializers.SerializerFactory;
import com.rennofen.tastyclient.test.model.Promotion;
import com.rennofen.tastyclient.test.model.Shop;

import java.util.ArrayList;
import java.util.List;

public class PromotionDAORest implements PromotionDAO {

	private SecurityDAO securityDAO;
	private SessionHolder sessionHolder;
	private UserData userData;
	/**
	 * Static, so each constructor call replaces the serializer that all instances share.
	 */
	protected static EntitySerializer<Promotion> promotionSerializer;
	
	public PromotionDAORest(Context context)
	{
		Log.d("PromotionDAORest.constructor", "init");
		try {
			this.securityDAO = new SecurityDAORest(context);
			this.sessionHolder = SessionHolder.instance();
			this.userData = securityDAO.retrieveLocalUser();
			promotionSerializer = ContextConfiguration.getSerializerFactory().getSerializer(Promotion.class, SerializerFactory.EntityRepresentation.JSON);
		}
		catch (Exception e) {
			Log.d("PromotionDAORest", "Error on constructor");
		}
		
		Log.d("PromotionDAORest.constructor", "end");
	}
		

	@Override
	public List<Promotion> getShopPromotions(Shop shop) throws DAOException {
		List<Promotion> output = new ArrayList<Promotion>();
		Log.d("PromotionDAORest.getShopPromotions", "init");
		
		// A null shop yields an empty list with no server call.
		if (shop == null) return output;
		
		try {
		// With no locally stored user, the empty list is returned without querying.
		if (this.securityDAO.isLocallyStored())
		{		
      
      // Set as a global context parameter before the resource is built and getList is called.
      ContextConfiguration.setParam("SECURITY_RULES", new SecurityRulesImpl());
      ModelResource<Promotion> resource = new TastyModelResource<Promotion>("shop-promotion", promotionSerializer);
			
			EntityId id = new EntityId();
			// The shop's id is the parent id, scoping the listed promotions to that shop.
			id.setParentIds(shop.getId());
		
      output = resource.getList(id, null);
		}
		}
		catch (Exception e) {
			Log.e("PromotionDAORest.getShopPromotions", "Error: " + e.getMessage());
			throw new DAOException(e);
		}
		
		Log.d("PromotionDAORest.getShopPromotions", "end");
		return output;
	}
	
}
