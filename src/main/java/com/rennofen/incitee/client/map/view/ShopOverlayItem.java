/*
 * Pairs a map marker with a shop and that shop's treasures; the shop name becomes the item title
 * and its description the snippet.
 */
package com.rennofen.incitee.client.map.view;

import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class ShopOverlayItem extends OverlayItem {
	private final List<Treasure> treasures;
	private final Shop shop;
	public ShopOverlayItem(GeoPoint geoPoint, Shop shop, List<Treasure> treasures) {
		// shop must be non-null, because it is dereferenced here.
		super(geoPoint, shop.getName(), shop.getDescription());
		this.shop = shop;
		this.treasures = treasures;
	}
	public Shop getShop() {
		return shop;
	}
	public List<Treasure> getTreasures() {
		return treasures;
	}
}
