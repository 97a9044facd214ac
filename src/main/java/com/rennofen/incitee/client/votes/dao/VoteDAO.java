package com.rennofen.incitee.client.votes.dao;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.tastyclient.test.model.Treasure;
import com.rennofen.tastyclient.test.model.Vote;
import com.rennofen.tastyclient.test.model.VotingSummary;

import java.util.List;

/**
 * Interface declaring Vote DAO operations.
 */
public interface VoteDAO {
	/**
	 * Submits a Vote for a given treasure
	 * @param vote Vote object with all the data.
	 * @return false if the vote was not stored, true otherwise.
	 * @throws DAOException if the vote could not be submitted.
	 */
	public boolean vote(Vote vote) throws DAOException;
	
	/**
	 * Retrieves a collection of Vote objects containing detailed voting information
	 * related to the treasure.
	 * @param treasure Treasure the Votes belong to.
	 * @return collection of all Votes of a specific treasure.
	 */
	public List<Vote> retrieveVotes(Treasure treasure) throws DAOException;
	
	/**
	 * Retrieves a VotingSummary object containing summarized voting information of a treasure.
	 * @param treasure
	 * @return VotingSummary of the treasure.
	 */
	public VotingSummary retrieveVotingSummary(Treasure treasure) throws DAOException;
}
