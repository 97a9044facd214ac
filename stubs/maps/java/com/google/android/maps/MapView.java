// Stand-in for Google Maps v1 (com.google.android.maps.MapView), which no registry serves: no tiles, plain background.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view that keeps its centre, zoom level and overlays, draws the overlays over a plain
 * background, pans on drags and hands taps to the overlays. Pixels follow the Web-Mercator
 * layout: at zoom z the world is 256 * 2^z pixels wide and high.
 */
public class MapView extends View {
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private static final double MAX_LATITUDE = 85.05112878;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) out = new Point();
			out.x = (int) Math.round(worldX(in) - worldX(center) + getWidth() / 2.0);
			out.y = (int) Math.round(worldY(in) - worldY(center) + getHeight() / 2.0);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			return fromWorld(worldX(center) + x - getWidth() / 2.0, worldY(center) + y - getHeight() / 2.0);
		}
	};

	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = MIN_ZOOM;

	// Touch state: where the gesture started and the centre at that moment.
	private final int touchSlop;
	private float downX;
	private float downY;
	private GeoPoint downCenter;
	private boolean moved;

	/**
	 * apiKey is ignored in this stub, while Google's MapView uses it to load map tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setBackgroundColor(0xFFE8E4D8);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setBackgroundColor(0xFFE8E4D8);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	void setZoom(int zoom) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		invalidate();
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downCenter = center;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downCenter == null) break;
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			if (!moved && Math.hypot(dx, dy) > touchSlop) moved = true;
			// Dragging moves the map with the finger, so the centre moves the other way.
			if (moved) setCenter(fromWorld(worldX(downCenter) - dx, worldY(downCenter) - dy));
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				GeoPoint tapPoint = projection.fromPixels(Math.round(event.getX()), Math.round(event.getY()));
				// The overlay drawn last lies on top and gets the tap first.
				List<Overlay> current = new ArrayList<Overlay>(overlays);
				for (int i = current.size() - 1; i >= 0; i--) {
					if (current.get(i).onTap(tapPoint, this)) break;
				}
			}
			downCenter = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			downCenter = null;
			break;
		}
		return true;
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, zoomLevel);
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(GeoPoint p) {
		double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, p.getLatitudeE6() / 1E6)));
		return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * worldSize();
	}

	private GeoPoint fromWorld(double x, double y) {
		double lon = x / worldSize() * 360.0 - 180.0;
		lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * y / worldSize()))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
