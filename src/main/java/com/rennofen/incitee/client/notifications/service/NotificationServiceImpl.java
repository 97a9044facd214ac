package com.rennofen.incitee.client.notifications.service;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.Parameters;
import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.notifications.dao.NotificationDAO;
import com.rennofen.incitee.client.notifications.dao.NotificationDAORest;
import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.incitee.client.status.database.StatusDatabase;
import com.rennofen.incitee.client.status.database.StatusDatabaseImpl;
import com.rennofen.tastyclient.test.model.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the {@link NotificationService} interface.
 * This implementation relies on a REST notification DAO and
 * the local status database.
 * 
 */
public class NotificationServiceImpl implements NotificationService {
	
	private final NotificationDAO notificationDAO;
	
	private final Context context;

	/**
	 * Creates the service backed by a REST notification DAO
	 */
	public NotificationServiceImpl(Context context) {
		this.context=context;
		this.notificationDAO = new NotificationDAORest(context);
	}
	
	/**
	 * This method retrieves the number of notifications from the server
	 * and stores it into the local store as well.
	 * 
	 * @return The number of unread notifications for the current user
	 */
	@Override
	public int fetchNumUnreadNotifications() throws ServiceException {
		// A failed server call is thrown as ServiceException, and the cached count is kept.
		int output=0;
		Log.d("NotificationServiceImpl.fetchNumUnreadNotifications", "init");
		
		try {
			output = notificationDAO.getNumUnreadNotifications();
		} catch (DAOException daoe) {
			Log.e("NotificationServiceImpl.fetchNumUnreadNotifications", "Error retrieving " + daoe.getMessage());
			throw new ServiceException(daoe);
		}
		
		// A storage failure is only logged, so the caller still gets the fetched count.
		try {
			StatusDatabase statusDB = 
					new StatusDatabaseImpl(this.context, Parameters.STATUS_DATABASE_NAME, null, Parameters.STATUS_DATABASE_VERSION);
			// Stored as text under the key read back by retrieveLocalNumUnreadNotifications; for
			// example, 5 is stored as "5".
			statusDB.addOrReplaceValue(StatusDatabase.NUM_UNREAD_NOTIFICATIONS, output+"");
		} catch (Exception daoe) {					
			Log.e("NotificationServiceImpl.fetchNumUnreadNotifications", "Error storing " + daoe.getMessage());
		}
		Log.d("NotificationServiceImpl.fetchNumUnreadNotifications", "end");
		return output;
	}
	
	/**
	 * This method retrieves the number of notifications from the local store
	 * 
	 * @return The number of unread notifications for the current user
	 */
	@Override
	public int retrieveLocalNumUnreadNotifications() throws ServiceException {
		// Returns 0 when nothing is cached yet, the stored text is not a number, or the database
		// cannot be opened.
		int output=0;
		Log.d("NotificationServiceImpl.retrieveNumUnreadNotifications", "init");
		
		try {		
			// Name, null and version match the values used when the count is written, so both
			// methods open the same store.
			StatusDatabase statusDB = 
					new StatusDatabaseImpl(this.context, Parameters.STATUS_DATABASE_NAME, null, Parameters.STATUS_DATABASE_VERSION);
			
			String numUnread = statusDB.queryValue(StatusDatabase.NUM_UNREAD_NOTIFICATIONS);
			
			if (numUnread != null)
				try 
				{
					output = Integer.parseInt(numUnread);
				}
				catch (Exception e) {
					Log.e("NotificationServiceImpl.retrieveNumUnreadNotifications", "Parse Error " + e.getMessage());
				}
		} catch (Exception daoe) {					
			Log.e("NotificationServiceImpl.retrieveNumUnreadNotifications", "Error " + daoe.getMessage());
		}
		Log.d("NotificationServiceImpl.retrieveNumUnreadNotifications", "end");
		return output;
	}

	@Override
	public List<Notification> getAllNotifications() throws ServiceException {
		// Replaced by the DAO result. On a DAO error the exception propagates, so this empty list
		// is never returned.
		List<Notification> notifications = new ArrayList<Notification>();
		Log.d("NotificationServiceImpl.getAllNotifications", "init");
		
		try {
			notifications = notificationDAO.getAllNotifications();
		} catch (DAOException daoe) {
			Log.e("NotificationServiceImpl.getAllNotifications", "Error " + daoe.getMessage());
			throw new ServiceException(daoe);
		}
		
		Log.d("NotificationServiceImpl.getAllNotifications", "end");
		return notifications;
	}
	
	@Override
	public List<Notification> getUnreadNotifications() throws ServiceException {
		// Replaced by the DAO result. DAO errors are rethrown as ServiceException rather than
		// yielding an empty list.
		List<Notification> notifications = new ArrayList<Notification>();
		Log.d("NotificationServiceImpl.getUnreadNotifications", "init");
		
		try {
			notifications = notificationDAO.getUnreadNotifications();
		} catch (DAOException daoe) {
			Log.e("NotificationServiceImpl.getUnreadNotifications", "Error " + daoe.getMessage());
			throw new ServiceException(daoe);
		}
		
		Log.d("NotificationServiceImpl.getUnreadNotifications", "end");
		return notifications;
	}

	@Override
	public int markAsRead(Notification notification) throws ServiceException {
		// Returned unchanged when notification is null; DAO failures throw instead.
		int output=-1;
		Log.d("NotificationServiceImpl.markAsRead", "init");
		
		if (notification!=null)
		{			
			try {
				output=this.notificationDAO.markAsRead(notification);
			} catch (DAOException daoe) {
				Log.e("NotificationServiceImpl.markAsRead", "Error " + daoe.getMessage());
				throw new ServiceException(daoe);
			}
			
			
			Log.d("NotificationServiceImpl.markAsRead", "end");
		}
		return output;
	}
	
	@Override
	public int markUnread(Notification notification) throws ServiceException {
		// Returned unchanged when notification is null; DAO failures throw instead.
		int output=-1;
		Log.d("NotificationServiceImpl.markUnread", "init");
		
		if (notification!=null)
		{			
			try {
				output=this.notificationDAO.markUnread(notification);
			} catch (DAOException daoe) {
				Log.e("NotificationServiceImpl.markUnread", "Error " + daoe.getMessage());
				throw new ServiceException(daoe);
			}
			
			
			Log.d("NotificationServiceImpl.markUnread", "end");
		}
		return output;
	}

}
