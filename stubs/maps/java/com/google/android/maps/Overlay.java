// Stand-in for Google Maps v1 (com.google.android.maps.Overlay), which no registry serves.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over a MapView that may react to taps on it.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** True when the overlay handled the tap, which then reaches no overlay below it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
