/*
 * Mutable result holder that pairs a registered purchase with the loyalty card list that followed
 * it. It is filled only through its two setters.
 */
package com.rennofen.incitee.client.purchase.model;

import com.rennofen.tastyclient.test.model.LoyaltyCard;
import com.rennofen.tastyclient.test.model.Purchase;

import java.util.List;

/**
 * Result of registering a purchase: the registered purchase and the user's loyalty cards
 * afterwards.
 */
public class PurchaseAndLoyalty {

	private Purchase purchase;
	private List<LoyaltyCard> loyaltyCardList;

	public void setPurchase(Purchase purchase) {
		this.purchase = purchase;
	}

	public void setLoyaltyCardList(List<LoyaltyCard> loyaltyCardList) {
		this.loyaltyCardList = loyaltyCardList;
	}
}
