/*
 * Holds the Context that concrete vote services receive through their constructor.
 */
package com.rennofen.incitee.client.votes.service;

import android.content.Context;

public abstract class AbstractVoteService implements VoteService
{
	Context context;

	public AbstractVoteService(Context context)
	{
		this.context = context;
	}
}
