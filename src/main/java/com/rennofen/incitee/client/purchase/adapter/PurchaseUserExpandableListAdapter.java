/*
 * Renders purchase rows for a user viewing their own purchases and supplies user-specific state
 * labels. The base adapter handles groups, counts and headers, and its getGroupView calls
 * getStrings here before labelling each header. Each row shows three lines: the treasure title in
 * bold or a fallback text, the shop name, and the purchase start date. The date line is hidden
 * when there is no date.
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
import com.rennofen.tastyclient.test.model.Purchase;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Expandable list adapter for showing the purchases of a user
 */
public class PurchaseUserExpandableListAdapter extends PurchaseExpandableListAdapter {

	public PurchaseUserExpandableListAdapter(Context context, List<PurchaseListGroup> groups, Typeface regularTypeface,
			Typeface boldTypeface) {
		super(context, groups, regularTypeface, boldTypeface);
	}


	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The code below uses purchase without a null check, although getChild returns null when
		// groups or items are missing.
		Purchase purchase = (Purchase) this.getChild(groupPosition, childPosition);

		// Only a missing recycled view triggers inflation, so each line below must be fully reset
		// for reused views.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.purchasesuserlist_row, null);
		}

		/*
		 * Line 1 -> treasure name
		 */
		String formattedLine = "";

		// Without a treasure, a fixed resource text fills the title line instead of leaving it
		// blank.
		if(null != purchase.getTreasure()) {
			formattedLine += purchase.getTreasure().getShortTitle();
		}
		else {
			formattedLine += this.context.getString(R.string.purchaseNotTreasure);
		}


		TextView line1 = (TextView) convertView.findViewById(R.id.purchaseuserlistLine1);
		line1.setTypeface(boldTypeface);
		line1.setText(formattedLine);

		/*
		 * Line 2 -> shop name
		 */
		formattedLine = "";

		// The shop name is taken from the treasure's shop first, then from the purchase's own
		// shop, and the line stays empty if neither exists; no title is joined here, unlike the
		// client row.
		if(null != purchase.getTreasure()) {
			if (null!= purchase.getTreasure().getShop()) formattedLine += purchase.getTreasure().getShop().getName();
			else if(null != purchase.getShop()) formattedLine += purchase.getShop().getName();
		}
		else if(null != purchase.getShop()) {
			formattedLine += purchase.getShop().getName();
		}

		TextView line2 = (TextView) convertView.findViewById(R.id.purchaseuserlistLine2);
		line2.setTypeface(regularTypeface);
		line2.setText(formattedLine);

		/*
		 * Line 3 -> purchase date
		 */
		formattedLine = "";

		if(null != purchase.getInitDate()) {
			// The pattern gives day-month-year and 24-hour hours and minutes in the default locale
			// and time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			String formattedDate = sdf.format(purchase.getInitDate());
			formattedLine += formattedDate;
		}

		TextView line3 = (TextView) convertView.findViewById(R.id.purchaseuserlistLine3);
		line3.setTypeface(regularTypeface);
		line3.setText(formattedLine);

		// Both branches set visibility because a recycled row may have been hidden for an earlier
		// purchase.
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
		// All five labels are assigned because getGroupView reads them immediately after calling
		// this method.
		this.initStateName = this.context.getString(R.string.purchaseInitStateUser);
		this.confirmedStateName = this.context.getString(R.string.purchaseConfirmedStateUser);
		this.canceledStateName = this.context.getString(R.string.purchaseCanceledStateUser);
		this.dismissedStateName = this.context.getString(R.string.purchaseDismissedStateUser);
		this.expiredStateName = this.context.getString(R.string.purchaseExpiredStateUser);
	}
}
