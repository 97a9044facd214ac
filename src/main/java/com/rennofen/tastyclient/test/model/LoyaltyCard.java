/*
 * Holds one card in a campaign: its point balance, the badges earned and a register date.
 * LoyaltyCardSerializer builds it from nested campaign and badge JSON. toString combines the
 * campaign's text, the points and the badge names.
 */
package com.rennofen.tastyclient.test.model;

import com.rennofen.tastyclient.model.ModelEntity;

import java.util.Date;
import java.util.List;

public class LoyaltyCard extends ModelEntity {
	private Campaign campaign;
	private double points;
	private List<Badge> badges;
	/**
	 * LoyaltyCardSerializer neither reads nor writes this field.
	 */
	private Date register_date;

	public Campaign getCampaign() {
		return campaign;
	}

	public void setCampaign(Campaign campaign) {
		this.campaign = campaign;
	}

	public double getPoints() {
		return points;
	}

	public void setPoints(double points) {
		this.points = points;
	}

	public List<Badge> getBadges() {
		return badges;
	}

	public void setBadges(List<Badge> badges) {
		this.badges = badges;
	}

	public Date getRegister_date() {
		return register_date;
	}

	public void setRegister_date(Date register_date) {
		this.register_date = register_date;
	}

	@Override
	protected String[] parentIds() {
		return null;
	}
	
	@Override
	public String toString() {
		// Needs both badges and campaign to be set, or this throws NullPointerException. Names are
		// joined with no separator, so badges Gold and Silver print as [GoldSilver].
		StringBuffer stb = new StringBuffer();
		for(Badge b:badges){
			stb.append(b.getName());
		}
		return campaign.toString()+" puntos: "+points+" badges: ["+stb.toString()+"]";
	}
}
