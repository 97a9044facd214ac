package com.rennofen.incitee.client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

/**
 * This class starts when the system has booted and schedules the
 * repeating alarm that triggers the background service
 */
public class BootManager extends BroadcastReceiver
{

	public void onReceive(Context context, Intent intent)
	{
		Log.i("BootManager.onReceive", "init");

		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		Intent alarmIntent = new Intent(context, BackgroundAlarmReceiver.class);
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
		
		// Set the alarm to start at 30 seconds, repeating every 30 minutes
		alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15*2000, AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);

		Log.d("BootManager.onReceive", "end");
	}
}
