/*
 * Renders purchase rows for the client-side view of the state-grouped list and supplies
 * client-specific state labels. The base adapter handles groups, child lookup, counts and group
 * headers, and its getGroupView calls getStrings here before labelling each header. Each row shows
 * three lines: the buyer's user id in bold, the shop and title, and the purchase start date. The
 * date line is hidden when there is no date.
 */
package com.rennofen.incitee.client.purchase.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennofen.incitee.client.R;
import com.rennofen.incitee.client.purchase.model.PurchaseListGroup;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.test.model.Purchase;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Expandable list adapter for showing the purchases for a client
 */
public class PurchaseClientExpandableListAdapter extends PurchaseExpandableListAdapter {

	public PurchaseClientExpandableListAdapter(Context context, List<PurchaseListGroup> groups, Typeface regularTypeface,
			Typeface boldTypeface) {
		super(context, groups, regularTypeface, boldTypeface);
	}


	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// getChild can return null when groups or items are missing, but the code below
		// dereferences purchase and its user without a check, so the positions must point at real
		// purchases.
		Purchase purchase = (Purchase) this.getChild(groupPosition, childPosition);

		// A layout is inflated only when the list offers no recycled view; a reused view still
		// holds the previous row's text and visibility, so every line is set again below.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.purchasesclientlist_row, null);
		}

		/*
		 * Line 1 -> user id
		 */
		String formattedLine = "";

		UserData user = purchase.getUser();
		// The label resource is followed directly by the id with no separator added, so any
		// spacing must come from the resource text.
		formattedLine += context.getString(R.string.commentListUser) + user.getId();


		TextView line1 = (TextView) convertView.findViewById(R.id.purchaseclientlistLine1);
		line1.setTypeface(boldTypeface);
		line1.setText(formattedLine);

		/*
		 * Line 2 -> shop name - treasure name (if null, only shop name)
		 */
		formattedLine = "";

		// The treasure takes priority: its shop name plus " - " prefixes its short title, e.g.
		// shop "Cafe" and title "Coffee" give "Cafe - Coffee". The purchase's own shop is used
		// only without a treasure, and with neither the line stays empty.
		if(null != purchase.getTreasure()) {
			if (null!= purchase.getTreasure().getShop()) formattedLine += purchase.getTreasure().getShop().getName() + " - ";

			formattedLine += purchase.getTreasure().getShortTitle();
		}
		else if(null != purchase.getShop()) {
			formattedLine += purchase.getShop().getName();
		}

		TextView line2 = (TextView) convertView.findViewById(R.id.purchaseclientlistLine2);
		line2.setTypeface(regularTypeface);
		line2.setText(formattedLine);

		/*
		 * Line 3 -> purchase date
		 */
		formattedLine = "";

		if(null != purchase.getInitDate()) {
			// The pattern gives day-month-year and 24-hour hours and minutes, formatted in the
			// device's default locale and time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			String formattedDate = sdf.format(purchase.getInitDate());
			formattedLine += formattedDate;
		}

		TextView line3 = (TextView) convertView.findViewById(R.id.purchaseclientlistLine3);
		line3.setTypeface(regularTypeface);
		line3.setText(formattedLine);

		// Visibility is set in both branches because a recycled view may still be GONE from an
		// earlier row with no date.
		if(null == purchase.getInitDate()) {
			line3.setVisibility(View.GONE);
		}
		else {
			line3.setVisibility(View.VISIBLE);
		}

		return convertView;
	}


	@Override
	protected void getStrings() {
		// These five fields are read by the base getGroupView right after this call, so they must
		// all be assigned here.
		this.initStateName = this.context.getString(R.string.purchaseInitStateClient);
		this.confirmedStateName = this.context.getString(R.string.purchaseConfirmedStateClient);
		this.canceledStateName = this.context.getString(R.string.purchaseCanceledStateClient);
		this.dismissedStateName = this.context.getString(R.string.purchaseDismissedStateClient);
		this.expiredStateName = this.context.getString(R.string.purchaseExpiredStateClient);
	}
}
