/*
 * Parses LoyaltyCard objects from JSON and delegates the nested campaign and badge list to two
 * related serializers, looked up in relatedSerializers under "campaign" and "badge". Both nested
 * values are read as strings and re-parsed: getEntity handles the single campaign and
 * getEntityList the badges. Serializing writes only id and points, so campaign and badges are not
 * sent.
 */
package com.rennofen.tastyclient.test.serializers;

import com.rennofen.tastyclient.serializers.AbstractJSONSerializer;
import com.rennofen.tastyclient.test.model.Badge;
import com.rennofen.tastyclient.test.model.Campaign;
import com.rennofen.tastyclient.test.model.LoyaltyCard;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyCardSerializer extends AbstractJSONSerializer<LoyaltyCard> {

	public static final String KEY_CAMPAIGN_SERIALIZER = "campaign";
	public static final String KEY_BADGE_SERIALIZER = "badge";

	@Override
	protected LoyaltyCard parseEntity(JSONObject jsonObject) {
		LoyaltyCard s = new LoyaltyCard();
		try {
			s.setId(getEntityId(jsonObject, LoyalCardScheme.ID.toString()));
			s.setPoints(getDouble(jsonObject, LoyalCardScheme.POINTS.toString()));
			// The campaign comes as a JSON string. When getString gives null, the card's campaign
			// stays null and LoyaltyCard.toString will then throw.
			String strObject = getString(jsonObject,
					LoyalCardScheme.CAMPAIGN.toString());
			if (strObject != null) {
				Object o = relatedSerializers.get(KEY_CAMPAIGN_SERIALIZER)
						.getEntity(strObject);
				s.setCampaign((Campaign) o);
			}
			// strObject is reused for the badges value. If it is null, badges stays null, which
			// also makes LoyaltyCard.toString throw.
			strObject = getString(jsonObject, LoyalCardScheme.BADGES.toString());
			if (strObject != null) {
				// The badge serializer parses the whole list string in one call rather than
				// element by element.
				List<Badge> lst = relatedSerializers.get(KEY_BADGE_SERIALIZER)
						.getEntityList(strObject);
				s.setBadges(lst);
			}
			return s;
		} catch (JSONException e) {
			throw new RuntimeException(
					"Error trying to convert json treasure expanded info", e);
		}
	}

	@Override
	protected JSONObject serializeEntity(LoyaltyCard entity) {
		JSONObject json = new JSONObject();
		try {
			// Only id and points are written. Campaign, badges and register date are absent from
			// the output, so parsing this JSON back leaves them null.
			setString(json, LoyalCardScheme.ID.toString(), entity.getId());
			setDouble(json, LoyalCardScheme.POINTS.toString(), entity.getPoints());
			return json;
		} catch (JSONException e) {
			throw new RuntimeException(
					"Error trying to convert json treasure expanded info", e);
		}
	}

	/**
	 * CAMPAIGN and BADGES are read by parseEntity but never written by serializeEntity.
	 */
	public enum LoyalCardScheme {
		ID("id"), BADGES("badges"), POINTS("points"), CAMPAIGN("campaign");

		private String name;

		private LoyalCardScheme(String propertyName) {
			name = propertyName;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
