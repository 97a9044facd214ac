package com.rennofen.incitee.client.gis.coordinate.util;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.rennofen.incitee.client.R;
import com.google.android.maps.GeoPoint;

import java.text.DecimalFormat;

public class DistanceCalculator {
    
    /**
     * Get distance and units in string format.
     * 
     * @param context
     * @param point1
     * @param point2
     * @return the distance and units.
     */
    public static String getDistanceAndUnits(Context context, Location point1, Location point2) {
        Log.d("DistanceCalculator.getDistanceAndUnits", "init");
        String output;
        
        // A null point makes getDistance return -1, and -1 is not above 1000, so it is printed in
        // meters.
        int distance = getDistance(point1, point2);

        // The comparison is strict, so exactly 1000 m still prints in meters. Above that, "#.##"
        // keeps at most two decimals, e.g. 1234 m gives 1.234, shown as "1.23". The decimal
        // separator follows the default locale.
        if (distance > 1000) {
            DecimalFormat df = new DecimalFormat("#.##");
            output = df.format(distance / 1000.0f) + " " + context.getString(R.string.kilometers);
        }

        else {
            output = distance + " " + context.getString(R.string.meters);
        }
        
        Log.d("DistanceCalculator.getDistanceAndUnits", "end");
        return output;
    }
    
    /**
     * Get distance and units in string format. The distance is approximated to
     * the nearest hundred.
     * 
     * @param context
     * @param point1
     * @param point2
     * @param isShort
     *            Should allow short format.
     * @return the distance and units string.
     */
    public static String getDistanceAndUnitsImprecise(Context context, Location point1, Location point2, boolean isShort) {
        Log.d("DistanceCalculator.getDistanceAndUnitsImprecise", "init");
        String output;
        int distance = getDistance(point1, point2);
        
        // This rounds to the nearest hundred meters. For example, 149 m gives 1.49, then 1, then
        // 100, while 150 m gives 1.5, then 2, then 200. Anything under 50 m shows as 0.
        float fD = distance / 100.0f;
        int roundedDistance = (Math.round(fD) * 100);

        // The rounded value is tested, not the raw one. 1049 m becomes 1000 and stays in meters,
        // while 1050 m becomes 1100 and prints as "1.1" km. Kilometers here never need more than
        // one decimal.
        if (roundedDistance > 1000) {
            DecimalFormat df = new DecimalFormat("#.##");
            output = df.format(roundedDistance / 1000.0f) + " "; //$NON-NLS-1$
            if (isShort) {
                output += (context.getString(R.string.kilometersAbbreviated));
            }
            else {
                output += (context.getString(R.string.kilometers));
            }
        }

        else {
            if (isShort) {
                output = roundedDistance + " " + context.getString(R.string.metersAbbreviated);
            }
            else {
                output = roundedDistance + " " + context.getString(R.string.meters);
            }
        }
        
        Log.d("DistanceCalculator.getDistanceAndUnitsImprecise", "end");
        return output;
    }

    /**
     * Getter for distance.
     * 
     * @param point1
     * @param point2
     * @return the distance between two locations.
     */
    public static int getDistance(Location point1, Location point2) {
        int output = -1;
        Log.d("DistanceCalculator.getDistance", "init");

        if ((point1 != null) && (point2 != null)) {

            // do the calculation
            output = (int) point1.distanceTo(point2);
        }
        else {
            output = -1;
        }
        
        Log.d("DistanceCalculator.getDistance", "end");
        return output;
    }
    
    /**
     * Getter for distance on MapView.
     * 
     * @param point1
     * @param point2
     * @return the distance between two locations.
     */
    public static int getDistance(GeoPoint point1, GeoPoint point2) {
        int output = -1;
        Log.d("DistanceCalculator.getDistance", "init");
        if ((point1 != null) && (point2 != null)) {
            // The provider name only labels the fix. distanceTo uses just latitude and longitude.
            Location location1 = new Location("gps");
            Location location2 = new Location("gps");

            // E6 values are microdegrees. Dividing by the double 1E6 gives degrees, e.g. 40416775
            // becomes 40.416775.
            location1.setLatitude(point1.getLatitudeE6() / 1E6);
            location1.setLongitude(point1.getLongitudeE6() / 1E6);

            location2.setLatitude(point2.getLatitudeE6() / 1E6);
            location2.setLongitude(point2.getLongitudeE6() / 1E6);

            // do the calculation
            output = (int) location1.distanceTo(location2);
        }
        else {
            output = -1;
        }
        
        Log.d("DistanceCalculator.getDistance", "end");
        return output;
    }
}
