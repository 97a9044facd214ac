/*
 * Parses EarnedPoints from JSON in one direction only, since serializeEntity throws
 * UnsupportedOperationException. Scalar fields come from base-class helpers. The badge arrives as
 * a nested JSON string and goes to the related serializer registered under "badge", whose result
 * is cast to Badge. The card field is not populated.
 */
package com.rennofen.tastyclient.test.serializers;

import com.rennofen.tastyclient.serializers.AbstractJSONSerializer;
import com.rennofen.tastyclient.test.model.Badge;
import com.rennofen.tastyclient.test.model.EarnedPoints;

import org.json.JSONException;
import org.json.JSONObject;

public class EarnedPointsSerializer extends AbstractJSONSerializer<EarnedPoints> {

	public static final String KEY_CAMPAIGN_SERIALIZER = "campaign";
	public static final String KEY_BADGE_SERIALIZER = "badge";

	@Override
	protected EarnedPoints parseEntity(JSONObject jsonObject) {
		EarnedPoints s = new EarnedPoints();
		try {
			s.setId(getEntityId(jsonObject, EarnedPointsScheme.ID.toString()));
			s.setPreviousPoints(getDouble(jsonObject,
					EarnedPointsScheme.PREVIOUS_POINTS.toString()));
			s.setPoints(getDouble(jsonObject, EarnedPointsScheme.POINTS.toString()));
			// The register date is read by the base getDate helper from the "register_date" key.
			s.setRegisterDate(getDate(jsonObject, EarnedPointsScheme.DATE_REGISTER.toString()));
			String strObject = getString(jsonObject,
					EarnedPointsScheme.BADGE.toString());
			// The badge is optional: when getString gives null, the badge stays null. Otherwise a
			// serializer must be registered under KEY_BADGE_SERIALIZER.
			if (strObject != null) {
				Object o = relatedSerializers.get(KEY_BADGE_SERIALIZER)
						.getEntity(strObject);
				// The cast expects that serializer to produce Badge objects; any other type throws
				// ClassCastException.
				s.setBadge((Badge) o);
			}
			return s;
		} catch (JSONException e) {
			throw new RuntimeException(
					"Error trying to convert json to entity object", e);
		}
	}
	
	@Override
	protected JSONObject serializeEntity(EarnedPoints o) {
		// Only parsing is supported, so any attempt to turn an EarnedPoints into JSON here fails
		// at once.
		throw new UnsupportedOperationException();
	}

	public enum EarnedPointsScheme {
		ID("id"), PURCHASE("purchase"), POINTS("points"), PREVIOUS_POINTS(
				"previous_points"), BADGE("badge"), DATE_REGISTER("register_date");

		private String name;

		private EarnedPointsScheme(String propertyName) {
			name = propertyName;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
