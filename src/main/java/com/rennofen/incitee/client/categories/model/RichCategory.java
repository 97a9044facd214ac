/*
 * Holds one category together with a fixed, per-user unpreferred flag. Both are set once in the
 * constructor and cannot be changed afterwards.
 */
package com.rennofen.incitee.client.categories.model;

import com.rennofen.tastyclient.test.model.Category;

/**
 * A category with a flag telling whether the user has unpreferred it.
 */
public class RichCategory {

	private final Category category;
	private final boolean unpreferred;

	public RichCategory(Category category, boolean unpreferred) {
		this.category = category;
		this.unpreferred = unpreferred;
	}
}
