package com.rennofen.incitee.client.location.service;

import android.location.Location;

/**
 * A location service provider.
 * 
 */
public interface LocationService {

    /**
     * Checks if a location service is enabled(network or gps).
     * 
     * @return if there is a location provider enabled.
     */
    public boolean isLocationEnabled();

    /**
     * Checks if network location is enabled.
     * 
     * @return if the network provider is enabled
     */
    public boolean isNetworkLocationEnabled();

    /**
     * Checks if gps location is enabled.
     * 
     * @return if the gps provider is enabled
     */
    public boolean isGPSLocationEnabled();

    /**
     * Getter for current location
     * 
     * @return current location as a Location object. Null if location
     *         unavailable.
     */
    public Location getCurrentLocation();

    /**
     * Gets distance to a given location, from the current one.
     * 
     * @param point point Location
     * @return the distance in meters to the given location.
     */
    public int distanceToCurrentLocation(Location point);

    /**
     * Gets distance to a given location, from the current one and returns it as
     * a string.
     * 
     * @param point
     *            Location
     * @return Distance to point as a formatted string.
     */
    public String distanceToCurrentLocationFormatted(Location point);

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
    public String distanceToCurrentLocationFormattedImprecise(Location point, boolean isShort);

}
