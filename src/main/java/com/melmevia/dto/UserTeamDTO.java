/*
 * Holds one user-team link as three IDs with plain getters and setters.
 */
package com.melmevia.dto;

/**
 * One user-team link (user_store table). All three IDs read 0 until set.
 */
public class UserTeamDTO {

	/**
	 * The link row's own ID, separate from the user and team it joins.
	 */
	private int userTeamID;
	private int userID;
	private int teamID;
	public int getTeamID() {
		return teamID;
	}
	public void setTeamID(int teamID) {
		this.teamID = teamID;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public int getUserTeamID() {
		return userTeamID;
	}
	public void setUserTeamID(int userTeamID) {
		this.userTeamID = userTeamID;
	}
}
