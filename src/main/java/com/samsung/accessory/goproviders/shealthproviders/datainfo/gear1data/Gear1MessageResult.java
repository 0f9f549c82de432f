/*
 * Serializable value holder for one step-count result (creation time, total, walk, run and up-down
 * steps, calorie, distance), with getters and setters. Results are ordered by creation time, so
 * lists of them can be sorted chronologically.
 */
package com.samsung.accessory.goproviders.shealthproviders.datainfo.gear1data;

import java.io.Serializable;

public class Gear1MessageResult implements Serializable, Comparable<Gear1MessageResult> {

	/**
	 * A fixed version id keeps serialized instances readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private long timeCreated = 0;
	private int totalStep = 0;
	private int walkSteps = 0;
	private int runSteps = 0;
	private int updownSteps = 0;
	private float calorie = 0;
	private float distance = 0;

	public long getTimeCreated() {
		return this.timeCreated;
	}

	public void setTimeCreated(long timeCreated) {
		this.timeCreated = timeCreated;
	}

	public int getTotalStep() {
		return this.totalStep;
	}

	public void setTotalStep(int totalStep) {
		this.totalStep = totalStep;
	}

	public int getWalkSteps() {
		return this.walkSteps;
	}

	public void setWalkSteps(int walkSteps) {
		this.walkSteps = walkSteps;
	}

	public int getRunSteps() {
		return this.runSteps;
	}

	public void setRunSteps(int runSteps) {
		this.runSteps = runSteps;
	}

	public int getUpdownSteps() {
		return this.updownSteps;
	}

	public void setUpdownSteps(int updownSteps) {
		this.updownSteps = updownSteps;
	}

	public float getCalorie() {
		return this.calorie;
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public float getDistance() {
		return this.distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	/**
	 * Compares only timeCreated. For 100 against 200 it returns -1, for 200 against 100 it returns
	 * 1, and equal times return 0 whatever the step counts, so sorting places the oldest result
	 * first.
	 */
	public int compareTo(Gear1MessageResult another) {
		int result = 0;
		if (this.timeCreated < another.getTimeCreated()) {
			result = -1;
		} else if (this.timeCreated > another.getTimeCreated()) {
			result = 1;
		}
		return result;
	}

	public String toString() {
		String message;

		message = "timeCreated : " + this.timeCreated + " TS : " + this.totalStep + " dis : " + this.distance + " updownSC : " + this.updownSteps + " cli : " + this.calorie + " walkSC : " + this.walkSteps;

		return message;
	}
}
