/*
 * Carries an image's title and two URL strings, one for the full image and one for its thumbnail,
 * as a ModelEntity with no parent ids.
 */
package com.rennofen.tastyclient.test.model;

import com.rennofen.tastyclient.model.ModelEntity;

/**
 * An image with its title and the URLs of the image and its thumbnail.
 */
public class ImageData extends ModelEntity {
	private String title;
	/**
	 * The URLs are kept as plain strings; nothing here checks or parses them.
	 */
	private String url;
	private String urlThumb;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlThumb() {
		return urlThumb;
	}

	public void setUrlThumb(String urlThumb) {
		this.urlThumb = urlThumb;
	}

	/**
	 * An image supplies no parent ids.
	 */
	@Override
	protected String[] parentIds() {
		return null;
	}
}
