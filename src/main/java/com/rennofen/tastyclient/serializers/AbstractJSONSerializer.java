/*
 * Converts entities to and from the JSON a REST service exchanges, and leaves the per-type field
 * mapping to subclasses through parseEntity and serializeEntity. Reading parses a string into a
 * JSONObject or JSONArray and runs each object through parseEntity. getEntity(JSONObject) then
 * fills in the id and location from resource_uri or id. Writing calls serializeEntity for each
 * entity and joins the results by hand into list and patch bodies. The static get and set helpers
 * let subclasses read fields with defaults and skip null values on write, and dates go through the
 * shared static formatter, so changing it affects every subclass.
 */
package com.rennofen.tastyclient.serializers;

import com.rennofen.tastyclient.model.Entity;
import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.model.ModelEntity;
import com.rennofen.tastyclient.resources.ResultSetInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractJSONSerializer<T extends Entity> implements EntitySerializer<T> {

	private static final String PAGINATION_LIMIT = "limit";
	private static final String PAGINATION_NEXT = "next";
	private static final String PAGINATION_OFFSET = "offset";
	private static final String PAGINATION_PAGE_NUMBER = "page_number";
	private static final String PAGINATION_PREVIOUS = "previous";
	private static final String PAGINATION_TOTAL_COUNT = "total_count";

	private static final String ATT_ID = "id";
	private static final char COMMA = ',';
	private static final char END_SQUARE_BRACKET = ']';
	private static final char QUOTE = '"';
	private static final char START_SQUARE_BRACKET = '[';
	private static final char START_CURLY_BRACKET = '{';
	private static final char END_CURLY_BRACKET = '}';

	/**
	 * These keys are stored with their quotes and colon so they can be appended straight into the
	 * hand-built patch body.
	 */
	private static final String DELETE_OBJECTS_TAG = "\"deleted_objects\":";
	private static final String UPDATE_OBJECTS_TAG = "\"objects\":";
	
	private static final String ATT_RESOURCE_URI = "resource_uri";
	protected static final String META_KEY = "meta";
	private static final String URI_DELIMITER = "/";

	protected static final DateFormat default_formatter = new SimpleDateFormat("yyyy-mm-dd'T'HH:mm:ss");
	protected static final DateFormat iso_8601_formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	protected static final DateFormat rfc_2822_formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", new Locale("en"));
	
	/**
	 * Shared by every instance and subclass through getDate and setDate. It starts as the RFC 2822
	 * pattern with an English locale, so day and month names are read and written in English
	 * whatever the default locale is.
	 */
	protected static DateFormat formatter = rfc_2822_formatter;

	/**
	 * Sentinel whose equals is true for null and for itself, and which prints as null.
	 */
	public static final Object NULL = new Null();

	/**
	 * Used as a set, with each excluded name mapped to itself; stays null until setExcludedFields
	 * is called.
	 */
	protected Map<String, String> excludedFields;
	/**
	 * Keyed by whatever key callers pass to setRelatedSerializer; null until the first call.
	 */
	protected Map<String, EntitySerializer> relatedSerializers;

	protected abstract T parseEntity(JSONObject jso);

	protected abstract JSONObject serializeEntity(T object);

	@Override
	public final String serialize(T obj) {
		JSONObject jso = serializeEntity(obj);
		return jso.toString();
	}

	@Override
	public final JSONObject serialize2JSON(T obj) {
		return serializeEntity(obj);
	}

	@Override
	public String serializeList(List<T> lst) {
		StringBuffer stb = new StringBuffer();
		// A comma goes after every element except the last, found by comparing the index with the
		// size, so an empty list yields [] and two entities yield [a,b].
		int i = 0;
		stb.append(START_SQUARE_BRACKET);
		for (T t : lst) {
			stb.append(serialize(t));
			if (i < lst.size() - 1)
				stb.append(COMMA);
			i++;
		}
		stb.append(END_SQUARE_BRACKET);
		return stb.toString();
	}

	/**
	 * Each string is placed between quotes verbatim, with no escaping, so values should hold no
	 * quote or backslash.
	 */
	private String serializeStringList(List<String> lst) {
		StringBuffer stb = new StringBuffer();
		int i = 0;

		stb.append(START_SQUARE_BRACKET);
		for (String t : lst) {
			stb.append(QUOTE + t + QUOTE);
			if (i < lst.size() - 1)
				stb.append(COMMA);

			i++;
		}

		stb.append(END_SQUARE_BRACKET);
		return stb.toString();
	}

	@Override
	public String serializePatchList(List<T> lst2Update, List<T> lst2Delete) {
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append(START_CURLY_BRACKET);
		if (lst2Update != null && lst2Update.size() != 0)
			jsonStr.append(UPDATE_OBJECTS_TAG + serializeList(lst2Update));
		else
			jsonStr.append(UPDATE_OBJECTS_TAG + "[]");

		if (lst2Delete != null && lst2Delete.size() > 0) {
			jsonStr.append(COMMA);
			jsonStr.append(DELETE_OBJECTS_TAG
					+ serializeStringList(getURIIdsList(lst2Delete)));
		}

		jsonStr.append(END_CURLY_BRACKET);
		return jsonStr.toString();
	}

	/**
	 * Deletions are identified by each entity's location string, not by its id.
	 */
	private List<String> getURIIdsList(List<T> entityList) {
		List<String> lst = new ArrayList<String>();
		for (T e : entityList) {
				lst.add(e.getLocation());
		}

		return lst;
	}

	/**
	 * Paged list responses carry their entities under objects; other keys such as meta are ignored
	 * here and read by getResultInfo instead.
	 */
	public List<T> getEntityList(JSONObject jsonObject) {
		JSONArray jsonArray = getJSONArrayList(jsonObject);
		// No "objects" array means no entities.
		return jsonArray == null ? new ArrayList<T>() : getEntityList(jsonArray);
	}

	/**
	 * Each element must be a JSON object, otherwise the JSONException is wrapped in a
	 * RuntimeException. Each element goes through getEntity, so id and location are set as well as
	 * the fields.
	 */
	public List<T> getEntityList(JSONArray jsonArray) {
		List<T> lstEntities = new ArrayList<T>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = jsonArray.getJSONObject(i);

				T t = getEntity(o);
				lstEntities.add(t);
			}

			return lstEntities;
		} catch (JSONException e) {
			throw new RuntimeException("Conversiones cannot be completed", e);
		}
	}

	private JSONArray getJSONArrayList(JSONObject jsonObject) {
		JSONArray jsonArray = null;
		try {
			// getJSONArray throws both when the key is missing and when its value is not an array,
			// so both cases return null.
			jsonArray = jsonObject.getJSONArray("objects");
		} catch (org.json.JSONException e) {
			// No objects result
		}
		return jsonArray;
	}

	@Override
	public final EntityId getIdFromLocation(String location) {
		return translateIdFromLocation(location);

	}

	/**
	 * Every segment that parses as an int becomes an id part, scanning from the end, so
	 * /api/v1/group/7/member/42/ gives [42, 7]. Segments such as v1, empty ones and out-of-range
	 * numbers are skipped, and 007 is stored as 7. With no numeric segment the no-argument
	 * EntityId is returned. Subclasses can override this while getIdFromLocation stays final.
	 */
	protected EntityId translateIdFromLocation(String location) {
		EntityId entityId;
		List<String> ids = new ArrayList<String>();
		String[] segments;
		segments = location.split(URI_DELIMITER);

		// Collect the numeric path segments, last one first
		for (int i = segments.length - 1; i >= 0; i--) {
			try {
				Integer id = Integer.parseInt(segments[i]);
				ids.add(id.toString());
			} catch (NumberFormatException e) {
			}
		}

		if (ids.size() > 0)
			entityId = new EntityId(ids);
		else
			entityId = new EntityId();
		return entityId;
	}

	@Override
	public final T getEntity(String str) {
		try {
			// Only text starting with { or [ counts as JSON, and leading whitespace is not
			// skipped.
			if (!isJSON(str)){
				//For instance servers only returning current model location url
				throw new UnsupportedOperationException("The rest service is returning current model just as an URI resource /xxx/<id_resource>");
			}
			JSONObject jso = new JSONObject(str);
			return getEntity(jso);

		} catch (JSONException e) {
			throw new RuntimeException(
					"Error trying to convert json treasure expanded info", e);
		}
	}

	private boolean isJSON(String str) {
		return (str.startsWith(String.valueOf(START_CURLY_BRACKET)) || str
				.startsWith(String.valueOf(START_SQUARE_BRACKET)));
	}

	/**
	 * parseEntity runs first. resource_uri then sets the location and, for a ModelEntity, an id
	 * taken from it. The plain id attribute is used only when no id was set yet, so an id from
	 * resource_uri wins.
	 */
	public final T getEntity(JSONObject jso) {
		T entity = parseEntity(jso);

		if (jso.has(ATT_RESOURCE_URI)) {

			String uri;
			try {
				uri = jso.getString(ATT_RESOURCE_URI);

				// An empty resource_uri leaves the id and location as parseEntity set them.
				if (uri != null && !"".equals(uri)) {
					EntityId eId = getIdFromLocation(uri);
					if (entity instanceof ModelEntity && eId != null) {
						((ModelEntity) entity).setId(eId);
					}
					entity.setLocation(uri);
				}
			} catch (JSONException e) {
				throw new IllegalStateException(
						"Error trying to obtain entity location", e);
			}

		}

		if (jso.has(ATT_ID) && entity instanceof ModelEntity) {
			ModelEntity mEntity = (ModelEntity) entity;
			if (mEntity.getId() == null
					|| "".equals(mEntity.getId())) {
				try {
					mEntity.setId(new EntityId(jso.getString(ATT_ID)));
				} catch (JSONException e) {
					throw new IllegalStateException(
							"Error trying to obtain entity id from json representation",
							e);
				}
			}
		}

		return entity;
	}

	@Override
	public List<T> getEntityList(String json) {
		try {
			List<T> entityList;
			// A body starting with [ is a bare array of entities; anything else is read as an
			// object whose objects array holds them.
			if (json.startsWith("[")) {
				JSONArray jsa = new JSONArray(json);
				entityList = getEntityList(jsa);
			} else {
				JSONObject jsonObject = new JSONObject(json);
				entityList = getEntityList(jsonObject);
			}
			return entityList;
		} catch (JSONException e) {
			throw new RuntimeException("Conversiones cannot be completed", e);
		}
	}

	@Override
	public ResultSetInfo getResultInfo(String json) {
		ResultSetInfo info = new ResultSetInfo();
		try {
			JSONObject jsonObject=new JSONObject(json);
			if(jsonObject.has(META_KEY)){
				JSONObject meta=jsonObject.getJSONObject(META_KEY);
				info.setLimit(meta.getInt(PAGINATION_LIMIT));
				if(getString(meta, PAGINATION_PREVIOUS)!=null)
					info.setPrevious(getString(meta, PAGINATION_PREVIOUS));
				if(getString(meta, PAGINATION_NEXT)!=null)
					info.setNext(getString(meta, PAGINATION_NEXT));
				info.setOffset(meta.getInt(PAGINATION_OFFSET));
				info.setTotal_count(meta.getInt(PAGINATION_TOTAL_COUNT));
				if(getString(meta, PAGINATION_PAGE_NUMBER)!=null)
					info.setCurrent_page(meta.getInt(PAGINATION_PAGE_NUMBER));
			}			
			return info;
		} catch (JSONException e) {
			throw new RuntimeException("ResultSetInfo conversion cannot be completed",e);
		}
	}

	/**
	 * Returns null both for a missing property and for the text NULL in any letter case, so
	 * callers cannot tell the two apart.
	 */
	protected static String getString(JSONObject object, String property)
			throws JSONException {
		String str = null;
		try {
			str = object.getString(property);
		} catch (JSONException e) {
			// Missing property
			return str;
		}
		return "NULL".equalsIgnoreCase(str) ? null : str;
	}

	/**
	 * Like the other setters, writes nothing for null, so absent values are left out of the JSON
	 * rather than written as null.
	 */
	protected static void setString(JSONObject object, String property,
			String value) throws JSONException {
		if (value != null)
			object.put(property, value);
	}

	protected static Double getDouble(JSONObject object, String property) throws JSONException {
		return getDouble(object, property, null);
	}
	
	/**
	 * Any failure, whether a missing key or a value that cannot be converted, yields the default.
	 * The short forms default to null for Double, 0 for Integer and false for Boolean.
	 */
	protected static Double getDouble(JSONObject object, String property, Double defaultValue) throws JSONException {
		Double d = defaultValue;
		try{		
			d= object.getDouble(property);
		}catch(Exception e){}
		return d;
	}
	
	protected static void setDouble(JSONObject object, String property,
			Double value) throws JSONException {
		if (value != null)
			object.put(property, value);
	}
	
	protected static Integer getInteger(JSONObject object, String property) throws JSONException {
		return getInteger(object, property, 0);
	}
	
	protected static Integer getInteger(JSONObject object, String property, Integer defaultValue) throws JSONException {
		Integer d = defaultValue;
		try{		
			d= object.getInt(property);
		}catch(Exception e){}
		return d;
	}
	
	protected static void setInteger(JSONObject object, String property,
			Integer value) throws JSONException {
		if (value != null)
			object.put(property, value);
	}
	
	protected static Boolean getBoolean(JSONObject object, String property) throws JSONException {
		return getBoolean(object, property, false);
	}
	
	protected static Boolean getBoolean(JSONObject object, String property, Boolean defaultValue) throws JSONException {
		Boolean d = defaultValue;
		try{		
			d= object.getBoolean(property);
		}catch(Exception e){}
		return d;
	}
	
	protected static void setBoolean(JSONObject object, String property,
			Boolean value) throws JSONException {
		if (value != null)
			object.put(property, value);
	}
	
	protected static EntityId getEntityId(JSONObject object, String property)
			throws JSONException {
		return new EntityId(getString(object, property));
	}

	protected static void setEntityId(JSONObject object, String property,
			EntityId value) throws JSONException {
		if (value != null)
			object.put(property, value);
	}

	/**
	 * A missing property or one holding NULL gives null, while text that does not match the shared
	 * formatter's pattern raises a RuntimeException.
	 */
	protected static Date getDate(JSONObject object, String property) {
		Date d = null;
		String strD = null;
		try {
			strD = getString(object, property);
			if (strD != null)
				d = formatter.parse(strD);
			return d;
		} catch (JSONException e) {
			throw new RuntimeException("Error trying to parse date " + strD, e);
		} catch (ParseException e) {
			throw new RuntimeException("Error trying to parse date " + strD, e);
		}
	}

	protected static void setDate(JSONObject object, String property, Date value) throws JSONException {
		if (value != null) {
			object.put(property, formatter.format(value));
		}
	}

	protected static void setObject(JSONObject object, String property,
			JSONObject value) throws JSONException {
		if (value != null)
			object.put(property, value);
	}

	private static final class Null {

		/**
		 * Returning this keeps a single sentinel instance.
		 */
		@Override
		protected final Object clone() {
			return this;
		}

		@Override
		public boolean equals(Object object) {
			return object == null || object == this;
		}

		@Override
		public String toString() {
			return "null";
		}
	}

	/**
	 * A second call replaces the earlier names instead of adding to them; a null array throws
	 * NullPointerException in the loop.
	 */
	public void setExcludedFields(String[] excludedFields) {
		if (this.excludedFields == null)
			this.excludedFields = new HashMap<String, String>();
		else
			this.excludedFields.clear();

		for (String str : excludedFields) {
			this.excludedFields.put(str, str);
		}
	}

	@Override
	public void setRelatedSerializer(String serializerkey, EntitySerializer serializer) {
		if (relatedSerializers == null)
			relatedSerializers=new HashMap<String,EntitySerializer>();
		relatedSerializers.put(serializerkey, serializer);
	}
}
