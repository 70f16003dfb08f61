/*
 * Serializable, mutable row for an open issue: the department, subcategory, team and value it
 * belongs to, the reporting user's ID and names, the entry's ID, description and creation time,
 * attached file names, a resolved flag and two counters. Fields are filled and read only through
 * accessor pairs; nothing is computed or validated.
 */
package com.melmevia.dto;

import java.io.Serializable;

/**
 * No serialVersionUID is declared and the warning is silenced, so any change to the field set
 * alters the computed ID and breaks reading of older serialized copies.
 */
@SuppressWarnings("serial")
public class OpenIssuesDTO implements Serializable{

	private int departmentID;
	private int subCategoryID;
	/**
	 * Resolution is kept as an int, not a boolean, and the class does not restrict it to 0 and 1.
	 */
	private int isResolved;
	private int teamID;
	/**
	 * All attached file names share a single String; this class does not split or join them.
	 */
	private String fileNames;
	private int valueID;
	private String valueName;
	/**
	 * openIssueCount and userUnreadCommentsCount are stored counts, not derived from other fields
	 * here, so whoever fills the object must keep them current.
	 */
	private int openIssueCount;
	private int userID;
	private String userFirstName;
	private String userLastName;
	private String departmentName;
	private String subCategoryName;
	private String userValueCreatedDate;
	private int userValueID;
	private String userValueDescription;
	
	
	public String getUserLastName() {
		return userLastName;
	}
	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}
	/**
	 * Declared among the accessors rather than with the other fields, but it is an ordinary
	 * instance field that starts at 0 like them.
	 */
	private int userUnreadCommentsCount;
	
	public int getDepartmentID() {
		return departmentID;
	}
	public void setDepartmentID(int departmentID) {
		this.departmentID = departmentID;
	}
	public int getSubCategoryID() {
		return subCategoryID;
	}
	public void setSubCategoryID(int subCategoryID) {
		this.subCategoryID = subCategoryID;
	}
	public int getIsResolved() {
		return isResolved;
	}
	public void setIsResolved(int isResolved) {
		this.isResolved = isResolved;
	}
	public int getTeamID() {
		return teamID;
	}
	public void setTeamID(int teamID) {
		this.teamID = teamID;
	}
	public int getOpenIssueCount() {
		return openIssueCount;
	}
	public void setOpenIssueCount(int openIssueCount) {
		this.openIssueCount = openIssueCount;
	}
	public String getFileNames() {
		return fileNames;
	}
	public void setFileNames(String fileNames) {
		this.fileNames = fileNames;
	}
	public int getUserUnreadCommentsCount() {
		return userUnreadCommentsCount;
	}
	public void setUserUnreadCommentsCount(int userUnreadCommentsCount) {
		this.userUnreadCommentsCount = userUnreadCommentsCount;
	}
	public String getValueName() {
		return valueName;
	}
	public void setValueName(String valueName) {
		this.valueName = valueName;
	}
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUserFirstName() {
		return userFirstName;
	}
	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}
	public String getDepartmentName() {
		return departmentName;
	}
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	public String getSubCategoryName() {
		return subCategoryName;
	}
	public void setSubCategoryName(String subCategoryName) {
		this.subCategoryName = subCategoryName;
	}
	public String getUserValueCreatedDate() {
		return userValueCreatedDate;
	}
	public void setUserValueCreatedDate(String userValueCreatedDate) {
		this.userValueCreatedDate = userValueCreatedDate;
	}
	public int getValueID() {
		return valueID;
	}
	public void setValueID(int valueID) {
		this.valueID = valueID;
	}
	public int getUserValueID() {
		return userValueID;
	}
	public void setUserValueID(int userValueID) {
		this.userValueID = userValueID;
	}
	public String getUserValueDescription() {
		return userValueDescription;
	}
	public void setUserValueDescription(String userValueDescription) {
		this.userValueDescription = userValueDescription;
	}
	
}
