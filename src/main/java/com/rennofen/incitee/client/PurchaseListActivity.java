/*
 * Base screen for purchase lists. onCreate sets up the action bar, loads the purchasesuserlist
 * layout, creates the PurchaseServiceImpl and finds the expandable list. It leaves adapter and
 * purchaseList for subclasses to fill, so subclasses must call super.onCreate before using these
 * fields.
 */
package com.rennofen.incitee.client;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ExpandableListView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.rennofen.incitee.client.purchase.adapter.PurchaseExpandableListAdapter;
import com.rennofen.incitee.client.purchase.model.PurchaseListGroup;
import com.rennofen.incitee.client.purchase.service.PurchaseService;
import com.rennofen.incitee.client.purchase.service.PurchaseServiceImpl;

import java.util.List;

public class PurchaseListActivity extends RichSherlockActivity {

	protected PurchaseService purchaseService;
	protected ExpandableListView expandableListView;
	protected PurchaseExpandableListAdapter adapter;
	protected List<PurchaseListGroup> purchaseList;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.d("PurchaseListActivity.onCreate", "init");
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws; this enables
		// the indeterminate spinner that subclasses switch on and off.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		this.setContentView(R.layout.purchasesuserlist);
		// Color.parseColor throws IllegalArgumentException if the configured string is not a valid
		// color.
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(Parameters.BAR_BACKGROUND_COLOR)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.incitee_logo2);


		purchaseService = new PurchaseServiceImpl(this);

		expandableListView = (ExpandableListView) this
				.findViewById(R.id.purchasesUserExpandableList);

		Log.d("PurchaseListActivity.onCreate", "end");
	}

	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			finish();
			return true;
		default:
			// Returning false leaves items other than home to other handlers; the home arrow
			// simply closes the screen.
			return false;
		}

	}

}
