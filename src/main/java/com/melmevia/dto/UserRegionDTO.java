/*
 * Links a user ID to a region ID under its own row ID; all three are plain ints that read 0 until
 * set.
 */
package com.melmevia.dto;

public class UserRegionDTO {

	private int userRegionID;
	private int userID;
	private int regionID;
	public int getRegionID() {
		return regionID;
	}
	public void setRegionID(int regionID) {
		this.regionID = regionID;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public int getUserRegionID() {
		return userRegionID;
	}
	public void setUserRegionID(int userRegionID) {
		this.userRegionID = userRegionID;
	}
	
	
}
