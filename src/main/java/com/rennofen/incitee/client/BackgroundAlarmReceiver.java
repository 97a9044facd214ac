/*
 * Turns each delivery of the alarm broadcast into a start request for BackgroundService. The
 * receiver keeps no state and does no work of its own beyond logging.
 */
package com.rennofen.incitee.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the repeating alarm scheduled by MainActivity and BootManager and starts the
 * background service, which checks its own preference before searching.
 */
public class BackgroundAlarmReceiver extends BroadcastReceiver
{

	public void onReceive(Context context, Intent intent)
	{
		Log.d("BackgroundAlarmReceiver.onReceive", "init");

		// Calling startService on a service that is already running delivers another start command
		// instead of creating a second instance, so repeated alarms never pile up service objects.
		context.startService(new Intent(context, BackgroundService.class));

		Log.d("BackgroundAlarmReceiver.onReceive", "end");
	}
}
