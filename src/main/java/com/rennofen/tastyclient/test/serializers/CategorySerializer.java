/*
 * Converts Category objects to and from JSON. Only name is read on parse, but both id and name are
 * written on serialize, and JSONException becomes a RuntimeException.
 */
package com.rennofen.tastyclient.test.serializers;

import com.rennofen.tastyclient.serializers.AbstractJSONSerializer;
import com.rennofen.tastyclient.test.model.Category;

import org.json.JSONException;
import org.json.JSONObject;

public class CategorySerializer extends AbstractJSONSerializer<Category> {
	public enum CategoryScheme {
		ID("id"), NAME("name");

		private String name;

		private CategoryScheme(String propertyName) {
			name = propertyName;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	@Override
	protected Category parseEntity(JSONObject jsonObject) {
		Category s = new Category();
		try {
			// The id key is ignored here, so this method gives the parsed category no id.
			s.setName(getString(jsonObject, CategoryScheme.NAME.toString()));
			return s;
		} catch (JSONException e) {
			throw new RuntimeException(
					"Error trying to convert json treasure expanded info", e);
		}
	}

	@Override
	protected JSONObject serializeEntity(Category entity) {
		JSONObject json = new JSONObject();
		try {
			// The id is written even though parseEntity never reads it back.
			setString(json, CategoryScheme.ID.toString(), entity.getId());
			setString(json, CategoryScheme.NAME.toString(), entity.getName());
			return json;
		} catch (JSONException e) {
			throw new RuntimeException("Error trying to convert Category", e);
		}
	}
}
