package com.rennofen.incitee.client.notifications.service;

import com.rennofen.incitee.client.services.ServiceException;
import com.rennofen.tastyclient.test.model.Notification;

import java.util.List;

/**
 * Interface declaring methods related with the service layer
 * for the notifications entity.
 * Provides support for different implementations.
 * 
 */
public interface NotificationService {

	/**
	 * Asks the server for the unread count; NotificationServiceImpl also caches it locally.
	 */
	public int fetchNumUnreadNotifications() throws ServiceException;
	
	/**
	 * Reads only the cached count, without contacting the server.
	 */
	public int retrieveLocalNumUnreadNotifications() throws ServiceException; 
	
	public List<Notification> getAllNotifications() throws ServiceException;
	
	public List<Notification> getUnreadNotifications() throws ServiceException;

	/**
	 * NotificationServiceImpl returns -1 for a null notification.
	 */
	public int markAsRead(Notification notification) throws ServiceException;
	
	public int markUnread(Notification notification) throws ServiceException;
}
