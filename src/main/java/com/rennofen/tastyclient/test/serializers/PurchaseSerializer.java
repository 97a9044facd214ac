/*
 * Converts a purchase to and from JSON, including its nested campaign, shop, earned points,
 * treasure and two user records. Plain fields use the base class's typed helpers. Each nested
 * record is handed to another serializer, fetched from relatedSerializers by one of the KEY_
 * constants, so those serializers must be registered under the matching keys before either method
 * runs. On output, the value, dates, state and relations are written only when non-null, and the
 * monetary value is sent as a string formatted by a shared DecimalFormat.
 */
package com.rennofen.tastyclient.test.serializers;

import com.rennofen.tastyclient.security.UserData;
import com.rennofen.tastyclient.serializers.AbstractJSONSerializer;
import com.rennofen.tastyclient.test.model.Campaign;
import com.rennofen.tastyclient.test.model.EarnedPoints;
import com.rennofen.tastyclient.test.model.Purchase;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseSerializer extends AbstractJSONSerializer<Purchase> {
	
	/**
	 * These are lookup keys into relatedSerializers, not JSON keys. The shop, treasure and
	 * campaign ones equal their JSON keys, but "userData" and "earnedPoints" differ from "user"
	 * and "earned_points".
	 */
	public static final String KEY_SHOP_SERIALIZER = "shop";
	public static final String KEY_USERDATA_SERIALIZER = "userData";
	public static final String KEY_TREASURE_SERIALIZER = "treasure";
	public static final String KEY_CAMPAIGN_SERIALIZER = "campaign";
	public static final String KEY_EARNEDPOINTS_SERIALIZER = "earnedPoints";

	/**
	 * toString returns the wire key; for example, DATE_INIT gives "init_date", so for the date
	 * fields the word order in the constant name and in the JSON differ.
	 */
	public enum PurchaseScheme {
		ID ("id"),
		USER ("user"),
		CUSTOMER_USER ("customer_user"),
		SHOP ("shop"),
		VALUE ("value"),
		TREASURE ("treasure"),
		DATE_INIT ("init_date"),
		DATE_CONFIRMATION ("confirmation_date"),
		DATE_DISMISS ("dismiss_date"),
		DATE_EXPIRATION ("expiration_date"),
		STATE ("state"),
		CAMPAIGN ("campaign"),
		EARNED_POINTS("earned_points");
		
		private String name;
		
		PurchaseScheme(String propertyName){
			name = propertyName;
		}
		
		public String toString(){
			return name;
		}
	}

	/**
	 * Built once in the static block and shared by every instance. The "#.##" pattern drops
	 * trailing zeros and keeps at most two fraction digits. The symbols force '.' as the decimal
	 * separator whatever the default locale.
	 */
	private static DecimalFormat decimalFormat;

	static {
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		otherSymbols.setDecimalSeparator('.');
		// The pattern has no grouping, so the ',' separator never appears: 1234.5 formats as
		// "1234.5", not "1,234.5".
		otherSymbols.setGroupingSeparator(',');
		decimalFormat = new DecimalFormat("#.##",otherSymbols);
	}
	
	@Override
	protected Purchase parseEntity(JSONObject jsonObject) {

        Purchase s = new Purchase();
        try{
            s.setId(getEntityId(jsonObject, PurchaseScheme.ID.toString()));
            s.setValue(getDouble(jsonObject, PurchaseScheme.VALUE.toString()));
            s.setInitDate(getDate(jsonObject, PurchaseScheme.DATE_INIT.toString()));
            s.setConfirmationDate(getDate(jsonObject, PurchaseScheme.DATE_CONFIRMATION.toString()));
            s.setDismissDate(getDate(jsonObject, PurchaseScheme.DATE_DISMISS.toString()));
            s.setExpirationDate(getDate(jsonObject, PurchaseScheme.DATE_EXPIRATION.toString()));
            
            // The raw integer becomes a PurchaseState through getEnum; serializeEntity reverses
            // this with value().
            Integer statusValue = getInteger(jsonObject, PurchaseScheme.STATE.toString());
            s.setState(Purchase.PurchaseState.getEnum(statusValue));
            
            //Handle relations
            //campaign
            String strObject = getString(jsonObject, PurchaseScheme.CAMPAIGN.toString());
            if (strObject != null){
                Campaign o = (Campaign) relatedSerializers.get(KEY_CAMPAIGN_SERIALIZER).getEntity(strObject);
                s.setCampaign(o);
            }

            //shop
            strObject = getString(jsonObject, PurchaseScheme.SHOP.toString());
            if (strObject != null){
                Shop o = (Shop) relatedSerializers.get(KEY_SHOP_SERIALIZER).getEntity(strObject);
                s.setShop(o);
            }
            
            //earned points
            strObject = getString(jsonObject, PurchaseScheme.EARNED_POINTS.toString());
            if (strObject != null){
                EarnedPoints o = (EarnedPoints) relatedSerializers.get(KEY_EARNEDPOINTS_SERIALIZER).getEntity(strObject);
                s.setEarnedPoints(o);
            }
            
            //user data
            strObject = getString(jsonObject, PurchaseScheme.USER.toString());
            if (strObject != null){
            	UserData o = (UserData) relatedSerializers.get(KEY_USERDATA_SERIALIZER).getEntity(strObject);
                s.setUser(o);
            }
            //customer user data
            strObject = getString(jsonObject, PurchaseScheme.CUSTOMER_USER.toString());
            // The customer user is parsed by the same userData serializer as the user, so both
            // relations share one parser and one registration.
            if (strObject != null){
            	UserData o = (UserData) relatedSerializers.get(KEY_USERDATA_SERIALIZER).getEntity(strObject);
                s.setCustomerUser(o);
            }
            //treasure
            strObject = getString(jsonObject, PurchaseScheme.TREASURE.toString());
            if (strObject != null){
                Treasure o = (Treasure) relatedSerializers.get(KEY_TREASURE_SERIALIZER).getEntity(strObject);
                s.setTreasure(o);
            }

        }catch(JSONException e){
            throw new RuntimeException("Error trying to convert json treasure expanded info", e);
        }

        return s;
	}

	@Override
	protected JSONObject serializeEntity(Purchase entity) {

        JSONObject json = new JSONObject();
        // jsonObject is reused as scratch space for every nested result. Each result is stored
        // with setObject before the next call overwrites it.
        JSONObject jsonObject;
        try {
            setString(json, PurchaseScheme.ID.toString(), entity.getId());
            // The value is written as text: 2.456 becomes "2.46" and 3.0 becomes "3". parseEntity
            // reads it back with getDouble.
            if (entity.getValue() != null){
            	String strValue = decimalFormat.format(entity.getValue());
            	setString(json, PurchaseScheme.VALUE.toString(), strValue);
            }
            // The dates and the state are guarded against null, so a missing one adds no key; the
            // id, by contrast, is written unconditionally.
            if (entity.getInitDate() != null)
            	setDate(json, PurchaseScheme.DATE_INIT.toString(), entity.getInitDate());
            if (entity.getDismissDate() != null)
                setDate(json, PurchaseScheme.DATE_DISMISS.toString(), entity.getDismissDate());
            if (entity.getExpirationDate() != null)
            	setDate(json, PurchaseScheme.DATE_EXPIRATION.toString(), entity.getExpirationDate());
            if (entity.getConfirmationDate() != null)
            	setDate(json, PurchaseScheme.DATE_CONFIRMATION.toString(), entity.getConfirmationDate());
            if (entity.getState() != null)
            	setInteger(json, PurchaseScheme.STATE.toString(), entity.getState().value());
            
            // Each related entity is serialized to a nested JSONObject and attached with
            // setObject. This is the counterpart of the string-based read in parseEntity.
            if (entity.getShop() != null){
                jsonObject = relatedSerializers.get(KEY_SHOP_SERIALIZER).serialize2JSON(entity.getShop());
                setObject(json, PurchaseScheme.SHOP.toString(), jsonObject);
            }
            if (entity.getUser() != null){
	            jsonObject = relatedSerializers.get(KEY_USERDATA_SERIALIZER).serialize2JSON(entity.getUser());
	            setObject(json, PurchaseScheme.USER.toString(), jsonObject);
            }
            
            if (entity.getCustomerUser() != null){
	            jsonObject = relatedSerializers.get(KEY_USERDATA_SERIALIZER).serialize2JSON(entity.getCustomerUser());
	            setObject(json, PurchaseScheme.CUSTOMER_USER.toString(), jsonObject);
            }

            if (entity.getTreasure() != null){
                jsonObject = relatedSerializers.get(KEY_TREASURE_SERIALIZER).serialize2JSON(entity.getTreasure());
                setObject(json, PurchaseScheme.TREASURE.toString(), jsonObject);
            }

            if (entity.getCampaign() != null){
                jsonObject = relatedSerializers.get(KEY_CAMPAIGN_SERIALIZER).serialize2JSON(entity.getCampaign());
                setObject(json, PurchaseScheme.CAMPAIGN.toString(), jsonObject);
            }

            if (entity.getEarnedPoints() != null){
                jsonObject = relatedSerializers.get(KEY_EARNEDPOINTS_SERIALIZER).serialize2JSON(entity.getEarnedPoints());
                setObject(json, PurchaseScheme.EARNED_POINTS.toString(), jsonObject);
            }
        } catch (JSONException e) {
            throw new RuntimeException("Error trying to convert json treasure expanded info", e);
        }

        return json;
	}
}
