/*
 * Records one user's score and comment on a treasure, keeping the treasure as a String id and the
 * user as an Integer id with a name. Unlike the other model classes it reports a parent id through
 * parentIds.
 */
package com.rennofen.tastyclient.test.model;

import com.rennofen.tastyclient.model.ModelEntity;

/**
 * A user's vote (score and comment) on a treasure.
 */
public class Vote extends ModelEntity {
	private String treasureId;
	private Integer userId;
	private String userName;
	private Integer score;
	private String comment;

	public String getTreasureId() {
		return treasureId;
	}

	public void setTreasureId(String treasureId) {
		this.treasureId = treasureId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * A vote lives under its treasure, so the treasure id is its parent id.
	 */
	@Override
	protected String[] parentIds() {
		// Builds a new one-element array on each call; if treasureId is unset the array holds a
		// single null.
		return new String[] { treasureId };
	}
}
