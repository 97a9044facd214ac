/*
 * Describes a promotion as a ModelEntity: its name, start and expiration dates, country and city
 * codes, three image URLs, a colour string and a public flag. It has no parent ids, and toString
 * returns only the name.
 */
package com.rennofen.tastyclient.test.model;

import com.rennofen.tastyclient.model.ModelEntity;

import java.util.Date;

/**
 * A promotion that a treasure may belong to: its dates, place, images and colour.
 */
public class Promotion extends ModelEntity {
	private String name;
	private Date dateInit;
	/**
	 * Nothing here checks that dateExpiration falls after dateInit.
	 */
	private Date dateExpiration;
	/**
	 * Country and city are numeric codes here, whereas Shop keeps its country as a String.
	 */
	private Integer country;
	private Integer cityCode;
	private String iconURL;
	private String imageURL;
	private String color;
	/**
	 * A Boolean, not a boolean, so it has three states: true, false and null while unset;
	 * getIsPublic can return null.
	 */
	private Boolean isPublic;
	private String sponsorImgURL;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getDateInit() {
		return dateInit;
	}

	public void setDateInit(Date dateInit) {
		this.dateInit = dateInit;
	}

	public Date getDateExpiration() {
		return dateExpiration;
	}

	public void setDateExpiration(Date dateExpiration) {
		this.dateExpiration = dateExpiration;
	}

	public Integer getCountry() {
		return country;
	}

	public void setCountry(Integer country) {
		this.country = country;
	}

	public Integer getCityCode() {
		return cityCode;
	}

	public void setCityCode(Integer cityCode) {
		this.cityCode = cityCode;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public Boolean getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(Boolean isPublic) {
		this.isPublic = isPublic;
	}

	public String getSponsorImgURL() {
		return sponsorImgURL;
	}

	public void setSponsorImgURL(String sponsorImgURL) {
		this.sponsorImgURL = sponsorImgURL;
	}

	/**
	 * A promotion supplies no parent ids.
	 */
	@Override
	protected String[] parentIds() {
		return null;
	}

	/**
	 * Prints only the name, as shown in spinners.
	 */
	@Override
	public String toString() {
		// Returns null when no name was set.
		return this.name;
	}
}
