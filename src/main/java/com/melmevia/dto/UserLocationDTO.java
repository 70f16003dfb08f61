/*
 * Holds one user-location link as three IDs with plain getters and setters.
 */
package com.melmevia.dto;

/**
 * One user-location link (user_territory table). All three IDs read 0 until set.
 */
public class UserLocationDTO {

	/**
	 * The link row's own ID, separate from the user and location it joins.
	 */
	private int userLocationID;
	private int userID;
	private int locationID;
	public int getLocationID() {
		return locationID;
	}
	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public int getUserLocationID() {
		return userLocationID;
	}
	public void setUserLocationID(int userLocationID) {
		this.userLocationID = userLocationID;
	}
}
