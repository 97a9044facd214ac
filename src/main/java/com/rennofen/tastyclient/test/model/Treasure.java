/*
 * Describes a treasure as a ModelEntity: its titles and icon URLs, the category, owner, shop and
 * promotion objects it refers to, a numeric state, a position with altitude and a distance, and
 * its publishing and expiration dates. Related entities are held as whole objects rather than ids.
 * The state is a raw Integer, and the nested TreasureState enum only supplies the codes through
 * value().
 */
package com.rennofen.tastyclient.test.model;

import com.rennofen.tastyclient.model.ModelEntity;
import com.rennofen.tastyclient.security.UserData;

import java.util.Date;

/**
 * A treasure (a deal published by a shop): texts, icon, position, state and its owner, shop,
 * category and promotion.
 */
public class Treasure extends ModelEntity {
	private String shortTitle;
	private String shortDescription;
	private String iconURL;
	private String iconURLThumb;
	private Category category;
	/**
	 * The owner is a UserData from the security package, not a model entity of this package.
	 */
	private UserData owner;
	private Shop shop;
	private Promotion promo;
	/**
	 * Boxed, so null until set; setState(TreasureState.SAVED.value()) stores 2.
	 */
	private Integer state;
	private Double longitude;
	private Double latitude;
	private Double altitude;
	/**
	 * Distance is a separate stored value; nothing here derives it from latitude and longitude.
	 */
	private Double distance;
	private Date publishingDate;
	/**
	 * No check ties expirationDate to publishingDate.
	 */
	private Date expirationDate;

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getIconURLThumb() {
		return iconURLThumb;
	}

	public void setIconURLThumb(String iconURLThumb) {
		this.iconURLThumb = iconURLThumb;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public UserData getOwner() {
		return owner;
	}

	public void setOwner(UserData owner) {
		this.owner = owner;
	}

	public Shop getShop() {
		return shop;
	}

	public void setShop(Shop shop) {
		this.shop = shop;
	}

	public Promotion getPromo() {
		return promo;
	}

	public void setPromo(Promotion promo) {
		this.promo = promo;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getAltitude() {
		return altitude;
	}

	public void setAltitude(Double altitude) {
		this.altitude = altitude;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public Date getPublishingDate() {
		return publishingDate;
	}

	public void setPublishingDate(Date publishingDate) {
		this.publishingDate = publishingDate;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	/**
	 * A treasure supplies no parent ids.
	 */
	@Override
	protected String[] parentIds() {
		// Returns null although the treasure refers to a shop, category and promotion; those links
		// are held as fields, not as parent ids.
		return null;
	}

	/**
	 * States of a treasure, with the numeric code stored in its state.
	 */
	public enum TreasureState {
		PUBLISHED(1),
		SAVED(2),
		CANCELED(3);

		private final int value;

		private TreasureState(int value) {
			this.value = value;
		}

		/**
		 * Gives 1, 2 or 3 for PUBLISHED, SAVED and CANCELED, to compare with getState().
		 */
		public int value() {
			return value;
		}
	}
}
