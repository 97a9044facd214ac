/*
 * Converts ImageData to and from JSON using the same three keys in both directions: title, url and
 * url_thumb. A JSONException on either path becomes a RuntimeException.
 */
package com.rennofen.tastyclient.test.serializers;

import com.rennofen.tastyclient.serializers.AbstractJSONSerializer;
import com.rennofen.tastyclient.test.model.ImageData;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDataSerializer extends AbstractJSONSerializer<ImageData> {

	public enum ImageDataScheme {
		TITLE("title"), URL("url"), URL_THUMB("url_thumb");

		private String name;

		private ImageDataScheme(String propertyName) {
			name = propertyName;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	@Override
	protected ImageData parseEntity(JSONObject jsonObject) {
		// No id is read or written for images; only the three ImageDataScheme keys are used.
		ImageData s = new ImageData();
		try {
			s.setTitle(getString(jsonObject, ImageDataScheme.TITLE.toString()));
			s.setUrl(getString(jsonObject, ImageDataScheme.URL.toString()));
			s.setUrlThumb(getString(jsonObject,
					ImageDataScheme.URL_THUMB.toString()));
			return s;
		} catch (JSONException e) {
			throw new RuntimeException(
					"Error trying to convert json treasure expanded info", e);
		}
	}

	@Override
	protected JSONObject serializeEntity(ImageData entity) {
		JSONObject json = new JSONObject();
		try {
			// Each field goes through the base setString helper under the key its parse
			// counterpart reads.
			setString(json, ImageDataScheme.TITLE.toString(), entity.getTitle());
			setString(json, ImageDataScheme.URL.toString(), entity.getUrl());
			setString(json, ImageDataScheme.URL_THUMB.toString(),
					entity.getUrlThumb());
			return json;
		} catch (JSONException e) {
			throw new RuntimeException("Error trying to convert Category", e);
		}
	}
}
