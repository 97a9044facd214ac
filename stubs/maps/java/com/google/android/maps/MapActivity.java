// Stand-in for Google Maps v1 (com.google.android.maps.MapActivity), which no registry serves.
package com.google.android.maps;

import android.app.Activity;

/**
 * An activity that shows a MapView.
 */
public abstract class MapActivity extends Activity {

	/** Whether the map shows route information. */
	protected abstract boolean isRouteDisplayed();
}
