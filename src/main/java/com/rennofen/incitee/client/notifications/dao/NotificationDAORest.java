/*
 * Talks to the remote "notification" resource for the logged-in user. All list calls go through
 * retrieveNotifications, and the two state changes go through updateState. Both are gated on a
 * locally stored user, and both install the security rules in the global ContextConfiguration
 * before building the resource. The id of the user whose notifications are fetched comes from the
 * SessionHolder singleton. Exceptions are logged and rethrown wrapped in DAOException.
 */
package com.rennofen.incitee.client.notifications.dao;

import android.content.Context;
import android.util.Log;

import com.rennofen.incitee.client.dao.DAOException;
import com.rennofen.incitee.client.security.dao.SecurityDAO;
import com.rennofen.incitee.client.security.dao.SecurityDAORest;
import com.rennofen.incitee.client.tastyclient.SecurityRulesImpl;
import com.rennofen.tastyclient.config.ContextConfiguration;
import com.rennofen.tastyclient.resources.Criterion;
import com.rennofen.tastyclient.resources.ModelResource;
import com.rennofen.tastyclient.resources.QueryDefinition;
import com.rennofen.tastyclient.resources.RelationCriterion;
import com.rennofen.tastyclient.resources.TastyModelResource;
import com.rennofen.tastyclient.security.SessionHolder;
import com.rennofen.tastyclient.serializers.EntitySerializer;
import com.rennofen.tastyclient.serializers.SerializerFactory;
import com.rennofen.tastyclient.test.model.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the NotificationDAO interface using REST services on the "notification"
 * resource. Notifications are filtered by the id of the logged user.
 */
public class NotificationDAORest implements NotificationDAO {

	private SecurityDAO securityDAO;
	private SessionHolder sessionHolder;
	/**
	 * This field is static, so every constructed instance overwrites the one serializer shared by
	 * all instances.
	 */
	protected static EntitySerializer<Notification> notificationSerializer;

	public NotificationDAORest(Context context) {
		// A failure here is only logged, like in the other REST DAOs.
		try {
			this.securityDAO = new SecurityDAORest(context);
			this.sessionHolder = SessionHolder.instance();
			notificationSerializer = ContextConfiguration.getSerializerFactory().getSerializer(Notification.class,
					SerializerFactory.EntityRepresentation.JSON);
		} catch (Exception e) {
			Log.d("NotificationDAORest", "Error on constructor");
		}
	}

	@Override
	public int getNumUnreadNotifications() throws DAOException {
		// The count is the size of the fetched unread list, so every notification is downloaded
		// just to count them. For example, 7 unread means 7 entities are fetched and the method
		// returns 7.
		return getUnreadNotifications().size();
	}

	@Override
	public List<Notification> getAllNotifications() throws DAOException {
		return retrieveNotifications(null);
	}

	@Override
	public List<Notification> getUnreadNotifications() throws DAOException {
		return retrieveNotifications(Notification.NotificationState.NOT_READ);
	}

	@Override
	public int markAsRead(Notification notification) throws DAOException {
		return updateState(notification, Notification.NotificationState.READ);
	}

	@Override
	public int markUnread(Notification notification) throws DAOException {
		return updateState(notification, Notification.NotificationState.NOT_READ);
	}

	/**
	 * Lists the logged user's notifications, only those in the given state when it is not null.
	 * Without a locally stored user no request is made and the list is empty.
	 */
	private List<Notification> retrieveNotifications(Notification.NotificationState state) throws DAOException {
		List<Notification> output = new ArrayList<Notification>();
		try {
			if (this.securityDAO.isLocallyStored()) {
				// The rules are set again before each request because they are a global parameter
				// that other code may have replaced.
				ContextConfiguration.setParam("SECURITY_RULES", new SecurityRulesImpl());
				ModelResource<Notification> resource = new TastyModelResource<Notification>("notification",
						notificationSerializer);

				QueryDefinition query = new QueryDefinition();
				// Restricts the list to the logged user's notifications: the user id goes into an
				// exact match on the related user's id.
				query.addCriteria(new RelationCriterion("user", "id", Criterion.OPERATOR.EXACT,
						String.valueOf(this.sessionHolder.getUserId())));
				if (state != null) {
					// The state filter sends the enum's numeric value as a string, for example the
					// value of NOT_READ for the unread list.
					query.addCriteria(new Criterion("state", String.valueOf(state.value())));
				}
				List<Notification> notifications = resource.getList(null, query);
				// A null list from the resource becomes the empty list created above, so callers
				// never receive null.
				if (notifications != null) {
					output = notifications;
				}
			}
		} catch (Exception e) {
			Log.e("NotificationDAORest.retrieveNotifications", "Error: " + e.getMessage());
			throw new DAOException(e);
		}
		return output;
	}

	/**
	 * Stores the notification with the given state. Returns 1 when it was sent, 0 when there is no
	 * locally stored user.
	 */
	private int updateState(Notification notification, Notification.NotificationState state) throws DAOException {
		int output = 0;
		try {
			if (this.securityDAO.isLocallyStored()) {
				ContextConfiguration.setParam("SECURITY_RULES", new SecurityRulesImpl());
				ModelResource<Notification> resource = new TastyModelResource<Notification>("notification",
						notificationSerializer);
				// The state is written onto the caller's object before the request, so that object
				// keeps the new state even when the request fails.
				notification.setState(state.value());
				resource.put(notification, null);
				output = 1;
			}
		} catch (Exception e) {
			Log.e("NotificationDAORest.updateState", "Error: " + e.getMessage());
			throw new DAOException(e);
		}
		return output;
	}
}
