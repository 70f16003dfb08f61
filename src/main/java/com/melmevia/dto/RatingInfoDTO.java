/*
 * Carries a department's ID and name with three float rating figures labelled up, average and
 * down, each set and read directly.
 */
package com.melmevia.dto;

public class RatingInfoDTO {

	private int departmentID;
	private String departmentName;
	/**
	 * A float holds about seven significant digits, so sums or percentages built from these can
	 * show small rounding drift; unset values read 0.0.
	 */
	private float upRatingInfo;
	private float averageRatingInfo;
	private float downRatingInfo;

	public float getUpRatingInfo() {
		return upRatingInfo;
	}

	public void setUpRatingInfo(float upRatingInfo) {
		this.upRatingInfo = upRatingInfo;
	}

	public float getAverageRatingInfo() {
		return averageRatingInfo;
	}

	public void setAverageRatingInfo(float averageRatingInfo) {
		this.averageRatingInfo = averageRatingInfo;
	}

	public float getDownRatingInfo() {
		return downRatingInfo;
	}

	public void setDownRatingInfo(float downRatingInfo) {
		this.downRatingInfo = downRatingInfo;
	}

	public int getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(int departmentID) {
		this.departmentID = departmentID;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

}
