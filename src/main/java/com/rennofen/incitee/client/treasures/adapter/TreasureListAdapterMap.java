/*
 * Binds treasures into compact rows for a map list, showing icon, promotion and short title, and
 * makes each row open the treasure detail screen. Unlike the main list adapter, it keeps the
 * caller's list by reference and relies on the inherited count, so indexing and count read the
 * same list object. A click hands the treasure to TreasureActivity through a static field before
 * starting it, so the detail screen gets the treasure from the most recent click.
 */
package com.rennofen.incitee.client.treasures.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennofen.incitee.client.R;
import com.rennofen.incitee.client.TreasureActivity;
import com.rennofen.incitee.client.images.UILManager;
import com.rennofen.incitee.client.location.service.LocationService;
import com.rennofen.tastyclient.test.model.Promotion;
import com.rennofen.tastyclient.test.model.Treasure;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class TreasureListAdapterMap extends ArrayAdapter<Treasure> {

	private final Context context;
	private final LocationService locationService;
	/**
	 * Same object the super constructor holds, so the caller's later changes to it show up here.
	 */
	private final List<Treasure> items;
	private final Typeface regularTypeface;
	private final Typeface boldTypeface;

	public TreasureListAdapterMap(Context context, int textViewResourceId,
			List<Treasure> items, LocationService locationService, Typeface regularTypeface, Typeface boldTypeface) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
		this.locationService = locationService;
		this.regularTypeface = regularTypeface;
		this.boldTypeface = boldTypeface;
	}

	/**
	 * promotionColors keeps the layout's original promotion colors, so a reused row can be reset
	 * after a custom color.
	 */
	static class TreasuresViewHolder {
		LinearLayout treasureLayout;
		ImageView treasureIcon;
		TextView treasureName;
		TextView treasurePromotionName;
		ColorStateList promotionColors;

	}

	/**
	 * Exceptions during binding are logged and swallowed; the row is returned as far as it got, or
	 * null if inflation failed.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.d("TreasureListAdapter.getView", "init");
		View row = convertView;
		try {
			TreasuresViewHolder viewHolder;
			// Typefaces and the original promotion colors are captured only when a row is first
			// inflated.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.map_treasurelist_row, null);
				viewHolder = new TreasuresViewHolder();
				viewHolder.treasureLayout = (LinearLayout) row
						.findViewById(R.id.treasureListLayout);
				viewHolder.treasureIcon = (ImageView) row
						.findViewById(R.id.treasureListIcon);
				viewHolder.treasurePromotionName = (TextView) row
						.findViewById(R.id.treasurelistPromotionName);
				viewHolder.treasurePromotionName.setTypeface(boldTypeface);
				viewHolder.promotionColors = viewHolder.treasurePromotionName.getTextColors();
				viewHolder.treasureName = (TextView) row
						.findViewById(R.id.treasurelistName);
				viewHolder.treasureName.setTypeface(regularTypeface);

				row.setTag(viewHolder);
			} else {
				viewHolder = (TreasuresViewHolder) row.getTag();
			}

			if (items != null) {
				// Declared final so the click listener below can capture it.
				final Treasure treasure = items.get(position);
				if (treasure != null) {

					// set the tag
					viewHolder.treasureIcon.setTag(treasure.getId());

					viewHolder.treasureName.setTextColor(Color.BLACK);

					// Each bind sets a new listener that replaces the previous one, so a recycled
					// row opens the treasure it currently shows.
					viewHolder.treasureLayout
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									// Set just before the start because the detail screen gets the
									// treasure from this field, not from the intent. The context
									// must be able to start an activity without a new-task flag,
									// which in practice means an Activity.
									TreasureActivity.treasure = treasure;

									// start the treasure details intent
									Intent i = new Intent(context,
											TreasureActivity.class);
									context.startActivity(i);

								}
							});

					Promotion promo = treasure.getPromo();

					// Unlike the main list, a promotion with a null name still shows, with empty
					// text. The default colors are restored first, so a reused row or an
					// unparsable color falls back to the layout color. The color is stored without
					// its hash sign, for example "ff0000" becomes "#ff0000".
					if (promo != null) {
						viewHolder.treasurePromotionName
								.setText(promo.getName());
						viewHolder.treasurePromotionName.setTextColor(viewHolder.promotionColors);
						if (promo.getColor() != null) {
							try {
								viewHolder.treasurePromotionName
										.setTextColor(Color.parseColor("#"
												+ promo.getColor()));
							} catch (Exception e) {
								Log.e(".TreasureListAdapterMap.getView",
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

					// Load image asynchronously
					DisplayImageOptions displayImageOptions = UILManager
							.getTreasureListDIO();

					// A null thumbnail URL reaches the loader as null, which shows its empty-URI
					// image.
					UILManager.getUILInstance(context).displayImage(
							treasure.getIconURLThumb() == null ? null : treasure.getIconURLThumb().trim(),
							viewHolder.treasureIcon, displayImageOptions);

					// Treasure name
					viewHolder.treasureName.setText(treasure.getShortTitle());
				}
			}

		} catch (Exception e) {
			Log.e("TreasureListAdapter.getView", "Error: " + e.getStackTrace());
		}
		Log.d("TreasureListAdapter.getView", "end");
		return row;
	}

}
