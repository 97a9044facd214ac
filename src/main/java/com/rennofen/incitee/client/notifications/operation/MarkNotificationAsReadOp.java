/*
 * Wraps the notification service's mark-as-read call as an operation. The notification is taken
 * from the inherited input field, and a fresh NotificationServiceImpl is built on each execute.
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

/**
 * Marks the input notification as read.
 */
public class MarkNotificationAsReadOp extends AbstractOperation<Notification, Integer> implements
		Operation<Notification, Integer>
{

	public MarkNotificationAsReadOp(Context context)
	{
		super(context);
	}

	@Override
	public Integer execute() throws OperationException
	{
		Integer output = null;

		Log.d("MarkNotificationAsReadOp.execute", "init");

		try
		{
			// A null input skips the call, and execute then returns null, the same result as a
			// failure.
			if (input != null)
			{
				// The service is built per call from the inherited context, so no state carries
				// over between executions.
				NotificationService notificationService = new NotificationServiceImpl(context);
				output = notificationService.markAsRead(input);
			}
		}
		catch (Exception e)
		{
			// Failures are only logged; execute then returns null.
			Log.e("MarkNotificationAsReadOp.execute", "Error " + e.getMessage());
		}

		Log.d("MarkNotificationAsReadOp.execute", "end");
		return output;
	}

}
