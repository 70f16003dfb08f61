/*
 * Carries a user's response to a stored entry: who responds, which entry by userValueID, the
 * comment text, company and team IDs, an image path and a date string.
 */
package com.melmevia.dto;

public class RespondResolveDTO {
	
	private int userID;
	private int userValueID;
	
	private String comment;
	private int companyID;
	private int teamID;
	/**
	 * The only field with an initial value, so an unset image path reads as an empty string rather
	 * than null, unlike comment and kpiDate; setImagePath can still store null.
	 */
	private String imagePath="";
	private String kpiDate;
	
	
	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getUserValueID() {
		return userValueID;
	}

	public void setUserValueID(int userValueID) {
		this.userValueID = userValueID;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getCompanyID() {
		return companyID;
	}

	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}

	public int getTeamID() {
		return teamID;
	}

	public void setTeamID(int teamID) {
		this.teamID = teamID;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getKpiDate() {
		return kpiDate;
	}

	public void setKpiDate(String kpiDate) {
		this.kpiDate = kpiDate;
	}

	
	
}
