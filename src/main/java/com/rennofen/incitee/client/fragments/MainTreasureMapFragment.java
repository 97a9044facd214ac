/*
 * Shows treasures on the activity's shared map view, one marker per shop. onCreate and onResume
 * call createFragment, which builds fresh overlays and, on its first successful pass, stores the
 * map's controller and projection, sets the initial zoom and installs the pan/zoom touch listener.
 * reloadList then either redraws the cached shop groups or calls doReload, which builds a search
 * from the map centre and visible radius and runs it in OpExecutor. When a non-empty result
 * arrives, groupTreasures merges it into shopTreasuresMap and overlayTreasures turns every group
 * into a ShopOverlayItem. The static context, mainActivity and abSherlock are read but never
 * assigned in this class, so they must be set before the fragment is created.
 */
package com.rennofen.incitee.client.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.SherlockFragment;
import com.rennofen.incitee.client.MainActivity;
import com.rennofen.incitee.client.Parameters;
import com.rennofen.incitee.client.R;
import com.rennofen.incitee.client.dialog.CCProgressDialog;
import com.rennofen.incitee.client.gis.coordinate.util.DistanceCalculator;
import com.rennofen.incitee.client.location.service.LocationService;
import com.rennofen.incitee.client.location.service.LocationServiceImpl;
import com.rennofen.incitee.client.map.listener.PanZoomListenerFragment;
import com.rennofen.incitee.client.map.view.ShopOverlayItem;
import com.rennofen.incitee.client.map.view.TreasureGroup;
import com.rennofen.incitee.client.map.view.ViewShopMapOverlay;
import com.rennofen.incitee.client.operation.Operation;
import com.rennofen.incitee.client.toast.RichToast;
import com.rennofen.incitee.client.treasures.operation.SearchMapTreasuresOp;
import com.rennofen.incitee.client.treasures.operation.model.SearchInput;
import com.rennofen.incitee.client.utils.Auxiliar;
import com.rennofen.tastyclient.resources.Criterion;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;
import com.rennofen.tastyclient.test.serializers.TreasureSerializer;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainTreasureMapFragment extends SherlockFragment {

    /**
     * Compared case-insensitively with the tag of the activity's showing tab, so the fragment must
     * be added under this tag or no search ever runs.
     */
    public static final String TAG = "MainTreasureMapFragment";

    public static Typeface boldTypeface;
    public static Typeface regularTypeface;

    /**
     * While null, isFragmentVisible returns false, which blocks every reload and every result from
     * being drawn.
     */
    public static MainActivity mainActivity = null;

    public static ActionBarSherlock abSherlock;
    public static CCProgressDialog progressDialog;
    public static Context context;

    /**
     * A single instance is reused; doReload replaces its input before each execution.
     */
    private Operation<SearchInput,List<Treasure>> treasureListOperation;
    private LocationService locationService;

    private MapController mapController;
    private Projection mapProjection;
    private MyLocationOverlay myLocationOverlay;
    private List<Overlay> mapOverlays;
    /**
     * Rebuilt by every createFragment call, which is why onResume re-adds the current instance to
     * the map's overlay list.
     */
    private ViewShopMapOverlay shopMapOverlay;

    /**
     * Keyed by shop id and only ever added to, so it accumulates treasures across searches; it
     * stays null until the first non-empty result.
     */
    private Map<String,TreasureGroup> shopTreasuresMap;

    /**
     * Zoom seen by the previous reloadList; it limits the zoom toast to zoom changes and decides
     * whether cached groups can be redrawn.
     */
    private int lastZoomLevel = 0;
    /**
     * Set only after one-time setup succeeds; if setup throws it stays false and the next
     * createFragment call retries.
     */
    private boolean isViewCreated = false;
    private GeoPoint lastMapCenter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the cached groups, last centre and
        // zoom survive.
        setRetainInstance(true);

        treasureListOperation = new SearchMapTreasuresOp(context);
        locationService = new LocationServiceImpl(context);

        // Must run before reCenterMap, which uses mapController, a field only createFragment
        // assigns.
        createFragment();
        reCenterMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the activity's shared map view instead of inflating a layout; this may be null.
        if (MainActivity.MAP_VIEW != null) MainActivity.MAP_VIEW.setClickable(true);
        return MainActivity.MAP_VIEW;
    }


    @Override
    public void onResume() {
        super.onResume();
        createFragment();
        if (myLocationOverlay != null) myLocationOverlay.enableMyLocation();
        if (mapOverlays != null) {
            // Clearing first keeps only the two newly built overlays on the map, so the previous
            // resume's instances don't pile up.
            mapOverlays.clear();
            mapOverlays.add(shopMapOverlay);
            mapOverlays.add(myLocationOverlay);
        }
        if (MainActivity.MAP_VIEW != null) MainActivity.MAP_VIEW.invalidate();
        reloadList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location updates while paused; onResume turns them back on.
        if (myLocationOverlay != null) myLocationOverlay.disableMyLocation();
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    private void createFragment() {
        if (MainActivity.MAP_VIEW != null) {
            Drawable marker = getResources().getDrawable(R.drawable.diamond);

            shopMapOverlay = new ViewShopMapOverlay(marker, context, MainActivity.MAP_VIEW, mainActivity);
            myLocationOverlay = new MyLocationOverlay(context,MainActivity.MAP_VIEW);

            // The map's controller, projection and touch listener are wired only once; later calls
            // just replace the two overlays.
            if (!isViewCreated) {
                try {
                    mapOverlays = MainActivity.MAP_VIEW.getOverlays();
                    mapController = MainActivity.MAP_VIEW.getController();
                    mapProjection = MainActivity.MAP_VIEW.getProjection();
                    mapController.setZoom(Parameters.MAP_INITIAL_ZOOM);
                    lastZoomLevel = Parameters.MAP_INITIAL_ZOOM;
                    MainActivity.MAP_VIEW.postInvalidate();
                    MainActivity.MAP_VIEW.setOnTouchListener(new PanZoomListenerFragment(this));
                    isViewCreated = true;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * True only when the activity's showing tab carries this fragment's TAG; false if the activity
     * or tab is missing.
     */
    private boolean isFragmentVisible() {
        boolean output = false;
        if (mainActivity != null) {
            Fragment currentFragment = mainActivity.getShowingTab();
            if (currentFragment != null) {
                String fragmentName = currentFragment.getTag();
                output = TAG.equalsIgnoreCase(fragmentName);
            }
        }
        return output;
    }

    public void reloadList() {
        if (isFragmentVisible() && MainActivity.MAP_VIEW != null) {
            int currentZoomLevel = MainActivity.MAP_VIEW.getZoomLevel();
            // Below the minimum zoom no search runs, and the lastZoomLevel check means repeated
            // calls at the same too-low zoom show the toast only once.
            if (currentZoomLevel < Parameters.MAP_MIN_ZOOM_LEVEL_TO_SEARCH) { //only one toast
                if (lastZoomLevel != currentZoomLevel) {
                    RichToast.showToast(context, context.getString(R.string.mapNoTreasuresShownOnThisZoomLevel),
                            context.getResources().getDrawable(R.drawable.zoomw), Toast.LENGTH_SHORT).show();
                }
            }  else {
                GeoPoint mapCenter = MainActivity.MAP_VIEW.getMapCenter();
                // With an equivalent centre and unchanged zoom, the cached groups are redrawn
                // without a network query; otherwise, or when nothing is cached, the search is
                // repeated.
                if (lastMapCenter != null && Auxiliar.isEquivalentGeopoint(lastMapCenter,mapCenter) && lastZoomLevel == currentZoomLevel) { //check to see if the map movement was big enough
                    if (shopTreasuresMap != null && shopTreasuresMap.size() > 0) {
                        shopMapOverlay.clearOverlays();
                        overlayTreasures(); //redraw the treasures already loaded
                    } else { //nothing loaded yet, so we reload
                        doReload(mapCenter);
                    }
                } else { //else we reload
                    doReload(mapCenter);
                }
                // Updated only when zoom allows searching, while lastZoomLevel below is updated on
                // both paths.
                lastMapCenter = mapCenter;

            }
            lastZoomLevel = currentZoomLevel;
        }
    }

    /**
     * The search radius is the distance from the top-left pixel of the view to the centre; for
     * example, a centre with latitudeE6 40416775 is sent as latitude 40.416775. A radius of zero,
     * as when the map is not laid out yet, falls back to the default.
     */
    private void doReload(GeoPoint mapCenter) {
        if (isFragmentVisible()) {
            double mapCenterLat = mapCenter.getLatitudeE6()/1E6;
            double mapCenterLon = mapCenter.getLongitudeE6()/1E6;
            // Uses the projection captured once in createFragment; fromPixels(0, 0) gives the
            // point under the view's top-left corner.
            GeoPoint upperLeft = mapProjection.fromPixels(0, 0);
            int distance = DistanceCalculator.getDistance(upperLeft, mapCenter);
            if (distance == 0) distance = Parameters.DEFAULT_SEARCH_DISTANCE;  //if the map is not loaded we put a default distance

            SearchInput searchInput = new SearchInput();
            searchInput.addCriterion(new Criterion(TreasureSerializer.TreasureScheme.GEO_LATITUDE.toString(), String.valueOf(mapCenterLat)));
            searchInput.addCriterion(new Criterion(TreasureSerializer.TreasureScheme.GEO_LONGITUDE.toString(), String.valueOf(mapCenterLon)));
            searchInput.addCriterion(new Criterion(TreasureSerializer.TreasureScheme.GEO_DISTANCE.toString(), ""+distance));

            treasureListOperation.setInput(searchInput);
            // No dialog is passed, so only the action bar spinner shows progress.
            OpExecutor searchExecutorTask = new OpExecutor(null);
            searchExecutorTask.execute(treasureListOperation);
        }
    }

    /**
     * Does nothing without a known location or map view; otherwise it centres on the location,
     * resets zoom to the initial level and reloads.
     */
    public void reCenterMap() {
        Location currentLocation = locationService.getCurrentLocation();
        if (currentLocation != null && MainActivity.MAP_VIEW != null) {
            // Degrees are scaled to micro-degrees and truncated, e.g. 40.4167754 becomes 40416775.
            GeoPoint currentPoint = new GeoPoint((int)(currentLocation.getLatitude()*1E6), (int)(currentLocation.getLongitude()*1E6));
            mapController.setCenter(currentPoint);
            mapController.setZoom(Parameters.MAP_INITIAL_ZOOM);
            reloadList();
            MainActivity.MAP_VIEW.postInvalidate();
        }
    }

    /**
     * Adds one marker per group whose shop, treasure list and both coordinates are non-null,
     * without clearing first; callers clear the overlay before calling it. HashMap iteration gives
     * no fixed shop order.
     */
    private void overlayTreasures() {
        Log.d(TAG + ".overlayTreasures","init");
        if (shopTreasuresMap != null && shopTreasuresMap.size() > 0 && MainActivity.MAP_VIEW != null) {
            Iterator<String> itShops = shopTreasuresMap.keySet().iterator();
            while (itShops.hasNext()) { //iterate through all the shops
                String current = itShops.next();
                TreasureGroup treasureGroup = shopTreasuresMap.get(current);
                if (treasureGroup != null) {
                    Shop shop = treasureGroup.getShop();
                    List<Treasure> treasures = treasureGroup.getTreasures();
                    if (shop != null && treasures != null) {
                        if (shop.getLatitude() != null && shop.getLongitude() != null) {
                            GeoPoint point = new GeoPoint((int)(shop.getLatitude()*1E6),(int)(shop.getLongitude()*1E6));
                            ShopOverlayItem overlayitem = new ShopOverlayItem(point, shop, treasures);
                            shopMapOverlay.addOverlay(overlayitem);
                        }
                    }
                }
            }
            MainActivity.MAP_VIEW.postInvalidate();
        }
        Log.d(TAG + ".overlayTreasures","end");
    }

    /**
     * Merges treasures into per-shop groups; treasures without a shop are dropped. For a batch
     * A(shop1), B(shop1), A(shop1), the first A creates the group, B is appended and the second A
     * is skipped as a duplicate id.
     */
    private void groupTreasures(List<Treasure> treasures) {
        if (shopTreasuresMap == null) shopTreasuresMap = new HashMap<String, TreasureGroup>();
        if (treasures != null) {
            for (Treasure current : treasures) {
                Shop shop = current.getShop();
                if (shop != null) {
                    String shopId = shop.getId();
                    TreasureGroup group = shopTreasuresMap.get(shopId);
                    if (group != null) { // if a group already exists
                        List<Treasure> groupTreasures = group.getTreasures();
                        // A group whose list is null gets a new list, which is set back on the
                        // group.
                        if (groupTreasures == null) groupTreasures = new ArrayList<Treasure>();
                        if (!treasureListHasTreasure(groupTreasures, current)) groupTreasures.add(current);
                        group.setTreasures(groupTreasures);
                    } else { // a new group
                        TreasureGroup newGroup = new TreasureGroup();
                        newGroup.setId(shopId);
                        newGroup.setShop(shop);
                        List<Treasure> newGroupTreasures = new ArrayList<Treasure>();
                        newGroupTreasures.add(current);
                        newGroup.setTreasures(newGroupTreasures);
                        shopTreasuresMap.put(shopId, newGroup);
                    }
                }
            }
        }
    }

    /**
     * Returns the diamond drawable, with the colour filter in MULTIPLY mode applied whenever the
     * list is non-null, even if it is empty.
     */
    private Drawable getTreasureListMarker(List<Treasure> treasures) {
        Drawable output = getResources().getDrawable(R.drawable.diamond);
        if (treasures != null) output.setColorFilter(0xff00ff00, PorterDuff.Mode.MULTIPLY);
        return output;
    }

    /**
     * Linear scan comparing ids case-insensitively; returns false when either argument is null.
     */
    private boolean treasureListHasTreasure(List<Treasure> treasureList, Treasure treasure) {
        boolean output = false;
        if (treasureList != null && treasure != null) {
            for (Treasure current : treasureList) {
                if (treasure.getId().equalsIgnoreCase(current.getId())) {
                    output = true;
                    break;
                }
            }
        }
        return output;
    }

    /**
     * Runs the search off the UI thread. The result is drawn only if the fragment is still visible
     * and the list is non-empty, so a failed or empty search leaves the existing markers in place.
     */
    public class OpExecutor extends AsyncTask<Operation<SearchInput, List<Treasure>>, Integer, List<Treasure>> {

        private final ProgressDialog progressDialog;

        public OpExecutor(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isFragmentVisible()) {
                if (progressDialog != null) progressDialog.show();
                if (abSherlock != null) abSherlock.setProgressBarIndeterminateVisibility(true);
            }
        }

        @Override
        protected List<Treasure> doInBackground(Operation<SearchInput, List<Treasure>>... backends) {
            List<Treasure> output = null;
            // Skips the query when the user has switched tabs; a null result makes onPostExecute
            // draw nothing.
            if (!isFragmentVisible() || backends[0] == null) return output;
            Operation<SearchInput, List<Treasure>> backend = backends[0];
            if (backend != null) {
                try {
                    output = backend.execute();
                } catch (Exception e) {
                    // A failure is only logged; the null result then leaves the map unchanged.
                    Log.e("BackEndExecutor.doInBackground", "Error " + e.getMessage());
                }
            }
            return output;
        }

        @Override
        protected void onPostExecute(List<Treasure> result) {
            if (isFragmentVisible()) {
                if (progressDialog != null) progressDialog.dismiss();
                if (abSherlock != null) abSherlock.setProgressBarIndeterminateVisibility(false);
            }
            // groupTreasures keeps earlier groups, so the redraw shows every shop loaded so far,
            // not only this result.
            if (isFragmentVisible() && result != null && result.size() > 0) {
                shopMapOverlay.clearOverlays();
                groupTreasures(result);
                overlayTreasures();
            }
        }
    }

}
