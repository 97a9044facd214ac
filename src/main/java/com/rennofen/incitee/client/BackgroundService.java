package com.rennofen.incitee.client;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.rennofen.incitee.client.categories.service.CategoryService;
import com.rennofen.incitee.client.categories.service.CategoryServiceImpl;
import com.rennofen.incitee.client.categories.service.CategoryUnpreferencesService;
import com.rennofen.incitee.client.categories.service.CategoryUnpreferencesServiceImpl;
import com.rennofen.incitee.client.location.service.LocationService;
import com.rennofen.incitee.client.location.service.LocationServiceImpl;
import com.rennofen.incitee.client.notifications.service.NotificationService;
import com.rennofen.incitee.client.notifications.service.NotificationServiceImpl;
import com.rennofen.incitee.client.preferences.ThreesurePreferenceManager;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.incitee.client.treasures.holder.TreasureHolder;
import com.rennofen.incitee.client.treasures.holder.WalkedTreasureHolderImpl;
import com.rennofen.incitee.client.treasures.service.TreasureService;
import com.rennofen.incitee.client.treasures.service.TreasureServiceImpl;
import com.rennofen.tastyclient.resources.Criterion;
import com.rennofen.tastyclient.test.model.Category;
import com.rennofen.tastyclient.test.model.Treasure;
import com.rennofen.tastyclient.test.serializers.TreasureSerializer;

import java.util.ArrayList;
import java.util.List;

public class BackgroundService extends IntentService
{

	private TreasureService treasureService;
	
	private TreasureHolder treasureHolder;
	
	private LocationService locationService;

	public BackgroundService()
	{
		super("inCitee Service");
	}
	
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
	}

	@Override
	public void onHandleIntent(Intent intent)
	{
		boolean backgroundSearch = ThreesurePreferenceManager.getBackgroundSearch(this);
		if(backgroundSearch)
		{
			try
			{
				locationService = new LocationServiceImpl(this);
				
				treasureHolder = WalkedTreasureHolderImpl.getInstance(this);
				
				// Check connectivity, then location service
				if(this.isNetworkConnected() && this.locationService.isLocationEnabled())
				{
					this.treasureService = new TreasureServiceImpl(this);
					
					List<Treasure> retrievedTreasures = this.retrieveTreasures();
					List<Treasure> newTreasures = new ArrayList<Treasure>();
					
					if((retrievedTreasures != null) && (retrievedTreasures.size() > 0))
					{
						for(Treasure treasure : retrievedTreasures)
						{
							if(!treasureHolder.hasTreasure(treasure))
							{
								newTreasures.add(treasure);
							}
						}
					}
					
					if((newTreasures != null) && (newTreasures.size() > 0))
					{
						int inserted = this.treasureHolder.addTreasures(newTreasures);
						
						if(inserted > 0)
						{
							sendNotificationTreasures(this, inserted);
						}
					}
				}				
			}
 			catch(Exception e)
			{
				Log.e("BackgroundService.onCreate", "ERROR (treasures): " + e.getMessage());
			}
		}
		
		try
		{
			NotificationService notificationService = new NotificationServiceImpl(this);
			int numNotifications = notificationService.fetchNumUnreadNotifications();
			if(numNotifications>0){
				sendNotificationNotifications(this, numNotifications);
			}
		}
		catch(Exception e)
		{
			Log.e("BackgroundService.onCreate", "ERROR (treasures): " + e.getMessage());
		}
	}
	
	protected boolean isNetworkConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();

		return (ni != null && ni.isConnected());
	}
	
	/**
	* Retrieves treasures based on current coordinates and user settings & categories preferences
	*/
	private List<Treasure> retrieveTreasures() throws ServiceException
	{
		List<Treasure> output = new ArrayList<Treasure>();
		
		// Filters
		List<Criterion> criteria = new ArrayList<Criterion>();		
		
		// Center coordinates
			// Located center
		Location currentLocation = this.locationService.getCurrentLocation();
		if(currentLocation != null)
		{
			criteria.add(new Criterion(TreasureSerializer.TreasureScheme.GEO_LATITUDE.toString(), String.valueOf(currentLocation.getLatitude())));
			criteria.add(new Criterion(TreasureSerializer.TreasureScheme.GEO_LONGITUDE.toString(), String.valueOf(currentLocation.getLongitude())));
			criteria.add(new Criterion(TreasureSerializer.TreasureScheme.GEO_DISTANCE.toString(), String.valueOf(Parameters.DEFAULT_SEARCH_DISTANCE)));
		
			// Filter by preferred cateogories 
			CategoryService categoryService = new CategoryServiceImpl(this);
			CategoryUnpreferencesService categoryUnpreferredService = new CategoryUnpreferencesServiceImpl(this);
			
			// Check filter enabled
			if(categoryUnpreferredService.isFiltered())
			{
				List<String> unpreferredCategories = categoryUnpreferredService.retrieveCategories();
				List<Category> categories = categoryService.retrieveCategories();
				
				if(categories != null)
				{
					List<String> preferredCategories = new ArrayList<String>();
					for(Category current : categories)
					{
						if(!unpreferredCategories.contains(current.getId()))
						{
							preferredCategories.add(current.getId());
						}
					}
					criteria.add(new Criterion(TreasureSerializer.TreasureScheme.CATEGORY.toString(), Criterion.OPERATOR.IN, preferredCategories));				
				}	
			}
			
			// Perform query
			output = new TreasureServiceImpl(this).fetchTreasures(criteria, 0, 100);
		}
		
		return output;
	}
	
	private void sendNotificationTreasures(Context context, int numNewDeals) 
	{
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra("WALKED", true);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	
		NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.diamond;
		CharSequence tickerText = "¡Has encontrado ofertas!";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
		notification.setLatestEventInfo(context, getString(R.string.app_name), getString(R.string.treasuresFound), contentIntent);
		
		notificationMgr.notify(0, notification);
	}
	
	private void sendNotificationNotifications(Context context, int numNotifications) 
	{
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra("WALKED", false);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, 0);
	
		NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.diamond;
		CharSequence tickerText = "Tienes mensajes sin leer";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
		notification.setLatestEventInfo(context, getString(R.string.app_name), getString(R.string.unreadMessages), contentIntent);
		
		notificationMgr.notify(1, notification);
	}
}
