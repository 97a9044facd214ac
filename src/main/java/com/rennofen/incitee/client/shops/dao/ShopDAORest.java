/*
 * Fetches the current user's shops through a TastyModelResource named shop-list and reads them
 * with the Shop JSON serializer. The constructor builds a SecurityDAORest, takes the session
 * holder, reads the locally stored user and looks up the serializer. retrieveUserShops then asks
 * the security DAO whether a user is stored locally. Only when one is does it install
 * SecurityRulesImpl in the global configuration and request the list.
 */
package com.rennofen.incitee.client.shops.dao;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.security.dao.SecurityDAO;
import com.rennofen.incitee.client.security.dao.SecurityDAORest;
import com.rennofen.incitee.client.tastyclient.SecurityRulesImpl;
import com.rennofen.tastyclient.config.ContextConfiguration;
import com.rennofen.tastyclient.resources.TastyModelResource;
import com.rennofen.tastyclient.security.SessionHolder;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.serializers.EntitySerializer;
import com.rennofen.tastyclient.serializers.SerializerFactory;
import com.rennofen.tastyclient.test.model.Shop;

import java.util.ArrayList;
import java.util.List;

public class ShopDAORest implements ShopDAO {

	/**
	 * Static, so all instances share one serializer, and each construction assigns it again.
	 */
	private static EntitySerializer<Shop> shopSerializer;
	private SecurityDAO securityDAO;
	@SuppressWarnings("unused")
	private SessionHolder sessionHolder;
	@SuppressWarnings("unused")
	private UserData userData;
	
	public ShopDAORest(Context context) {
		try {
			securityDAO = new SecurityDAORest(context);
			sessionHolder = SessionHolder.instance();
			userData = securityDAO.retrieveLocalUser();
			shopSerializer = ContextConfiguration
					.getSerializerFactory().getSerializer(Shop.class,
							SerializerFactory.EntityRepresentation.JSON);
		} catch (Exception e) {
			// Failures are only logged at debug level, and construction still completes.
			Log.d("ShopDAORest", "Error on constructor");
		}
	}
	
	@Override
	public List<Shop> retrieveUserShops() throws DAOException {
		List<Shop> output = new ArrayList<Shop>();
		try {
			// When no user is stored locally, no request is made and the empty list created above
			// is returned.
			if(securityDAO.isLocallyStored()) {
				// Set on the shared ContextConfiguration on every call, right before the resource
				// is created.
				ContextConfiguration.setParam("SECURITY_RULES",new SecurityRulesImpl());
				output = new TastyModelResource<Shop>("shop-list", shopSerializer).getList(null, null);
			}
		} catch (Exception e) {
			Log.e("ShopDAORest.retrieveUserShops", "Error: " +e.getMessage());
			// Any exception, including one from the security DAO check, is wrapped in
			// DAOException.
			throw new DAOException(e);
		}
		return output;
	}

}
