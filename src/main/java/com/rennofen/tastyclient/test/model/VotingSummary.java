/*
 * Summarises votes on one treasure with five vote counters, numVotes1 to numVotes5, a comment
 * count, and a user score and comment. treasureId is the only parent id passed to the ModelEntity
 * base, so it must be set before parentIds runs.
 */
package com.rennofen.tastyclient.test.model;

import com.rennofen.tastyclient.model.EntityId;
import com.rennofen.tastyclient.model.ModelEntity;

public class VotingSummary extends ModelEntity {
	/**
	 * The counters are plain ints with no check on range or sign; each setter stores its value as
	 * given.
	 */
	private int numVotes1;
	private int numVotes2;
	private int numVotes3;
	private int numVotes4;
	private int numVotes5;
	private int numComments;
	private int userScore;
	private String userComment;
	private EntityId treasureId;

	public int getNumVotes1() {
		return numVotes1;
	}

	public void setNumVotes1(int numVotes1) {
		this.numVotes1 = numVotes1;
	}

	public int getNumVotes2() {
		return numVotes2;
	}

	public void setNumVotes2(int numVotes2) {
		this.numVotes2 = numVotes2;
	}

	public int getNumVotes3() {
		return numVotes3;
	}

	public void setNumVotes3(int numVotes3) {
		this.numVotes3 = numVotes3;
	}

	public int getNumVotes4() {
		return numVotes4;
	}

	public void setNumVotes4(int numVotes4) {
		this.numVotes4 = numVotes4;
	}

	public int getNumVotes5() {
		return numVotes5;
	}

	public void setNumVotes5(int numVotes5) {
		this.numVotes5 = numVotes5;
	}

	public int getNumComments() {
		return numComments;
	}

	public void setNumComments(int numComments) {
		this.numComments = numComments;
	}

	public int getUserScore() {
		return userScore;
	}

	public void setUserScore(int userScore) {
		this.userScore = userScore;
	}

	public String getUserComment() {
		return userComment;
	}

	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}

	public EntityId getTreasureId() {
		return treasureId;
	}

	public void setTreasureId(EntityId treasureId) {
		this.treasureId = treasureId;
	}

	@Override
	protected String[] parentIds() {
		// Reads treasureId.id directly, so a null treasureId throws NullPointerException. A
		// treasureId whose id is "t9" yields the one-element array {"t9"}.
		return new String[] { treasureId.id };
	}
}
