/*
 * Mutable holder that ties one shop to the list of its treasures for map display. The id is set
 * separately from the shop, so the caller must keep the two consistent.
 */
package com.rennofen.incitee.client.map.view;

import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;

import java.util.List;

/**
 * The treasures of one shop shown on the map, identified by the shop id.
 */
public class TreasureGroup {

	private String id;
	private Shop shop;
	private List<Treasure> treasures;

	public void setId(String id) {
		this.id = id;
	}

	public Shop getShop() {
		return shop;
	}

	public void setShop(Shop shop) {
		this.shop = shop;
	}

	public List<Treasure> getTreasures() {
		return treasures;
	}

	public void setTreasures(List<Treasure> treasures) {
		this.treasures = treasures;
	}
}
