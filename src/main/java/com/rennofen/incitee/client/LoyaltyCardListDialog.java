/*
 * Lists the loyalty cards held in the static loyaltyCardList, showing each one through
 * LoyaltyCardListAdapter with the row layout and the two fonts. Tapping a row hands that card to
 * LoyaltyCardDetailDialog through its static field and opens it. A null or empty list brings a
 * toast and closes the screen.
 */
package com.rennofen.incitee.client;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.rennofen.incitee.client.loyalty.adapter.LoyaltyCardListAdapter;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.tastyclient.test.model.LoyaltyCard;

import java.util.List;

public class LoyaltyCardListDialog extends SherlockListActivity { 
	
	/**
	 * Set by the caller before launching and read once in onCreate; the adapter is built over this
	 * same list.
	 */
	public static List<LoyaltyCard> loyaltyCardList;

	private LoyaltyCardListAdapter adapter = null;
	
	private Typeface regularTypeface;
	private Typeface boldTypeface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("LoyaltyCardListDialog.onCreate", "init");
		try {
			super.onCreate(savedInstanceState);

			// Must come before setContentView, as the platform rejects feature requests made
			// afterwards.
			requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

			setContentView(R.layout.loyaltycardlist);

			setTitle(getString(R.string.profileFidelizationPoints));
			
			// Setting fonts
			regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
			boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		
			// A null list and an empty one are handled the same way: both show the not-found toast
			// and close.
			if (loyaltyCardList == null || loyaltyCardList.size() == 0) {
				// Schede di fedeltà non trovate
	        	Toast toast = RichToast.showToast(this, getString(R.string.fidelizationNotFound), getResources().getDrawable(R.drawable.crossw), Toast.LENGTH_SHORT);
				toast.show();
				finish();
			} else {

				adapter = new LoyaltyCardListAdapter(this, R.layout.loyaltycardlistrow, loyaltyCardList, regularTypeface, boldTypeface);
				setListAdapter(adapter);
		        // Tells the list view to redraw from the adapter's current data.
		        adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Log.e("LoyaltyCardListDialog.onCreate","Error: " + e.getMessage());
		}
		Log.d("LoyaltyCardListDialog.onCreate", "end");

	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.d("LoyaltyCardListDialog.onListItemClick", "init");

		// The position maps straight to the adapter's item. The cast relies on the adapter holding
		// only LoyaltyCard objects.
		LoyaltyCard loyaltyCard = (LoyaltyCard) getListAdapter().getItem(position);
		
		if (loyaltyCard != null) {
			// The detail screen reads this static field in its onCreate, so it must be set before
			// startActivity.
			LoyaltyCardDetailDialog.loyaltyCard = loyaltyCard;
			Intent loyaltyCardDetailDialog = new Intent(this, LoyaltyCardDetailDialog.class);
			startActivity(loyaltyCardDetailDialog);
		}

		Log.d("LoyaltyCardListDialog.onListItemClick", "end");
	}

}
