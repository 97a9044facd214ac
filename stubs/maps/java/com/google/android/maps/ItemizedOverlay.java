// Stand-in for Google Maps v1 (com.google.android.maps.ItemizedOverlay), which no registry serves.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one marker per item and calls onTap(index) for the item whose marker is tapped. The items
 * are read from createItem and size when populate runs.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** Marker side used when the drawable has no size of its own. */
	private static final int DEFAULT_MARKER_SIZE = 32;

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private int lastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that its bottom centre lies on the item's point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : DEFAULT_MARKER_SIZE;
		int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : DEFAULT_MARKER_SIZE;
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again from size() and createItem(i). */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
	}

	protected void setLastFocusedIndex(int lastFocusedIndex) {
		this.lastFocusedIndex = lastFocusedIndex;
	}

	/** Called with the index of the tapped item; true when it handled the tap. */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The stub skips the shadow pass and draws only the default marker. Google's
		// ItemizedOverlay draws each item's own marker, and a shadow too.
		if (shadow || defaultMarker == null) return;
		Projection projection = mapView.getProjection();
		Point p = new Point();
		for (Item item : items) {
			projection.toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint tapPoint, MapView mapView) {
		if (defaultMarker == null) return false;
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(tapPoint, null);
		Point p = new Point();
		// Hits are tested only against the default marker's bounds; Google's class tests each
		// item's own marker.
		Rect bounds = defaultMarker.getBounds();
		// Items drawn last lie on top, so they are hit first.
		for (int i = items.size() - 1; i >= 0; i--) {
			projection.toPixels(items.get(i).getPoint(), p);
			if (bounds.contains(tap.x - p.x, tap.y - p.y)) {
				lastFocusedIndex = i;
				return onTap(i);
			}
		}
		return false;
	}
}
