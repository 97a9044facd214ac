package com.rennofen.incitee.client.location.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.rennofen.incitee.client.gis.coordinate.util.DistanceCalculator;

/**
 * Default implementation for LocationService.
 * 
 */
public class LocationServiceImpl implements LocationService {
    private final Context context;

    /**
     * This is in milliseconds, the same unit as Location.getTime().
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * Default constructor.
     * 
     * @param context
     *            Activity context.
     */
    public LocationServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean isLocationEnabled() {
        Log.d("LocationServiceImpl.isLocationEnabled", "init");
        boolean output = false;
        
        if (isNetworkLocationEnabled() || isGPSLocationEnabled()) {
            output = true;
        }
        Log.d("LocationServiceImpl.isLocationEnabled", "end");
        return output;
    }

    @Override
    public boolean isNetworkLocationEnabled() {
        Log.d("LocationServiceImpl.isNetworkLocationEnabled", "init");
        // The context must be non-null here. Unlike getCurrentLocation, this method does not check
        // it.
        LocationManager locationMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean output = locationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Log.d("LocationServiceImpl.isNetworkLocationEnabled", "end");
        return output;
    }

    @Override
    public boolean isGPSLocationEnabled() {
        Log.d("LocationServiceImpl.isGPSLocationEnabled", "init");
        LocationManager locationMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean output = locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.d("LocationServiceImpl.isGPSLocationEnabled", "end");
        return output;
    }

    @Override
    public Location getCurrentLocation() {
        Location output = null;
        Location lastLocationNetwork = null;
        Location lastLocationGPS = null;
        Log.d("LocationServiceImpl.getCurrentLocation", "init");
        if (context != null) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are queried. getLastKnownLocation may still return null or a
            // fix of any age.
            if (isNetworkLocationEnabled()) {
                lastLocationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (isGPSLocationEnabled()) {
                lastLocationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            // Prefer the GPS fix only when it is better than the network one
            if (isBetterLocation(lastLocationGPS, lastLocationNetwork)) {
                output = lastLocationGPS;
            }
            else {
                output = lastLocationNetwork;
            }
            Log.d("LocationServiceImpl.getCurrentLocation", "end");
        }
        // Returns null when the context is null or neither provider has a last known fix.
        return output;
    }

    @Override
    public int distanceToCurrentLocation(Location point) {
        int output = -1;
        Log.d("LocationServiceImpl.distanceToCurrentLocation", "init");
        Location point2 = getCurrentLocation();
        // -1 is the same "unknown" value that DistanceCalculator.getDistance returns for null
        // points.
        if (point != null && point2 != null) {
            output = DistanceCalculator.getDistance(point, point2);
        }
        Log.d("LocationServiceImpl.distanceToCurrentLocation", "end");
        return output;
    }

    @Override
    public String distanceToCurrentLocationFormatted(Location point) {
        Log.d("LocationServiceImpl.distanceToCurrentLocationFormatted", "init");
        // Returns an empty string, not "-1 m", when either location is unknown.
        String output = "";
        Location point2 = getCurrentLocation();
        if (point != null && point2 != null) {
            output = DistanceCalculator.getDistanceAndUnits(context, point, point2);
        }
        Log.d("LocationServiceImpl.distanceToCurrentLocationFormatted", "end");
        return output;
    }

    /**
     * Gets distance to a given location, from the current one and returns it as
     * a string. The distance is approximated to the nearest hundred.
     * 
     * @param point
     *            Location
     * @param isShort
     *            Should allow short format.
     * @return Distance to point as a formatted string.
     */
    @Override
    public String distanceToCurrentLocationFormattedImprecise(Location point, boolean isShort) {
        Log.d("LocationServiceImpl.distanceToCurrentLocationFormatted", "init");
        String output = "";
        Location point2 = getCurrentLocation();
        if (point != null && point2 != null) {
            output = DistanceCalculator.getDistanceAndUnitsImprecise(context, point, point2, isShort);
        }
        Log.d("LocationServiceImpl.distanceToCurrentLocationFormatted", "end");
        return output;
    }

    /** Determines whether one Location reading is better than the current Location fix
      * @param location  The new Location that you want to evaluate
      * @param currentBestLocation  The current Location fix, to which you want to compare the new one
      */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        Log.d("LocationServiceImpl.isBetterLocation", "init");
        final boolean output;
        if (location == null) {
            // No new location is never better
            output = false;
        }
        else if (currentBestLocation == null) {
            // A new location is always better than no location
            output = true;
        }
        else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // Both bounds are strict, so a delta of exactly two minutes falls through to the
            // accuracy checks.
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location,
            // use the new location
            // because the user has likely moved
            if (isSignificantlyNewer) {
                output = true;
                // If the new location is more than two minutes older, it must
                // be worse
            }
            else if (isSignificantlyOlder) {
                output = false;
            }

            else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                // This tolerates up to 200 m of extra uncertainty before the fix counts as
                // significantly worse.
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness
                // and accuracy
                if (isMoreAccurate) {
                    output = true;
                }
                else if (isNewer && !isLessAccurate) {
                    output = true;
                }
                else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    output = true;
                }
                else {
                    Log.d("LocationServiceImpl.isBetterLocation", "end");
                    output = false;
                }
            }
        }

        return output;
    }

    /** Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        Log.d("LocationServiceImpl.isSameProvider", "init");
        final boolean output;
        // This is null-safe equality, so two null providers count as the same.
        if (provider1 == null) {
            output = provider2 == null;
        }
        else {
            output = provider1.equals(provider2);
        }
        Log.d("LocationServiceImpl.isSameProvider", "end");
        return output;
    }

}
