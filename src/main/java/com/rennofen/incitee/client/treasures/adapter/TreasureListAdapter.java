/*
 * Feeds treasures into a list, one row per treasure showing its icon, shop, promotion, short title
 * and distance from the device. The adapter keeps its own copy of the items, separate from the
 * list handed to the ArrayAdapter super constructor, and getCount, getItem, clear and getView all
 * read that copy. The device position is a snapshot taken from the LocationService at construction
 * and on each addAllTreasures call, and every row's distance is measured against it. Rows are
 * recycled through a view holder kept in each row's tag.
 */
package com.rennofen.incitee.client.treasures.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennofen.incitee.client.R;
import com.rennofen.incitee.client.gis.coordinate.util.DistanceCalculator;
import com.rennofen.incitee.client.images.UILManager;
import com.rennofen.incitee.client.location.service.LocationService;
import com.rennofen.tastyclient.test.model.Promotion;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class TreasureListAdapter extends ArrayAdapter<Treasure> {

	private final Context context;
	private final LocationService locationService;
	/**
	 * Refreshed only in the constructor and addAllTreasures; getView compares every treasure to
	 * this value.
	 */
	private Location currentLocation;
	private final Typeface regularTypeface;
	private final Typeface boldTypeface;
	/**
	 * Starts null until the constructor's call to addAllTreasures creates it.
	 */
	private List<Treasure> items;

	public TreasureListAdapter(Context context, int textViewResourceId,
	                           List<Treasure> items, LocationService locationService, Typeface regularTypeface, Typeface boldTypeface) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.locationService = locationService;
		currentLocation = locationService.getCurrentLocation();
		this.regularTypeface = regularTypeface;
		this.boldTypeface = boldTypeface;
		
		// The items field is still null at this point, so addAllTreasures allocates a new list and
		// copies into it; later changes to the caller's list are not seen here.
		addAllTreasures(items == null ? new ArrayList<Treasure>() : items);
	}

	/**
	 * Appends rather than replaces, so duplicates are kept and a caller wanting a fresh list must
	 * call clear first. It also re-reads the location snapshot. Neither this method nor clear
	 * calls notifyDataSetChanged.
	 */
	public void addAllTreasures(List<Treasure> treasures) {
		currentLocation = locationService.getCurrentLocation();
		if (this.items == null) {
			this.items = new ArrayList<Treasure>();
		}
		if (treasures != null) {
			this.items.addAll(treasures);
		}
	}
	
	@Override
	public int getCount() {
		int output = 0;
		if(items != null) {
			output = items.size();
		}
		return output;
	}

	/**
	 * Empties only the adapter's own copy; the list given to the super constructor is left as it
	 * was.
	 */
	@Override
	public void clear() {
		if(items != null) {
			items.clear();
		}
	}
	
	/**
	 * An out-of-range position is caught and logged, and null is returned instead of an exception.
	 */
	@Override
	public Treasure getItem(int position) {
		Treasure output = null;
		try {
			if (items != null) {
				output = items.get(position);
			}
		} catch (Exception e) {
			Log.d("TreasureListAdapter.getItem", "Exception: " + e.getMessage());
		}
		return output;
	}

	/**
	 * Caches each row's child views so recycled rows skip findViewById. promotionColors holds the
	 * layout's original promotion text colors, so a reused row can be reset after a custom color.
	 */
	static class TreasuresViewHolder {
		LinearLayout treasureListLayout;
		LinearLayout treasureDistanceLayout;
		ImageView treasureIcon;
		TextView treasureDistance;
		TextView treasureName;
		TextView treasureShopName;
		TextView treasurePromotionName;
		ColorStateList promotionColors;
	}

	/**
	 * Any exception while binding is logged and swallowed, so a failure returns the row partly
	 * bound, or null if inflation itself failed, instead of crashing the list.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Log.d("TreasureListAdapter.getView", "init");
		View row = convertView;
		try {
			TreasuresViewHolder viewHolder;
			// Typefaces and the distance-offset listener are applied only when a row is first
			// inflated; recycled rows keep them.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.main_treasurelist_row, null);
				viewHolder = new TreasuresViewHolder();
				viewHolder.treasureListLayout = (LinearLayout) row.findViewById(R.id.treasureListLayout);
				viewHolder.treasureDistanceLayout = (LinearLayout) row.findViewById(R.id.treasurelistDistanceLayout);
				viewHolder.treasureDistance = (TextView) row.findViewById(R.id.treasurelistDistanceValue);
				viewHolder.treasureDistance.setTypeface(regularTypeface);
				relocateDistanceListener(viewHolder.treasureDistance);
				viewHolder.treasureIcon = (ImageView) row.findViewById(R.id.treasureListIcon);
				viewHolder.treasureName = (TextView) row.findViewById(R.id.treasurelistName);
				viewHolder.treasureName.setTypeface(regularTypeface);
				viewHolder.treasureShopName = (TextView) row.findViewById(R.id.treasurelistShopName);
				viewHolder.treasureShopName.setTypeface(boldTypeface);
				viewHolder.treasurePromotionName = (TextView) row.findViewById(R.id.treasurelistPromotionName);
				viewHolder.treasurePromotionName.setTypeface(boldTypeface);
				viewHolder.promotionColors = viewHolder.treasurePromotionName.getTextColors();

				row.setTag(viewHolder);
			} else {
				viewHolder = (TreasuresViewHolder) row.getTag();
			}

			if (items != null) {
				// Positions come from getCount, which reads this same list.
				Treasure treasure = items.get(position);
				if (treasure != null) {
					
					
					// Set colors on elements depending on properties of the
					// treasure

					if (treasure.getState() != null
							&& treasure.getState().intValue() == Treasure.TreasureState.CANCELED
									.value()) {
						// Canceled treasures get a marked background, and the else branch clears
						// it because a recycled row may still carry it from an earlier treasure.
						viewHolder.treasureListLayout
								.setBackgroundDrawable(context.getResources()
										.getDrawable(
												R.drawable.links_canceled));

					} else {
						viewHolder.treasureListLayout.setBackgroundDrawable(null);
					}
					// set the tag
					viewHolder.treasureIcon.setTag(treasure.getId());

					// Colors are reset on every bind because recycled rows reuse the same
					// TextViews.
					viewHolder.treasureShopName.setTextColor(Color
							.parseColor("#03426a"));
					viewHolder.treasureName.setTextColor(Color.BLACK);
					viewHolder.treasureDistance.setTextColor(Color
							.parseColor("#d4d4d4"));

					
					DisplayImageOptions displayImageOptions = UILManager
							.getTreasureListDIO();
					// A null thumbnail URL reaches the loader as null, which shows its empty-URI
					// image.
					UILManager.getUILInstance(context).displayImage(
							treasure.getIconURLThumb() == null ? null : treasure.getIconURLThumb().trim(),
							viewHolder.treasureIcon, displayImageOptions);

					// Shop name
					Shop s = treasure.getShop();

					// Without a shop, the shop line is set to GONE so it takes no space.
					if (s != null) {
						viewHolder.treasureShopName.setText(s.getName());
						viewHolder.treasureShopName.setVisibility(View.VISIBLE);
					} else {
						viewHolder.treasureShopName.setVisibility(View.GONE);
					}

					// Promotion name (if exists)
					Promotion promo = treasure.getPromo();

					// A promotion with no name is treated as absent. The saved colors are applied
					// first, so a row reused from a treasure with a custom color, or whose color
					// string fails to parse, falls back to the layout default. The color is stored
					// without its hash sign, for example "ff0000" becomes "#ff0000".
					if (promo != null && promo.getName() != null) {
						viewHolder.treasurePromotionName.setText(promo.getName());
						viewHolder.treasurePromotionName.setTextColor(viewHolder.promotionColors);
						if (promo.getColor() != null) {
							try {
								viewHolder.treasurePromotionName
										.setTextColor(Color.parseColor("#"
												+ promo.getColor()));
							} catch (Exception e) {
								Log.e(".TreasureListAdapter.getView",
										"Error setting promotion color: "
												+ e.getStackTrace());
							}
						}
						viewHolder.treasurePromotionName
								.setVisibility(View.VISIBLE);
					} else {
						viewHolder.treasurePromotionName
								.setVisibility(View.GONE);
					}

					// Treasure name
					viewHolder.treasureName
							.setText(treasure.getShortTitle());

					// Exists only to carry the treasure's coordinates to the distance helper as a
					// Location. Altitude stays at the Location default when the treasure has none.
					Location dummyLocation = new Location(
							LocationManager.GPS_PROVIDER);
					dummyLocation.setLatitude(treasure.getLatitude());
					dummyLocation.setLongitude(treasure.getLongitude());
					if (treasure.getAltitude() != null) {
						dummyLocation.setAltitude(treasure.getAltitude());
					}
					// Measured against the snapshot in currentLocation, so rows drawn after the
					// device moves still show the distance from where the snapshot was taken.
					viewHolder.treasureDistance.setText("@ "
							+ DistanceCalculator.getDistanceAndUnitsImprecise(
									context, dummyLocation, currentLocation,
									true));

				}
			}
		} catch (Exception e) {
			Log.e(".TreasureListAdapter.getView", "Error: " + e.getStackTrace());
		}
		
		Log.d("TreasureListAdapter.getView", "end");
		
		

		return row;
	}

	// Shifts the distance text up by its own height once it has been laid out
	private void relocateDistanceListener(final TextView distanceView) {
        // The listener is not removed, so it runs on every layout pass. Each run re-reads the
        // height and sets the same negative top margin: a view 30 px tall gets a -30 px top
        // margin, which pulls it up over the view above.
        if(distanceView != null) {
        
		ViewTreeObserver vto = distanceView.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @Override
		    public void onGlobalLayout() { 
		    	int height = distanceView.getHeight();
		    	// The cast requires the distance view's parent to be a LinearLayout.
		    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)distanceView.getLayoutParams();
				lp.setMargins(0, -height, 0, 0);
				distanceView.setLayoutParams(lp);
		    } 
		}); 
        }

	}

}
