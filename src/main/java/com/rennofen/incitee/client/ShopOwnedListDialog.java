/*
 * Shows shops handed in through the static shopList and closes at once with a toast when there are
 * none. Tapping a row stores that shop in ShopDetailActivity.shop and then starts that activity,
 * so the detail screen reads it from the static field.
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
import com.rennofen.incitee.client.shops.adapter.ShopListAdapter;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.tastyclient.test.model.Shop;

import java.util.List;

public class ShopOwnedListDialog extends SherlockListActivity {
	/**
	 * Must be set by the caller before this activity starts; it is read only in onCreate.
	 */
	public static List<Shop> shopList;
	
	private ShopListAdapter adapter = null;
	private Typeface boldTypeface;
	private Typeface regularTypeface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("OwnedShopListActivity.onCreate", "init");
		// Any failure during setup is only logged, leaving the activity open with whatever was set
		// up before the exception.
		try {
			super.onCreate(savedInstanceState);
			// Sherlock's long overload of requestWindowFeature
			requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
			
			// Set the view
			setContentView(R.layout.shoplist);
			
			// Set the title
			this.setTitle(this.getString(R.string.mythreesureShops));
			
			// Create the fonts
			this.regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
	        this.boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
	        
	        // Check if there are shops
	        if(ShopOwnedListDialog.shopList == null || ShopOwnedListDialog.shopList.size() == 0) {
	        	// No shops
				RichToast.showToast(ShopOwnedListDialog.this, getString(R.string.shopsNotFound),
						ShopOwnedListDialog.this.getResources().getDrawable(R.drawable.crossw), Toast.LENGTH_SHORT).show();
				// The toast is shown before finish, so the message stays visible after the screen
				// closes.
				this.finish();
	        }
	        else {
		        // Create the adapter
				adapter = new ShopListAdapter(this, R.layout.shoplistrow, shopList, this.regularTypeface, this.boldTypeface);
				// The adapter holds shopList itself, so rows come from the same list the caller
				// set.
				setListAdapter(adapter);
				adapter.notifyDataSetChanged();
				
	        }
		}
		catch (Exception e) {
			// Errors such as a missing layout or font asset end up here and are not shown to the
			// user.
			Log.e("OwnedShopListActivity.onCreate", "Error: " + e.getMessage());
		}

		Log.d("OwnedShopListActivity.onCreate", "end");
	}

	/*
	 * On click a shop, show the details
	 */
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		Log.d("OwnedShopListActivity.onListItemClick", "init");

		// Launch the shop detail
		// Load the details
		final Shop item = (Shop) getListAdapter().getItem(position);

		// The shop is stored in the static field before the start, because ShopDetailActivity
		// reads it from there.
		if (item != null) {
			ShopDetailActivity.shop = item;
			Intent intent = new Intent(this, ShopDetailActivity.class);
			startActivity(intent);
		}

		Log.d("OwnedShopListActivity.onListItemClick", "end");
	}

}
