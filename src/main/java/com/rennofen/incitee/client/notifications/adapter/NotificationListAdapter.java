/*
 * Builds list rows for notifications, using the view-holder pattern. On first inflation it finds
 * the two text views, sets the fixed typeface of the date, and hides the unused views. It stores
 * the holder in the row's tag; recycled rows then reuse that holder and only get their per-item
 * text and styling reset. Read state decides the message typeface, and the registration date is
 * formatted in the short date-time style of the default locale.
 */
package com.rennofen.incitee.client.notifications.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennofen.incitee.client.R;
import com.rennofen.incitee.client.location.service.LocationService;
import com.rennofen.tastyclient.test.model.Notification;

import java.text.DateFormat;
import java.util.List;

/**
 * Rows of the notification list: the message, and below it the date it was registered. Unread
 * notifications are shown in the bold typeface. The row layout is the one given to the
 * constructor (a treasure list row): its name view holds the message, its shop view the date, and
 * the views a notification does not use are hidden.
 */
public class NotificationListAdapter extends ArrayAdapter<Notification> {

	private final Context context;
	private final int rowResourceId;
	private final Typeface regularTypeface;
	private final Typeface boldTypeface;

	public NotificationListAdapter(Context context, int textViewResourceId,
	                               List<Notification> items, LocationService locationService, Typeface regularTypeface, Typeface boldTypeface) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.rowResourceId = textViewResourceId;
		this.regularTypeface = regularTypeface;
		this.boldTypeface = boldTypeface;
	}

	/**
	 * Caches the two text views of a row, so a recycled row skips the findViewById lookups.
	 */
	static class NotificationsViewHolder {
		TextView message;
		TextView date;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		try {
			NotificationsViewHolder viewHolder;
			// Hiding happens only here, on inflation, because a recycled row keeps its views
			// hidden.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(rowResourceId, null);
				viewHolder = new NotificationsViewHolder();
				viewHolder.message = (TextView) row.findViewById(R.id.treasurelistName);
				viewHolder.date = (TextView) row.findViewById(R.id.treasurelistShopName);
				viewHolder.date.setTypeface(regularTypeface);
				hide(row, R.id.treasureListIcon);
				hide(row, R.id.treasurelistPromotionName);
				hide(row, R.id.treasurelistDistanceLayout);
				row.setTag(viewHolder);
			} else {
				viewHolder = (NotificationsViewHolder) row.getTag();
			}

			// Every styled property is set again for each item, because a recycled row still
			// carries the typeface and text of the notification it showed before.
			Notification notification = getItem(position);
			if (notification != null) {
				// A null state counts as read, so such a notification is shown in the regular
				// typeface.
				boolean unread = notification.getState() != null
						&& notification.getState().intValue() == Notification.NotificationState.NOT_READ.value();
				viewHolder.message.setTypeface(unread ? boldTypeface : regularTypeface);
				viewHolder.message.setTextColor(Color.BLACK);
				viewHolder.message.setText(notification.getMessage());
				viewHolder.date.setTextColor(Color.parseColor("#03426a"));
				// With SHORT for both date and time, the result is compact and depends on the
				// locale. A missing date gives an empty line rather than stale text from a
				// recycled row.
				viewHolder.date.setText(notification.getRegistrationDate() == null ? ""
						: DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(
								notification.getRegistrationDate()));
			}
		} catch (Exception e) {
			// The row is still returned after an error, possibly only partly filled.
			Log.e("NotificationListAdapter.getView", "Error: " + e.getMessage());
		}
		return row;
	}

	private void hide(View row, int viewId) {
		View v = row.findViewById(viewId);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}
}
