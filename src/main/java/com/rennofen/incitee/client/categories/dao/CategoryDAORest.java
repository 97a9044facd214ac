/*
 * Loads categories from the remote resource named "category", passing it a JSON serializer
 * obtained from the shared ContextConfiguration. The constructor prepares the security DAO,
 * session holder, locally stored user and serializer. fetchCategories only contacts the server
 * when the security DAO reports local storage, and otherwise returns an empty list.
 */
package com.rennofen.incitee.client.categories.dao;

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
import com.rennofen.tastyclient.test.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryDAORest implements CategoryDAO {
	
	private SecurityDAO securityDAO;
	private SessionHolder sessionHolder;
	
	private UserData userData;
	
	/**
	 * Static, so it is shared by every instance and overwritten by each constructor call.
	 */
	protected static EntitySerializer<Category> categorySerializer;

	
	public CategoryDAORest(Context context) {
		Log.d("CategoryDAORest.constructor", "init");
		try {
			securityDAO = new SecurityDAORest(context);
			sessionHolder = SessionHolder.instance();
			userData = securityDAO.retrieveLocalUser();
			categorySerializer = ContextConfiguration.getSerializerFactory().getSerializer(Category.class, SerializerFactory.EntityRepresentation.JSON);
		} catch (Exception e) {
			// Failures are only logged, so fields not yet assigned stay null; if securityDAO is
			// among them, fetchCategories throws a DAOException wrapping the resulting
			// NullPointerException.
			Log.d("CategoryDAORest", "Error on constructor");
		}
		Log.d("CategoryDAORest.constructor", "end");
	}

	@Override
	public List<Category> fetchCategories() throws DAOException {
		List<Category> output = new ArrayList<Category>();
		Log.d("CategoryDAORest.fetchCategories", "init");
		try {
			if(securityDAO.isLocallyStored()){
				
				// Written into the process-wide ContextConfiguration on every call, before the
				// resource is created.
				ContextConfiguration.setParam("SECURITY_RULES", new SecurityRulesImpl());
				TastyModelResource<Category> resource = new TastyModelResource<Category>("category", categorySerializer);
				// Replaces the empty list created above; any exception from the request is wrapped
				// in a DAOException rather than turned into an empty list.
				output = resource.getList(null, null);
			}
		} catch (Exception e) {
			Log.e("CategoryDAORest.fetchCategories", "Error: " + e.getMessage());
			throw new DAOException(e);
		}
		Log.d("CategoryDAORest.fetchCategories", "end");
		return output;
	}
	
}
