/*
 * Converts Treasure entities to and from org.json objects for the shared serializer base class,
 * which supplies the typed get and set helpers and the relatedSerializers map. Each field is read
 * and written under the JSON key that its TreasureScheme constant returns from toString. Owner,
 * shop, category and promo are passed to other serializers, looked up in relatedSerializers by the
 * KEY_* constants. A serializer must therefore be registered under each key before a treasure that
 * carries that relation is parsed or serialized. Checked JSON errors from either direction are
 * rethrown as unchecked RuntimeExceptions, so callers get no half-built result.
 */
package com.rennofen.tastyclient.test.serializers;

import com.rennofen.tastyclient.model.Entity;
import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.serializers.AbstractJSONSerializer;
import com.rennofen.tastyclient.test.model.Category;
import com.rennofen.tastyclient.test.model.Promotion;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;

import org.json.JSONException;
import org.json.JSONObject;

public class TreasureSerializer extends AbstractJSONSerializer<Treasure> {
	
	/**
	 * Keys into the inherited relatedSerializers map, one for each relation of a treasure. Parsing
	 * and serializing use the same key for a relation, so one registered serializer handles both
	 * directions.
	 */
	public static final String KEY_USER_SERIALIZER = "user"; 
	public static final String KEY_SHOP_SERIALIZER = "shop"; 
	public static final String KEY_CATEGORY_SERIALIZER = "category"; 
	public static final String KEY_PROMO_SERIALIZER = "promo"; 

	/**
	 * Binds each treasure field to its wire key. toString returns that key rather than the
	 * constant name, so TITLE is looked up as shortTitle and ICON_URL_THUMB as iconURL_thumb.
	 */
	public enum TreasureScheme{
		ID("id"),
		TITLE("shortTitle"),
		DESCRIPTION("shortDescription"),
		ICON_URL("iconURL"),
		ICON_URL_THUMB("iconURL_thumb"),
		CATEGORY("category"),
		OWNER("owner"),
		SHOP("shop"),
		PROMO("promo"),
		STATE("state"),
		GEO_LONGITUDE("longitude"),
		GEO_LATITUDE("latitude"),
		GEO_ALTITUDE("altitude"),
		GEO_DISTANCE("distance"),
		PUBLISHING_DATE("publishing_date"),
		EXPIRATION_DATE("expiration_date");
		
	    private String name;
	    
	    private TreasureScheme(String name) {
	    	this.name = name;
	    }
	    
	    @Override
	    public String toString() {
	    	return name;
	    }
	}

	
	/**
	 * Related objects arrive as nested JSON objects, read as text and parsed by the matching related
	 * serializer. A missing or null relation leaves that relation unset.
	 */
	@Override
	protected Treasure parseEntity(JSONObject jsTreasure) {
		Treasure t = new Treasure();
		
		// Any JSONException from the helpers ends the whole parse. The partly filled treasure is
		// dropped and the error is rethrown unchecked.
		try {
		
			t.setId(getEntityId(jsTreasure, TreasureScheme.ID.toString()));
			t.setShortTitle(getString(jsTreasure, TreasureScheme.TITLE.toString()));
			t.setShortDescription(getString(jsTreasure, TreasureScheme.DESCRIPTION.toString()));
			t.setIconURL(getString(jsTreasure, TreasureScheme.ICON_URL.toString()));
			t.setIconURLThumb(getString(jsTreasure, TreasureScheme.ICON_URL_THUMB.toString()));
			t.setLatitude(getDouble(jsTreasure, TreasureScheme.GEO_LATITUDE.toString()));
			t.setLongitude(getDouble(jsTreasure, TreasureScheme.GEO_LONGITUDE.toString()));
			t.setAltitude(getDouble(jsTreasure, TreasureScheme.GEO_ALTITUDE.toString()));
			t.setDistance(getDouble(jsTreasure, TreasureScheme.GEO_DISTANCE.toString()));
			t.setPublishingDate(getDate(jsTreasure, TreasureScheme.PUBLISHING_DATE.toString()));
			t.setExpirationDate(getDate(jsTreasure, TreasureScheme.EXPIRATION_DATE.toString()));
			
			// State is read only when its key is present. Otherwise setState is never called and
			// the treasure keeps the state a new Treasure starts with.
			if ( jsTreasure.has(TreasureScheme.STATE.toString()) ) {
				t.setState(getInteger(jsTreasure, TreasureScheme.STATE.toString()));
			}
			
			// strObject is reused for all four relations, and each is checked for null before its
			// serializer is looked up. A treasure with no relations therefore never touches
			// relatedSerializers.
			String strObject = getString(jsTreasure, TreasureScheme.OWNER.toString());
			if ( strObject != null ) {
				// The related serializer parses the nested object's text into a full entity. The
				// cast relies on the serializer under "user" producing UserData.
				UserData uD = (UserData)relatedSerializers.get(KEY_USER_SERIALIZER).getEntity(strObject);
				t.setOwner(uD);
			}
			
			strObject = getString(jsTreasure, TreasureScheme.SHOP.toString());
			if (strObject != null) {
				Shop shop = (Shop)relatedSerializers.get(KEY_SHOP_SERIALIZER).getEntity(strObject);
				t.setShop(shop);
			}

			strObject = getString(jsTreasure, TreasureScheme.CATEGORY.toString());
			if (strObject != null) {
				Category cat = (Category)relatedSerializers.get(KEY_CATEGORY_SERIALIZER).getEntity(strObject);
				t.setCategory(cat);
			}
			
			strObject = getString(jsTreasure, TreasureScheme.PROMO.toString());
			if (strObject != null) {
				Promotion prom = (Promotion)relatedSerializers.get(KEY_PROMO_SERIALIZER).getEntity(strObject);
				t.setPromo(prom);
			}

		} catch (JSONException e) {
			throw new RuntimeException("Error trying to convert json treasure expanded info", e);
		}
		
		return t;
	}

