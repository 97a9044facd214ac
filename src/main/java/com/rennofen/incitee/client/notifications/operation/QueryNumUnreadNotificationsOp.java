/*
 * Operation that returns the unread-notification count from NotificationServiceImpl. The Integer
 * input only gates the call: a null input makes execute return null without contacting the
 * service.
 */
package com.rennofen.incitee.client.notifications.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.notifications.service.NotificationService;
import com.rennofen.incitee.client.notifications.service.NotificationServiceImpl;
import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;

/**
 * Fetches the number of unread notifications from the server (the service also stores it locally).
 */
public class QueryNumUnreadNotificationsOp extends AbstractOperation<Integer, Integer> implements
		Operation<Integer, Integer>
{

	public QueryNumUnreadNotificationsOp(Context context)
	{
		super(context);
	}

	@Override
	public Integer execute() throws OperationException
	{
		Integer output = null;

		Log.d("QueryNumUnreadNotificationsOp.execute", "init");

		try
		{
			// A null result therefore means either that no input was given or that the fetch
			// failed. Callers cannot tell these apart from a count.
			if (input != null)
			{
				// Built fresh on each execution from the inherited context, so nothing is cached
				// between calls.
				NotificationService notificationService = new NotificationServiceImpl(context);
				output = notificationService.fetchNumUnreadNotifications();
			}
		}
		catch (Exception e)
		{
			// Failures are only logged; execute then returns null.
			Log.e("QueryNumUnreadNotificationsOp.execute", "Error " + e.getMessage());
		}

		Log.d("QueryNumUnreadNotificationsOp.execute", "end");
		return output;
	}

}
