/*
 * Converts Campaign objects to and from JSON for AbstractJSONSerializer. Parsing takes the id and
 * name keys from BadgeSerializer.BadgeScheme and the description and image keys from
 * CampaignScheme. Both enums spell "id" and "name" the same way, so reading and writing address
 * the same fields. JSONException is wrapped in RuntimeException.
 */
package com.rennofen.tastyclient.test.serializers;

import com.rennofen.tastyclient.serializers.AbstractJSONSerializer;
import com.rennofen.tastyclient.test.model.Campaign;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignSerializer extends AbstractJSONSerializer<Campaign> {

	@Override
	protected Campaign parseEntity(JSONObject jsonObject) {
		Campaign s = new Campaign();
		try {
			// These key strings come from BadgeScheme, while serializeEntity uses CampaignScheme.
			// The two only line up while both enums map ID to "id" and NAME to "name".
			s.setId(getEntityId(jsonObject, BadgeSerializer.BadgeScheme.ID.toString()));
			s.setName(getString(jsonObject, BadgeSerializer.BadgeScheme.NAME.toString()));
			s.setDescription(getString(jsonObject,
					CampaignScheme.DESCRIPTION.toString()));
			s.setImageURL(getString(jsonObject,
					CampaignScheme.IMAGE_URL.toString()));
			return s;
		} catch (JSONException e) {
			throw new RuntimeException(
					"Error trying to convert json treasure expanded info", e);
		}
	}

	@Override
	protected JSONObject serializeEntity(Campaign entity) {
		JSONObject json = new JSONObject();
		try {
			setString(json, CampaignScheme.ID.toString(), entity.getId());
			setString(json, CampaignScheme.NAME.toString(), entity.getName());
			setString(json, CampaignScheme.DESCRIPTION.toString(),
					entity.getDescription());
			setString(json, CampaignScheme.IMAGE_URL.toString(),
					entity.getImageURL());
			return json;
		} catch (JSONException e) {
			throw new RuntimeException("Error trying to convert Category", e);
		}
	}

	public enum CampaignScheme {
		/**
		 * IMAGE_URL maps to "icon", so the campaign's imageURL is read from and written to the
		 * icon key.
		 */
		ID("id"), NAME("name"), DESCRIPTION("description"), IMAGE_URL("icon");

		private String name;

		private CampaignScheme(String propertyName) {
			name = propertyName;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
