/*
 * Describes a shop as a ModelEntity: its name and description, contact fields, postal address and
 * map position. Besides plain getters and setters it adds a setId overload that takes an Integer,
 * no parent ids, and a toString that returns the name.
 */
package com.rennofen.tastyclient.test.model;

import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.model.ModelEntity;

/**
 * A shop: name, contact data, address and position.
 */
public class Shop extends ModelEntity {
	private String name;
	private String description;
	private String phone;
	private String email;
	private String web;
	private String iconURL;
	private String address;
	private String province;
	private String city;
	private String postalCode;
	/**
	 * Country is free text here, unlike the Integer code in Promotion.
	 */
	private String country;
	/**
	 * Latitude and longitude are boxed Doubles and stay null until set; no range is checked.
	 */
	private Double latitude;
	private Double longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Sets a numeric id.
	 */
	public void setId(Integer id) {
		// Wraps the number in an EntityId and calls the inherited setId(EntityId) overload; the
		// argument type differs, so this is not a recursive call to itself.
		setId(new EntityId(id));
	}

	/**
	 * A shop supplies no parent ids.
	 */
	@Override
	protected String[] parentIds() {
		return null;
	}

	/**
	 * Prints only the name, as shown in lists and spinners.
	 */
	@Override
	public String toString() {
		// Returns null when no name was set.
		return this.name;
	}
}
