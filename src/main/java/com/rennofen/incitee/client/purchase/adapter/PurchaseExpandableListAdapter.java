/*
 * Base adapter that exposes a list of PurchaseListGroup objects to an expandable list: each group
 * becomes a header labelled by its purchase state, and its purchases become the rows. Subclasses
 * provide getChildView for row layout and getStrings for the five state labels, which getGroupView
 * refreshes on every call before choosing a label. The groups list is shared with the caller and
 * grown by addItem. Group and child ids are simply their positions.
 */
package com.rennofen.incitee.client.purchase.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.rennofen.incitee.client.R;
import com.rennofen.incitee.client.purchase.model.PurchaseListGroup;
import com.rennofen.tastyclient.test.model.Purchase;

import java.util.List;

/**
 * Expandable list adapter for showing purchases grouped by state
 */
public abstract class PurchaseExpandableListAdapter extends BaseExpandableListAdapter{

	/**
	 * Stored as passed, not copied, so addItem changes the caller's list too.
	 */
	protected final List<PurchaseListGroup> groups;
	protected final Context context;
	protected final Typeface regularTypeface;
	protected final Typeface boldTypeface;

	/**
	 * These labels stay null until the subclass's getStrings assigns them from getGroupView.
	 */
	protected String initStateName;
	protected String confirmedStateName;
	protected String canceledStateName;
	protected String dismissedStateName;
	protected String expiredStateName;

	public PurchaseExpandableListAdapter(Context context, List<PurchaseListGroup> groups, Typeface regularTypeface,
			Typeface boldTypeface) {
		super();
		this.context = context;
		this.groups = groups;
		this.regularTypeface = regularTypeface;
		this.boldTypeface = boldTypeface;
	}

	/**
	 * Null groups, item or group make this a silent no-op. Lookup relies on PurchaseListGroup's
	 * equals through contains and indexOf; an unknown group is appended at the end before the item
	 * is added. The group's getItems must not return null.
	 */
	public void addItem(Purchase item, PurchaseListGroup group) {

		if(null == this.groups) return;
		if(null == item) return;
		if(null == group) return;

		if (!this.groups.contains(group)) {
			this.groups.add(group);
		}
		int index = this.groups.indexOf(group);
		List<Purchase> itemList = this.groups.get(index).getItems();
		itemList.add(item);
		this.groups.get(index).setItems(itemList);
	}

	/**
	 * Returns null if the groups list, the group or its item list is null; positions out of range
	 * still throw from List.get.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		Object child = null;

		if(null == this.groups) return child;

		PurchaseListGroup group = groups.get(groupPosition);

		if(null == group) return child;

		List<Purchase> children = group.getItems();

		if(null == children) return child;

		child = children.get(childPosition);
		return child;
	}

	/**
	 * The child's position in its group is used as its id.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Each null level yields 0, so a missing group or item list shows as an empty group.
	 */
	public int getChildrenCount(int groupPosition) {
		int count = 0;

		if(null == this.groups) return count;

		PurchaseListGroup group = this.groups.get(groupPosition);

		if(null == group) return count;

		List<Purchase> children = group.getItems();

		if(null == children) return count;

		count = children.size();

		return count;
	}

	abstract public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);


	public Object getGroup(int groupPosition) {
		Object group = null;

		if(null == this.groups) return group;

		group = this.groups.get(groupPosition);

		return group;
	}

	public int getGroupCount() {
		int count = 0;

		if(null == this.groups) return count;

		count = this.groups.size();

		return count;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * The header layout is inflated only when no recycled view is passed in.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		PurchaseListGroup group = (PurchaseListGroup) this.getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.purchasesuserlist_group, null);
		}

		TextView groupName = (TextView) convertView.findViewById(R.id.purchasesuserlistGroupName);
		groupName.setTypeface(boldTypeface);
		
		// Labels are reloaded on every call so the subclass's strings are set before the state
		// comparison below.
		getStrings();
		
		// Any state outside the five checked below, including a null state, keeps this generic
		// label.
		String stateName = this.context.getString(R.string.purchaseOtherState);
		
		if(group.getState() == Purchase.PurchaseState.INIT) {
			stateName = this.initStateName;
		}
		else if (group.getState() == Purchase.PurchaseState.CONFIRMED) {
			stateName = this.confirmedStateName;
		}
		else if (group.getState() == Purchase.PurchaseState.CANCELED) {
			stateName = this.canceledStateName;
		}
		else if (group.getState() == Purchase.PurchaseState.DISMISSED) {
			stateName = this.dismissedStateName;
		}
		else if (group.getState() == Purchase.PurchaseState.EXPIRED) {
			stateName = this.expiredStateName;
		}
		
		groupName.setText(stateName);

		return convertView;

	}

	abstract protected void getStrings();

	/**
	 * Ids come from positions; stable ids are reported regardless.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
