/*
 * Map overlay that keeps its markers in its own list. ItemizedOverlay reads them back through size
 * and createItem each time populate runs. Every marker uses the single drawable given to the
 * constructor.
 */
package com.rennofen.incitee.client.map.view;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Overlay that shows plain markers, all with the same drawable, and does nothing on tap.
 */
public class ViewGenericMapOverlay extends ItemizedOverlay<OverlayItem> {

	private final ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

	public ViewGenericMapOverlay(Drawable defaultMarker) {
		// boundCenterBottom anchors the marker's bottom centre on the point.
		super(ItemizedOverlay.boundCenterBottom(defaultMarker));
		// Runs populate even while the list is empty, so the overlay is in a consistent state
		// before any marker is added.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// Clears the remembered focus index before repopulating, so no index taken from the
		// earlier, shorter item list survives the change.
		this.setLastFocusedIndex(-1);
		populate();
	}
}
