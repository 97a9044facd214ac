/*
 * Shows one shop, taken from the static shop field, on a map with a marker and an overlay of the
 * device's position. The map is centred on the shop at zoom 17, and the navigate button passes the
 * shop's coordinates to a navigation intent. Location tracking is switched on in onResume and off
 * in onPause.
 */
package com.rennofen.incitee.client;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.rennofen.incitee.client.map.view.ViewGenericMapOverlay;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.tastyclient.test.model.Shop;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class MapShopDialog extends SherlockMapActivity { 
	
	/**
	 * Must be set by the caller before launching; onCreate reads it directly.
	 */
	public static Shop shop = null;

	private MapController mapController;
	private List<Overlay> mapOverlays;

	private Button navigateTo;
	private MyLocationOverlay myLocationOverlay;
	
	private Typeface regularTypeface;
	private Typeface boldTypeface;
	
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("MapShopDialog.onCreate", "init");
		
		// finish() does not return from onCreate, so the code below still runs.
		if (shop == null)
			finish();
		
		try {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mapgeneric);
		
		MapView mapView = (MapView) findViewById(R.id.mapview);
		mapController = mapView.getController();
		mapOverlays = mapView.getOverlays();

		setTitle(shop.getName());
		
		//Setting navigateTo button
		navigateTo = (Button)findViewById(R.id.mapNavigate);
		regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
		navigateTo.setTypeface(regularTypeface);
		
		// Without both coordinates, the map is left at its default view with no marker and no
		// location overlay. myLocationOverlay then stays null, which the lifecycle methods check.
		if (shop.getLatitude() != null && shop.getLongitude() != null) {
			// GeoPoint takes integer microdegrees: a latitude of 45.5 becomes 45500000. The int
			// cast drops any further fraction toward zero.
			GeoPoint geoPoint = new GeoPoint(
				(int) (shop.getLatitude() * 1000000),
				(int) (shop.getLongitude() * 1000000)
				);
			
			// The item carries the shop's name and description as its title and snippet.
			OverlayItem overlayitem = new OverlayItem(geoPoint, shop.getName(), shop.getDescription());
			
			Drawable diamond = getResources().getDrawable(R.drawable.diamond);
			ViewGenericMapOverlay viewGenericMapOverlay = new ViewGenericMapOverlay(diamond);
			viewGenericMapOverlay.addOverlay(overlayitem);
			
			myLocationOverlay = new MyLocationOverlay(this, mapView);
			myLocationOverlay.enableMyLocation();
			
			mapOverlays.add(viewGenericMapOverlay);
			mapOverlays.add(myLocationOverlay);
			
			mapController.setZoom(17);
			mapController.setCenter(geoPoint);
		}
			
			
		prepareListeners();
		} catch (Exception e) {
			Log.e("MapShopDialog.onCreate","Error: " + e.getMessage());
		}
		Log.d("MapShopDialog.onCreate", "end");

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The null check covers shops with no coordinates, for which the overlay is never created.
		if (myLocationOverlay != null) myLocationOverlay.enableMyLocation();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The location overlay follows the device only while the map shows.
		if (myLocationOverlay != null) myLocationOverlay.disableMyLocation();
	}

	private void prepareListeners() {
	    if (navigateTo != null) {
            navigateTo.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	navigate();
		    	}
	        });
        }
	}
	
	private void navigate() {
		try {
			// The URI has the form google.navigation:q=lat,lng, e.g. q=45.5,9.25.
			// FLAG_ACTIVITY_NEW_TASK starts the navigation app in its own task.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + shop.getLatitude() + "," + shop.getLongitude()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
        	Toast toast = RichToast.showToast(this, getString(R.string.mapDetailDialogErrorNavigation), getResources().getDrawable(R.drawable.crossw), Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
