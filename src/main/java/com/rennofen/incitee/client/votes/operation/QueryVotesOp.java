/*
 * Fetches the votes cast on the Treasure held in the inherited input field, through a new
 * VoteServiceImpl built for each call. A null input skips the service and returns null. Any
 * exception from the service is only logged, so the caller also gets null then and never sees an
 * OperationException.
 */
package com.rennofen.incitee.client.votes.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.incitee.client.votes.service.VoteService;
import com.rennofen.incitee.client.votes.service.VoteServiceImpl;
import com.rennofen.tastyclient.test.model.Treasure;
import com.rennofen.tastyclient.test.model.Vote;

import java.util.List;

public class QueryVotesOp extends AbstractOperation<Treasure, List<Vote>> implements
		Operation<Treasure, List<Vote>>
{

	public QueryVotesOp(Context context)
	{
		super(context);
	}

	@Override
	public List<Vote> execute() throws OperationException
	{
		// Stays null when input is null or the service call throws.
		List<Vote> comments = null;

		Log.d("QueryVotesOp.execute", "init");

		try
		{
			if (input != null)
			{
				VoteService voteService = new VoteServiceImpl(context);
				comments = voteService.retrieveVotes(input);
			}
		}
		catch (Exception e)
		{
			// The exception is not rethrown, so execute falls through and returns null.
			Log.e("QueryVotesOp.execute", "Error " + e.getMessage());
		}

		Log.d("QueryVotesOp.execute", "end");
		return comments;
	}

}
