/*
 * Carries one unread count for a user and team pair between UserUnreadCommentsJsonParser and
 * UserUnreadCommentsDAO; all three fields are ints, so a new instance reads 0 until its setters
 * run.
 */
package com.melmevia.dto;

/**
 * One row of the unreadComments table: how many comments a user has not read in one team.
 */
public class UserUnreadCommentsDTO {

	private int userID;
	private int teamID;
	private int unreadCount;
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public int getTeamID() {
		return teamID;
	}
	public void setTeamID(int teamID) {
		this.teamID = teamID;
	}
	public int getUnreadCount() {
		return unreadCount;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
}
