/*
 * Keeps treasures in a database opened under the walked-database name and version, and hands add,
 * remove, lookup, mark-as-old and wipe calls straight to that database. getTreasures reloads every
 * stored row, sets each treasure's distance from the device's current location, then sorts the
 * list with TreasureDistanceComparator and keeps it in memoryHolder. Null lists or a null treasure
 * give a count of 0 or false without touching the database.
 */
package com.rennofen.incitee.client.treasures.holder;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.rennofen.incitee.client.Parameters;
import com.rennofen.incitee.client.location.service.LocationService;
import com.rennofen.incitee.client.location.service.LocationServiceImpl;
import com.rennofen.incitee.client.treasures.comparator.TreasureDistanceComparator;
import com.rennofen.incitee.client.treasures.database.TreasureDatabase;
import com.rennofen.incitee.client.treasures.database.TreasureDatabaseImpl;
import com.rennofen.tastyclient.test.model.Treasure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SQLiteTreasureHolderImpl implements TreasureHolder {

    /**
     * Each getTreasures call replaces this list and returns the same object, so a later clear()
     * empties the list a caller already holds.
     */
    private List<Treasure> memoryHolder = new ArrayList<Treasure>();
    private final Context context;
    private final TreasureDatabase treasureDatabase;

    public SQLiteTreasureHolderImpl(Context context) {
        this.context = context;
        // The name and version are fixed constants, so every instance, including the walked
        // singleton subclass, opens the same store.
        treasureDatabase = new TreasureDatabaseImpl(context,
                Parameters.WALKED_DATABASE_NAME, null, Parameters.WALKED_DATABASE_VERSION );
    }

    @Override
    public int removeTreasures(List<Treasure> treasureList) {
        Log.d("SQLiteTreasureHolderImpl.removeTreasures", "init");

        int output = 0;
        // A null list returns 0 and skips the database; the end log is written only when the
        // delete actually ran.
        if(treasureList != null) {
            output = treasureDatabase.deleteTreasures(treasureList);
            Log.d("SQLiteTreasureHolderImpl.removeTreasures", "end");
        }

        return output;
    }

    @Override
    public boolean hasTreasure(Treasure treasure) {
        boolean output = false;
        Log.d("SQLiteTreasureHolderImpl.hasTreasure", "init");

        if (treasure != null) {
            output = treasureDatabase.hasTreasure(treasure);
        }

        Log.d("SQLiteTreasureHolderImpl.hasTreasure", "end");

        return output;
    }

    @Override
    public boolean markAllTreasuresAsOld() {
        Log.d("SQLiteTreasureHolderImpl.markAllTreasuresAsOld", "init");

        boolean output = treasureDatabase.markAllTreasuresAsOld();

        Log.d("SQLiteTreasureHolderImpl.markAllTreasuresAsOld", "end");
        return  output;
    }


    @Override
    public List<Treasure> getTreasures() {
       // The order matters: distances are recalculated before sorting, so the order reflects the
       // current location rather than stale stored distances. Collections.sort needs a non-null
       // list, so this path relies on retrieveAllTreasures returning one.
       memoryHolder = treasureDatabase.retrieveAllTreasures();
       memoryHolder = recalculateDistances(memoryHolder);
       memoryHolder = sortTreasures(memoryHolder);
       return memoryHolder;
    }

    @Override
    public void clear() {
       // The in-memory copy is emptied first, then the stored rows are wiped.
       memoryHolder.clear();
       treasureDatabase.cleanDatabase();
    }

    @Override
    public int addTreasures(List<Treasure> treasureList) {
        Log.d("SQLiteTreasureHolderImpl.addTreasures", "init");

        int output = 0;
        if(treasureList != null) {
            output = treasureDatabase.addTreasures(treasureList);
        }

        Log.d("SQLiteTreasureHolderImpl.addTreasures", "end");
        return output;
    }

    @Override
    public List<Treasure> recalculateDistances(List<Treasure> treasureList) {
        if(treasureList != null) {
            // One location service is created per call and shared by every treasure in the loop; a
            // null list is returned unchanged.
            LocationService locationService = new LocationServiceImpl(context);
            for(Treasure treasure: treasureList) {
                // Each treasure's latitude, longitude and altitude are copied into a fresh
                // Location. The computed distance is written back onto the treasure itself, so the
                // input list is changed in place and then returned.
                Location current = new Location(LocationManager.GPS_PROVIDER);
                current.setLatitude(treasure.getLatitude());
                current.setLongitude(treasure.getLongitude());
                current.setAltitude(treasure.getAltitude());
                double distance = locationService.distanceToCurrentLocation(current);
                treasure.setDistance(distance);
            }
        }
        return treasureList;
    }

    @Override
    public List<Treasure> sortTreasures(List<Treasure> treasureList) {
        // Sorts in place and returns the same list rather than a copy.
        Collections.sort(treasureList, new TreasureDistanceComparator());
        return treasureList;
    }
}
