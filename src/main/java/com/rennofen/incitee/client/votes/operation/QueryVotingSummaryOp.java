/*
 * Fetches the VotingSummary for the Treasure in the inherited input field, through a new
 * VoteServiceImpl built for each call. A null input returns null without touching the service. Any
 * exception, including the service's ServiceException, is logged and rethrown wrapped in an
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
import com.rennofen.tastyclient.test.model.VotingSummary;

public class QueryVotingSummaryOp extends AbstractOperation<Treasure, VotingSummary> implements
		Operation<Treasure, VotingSummary>
{

	public QueryVotingSummaryOp(Context context)
	{
		super(context);
	}

	@Override
	public VotingSummary execute() throws OperationException
	{
		// Returned as null when input is null.
		VotingSummary summary = null;

		Log.d("QueryVotingSummaryOp.execute", "init");

		try
		{
			if (input != null)
			{
				VoteService voteService = new VoteServiceImpl(context);
				summary = voteService.retrieveVotingSummary(input);
			}
		}
		catch (Exception e)
		{
			Log.e("QueryVotingSummaryOp.execute", "Error " + e.getMessage());
			// Wrapping hands the caller the service failure as its cause.
			throw new OperationException(e);
		}

		Log.d("QueryVotingSummaryOp.execute", "end");
		return summary;
	}

}
