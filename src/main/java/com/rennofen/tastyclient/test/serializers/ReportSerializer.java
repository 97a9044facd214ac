/*
 * Converts a user report, with its type code and its optional treasure and shop relations, between
 * the model and JSON. Scalar keys go through the base helpers, and the type is translated by the
 * two private mapping methods. The relations are handed to serializers looked up in
 * relatedSerializers under KEY_SHOP_SERIALIZER and KEY_TREASURE_SERIALIZER. JSONException is
 * wrapped as RuntimeException, but the IllegalArgumentException thrown for an unknown type code
 * passes out unwrapped.
 */
package com.rennofen.tastyclient.test.serializers;

import com.rennofen.tastyclient.model.Entity;
import com.rennofen.tastyclient.serializers.AbstractJSONSerializer;
import com.rennofen.tastyclient.test.model.Report;
import com.rennofen.tastyclient.test.model.Shop;
import com.rennofen.tastyclient.test.model.Treasure;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSerializer extends AbstractJSONSerializer<Report> {

	public enum ReportScheme
	{
		ID ("id"),
		TYPE ("type"),
		COMMENT ("comment"),
		SHOP ("shop"),
		TREASURE ("treasure"),
		REPORT_TIME ("report_time");
		
		private String name;
		
		ReportScheme(String propertyName){
			name = propertyName;
		}
		
		public String toString(){
			return name;
		}
	}
	
	/**
	 * These are lookup keys into relatedSerializers. The matching serializers must be registered
	 * before parsing or serializing a report that carries these relations.
	 */
	public static final String KEY_SHOP_SERIALIZER = "shop";
	public static final String KEY_TREASURE_SERIALIZER = "treasure";
	
	@Override
	protected Report parseEntity(JSONObject jsonObject) {

        Report s = new Report();
        try{
            s.setId(getEntityId(jsonObject, ReportScheme.ID.toString()));
            s.setComment(getString(jsonObject, ReportScheme.COMMENT.toString()));
            s.setReportTime(getDate(jsonObject, ReportScheme.REPORT_TIME.toString()));
            // An unknown code aborts the whole parse with IllegalArgumentException instead of
            // leaving the type null.
            Report.REPORT_TYPE t = getReportType(getInteger(jsonObject, ReportScheme.TYPE.toString()));
            s.setType(t);
            
            //Handle Treasure relation
            String strObject = getString(jsonObject, ReportScheme.TREASURE.toString());
            if (strObject != null){
                Treasure o = (Treasure) relatedSerializers.get(KEY_TREASURE_SERIALIZER).getEntity(strObject);
                s.setTreasure(o);
            }
            
            //Handle shop relation
            strObject = getString(jsonObject, ReportScheme.SHOP.toString());
            if (strObject != null){
                Shop o = (Shop) relatedSerializers.get(KEY_SHOP_SERIALIZER).getEntity(strObject);
                s.setShop(o);
            }

        }catch(JSONException e){
            throw new RuntimeException("Error trying to convert json treasure expanded info", e);
        }

        return s;
	}

	@Override
	protected JSONObject serializeEntity(Report o) {

        JSONObject json = new JSONObject();

        try {
            setString(json, ReportScheme.ID.toString(), o.getId());
            setString(json, ReportScheme.COMMENT.toString(), o.getComment());
            setDate(json, ReportScheme.REPORT_TIME.toString(), o.getReportTime());
            int typeValue = getReportTypeValue(o.getType());
            setInteger(json, ReportScheme.TYPE.toString(), typeValue);
            
	        //Treasure
	        Entity relatedEntity = o.getTreasure();
	        JSONObject jsonRelated;
	        if (relatedEntity != null){
	            jsonRelated = relatedSerializers.get(KEY_TREASURE_SERIALIZER).serialize2JSON(relatedEntity);
	            setObject(json, ReportScheme.TREASURE.toString(), jsonRelated);
	        }
	        relatedEntity = o.getShop();
	        if (relatedEntity != null){
	            jsonRelated = relatedSerializers.get(KEY_SHOP_SERIALIZER).serialize2JSON(relatedEntity);
	            setObject(json, ReportScheme.SHOP.toString(), jsonRelated);
	        }

        } catch (JSONException e) {
            throw new RuntimeException("Error trying to convert Promotion", e);
        }

        return json;
	}
	
	/**
	 * Translates the wire code to a REPORT_TYPE: 1, 2 and 3 map to the three types, and any other
	 * number throws. A null value throws NullPointerException when the switch unboxes it.
	 */
	private Report.REPORT_TYPE getReportType(Integer value){
		Report.REPORT_TYPE  type = null;
		switch (value){
			case 1:
				type = Report.REPORT_TYPE.LOCATION_DOESNT_EXISTS;
				break;
			case 2:
				type = Report.REPORT_TYPE.UNUPDATED_OR_UNEXISTING_INFO;
				break;
			case 3:
				type = Report.REPORT_TYPE.IMPROPER_CONTENT;
				break;
			default:
				throw new IllegalArgumentException("Invalid report type: " + value);
		}
		return type;
	}
	
	/**
	 * The inverse of getReportType, so each type round-trips; for example,
	 * UNUPDATED_OR_UNEXISTING_INFO becomes 2, and 2 parses back to it. A null type throws
	 * NullPointerException at the switch. The default branch is reached only if REPORT_TYPE gains
	 * a constant not listed here.
	 */
	private int getReportTypeValue(Report.REPORT_TYPE type) {
		int value = 0;
		switch(type) {
			case IMPROPER_CONTENT:
				value = 3;
				break;
			case UNUPDATED_OR_UNEXISTING_INFO:
				value = 2;
				break;
			case LOCATION_DOESNT_EXISTS:
				value = 1;
				break;
			default:
				throw new IllegalArgumentException("Unexpected value, review coherence between REPORT_TYPE and Report django model");
		}
		return value;
	}

}
