/*
 * Links a user ID to a division ID under its own row ID; all three are plain ints that read 0
 * until set.
 */
package com.melmevia.dto;

public class UserDivisionDTO {

	private int userDivisionID;
	private int userID;
	private int divisionID;
	public int getDivisionID() {
		return divisionID;
	}
	public void setDivisionID(int divisionID) {
		this.divisionID = divisionID;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public int getUserDivisionID() {
		return userDivisionID;
	}
	public void setUserDivisionID(int userDivisionID) {
		this.userDivisionID = userDivisionID;
	}
	
	
}
