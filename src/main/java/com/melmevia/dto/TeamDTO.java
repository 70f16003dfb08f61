/*
 * Serializable, mutable description of a team: its ID and location ID, name, address, avatar,
 * visibility text, time zone, a user name, the location's name, and counts of open issues and
 * unread comments. Every field is read and written through a matching accessor with no checks.
 */
package com.melmevia.dto;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so field changes alter the computed ID and break reading of
 * older serialized copies.
 */
@SuppressWarnings("serial")
public class TeamDTO implements Serializable{

	private int teamID;
	private int locationID;
	private String teamName;
	private String address;
	private String teamAvatar;
	/**
	 * Visibility is a String, not a boolean, and no allowed values are checked.
	 */
	private String teamVisible;
	private String timeZone;
	private String teamUserName;
	/**
	 * A copy of the location's name stored here; it is not looked up from locationID, so the two
	 * can disagree if only one is set.
	 */
	private String locationName;
	/**
	 * Both counts are stored values that start at 0 and are not computed here.
	 */
	private int openIssuesCount;
	private int unReadCommentsCount;
	
	
	
	public int getTeamID() {
		return teamID;
	}
	public void setTeamID(int teamID) {
		this.teamID = teamID;
	}
	public int getLocationID() {
		return locationID;
	}
	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}
	public String getTeamName() {
		return teamName;
	}
	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTeamAvatar() {
		return teamAvatar;
	}
	public void setTeamAvatar(String teamAvatar) {
		this.teamAvatar = teamAvatar;
	}
	public String getTeamVisible() {
		return teamVisible;
	}
	public void setTeamVisible(String teamVisible) {
		this.teamVisible = teamVisible;
	}
	public String getTeamUserName() {
		return teamUserName;
	}
	public void setTeamUserName(String teamUserName) {
		this.teamUserName = teamUserName;
	}
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	public int getOpenIssuesCount() {
		return openIssuesCount;
	}
	public void setOpenIssuesCount(int openIssuesCount) {
		this.openIssuesCount = openIssuesCount;
	}
	public int getUnReadCommentsCount() {
		return unReadCommentsCount;
	}
	public void setUnReadCommentsCount(int unReadCommentsCount) {
		this.unReadCommentsCount = unReadCommentsCount;
	}
	
	
}
