/*
 * Fetches every notification of the current user through NotificationServiceImpl. The Integer
 * input carries no data for the query; it only has to be non-null for the fetch to run.
 */
package com.rennofen.incitee.client.notifications.operation;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.notifications.service.NotificationService;
import com.rennofen.incitee.client.notifications.service.NotificationServiceImpl;
import com.rennofen.incitee.client.operation.AbstractOperation;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.operation.OperationException;
import com.rennofen.tastyclient.test.model.Notification;

import java.util.List;

/**
 * Retrieves all the notifications of the current user.
 */
public class QueryAllNotificationsOp extends AbstractOperation<Integer, List<Notification>> implements
		Operation<Integer, List<Notification>>
{

	public QueryAllNotificationsOp(Context context)
	{
		super(context);
	}

	@Override
	public List<Notification> execute() throws OperationException
	{
		List<Notification> output = null;

		Log.d("QueryAllNotificationsOp.execute", "init");

		try
		{
			// Only whether the input is null matters here. Its value is never passed on, so any
			// non-null Integer triggers the same full fetch.
			if (input != null)
			{
				NotificationService notificationService = new NotificationServiceImpl(context);
				// The service result is passed through unchanged, so callers must treat both null
				// and an empty list as possible results.
				output = notificationService.getAllNotifications();
			}
		}
		catch (Exception e)
		{
			// Failures are only logged; execute then returns null.
			Log.e("QueryAllNotificationsOp.execute", "Error " + e.getMessage());
		}

		Log.d("QueryAllNotificationsOp.execute", "end");
		return output;
	}

}
