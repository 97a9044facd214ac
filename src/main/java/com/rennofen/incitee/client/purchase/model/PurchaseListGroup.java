/*
 * Mutable holder for one group of the purchase lists: the shared state and the purchases in that
 * state. The list is kept as given, not copied.
 */
package com.rennofen.incitee.client.purchase.model;

import com.rennofen.tastyclient.test.model.Purchase;

import java.util.List;

/**
 * A group of purchases that share a state, shown as one group of the purchase lists.
 */
public class PurchaseListGroup {

	private Purchase.PurchaseState state;
	private List<Purchase> items;

	public Purchase.PurchaseState getState() {
		return state;
	}

	public void setState(Purchase.PurchaseState state) {
		this.state = state;
	}

	public List<Purchase> getItems() {
		return items;
	}

	public void setItems(List<Purchase> items) {
		this.items = items;
	}
}
