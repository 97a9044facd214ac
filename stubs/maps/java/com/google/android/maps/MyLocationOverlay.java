// Stand-in for Google Maps v1 (com.google.android.maps.MyLocationOverlay), which no registry serves.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

/**
 * While enabled, draws a dot at the newest last known location of the device's enabled providers.
 */
public class MyLocationOverlay extends Overlay {
	private final Context context;
	private final MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
		this.mapView = mapView;
		paint.setColor(0xFF1E64F0);
	}

	/**
	 * Always true here, and no listener is registered; Google Maps v1 instead subscribes to GPS
	 * and network location updates and returns whether any of those providers could be enabled.
	 */
	public boolean enableMyLocation() {
		enabled = true;
		mapView.postInvalidate();
		return true;
	}

	public void disableMyLocation() {
		enabled = false;
		mapView.postInvalidate();
	}

	/** The newest last known fix, or null when disabled or none is known. */
	public GeoPoint getMyLocation() {
		if (!enabled) return null;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			}
		} catch (SecurityException e) {
			return null;
		}
		if (best == null) return null;
		return new GeoPoint((int) Math.round(best.getLatitude() * 1E6), (int) Math.round(best.getLongitude() * 1E6));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint myLocation = shadow ? null : getMyLocation();
		if (myLocation == null) return;
		Point p = mapView.getProjection().toPixels(myLocation, null);
		canvas.drawCircle(p.x, p.y, 8 * mapView.getResources().getDisplayMetrics().density, paint);
	}
}
