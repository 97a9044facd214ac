/*
 * Maps a promotion to and from a JSON object whose keys come from PromotionScheme. parseEntity
 * fills a new Promotion one field at a time through the base class's typed getters.
 * serializeEntity builds a fresh JSONObject through the matching setters. A JSONException in
 * either direction is rethrown unchecked with its cause.
 */
package com.rennofen.tastyclient.test.serializers;

import com.rennofen.tastyclient.serializers.AbstractJSONSerializer;
import com.rennofen.tastyclient.test.model.Promotion;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionSerializer extends AbstractJSONSerializer<Promotion> {

	/**
	 * The keys mix snake_case ("date_init", "is_public") and camelCase ("cityCode", "iconURL").
	 * They must match the remote field names character for character, because toString returns
	 * them unchanged as the lookup key.
	 */
	public enum PromotionScheme {
		ID("id"),
		NAME("name"),
		DATE_INIT("date_init"),
		DATE_EXPIRATION("date_expiration"),
		COUNTRY("country"),
		CITY_CODE("cityCode"),
		ICON_URL("iconURL"),
		IMAGE_URL("imageURL"),
		COLOR("color"),
		IS_PUBLIC("is_public"),
		/**
		 * The constant is SPONSOR_IMG_URL but its key is "sponsor_img". In both directions it
		 * fills the sponsorImgURL property.
		 */
		SPONSOR_IMG_URL("sponsor_img");
		
		private String name;
		
		PromotionScheme(String propertyName){
			name = propertyName;
		}
		
		public String toString(){
			return name;
		}
	}
	
    @Override
    protected Promotion parseEntity(JSONObject jsonObject) {
        Promotion s = new Promotion();
        try{
            s.setName(getString(jsonObject, PromotionScheme.NAME.toString()));
            s.setIconURL(getString(jsonObject, PromotionScheme.ICON_URL.toString()));
            s.setImageURL(getString(jsonObject, PromotionScheme.IMAGE_URL.toString()));
            s.setSponsorImgURL(getString(jsonObject, PromotionScheme.SPONSOR_IMG_URL.toString()));
            s.setColor(getString(jsonObject, PromotionScheme.COLOR.toString()));
            // The two date keys go through getDate here and setDate in serializeEntity, so the
            // date format lives entirely in the base class.
            s.setDateInit(getDate(jsonObject, PromotionScheme.DATE_INIT.toString()));
            s.setDateExpiration(getDate(jsonObject, PromotionScheme.DATE_EXPIRATION.toString()));
            // country and cityCode are read through getInteger and written back with setInteger,
            // so both travel as integers.
            s.setCountry(getInteger(jsonObject, PromotionScheme.COUNTRY.toString()));
            s.setCityCode(getInteger(jsonObject, PromotionScheme.CITY_CODE.toString()));
            // is_public is the only boolean key; serializeEntity writes it back with setBoolean
            // from getIsPublic.
            s.setIsPublic(getBoolean(jsonObject, PromotionScheme.IS_PUBLIC.toString()));
        }catch(JSONException e){
            throw new RuntimeException("Error trying to convert json treasure expanded info", e);
        }

        return s;
    }

    @Override
    protected JSONObject serializeEntity(Promotion o) {

        JSONObject json = new JSONObject();

        try {
            setString(json, PromotionScheme.ID.toString(), o.getId());
            setString(json, PromotionScheme.NAME.toString(), o.getName());
            setDate(json, PromotionScheme.DATE_INIT.toString(), o.getDateInit());
            setDate(json, PromotionScheme.DATE_EXPIRATION.toString(), o.getDateExpiration());
            setInteger(json, PromotionScheme.COUNTRY.toString(), o.getCountry());
            setInteger(json, PromotionScheme.CITY_CODE.toString(), o.getCityCode());
            setString(json, PromotionScheme.ICON_URL.toString(), o.getIconURL());
            setString(json, PromotionScheme.IMAGE_URL.toString(), o.getImageURL());
            setString(json, PromotionScheme.SPONSOR_IMG_URL.toString(), o.getSponsorImgURL());
            setString(json, PromotionScheme.COLOR.toString(), o.getColor());
            setBoolean(json, PromotionScheme.IS_PUBLIC.toString(), o.getIsPublic());
        } catch (JSONException e) {
            throw new RuntimeException("Error trying to convert Promotion", e);
        }

        return json;
    }

}
