// Stand-in for Google Maps v1 (com.google.android.maps.MapController), which no registry serves.
package com.google.android.maps;

/**
 * Moves and zooms the MapView it belongs to.
 */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Returns the zoom level actually set, kept within the map's range. */
	public int setZoom(int zoomLevel) {
		mapView.setZoom(zoomLevel);
		return mapView.getZoomLevel();
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}
}
