/*
 * Draws one marker per shop on a Google map and opens that shop's treasure dialog in MainActivity
 * when a marker is tapped. Items are held in mOverlays, which ItemizedOverlay reads through size
 * and createItem.
 */
package com.rennofen.incitee.client.map.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.rennofen.incitee.client.MainActivity;
import com.rennofen.tastyclient.test.model.Treasure;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class ViewShopMapOverlay extends ItemizedOverlay<ShopOverlayItem> {

  private final ArrayList<ShopOverlayItem> mOverlays = new ArrayList<ShopOverlayItem>();
  private final MainActivity mainActivity;

  public ViewShopMapOverlay(Drawable defaultMarker, Context context, MapView mapView, final MainActivity mainActivity) {
    // boundCenterBottom places the marker image so that its bottom center sits on the item's
    // point.
    super(ItemizedOverlay.boundCenterBottom(defaultMarker));

    this.mainActivity = mainActivity;

    if (mapView != null) {
      this.setLastFocusedIndex(-1);
      populate();
    }
  }

  @Override
  protected ShopOverlayItem createItem(int i) {
    return mOverlays.get(i);
  }

  @Override
  public int size() {
    return mOverlays.size();
  }

  public void addOverlay(ShopOverlayItem overlay) {
    mOverlays.add(overlay);
    // After each change to mOverlays, focus is reset and populate is called so that
    // ItemizedOverlay reads the items again; without it the overlay keeps drawing the old set.
    this.setLastFocusedIndex(-1);
    populate();
  }

  public void clearOverlays() {
    mOverlays.clear();
    this.setLastFocusedIndex(-1);
    populate();
  }

  @Override
  protected boolean onTap(int index) {
    ShopOverlayItem shopOverlayItem = mOverlays.get(index);
    if (shopOverlayItem != null) {
      List<Treasure> treasureList = shopOverlayItem.getTreasures();
      if (treasureList != null) {
        this.mainActivity.showShopTreasuresDialog(treasureList);
      }
    }
    // The tap is always reported as handled, even when the item has no treasure list.
    return true;
  }
}
