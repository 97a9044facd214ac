/*
 * Converts Vote records to and from flat org.json objects keyed by the VoteScheme wire names, with
 * no related serializers. Parsing fills a new Vote through the base class's get helpers and
 * rethrows any JSONException unchecked. Serializing writes the fields back through the matching
 * set helpers.
 */
package com.rennofen.tastyclient.test.serializers;

import com.rennofen.tastyclient.serializers.AbstractJSONSerializer;
import com.rennofen.tastyclient.test.model.Vote;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteSerializer extends AbstractJSONSerializer<Vote> {

	/**
	 * toString returns the wire key, so TREASURE_ID is read and written as treasure_id and
	 * USERNAME as username.
	 */
	public enum VoteScheme{
		ID("id"),
		TREASURE_ID("treasure_id"),
		USER_ID("user_id"),
		USERNAME("username"),
		SCORE("score"),
		COMMENT("comment");

	    private String name;
	    
	    private VoteScheme(String name) {
	    	this.name = name;
	    }
	    
	    @Override
	    public String toString() {
	    	return name;
	    }
	}

	@Override
	protected Vote parseEntity(JSONObject jsVote) {
		Vote v = new Vote();
		
		try {
		
			// The id goes through getEntityId, while treasure_id is kept as a plain string and
			// user_id is read as an integer.
			v.setId(getEntityId(jsVote, VoteScheme.ID.toString()));
			v.setTreasureId(getString(jsVote, VoteScheme.TREASURE_ID.toString()));
			v.setUserId(getInteger(jsVote, VoteScheme.USER_ID.toString()));
			v.setScore(getInteger(jsVote, VoteScheme.SCORE.toString()));
			v.setComment(getString(jsVote, VoteScheme.COMMENT.toString()));
			v.setUserName(getString(jsVote, VoteScheme.USERNAME.toString()));
			
		} catch (JSONException e) {
			throw new RuntimeException("Error trying to convert json treasure expanded info", e);
		}
		
		return v;
	}

	@Override
	protected JSONObject serializeEntity(Vote v) {
		JSONObject json = new JSONObject();
		
		try {
			setString(json, VoteScheme.ID.toString(), v.getId());
			setString(json, VoteScheme.TREASURE_ID.toString(), v.getTreasureId());
			setInteger(json, VoteScheme.USER_ID.toString(), v.getUserId());
			setString(json, VoteScheme.TREASURE_ID.toString(), v.getTreasureId());
			setInteger(json, VoteScheme.SCORE.toString(), v.getScore());
			setString(json, VoteScheme.COMMENT.toString(), v.getComment());
			setString(json, VoteScheme.USERNAME.toString(), v.getUserName());
		} catch (JSONException e) {
			throw new RuntimeException("Error trying to convert json treasure expanded info", e);
		}

		return json;
	}

}
