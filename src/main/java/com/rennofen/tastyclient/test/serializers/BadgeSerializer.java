/*
 * Converts Badge objects to and from JSON for the AbstractJSONSerializer framework, using the key
 * strings in BadgeScheme. parseEntity reads name, points_needed, iconURL and iconURL_thumb but
 * does not read id, while serializeEntity writes id too. Any JSONException is rethrown as an
 * unchecked RuntimeException.
 */
package com.rennofen.tastyclient.test.serializers;

import com.rennofen.tastyclient.serializers.AbstractJSONSerializer;
import com.rennofen.tastyclient.test.model.Badge;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgeSerializer extends AbstractJSONSerializer<Badge> {

	@Override
	protected Badge parseEntity(JSONObject jsonObject) {
		Badge s = new Badge();
		try {
			// The getString and getDouble helpers come from the base class. A JSONException from
			// any one of them abandons the whole badge.
			s.setName(getString(jsonObject, BadgeScheme.NAME.toString()));
			s.setPointsNeeded(getDouble(jsonObject,
					BadgeScheme.POINTS_NEEDED.toString()));
			s.setIconURL(getString(jsonObject, BadgeScheme.ICON_URL.toString()));
			s.setIconURLThumb(getString(jsonObject,
					BadgeScheme.ICON_URL_THUMB.toString()));
			return s;
		} catch (JSONException e) {
			throw new RuntimeException(
					"Error trying to convert json treasure expanded info", e);
		}
	}

	@Override
	protected JSONObject serializeEntity(Badge entity) {
		JSONObject json = new JSONObject();
		try {
			// The id is written first, under the same "id" key that CampaignSerializer borrows
			// through BadgeScheme.ID.
			setString(json, BadgeScheme.ID.toString(), entity.getId());
			setString(json, BadgeScheme.NAME.toString(), entity.getName());
			setDouble(json, BadgeScheme.POINTS_NEEDED.toString(),
					entity.getPointsNeeded());
			setString(json, BadgeScheme.ICON_URL.toString(),
					entity.getIconURL());
			setString(json, BadgeScheme.ICON_URL_THUMB.toString(),
					entity.getIconURLThumb());
			return json;
		} catch (JSONException e) {
			throw new RuntimeException("Error trying to convert Category", e);
		}
	}

	/**
	 * Each constant's toString is its JSON key, and that key is what every get and set call
	 * passes. CampaignSerializer also reads with ID and NAME from here, so renaming them changes
	 * campaign parsing too.
	 */
	public enum BadgeScheme {
		ID("id"), NAME("name"), POINTS_NEEDED("points_needed"), ICON_URL(
				"iconURL"), ICON_URL_THUMB("iconURL_thumb");

		private String name;

		private BadgeScheme(String propertyName) {
			name = propertyName;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
