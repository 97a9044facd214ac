/*
 * Reads a treasure's vote totals from org.json into a VotingSummary. It takes one count per key
 * from numvotes_1 to numvotes_5, the comment count and, when present, the current user's own vote
 * and comment. Only parsing is supported: serializeEntity throws UnsupportedOperationException, so
 * this serializer can read a summary but cannot write one.
 */
package com.rennofen.tastyclient.test.serializers;

import com.rennofen.tastyclient.serializers.AbstractJSONSerializer;
import com.rennofen.tastyclient.test.model.VotingSummary;

import org.json.JSONException;
import org.json.JSONObject;

public class VotingSummarySerializer extends AbstractJSONSerializer<VotingSummary> {

		/**
		 * The wire keys mix styles, such as numvotes_1 beside numComments and userVote. toString
		 * returns each key spelled exactly as the JSON uses it.
		 */
		public enum VotingSummaryScheme {
			TREASURE_ID("treasure_id"),
			NUM_VOTES_1("numvotes_1"),
			NUM_VOTES_2("numvotes_2"),
			NUM_VOTES_3("numvotes_3"),
			NUM_VOTES_4("numvotes_4"),
			NUM_VOTES_5("numvotes_5"),
			NUMCOMMENTS("numComments"),
			USERCOMMENT("userComment"),
			USERVOTE("userVote");
			
		    private String name;
		    
		    private VotingSummaryScheme(String name) {
		    	this.name = name;
		    }
		    
		    @Override
		    public String toString() {
		    	return name;
		    }
		}

	@Override
	protected VotingSummary parseEntity(JSONObject jsVotingSummary) {
		VotingSummary votingSummary = new VotingSummary();
		
		try {
			votingSummary.setTreasureId(getEntityId(jsVotingSummary, VotingSummaryScheme.TREASURE_ID.toString()));
			votingSummary.setNumVotes1(getInteger(jsVotingSummary, VotingSummaryScheme.NUM_VOTES_1.toString()));
			votingSummary.setNumVotes2(getInteger(jsVotingSummary, VotingSummaryScheme.NUM_VOTES_2.toString()));
			votingSummary.setNumVotes3(getInteger(jsVotingSummary, VotingSummaryScheme.NUM_VOTES_3.toString()));
			votingSummary.setNumVotes4(getInteger(jsVotingSummary, VotingSummaryScheme.NUM_VOTES_4.toString()));
			votingSummary.setNumVotes5(getInteger(jsVotingSummary, VotingSummaryScheme.NUM_VOTES_5.toString()));
			votingSummary.setNumComments(getInteger(jsVotingSummary, VotingSummaryScheme.NUMCOMMENTS.toString()));
			// The user's vote and comment are optional and are read only when their keys exist. A
			// summary without them leaves those fields at their initial values. The comment is
			// read with JSONObject.getString directly rather than through the base helper.
			if (jsVotingSummary.has(VotingSummaryScheme.USERVOTE.toString()) ) {
				votingSummary.setUserScore(getInteger(jsVotingSummary, VotingSummaryScheme.USERVOTE.toString()));
			}
			if (jsVotingSummary.has(VotingSummaryScheme.USERCOMMENT.toString()) ) {
				votingSummary.setUserComment(jsVotingSummary.getString(VotingSummaryScheme.USERCOMMENT.toString()));
			}
			
		} catch (JSONException e) {
			throw new RuntimeException("Error trying to convert json treasure", e);
		}
		
		return votingSummary;
	}

	@Override
	protected JSONObject serializeEntity(VotingSummary votingSummary) {
		// Serializing a summary always fails at once, before any JSON is built.
		throw new UnsupportedOperationException();
	}

}
