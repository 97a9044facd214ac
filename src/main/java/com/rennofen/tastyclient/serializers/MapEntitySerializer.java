/*
 * Maps a flat JSON object to a MapEntity whose attributes hold every key's value as a string, and
 * writes those attributes back as JSON. Id and location handling and the list and patch bodies
 * come from the base class.
 */
package com.rennofen.tastyclient.serializers;

import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.model.MapEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapEntitySerializer extends AbstractJSONSerializer<MapEntity> {

	
	@Override
	protected JSONObject serializeEntity(MapEntity o) {
		JSONObject jso = new JSONObject();
		try {
			// put replaces earlier values, so an attribute named id written in the loop overrides
			// this id.
			jso.put("id", o.getId());
			Map<String, String> m = o.getAttributes();
			for(String k: m.keySet()){
				jso.put(k, m.get(k));
			}
			return jso;
		} catch (JSONException e) {
			throw new RuntimeException("Conversiones cannot be completed", e);
		}

	}

	@Override
	protected MapEntity parseEntity(JSONObject jso) {
		Map<String, String> atts=new HashMap<String, String>();
		Iterator<String> iterator=jso.keys();
		
		try {
			MapEntity me= new MapEntity();
			// A key equal to id in any letter case also sets the entity id and is kept among the
			// attributes. An empty object yields an entity on which setAttributes is never called.
			while(iterator.hasNext()){
				String k=iterator.next();
				if(k.equalsIgnoreCase("ID")){
					String id=jso.getString(k);
					me.setId(new EntityId(id));
			
				}
				atts.put(k, jso.getString(k));
				me.setAttributes(atts);
			}
			return me;
		} catch (JSONException e) {
			throw new RuntimeException("Conversiones cannot be completed", e);
		}
	}


}
