/*
 * Mutable record of one entry a user submits: the user and submitter IDs, the department, team,
 * value and subcategory it belongs to, its own ID, a rank, description, anonymity text, creation
 * and update times, flags for resolved and viewed, a note ID and a file name. Every field is
 * stored and returned as given, with no validation or derived state.
 */
package com.melmevia.dto;

public class UserValueDTO {

	private int userID;
	private int departmentID;
	private int teamID;
	private int valueID;
	/**
	 * Kept apart from userID, so the two may hold different users; nothing here ties them
	 * together.
	 */
	private int userIdSubmit;
	/**
	 * Rank and anonymity are both Strings, not numbers or booleans, and this class does not
	 * restrict their values.
	 */
	private String userValueRank;
	private String userValueDescription;
	private String userValueAnonymous;
	/**
	 * Both timestamps are raw Strings; no format is parsed or enforced here.
	 */
	private String userValueCreatedDate;
	/**
	 * isResolved and isViewed are ints rather than booleans and are not limited to 0 and 1 by this
	 * class.
	 */
	private int isResolved;
	private int isViewed;
	private int subCategoryID;
	private int userValueID;
	private int noteID;
	private String fileName;
	private String updatedOn;
	
	
	
	
	
	
	public int getUserValueID() {
		return userValueID;
	}
	public void setUserValueID(int userValueID) {
		this.userValueID = userValueID;
	}
	public int getValueID() {
		return valueID;
	}
	public void setValueID(int valueID) {
		this.valueID = valueID;
	}
	public int getTeamID() {
		return teamID;
	}
	public void setTeamID(int teamID) {
		this.teamID = teamID;
	}
	public int getDepartmentID() {
		return departmentID;
	}
	public void setDepartmentID(int departmentID) {
		this.departmentID = departmentID;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public int getUserIdSubmit() {
		return userIdSubmit;
	}
	public void setUserIdSubmit(int userIdSubmit) {
		this.userIdSubmit = userIdSubmit;
	}
	public String getUserValueRank() {
		return userValueRank;
	}
	public void setUserValueRank(String userValueRank) {
		this.userValueRank = userValueRank;
	}
	public String getUserValueDescription() {
		return userValueDescription;
	}
	public void setUserValueDescription(String userValueDescription) {
		this.userValueDescription = userValueDescription;
	}
	public String getUserValueAnonymous() {
		return userValueAnonymous;
	}
	public void setUserValueAnonymous(String userValueAnonymous) {
		this.userValueAnonymous = userValueAnonymous;
	}
	public String getUserValueCreatedDate() {
		return userValueCreatedDate;
	}
	public void setUserValueCreatedDate(String userValueCreatedDate) {
		this.userValueCreatedDate = userValueCreatedDate;
	}
	public int getIsResolved() {
		return isResolved;
	}
	public void setIsResolved(int isResolved) {
		this.isResolved = isResolved;
	}
	
	
	public int getIsViewed() {
		return isViewed;
	}
	public void setIsViewed(int isViewed) {
		this.isViewed = isViewed;
	}
	public int getSubCategoryID() {
		return subCategoryID;
	}
	public void setSubCategoryID(int subCategoryID) {
		this.subCategoryID = subCategoryID;
	}
	public int getNoteID() {
		return noteID;
	}
	public void setNoteID(int noteID) {
		this.noteID = noteID;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getUpdatedOn() {
		return updatedOn;
	}
	public void setUpdatedOn(String updatedOn) {
		this.updatedOn = updatedOn;
	}
	
	
}
