/*
 * Maps a shop, with its contact details, address and coordinates, to and from a JSON object keyed
 * by ShopScheme. parseEntity copies each of the thirteen keys into a new Shop with the typed
 * getters, and serializeEntity writes the same thirteen keys with the typed setters. A
 * JSONException on either side becomes an unchecked RuntimeException with its cause kept.
 */
package com.rennofen.tastyclient.test.serializers;

import com.rennofen.tastyclient.serializers.AbstractJSONSerializer;
import com.rennofen.tastyclient.test.model.Shop;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopSerializer extends AbstractJSONSerializer<Shop> {

	/**
	 * toString returns the wire key. GEO_LATITUDE and GEO_LONGITUDE map to the plain keys
	 * "latitude" and "longitude", and ICON_URL maps to the camelCase key "iconURL".
	 */
	public enum ShopScheme {
		ID("id"),
		NAME("name"),
		DESCRIPTION("description"),
		PHONE("phone"),
		EMAIL("email"),
		WEB("web"),
		ICON_URL("iconURL"),
		ADDRESS("address"),
		PROVINCE("province"),
		CITY("city"),
		GEO_LATITUDE("latitude"),
		GEO_LONGITUDE("longitude"),
        ZIPCODE("zipcode");
		
		private String name;
		
		ShopScheme(String propertyName){
			name = propertyName;
		}
		
		public String toString(){
			return name;
		}
	}
	
	@Override
	protected Shop parseEntity(JSONObject jsonObject) {

        Shop s = new Shop();
        try{
            // The id is read with getInteger here, not with getEntityId as the other serializers
            // in this package do, and serializeEntity writes it back with setString.
            s.setId(getInteger(jsonObject, ShopScheme.ID.toString()));
            s.setName(getString(jsonObject, ShopScheme.NAME.toString()));
            s.setDescription(getString(jsonObject, ShopScheme.DESCRIPTION.toString()));
            s.setAddress(getString(jsonObject, ShopScheme.ADDRESS.toString()));
            s.setPhone(getString(jsonObject, ShopScheme.PHONE.toString()));
            s.setEmail(getString(jsonObject, ShopScheme.EMAIL.toString()));
            s.setWeb(getString(jsonObject, ShopScheme.WEB.toString()));
            s.setIconURL(getString(jsonObject, ShopScheme.ICON_URL.toString()));
            // The "zipcode" key fills the postalCode property, and serializeEntity writes
            // getPostalCode back under the same key.
            s.setPostalCode(getString(jsonObject, ShopScheme.ZIPCODE.toString()));
            s.setProvince(getString(jsonObject, ShopScheme.PROVINCE.toString()));
            s.setCity(getString(jsonObject, ShopScheme.CITY.toString()));
            // Coordinates are doubles in both directions, read with getDouble here and written
            // with setDouble. Unlike the purchase value, they do not pass through a DecimalFormat.
            s.setLatitude(getDouble(jsonObject, ShopScheme.GEO_LATITUDE.toString()));
            s.setLongitude(getDouble(jsonObject, ShopScheme.GEO_LONGITUDE.toString()));
        }catch(JSONException e){
            throw new RuntimeException("Error trying to convert json treasure expanded info", e);
        }

        return s;
	}

	@Override
	protected JSONObject serializeEntity(Shop o) {

        JSONObject json = new JSONObject();

        try {
        	setString(json, ShopScheme.ID.toString(), o.getId());
        	setString(json, ShopScheme.NAME.toString(), o.getName());
        	setString(json, ShopScheme.DESCRIPTION.toString(), o.getDescription());
        	setString(json, ShopScheme.PHONE.toString(), o.getPhone());
        	setString(json, ShopScheme.EMAIL.toString(), o.getEmail());
        	setString(json, ShopScheme.WEB.toString(), o.getWeb());
        	setString(json, ShopScheme.ICON_URL.toString(), o.getIconURL());
        	setString(json, ShopScheme.ADDRESS.toString(), o.getAddress());
        	setString(json, ShopScheme.ZIPCODE.toString(), o.getPostalCode());
        	setString(json, ShopScheme.PROVINCE.toString(), o.getProvince());
        	setString(json, ShopScheme.CITY.toString(), o.getCity());
        	setDouble(json, ShopScheme.GEO_LATITUDE.toString(), o.getLatitude());
        	setDouble(json, ShopScheme.GEO_LONGITUDE.toString(), o.getLongitude());
        } catch (JSONException e) {
            throw new RuntimeException("Error trying to convert Promotion", e);
        }

        return json;
	}

}
