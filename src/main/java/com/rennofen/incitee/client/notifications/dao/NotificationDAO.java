/*
 * Contract for reading the current user's notifications, counting the unread ones, and switching a
 * notification between read and unread. Every method reports storage or network failures as
 * DAOException.
 */
package com.rennofen.incitee.client.notifications.dao;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.tastyclient.test.model.Notification;

import java.util.List;

/**
 * Data access for the current user's notifications.
 */
public interface NotificationDAO {

	public int getNumUnreadNotifications() throws DAOException;

	public List<Notification> getAllNotifications() throws DAOException;

	public List<Notification> getUnreadNotifications() throws DAOException;

	/**
	 * The returned int reports whether the update was sent. The REST implementation returns 1 or
	 * 0.
	 */
	public int markAsRead(Notification notification) throws DAOException;

	public int markUnread(Notification notification) throws DAOException;
}
