/*
 * Reads and submits treasure votes through REST model resources, with the security DAO deciding
 * whether any request is made. The constructor loads the security DAO, the session holder and the
 * locally stored user once. Each public method then checks that a local user is stored, sets
 * SECURITY_RULES on the shared ContextConfiguration, builds a 'votingsummary' or 'voting'
 * resource, and calls get, getList or post on it. With a null argument or no stored user, the
 * methods return null, an empty list or false without any request. A failure during a request is
 * logged and rethrown as DAOException.
 */
package com.rennofen.incitee.client.votes.dao;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.security.dao.SecurityDAO;
import com.rennofen.incitee.client.security.dao.SecurityDAORest;
import com.rennofen.incitee.client.tastyclient.SecurityRulesImpl;
import com.rennofen.tastyclient.config.ContextConfiguration;
import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.resources.Criterion;
import com.rennofen.tastyclient.resources.ModelResource;
import com.rennofen.tastyclient.resources.QueryDefinition;
import com.rennofen.tastyclient.resources.TastyModelResource;
import com.rennofen.tastyclient.security.SessionHolder;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.serializers.EntitySerializer;
import com.rennofen.tastyclient.serializers.SerializerFactory;
import com.rennofen.tastyclient.test.model.Treasure;
import com.rennofen.tastyclient.test.model.Vote;
import com.rennofen.tastyclient.test.model.VotingSummary;
import com.rennofen.tastyclient.test.serializers.VoteSerializer;
import com.rennofen.tastyclient.test.serializers.VotingSummarySerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the VoteDAO interface using REST services for persistence.
 */
public class VoteDAORest implements VoteDAO{

	private SecurityDAO securityDAO; 
	private UserData userData;
	@SuppressWarnings("unused")
	private SessionHolder sessionHolder;
	
	public VoteDAORest(Context context) {
		// Failures here are only logged, so a field set after the failing call stays null. Later
		// calls that use it throw inside their try blocks and surface as DAOException.
		try {
			this.securityDAO = new SecurityDAORest(context);
			this.sessionHolder = SessionHolder.instance();
			// The user is read only once, so the id sent in retrieveVotingSummary is the one
			// stored when this object was built.
			this.userData = securityDAO.retrieveLocalUser();
		}
		catch (Exception e) {
			Log.d("VoteDAORest", "Error on constructor");
		}
	}
	
	/**
	 * Returns null if no local user is stored.
	 * If the current user is anonymous, the summary is requested without the current user's id,
	 * so only the statistical data is returned.
	 * @param treasure Treasure to retrieve the summary from.
	 * @return VotingSummary with statistical data of the votings on this Treasure.
	 * @throws DAOException 
	 */
	@Override
	public VotingSummary retrieveVotingSummary(Treasure treasure) throws DAOException {
		VotingSummary summary = null;

		if (treasure != null) {
			try {
				if (securityDAO.isLocallyStored()) {
					// SECURITY_RULES is set on the shared ContextConfiguration before every
					// resource is built and used, here and in the other two methods.
					ContextConfiguration.setParam("SECURITY_RULES", new SecurityRulesImpl());
					ModelResource<VotingSummary> rSummary = new TastyModelResource<VotingSummary>("votingsummary", 
							new VotingSummarySerializer());
					
					
					if (securityDAO.isAnonymousUser()) {
						//Current user is anonymous
						EntityId voteEntityId = new EntityId(treasure.getId(), null); 
						summary = rSummary.get(voteEntityId, null);
					}
					else {
						//Current user is authenticated
						QueryDefinition query = new QueryDefinition();
						// Authenticated users add a user_id criterion taken from the user loaded
						// in the constructor, so the summary request names them.
						query.addCriteria(new Criterion("user_id", String.valueOf(userData.getId())));
						EntityId  voteEntityId = new EntityId(treasure.getId(), null); 
						summary = rSummary.get(voteEntityId, query);
					}
				}
				
			}
			catch (Exception e) {
				Log.e("TreasureDAORest.retrieveTreasures", "Error: " + e.getMessage());
				// Any exception, including a NullPointerException from a field the constructor
				// left null, reaches callers as the single checked DAOException.
				throw new DAOException(e);
			}
		}

		return summary;
	}
	
	/**
	 * Retrieves all the votes for a given treasure.
	 * 
	 */
	@Override
	public List<Vote> retrieveVotes(Treasure treasure) throws DAOException {
		// Starts empty, so a null treasure or a missing local user gives an empty list rather than
		// null.
		List<Vote> votes = new ArrayList<Vote>();
		SerializerFactory serializerFactory = ContextConfiguration.getSerializerFactory();
		// Unlike the other methods, this one takes the JSON serializer from the configured
		// factory, and it does so before the null check on treasure.
		EntitySerializer<Vote> voteSerializer = serializerFactory.getSerializer(Vote.class, SerializerFactory.EntityRepresentation.JSON);
		
		if (treasure != null) {
			try {
				if (securityDAO.isLocallyStored()) {
					ContextConfiguration.setParam("SECURITY_RULES", new SecurityRulesImpl());
					ModelResource<Vote> resource = new TastyModelResource<Vote>("voting", voteSerializer);
					QueryDefinition query= new QueryDefinition();
					EntityId id=new EntityId();
					// The treasure id is passed as the parent id with an empty query, so getList
					// asks for the votes under that treasure.
					id.setParentIds(treasure.getId());
					votes = resource.getList(id, query);
				}
				
			}
			catch (Exception e) {
				Log.e("TreasureDAORest.retrieveTreasures", "Error: " + e.getMessage());
				throw new DAOException(e);
			}
		}
		
		return votes;
	}
	
	@Override
	public boolean vote(Vote vote) throws DAOException {
		boolean output = false;
		
		if (vote != null) {
			try {
				if (securityDAO.isLocallyStored()) {
					ContextConfiguration.setParam("SECURITY_RULES", new SecurityRulesImpl());
					ModelResource<Vote> rVote = new TastyModelResource<Vote>("voting", new VoteSerializer());
					
					rVote.post(vote, null);
					// The result is true only once post returns without throwing. A thrown error
					// becomes DAOException, never false.
					output = true;					
				}
			}
			catch (Exception e) {
				Log.e("TreasureDAORest.retrieveTreasures", "Error: " + e.getMessage());
				throw new DAOException(e);
			}
		}
		
		return output;
	}
}
