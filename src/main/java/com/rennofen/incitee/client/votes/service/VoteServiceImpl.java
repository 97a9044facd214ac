/*
 * Implements VoteService over a VoteDAORest created in the constructor from the same Context. Each
 * retrieval and the vote call check their argument for null, delegate to the DAO and rewrap a
 * DAOException as a ServiceException. Null input gives a default without a DAO call: null for the
 * summary, an empty list for votes, false for a vote. removeUncommentedVotes works only in memory
 * and never touches the DAO.
 */
package com.rennofen.incitee.client.votes.service;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.incitee.client.votes.dao.VoteDAO;
import com.rennofen.incitee.client.votes.dao.VoteDAORest;
import com.rennofen.tastyclient.test.model.Treasure;
import com.rennofen.tastyclient.test.model.Vote;
import com.rennofen.tastyclient.test.model.VotingSummary;

import java.util.ArrayList;
import java.util.List;

public class VoteServiceImpl extends AbstractVoteService implements VoteService
{
	/**
	 * One DAO per service instance; the operations build a new service for each execute, so each
	 * gets a new DAO too.
	 */
	private final VoteDAO voteDAO;

	public VoteServiceImpl(Context context)
	{
		super(context);
		voteDAO = new VoteDAORest(context);
	}

	@Override
	public VotingSummary retrieveVotingSummary(Treasure treasure) throws ServiceException
	{
		// A null treasure returns this null without calling the DAO.
		VotingSummary output = null;

		Log.d("VoteServiceImpl.retrieveVotingSummary", "init");

		if (treasure != null)
		{
			try
			{
				output = voteDAO.retrieveVotingSummary(treasure);
			}
			catch (DAOException daoe)
			{
				Log.e("VoteServiceImpl.retrieveVotingSummary", "Error " + daoe.getMessage());
				// The DAOException becomes the cause, so callers see only ServiceException.
				throw new ServiceException(daoe);
			}

			Log.d("VoteServiceImpl.retrieveVotingSummary", "end");
		}

		return output;
	}

	@Override
	public List<Vote> removeUncommentedVotes(List<Vote> originalList) throws ServiceException
	{
		// Always a new list, empty when the input is null or empty.
		List<Vote> output = new ArrayList<Vote>();

		if (originalList != null && originalList.size() != 0)
		{
			for (Vote vote : originalList)
			{
				// Trimming makes a blank comment count as none: for comments "nice", "  " and
				// null, only the vote with "nice" is kept.
				if (vote.getComment() != null && vote.getComment().trim().length() > 0)
				{
					output.add(vote);
				}
			}
		}

		return output;
	}

	@Override
	public List<Vote> retrieveVotes(Treasure treasure) throws ServiceException
	{
		// A null treasure yields this empty list; otherwise the DAO's list replaces it as
		// returned.
		List<Vote> output = new ArrayList<Vote>();

		Log.d("VoteServiceImpl.retrieveVotes", "init");

		if (treasure != null)
		{
			try
			{
				output = voteDAO.retrieveVotes(treasure);
			}
			catch (DAOException daoe)
			{
				Log.e("VoteServiceImpl.retrieveVotes", "Error " + daoe.getMessage());
				throw new ServiceException(daoe);
			}

			Log.d("VoteServiceImpl.retrieveVotes", "end");
		}

		return output;
	}

	@Override
	public boolean vote(Vote vote) throws ServiceException
	{
		// A null vote returns false without calling the DAO.
		boolean output = false;

		Log.d("VoteServiceImpl.vote", "init");

		if (vote != null)
		{
			try
			{
				output = voteDAO.vote(vote);
			}
			catch (DAOException daoe)
			{
				Log.e("VoteServiceImpl.vote", "Error " + daoe.getMessage());
				throw new ServiceException(daoe);
			}

			Log.d("VoteServiceImpl.vote", "end");
		}

		return output;
	}
}
