package com.rennofen.tastyclient.test.model;

import com.rennofen.tastyclient.model.ModelEntity;

import java.util.Date;

/**
 * Represents a report made by a user agains't a shop or treasure.
 * 
 */
public class Report extends ModelEntity {
	/**
	 * These constants carry no numeric code, unlike PurchaseState; renaming them changes name()
	 * and reordering changes ordinal().
	 */
	private REPORT_TYPE type;
	private String comment;
	/**
	 * Shop and treasure are independent fields; either one can name the reported subject.
	 */
	private Shop shop;
	private Treasure treasure;
	private Date reportTime;

	public REPORT_TYPE getType() {
		return type;
	}

	public void setType(REPORT_TYPE type) {
		this.type = type;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Shop getShop() {
		return shop;
	}

	public void setShop(Shop shop) {
		this.shop = shop;
	}

	public Treasure getTreasure() {
		return treasure;
	}

	public void setTreasure(Treasure treasure) {
		this.treasure = treasure;
	}

	public Date getReportTime() {
		return reportTime;
	}

	public void setReportTime(Date reportTime) {
		this.reportTime = reportTime;
	}

	/**
	 * A report supplies no parent ids.
	 */
	@Override
	protected String[] parentIds() {
		return null;
	}

	/**
	 * Represents the different types of reports that a user can do.
	 * 
	 */
	public enum REPORT_TYPE {
		/**
		 * Represents a report about a location that doesn't exit.
		 */
		LOCATION_DOESNT_EXISTS, 
		
		/**
		 * Represents a report about a treasure or a shop that doesn't have
		 * updated information.
		 */
		UNUPDATED_OR_UNEXISTING_INFO, 
		
		/**
		 * Represents a report about a shop or treasure that is not included in
		 * the terms and services.
		 */
		IMPROPER_CONTENT
	}
}
