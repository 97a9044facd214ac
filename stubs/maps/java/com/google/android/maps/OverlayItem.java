// Stand-in for Google Maps v1 (com.google.android.maps.OverlayItem), which no registry serves.
package com.google.android.maps;

/**
 * One marked point of an ItemizedOverlay.
 */
public class OverlayItem {
	protected final GeoPoint mPoint;

	/** The title and snippet are not kept: nothing here shows them. */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
