/*
 * Contract for vote access: reading a Treasure's voting summary or votes, filtering out votes
 * without a comment, and submitting a vote. Each method reports failure as a ServiceException.
 */
package com.rennofen.incitee.client.votes.service;

import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.test.model.Treasure;
import com.rennofen.tastyclient.test.model.Vote;
import com.rennofen.tastyclient.test.model.VotingSummary;

import java.util.List;

public interface VoteService
{
	VotingSummary retrieveVotingSummary(Treasure treasure) throws ServiceException;

	/**
	 * Returns only the votes whose comment holds visible text.
	 */
	List<Vote> removeUncommentedVotes(List<Vote> originalList) throws ServiceException;

	List<Vote> retrieveVotes(Treasure treasure) throws ServiceException;

	boolean vote(Vote vote) throws ServiceException;
}
