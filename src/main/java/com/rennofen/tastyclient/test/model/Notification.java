/*
 * Holds a message with its link, two dates and a numeric state, and defines the state codes as an
 * enum. The state field stores a raw Integer; NotificationState only supplies the codes through
 * value(), and nothing here converts between the two.
 */
package com.rennofen.tastyclient.test.model;

import com.rennofen.tastyclient.model.ModelEntity;

import java.util.Date;

/**
 * A message sent to the user, read or not.
 */
public class Notification extends ModelEntity {
	private String message;
	private String url;
	private Date registrationDate;
	private Date receivedDate;
	/**
	 * Boxed, so it is null until set; for example setState(NotificationState.READ.value()) stores
	 * 2.
	 */
	private Integer state;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Date getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDate(Date registrationDate) {
		this.registrationDate = registrationDate;
	}

	public Date getReceivedDate() {
		return receivedDate;
	}

	public void setReceivedDate(Date receivedDate) {
		this.receivedDate = receivedDate;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	/**
	 * A notification supplies no parent ids.
	 */
	@Override
	protected String[] parentIds() {
		return null;
	}

	/**
	 * States of a notification, with the numeric code stored in its state.
	 */
	public enum NotificationState {
		NOT_READ(1),
		READ(2);

		private final int value;

		private NotificationState(int value) {
			this.value = value;
		}

		/**
		 * Gives the code, 1 or 2, to compare with getState().
		 */
		public int value() {
			return value;
		}
	}
}
