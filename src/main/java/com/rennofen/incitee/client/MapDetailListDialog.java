/*
 * Lists the treasures in the static treasureList through TreasureListAdapter, which also gets a
 * LocationService and the two fonts. The window title becomes the shop name of the first treasure
 * that has a shop. Tapping a row opens TreasureActivity with that treasure, and the action bar
 * home icon closes the screen.
 */
package com.rennofen.incitee.client;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.rennofen.incitee.client.location.service.LocationService;
import com.rennofen.incitee.client.location.service.LocationServiceImpl;
import com.rennofen.incitee.client.treasures.adapter.TreasureListAdapter;
import com.rennofen.tastyclient.test.model.Treasure;

import java.util.List;

public class MapDetailListDialog extends SherlockListActivity { 
	
	public static List<Treasure> treasureList;
	
	protected LocationService locationService;
	
	private TreasureListAdapter adapter = null;
	
	private Typeface regularTypeface;
	private Typeface boldTypeface;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("MapDetailListDialog.onCreate", "init");
		try {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.map_treasurelist);
		
		// This loading title stays if the list is null or no treasure has a shop.
		setTitle(getString(R.string.loading));

		// With a null list nothing calls finish, so the screen stays open with an empty list.
		if (treasureList != null) {

			Log.d("MapDetailListDialog.onCreate", "Shop");
			
			// The location service goes to the adapter, which uses it when drawing the rows.
			locationService = new LocationServiceImpl(this);
			
			// Setting fonts
			regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
			boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
	
			adapter = new TreasureListAdapter(this, R.layout.main_treasurelist_row, treasureList, locationService, regularTypeface, boldTypeface);
			setListAdapter(adapter);
	        adapter.notifyDataSetChanged();
	        
			// Aggiorno il titolo della treasureList con il nome dello shop
			for (Treasure treasure : treasureList) {
		        if (treasure.getShop() != null) {
		        	setTitle(treasure.getShop().getName());
		        	break;
		        }
	        }

		}
		} catch (Exception e) {
			Log.e("MapDetailListDialog.onCreate","Error: " + e.getMessage());
		}
		Log.d("MapDetailListDialog.onCreate", "end");

	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Only the home item is handled, but true is returned for every item, so no other handler
		// sees any menu selection.
		switch (item.getItemId()) {
		case android.R.id.home:
			// App icon in action bar clicked;
			finish();
			break;
		}
		return true;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Log.d("MapDetailListDialog.onListItemClick", "init");

		Treasure treasure = (Treasure) getListAdapter().getItem(position);
		
		if (treasure != null) {
			// TreasureActivity reads this static field, so it is set before the activity starts.
			TreasureActivity.treasure = treasure;
			Intent treasureActivity = new Intent(this, TreasureActivity.class);
			startActivity(treasureActivity);
		}

		Log.d("MapDetailListDialog.onListItemClick", "end");
	}


}
