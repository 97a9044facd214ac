/*
 * Submits the Vote in the inherited input field through a new VoteServiceImpl and returns the
 * service's boolean result. A null input yields false rather than null. Any exception is logged
 * and rethrown as an OperationException that wraps it.
 */
package com.rennofen.incitee.client.votes.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.incitee.client.votes.service.VoteService;
import com.rennofen.incitee.client.votes.service.VoteServiceImpl;
import com.rennofen.tastyclient.test.model.Vote;

public class VoteTreasureOp extends AbstractOperation<Vote, Boolean> implements
		Operation<Vote, Boolean>
{

	public VoteTreasureOp(Context context)
	{
		super(context);
	}

	@Override
	public Boolean execute() throws OperationException
	{
		// The primitive false is boxed on return, so the result is never null.
		boolean output = false;

		Log.d("VoteTreasureOp.execute", "init");

		try
		{
			if (input != null)
			{
				VoteService voteService = new VoteServiceImpl(context);
				output = voteService.vote(input);
			}
		}
		catch (Exception e)
		{
			Log.e("VoteTreasureOp.execute", "Error " + e.getMessage());
			throw new OperationException(e);
		}

		Log.d("QueryVotingSummaryOp.execute", "end");
		return output;
	}

}
