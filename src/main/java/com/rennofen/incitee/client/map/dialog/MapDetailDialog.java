/*
 * Shows a full-screen dialog without a title bar that lists the treasures at one map location. The
 * Builder inflates the mapdialoglistview layout into a new MapDetailDialog. It fills the header
 * with the first treasure's shop name and its distance from the current location. It then binds
 * the whole treasure list to the layout's ListView through a TreasureListAdapterMap, which
 * receives the builder's location service and fonts.
 */
package com.rennofen.incitee.client.map.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.rennofen.incitee.client.R;
import com.rennofen.incitee.client.location.service.LocationService;
import com.rennofen.incitee.client.location.service.LocationServiceImpl;
import com.rennofen.incitee.client.treasures.adapter.TreasureListAdapterMap;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;

import java.util.List;

public class MapDetailDialog extends Dialog {
	
	/**
	 * The Builder class
	 */
	public static class Builder {		
		private final Context context;
		private final List<Treasure> treasureList;
		private TreasureListAdapterMap adapter;
    /**
     * Set inside create only when the list holds a treasure; otherwise it keeps its earlier value,
     * which is null on a new builder, and that value is passed to the adapter.
     */
    protected LocationService locationService;
    
    private Typeface regularTypeface;
    private Typeface boldTypeface;
		
		public Builder(Context context, final List<Treasure> treasureList){
			this.context = context;
			this.treasureList = treasureList;
		}
		
	    /**
		 * Creates the dialog
		 * @return
		 */
	    public MapDetailDialog create(){
	    	final MapDetailDialog mapDetailDialog = new MapDetailDialog(context);
	    	
	    	//Hide the title bar
	    	mapDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	
          //TODO: Externalise font
          regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
          // Both fonts are loaded from assets again on every create call.
          boldTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/RobotoCondensed-Bold.ttf");
	    	
	        final View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mapdialoglistview, null);

	        //Hide the status bar
	        mapDetailDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        // Content is set only after the no-title request, because Android rejects
	        // requestWindowFeature once content has been added.
	        mapDetailDialog.setContentView(layout);
	        
	        // The header views are looked up on the dialog, which works only after setContentView
	        // above.
	        TextView shopNameTitle = (TextView) mapDetailDialog.findViewById(R.id.mapDialogTitleShopName);
	        shopNameTitle.setTypeface(regularTypeface); 
	        TextView shopDistanceTitle = (TextView) mapDetailDialog.findViewById(R.id.mapDialogTitleDistance);
	        shopDistanceTitle.setTypeface(regularTypeface);
	        
	        //Set the title and distance
	        if (treasureList != null && treasureList.size() > 0){
	        	for (final Treasure treasure: treasureList) {
	        		Shop shop = treasure.getShop();
	        		if (shop != null){
	        			shopNameTitle.setText(shop.getName());
	        		}
	        		// The treasure's coordinates are wrapped in a Location so the service can
	        		// measure from the current position; the provider name only labels it.
	        		Location treasureLocation = new Location(LocationManager.GPS_PROVIDER);
	        		treasureLocation.setLatitude(treasure.getLatitude());
	        		treasureLocation.setLongitude(treasure.getLongitude());
	        		locationService = new LocationServiceImpl(context);
	        		String distance = locationService.distanceToCurrentLocationFormattedImprecise(treasureLocation, false);
	        		// A null distance leaves the distance text as the layout defines it.
	        		if (distance != null) {
	        			shopDistanceTitle.setText("@ " + distance);
	        		}
	        		//Only the first treasure is used
	        		break;
	        	}
	        }
	        
	        // The adapter gets the full list, so the first treasure appears both in the header and
	        // as a row.
	        adapter = new TreasureListAdapterMap(context, R.layout.main_treasurelist_row, treasureList, this.locationService, regularTypeface, boldTypeface);
	        adapter.notifyDataSetChanged();
	        ListView treasuresListView = (ListView) mapDetailDialog.findViewById(R.id.listview);
			treasuresListView.setAdapter(adapter);
	        
	        return mapDetailDialog;
	    }
	}

	/**
	 * The constructor
	 * @param context
	 */
	public MapDetailDialog(final Context context){
		super(context, R.style.ActivityDialog);	
	}
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
