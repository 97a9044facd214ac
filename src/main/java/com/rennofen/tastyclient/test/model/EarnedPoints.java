/*
 * Records one points award: the points after and before it, the badge it brought, the loyalty card
 * it belongs to and when it was registered. EarnedPointsSerializer fills every field except the
 * card. The point fields are boxed Doubles, so unlike LoyaltyCard's primitive points they may be
 * null.
 */
package com.rennofen.tastyclient.test.model;

import com.rennofen.tastyclient.model.ModelEntity;

import java.util.Date;

public class EarnedPoints extends ModelEntity {
	private Double previousPoints;
	private Double points;
	private Badge badge;
	/**
	 * EarnedPointsSerializer never sets this field, so it is null after parsing.
	 */
	private LoyaltyCard card;
	private Date registerDate;
	
	public Double getPreviousPoints() {
		return previousPoints;
	}

	public void setPreviousPoints(Double previousPoints) {
		this.previousPoints = previousPoints;
	}

	public Double getPoints() {
		return points;
	}

	public void setPoints(Double points) {
		this.points = points;
	}

	public Badge getBadge() {
		return badge;
	}

	public void setBadge(Badge badge) {
		this.badge = badge;
	}
	
	public LoyaltyCard getCard() {
		return card;
	}

	public void setCard(LoyaltyCard card) {
		this.card = card;
	}

	public Date getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(Date registerDate) {
		this.registerDate = registerDate;
	}

	@Override
	protected String[] parentIds() {
		return null;
	}
}
