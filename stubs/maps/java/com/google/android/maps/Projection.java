// Stand-in for Google Maps v1 (com.google.android.maps.Projection), which no registry serves.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between screen pixels of a MapView and GeoPoints, from the view's current centre, zoom
 * and size.
 */
public interface Projection {
	/** Pixel of the point on the view; fills out, or a new Point when out is null. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