	/**
	 * Suppresses the unchecked warnings raised by passing the raw Entity below to serialize2JSON.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected JSONObject serializeEntity(Treasure t) {
		JSONObject json = new JSONObject();
		try {
			// The id is written with setString, and parseEntity reads it back with getEntityId.
			setString(json, TreasureScheme.ID.toString(), t.getId());
			setString(json, TreasureScheme.TITLE.toString(), t.getShortTitle());
			setString(json, TreasureScheme.DESCRIPTION.toString(), t.getShortDescription());
			setString(json, TreasureScheme.ICON_URL.toString(), t.getIconURL());
			setString(json, TreasureScheme.ICON_URL_THUMB.toString(), t.getIconURLThumb());
			setInteger(json, TreasureScheme.STATE.toString(), t.getState());
			setDouble(json, TreasureScheme.GEO_LATITUDE.toString(), t.getLatitude());
			setDouble(json, TreasureScheme.GEO_LONGITUDE.toString(), t.getLongitude());
			setDouble(json, TreasureScheme.GEO_ALTITUDE.toString(), t.getAltitude());
			setDate(json, TreasureScheme.PUBLISHING_DATE.toString(), t.getPublishingDate());
			setDate(json, TreasureScheme.EXPIRATION_DATE.toString(), t.getExpirationDate());
			
			// One raw Entity variable holds the owner, category, shop and promo in turn, since
			// they are different types. Each is converted by the serializer registered under its
			// KEY_* constant.
			@SuppressWarnings("rawtypes")
			Entity entity = t.getOwner();
			
			// Each relation is written as a nested JSON object, the form parsing reads. A null relation
			// is left out of the output.
			if ( entity != null ) {
				JSONObject jsUserData = relatedSerializers.get(KEY_USER_SERIALIZER).serialize2JSON(entity);
				setObject(json, TreasureScheme.OWNER.toString(), jsUserData);
			}
			
			entity = t.getCategory();
			if ( entity != null ) {
				JSONObject jsCategory = relatedSerializers.get(KEY_CATEGORY_SERIALIZER).serialize2JSON(entity);
				setObject(json, TreasureScheme.CATEGORY.toString(), jsCategory);
			}
			
			entity = t.getShop();
			if ( entity != null ) {
				JSONObject jsShop = relatedSerializers.get(KEY_SHOP_SERIALIZER).serialize2JSON(entity);
				setObject(json, TreasureScheme.SHOP.toString(), jsShop);
			}
			
			entity = t.getPromo();
			if ( entity != null ) {
				JSONObject jsPromo = relatedSerializers.get(KEY_PROMO_SERIALIZER).serialize2JSON(entity);
				setObject(json, TreasureScheme.PROMO.toString(), jsPromo);
			}
		} catch (JSONException e) {
			throw new RuntimeException("Error trying to convert json treasure expanded info", e);
		}
	return json;
	}

}
