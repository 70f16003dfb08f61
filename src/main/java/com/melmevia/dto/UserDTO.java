/*
 * Holds one user's profile, login and sync fields with plain getters and setters and no checks.
 * Every string reads null and every ID reads 0 until set. Nothing here parses the text fields or
 * the dates, or checks that the role and company IDs refer to existing rows. Callers therefore see
 * exactly what was last set, including null for any field that was never filled.
 */
package com.melmevia.dto;

/**
 * One row of the user table. The three dates are the last sync, entity and feedback-form dates
 * that are sent back to the server on the next sync.
 */
public class UserDTO {

	private int userID;
	/**
	 * Links the user to a role by ID only; the role row itself is not held here.
	 */
	private int roleID;
	/**
	 * Links the user to a company by ID only; the company row is not held here.
	 */
	private int companyID;
	private String userName;
	private String password;
	private String userFirstName;
	private String userLastName;
	private String userTitle;
	private String userEmail;
	/**
	 * This field and the two after it are kept as text, so any flag meaning is left to the callers
	 * to read.
	 */
	private String userEmailNotification;
	private String userVisible;
	private String isChecked;
	/**
	 * Kept as the text that was set, so it can be sent back unchanged; nothing here parses or
	 * compares the date.
	 */
	private String lastSync;
	private String lastEntityDate;
	private String lastFFDate;
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public int getRoleID() {
		return roleID;
	}
	public void setRoleID(int roleID) {
		this.roleID = roleID;
	}
	public int getCompanyID() {
		return companyID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUserFirstName() {
		return userFirstName;
	}
	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}
	public String getUserLastName() {
		return userLastName;
	}
	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}
	public String getUserTitle() {
		return userTitle;
	}
	public void setUserTitle(String userTitle) {
		this.userTitle = userTitle;
	}
	public String getUserEmail() {
		return userEmail;
	}
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	public String getUserEmailNotification() {
		return userEmailNotification;
	}
	public void setUserEmailNotification(String userEmailNotification) {
		this.userEmailNotification = userEmailNotification;
	}
	public String getUserVisible() {
		return userVisible;
	}
	public void setUserVisible(String userVisible) {
		this.userVisible = userVisible;
	}
	public String getIsChecked() {
		return isChecked;
	}
	public void setIsChecked(String isChecked) {
		this.isChecked = isChecked;
	}
	public String getLastSync() {
		return lastSync;
	}
	public void setLastSync(String lastSync) {
		this.lastSync = lastSync;
	}
	public String getLastEntityDate() {
		return lastEntityDate;
	}
	public void setLastEntityDate(String lastEntityDate) {
		this.lastEntityDate = lastEntityDate;
	}
	public String getLastFFDate() {
		return lastFFDate;
	}
	public void setLastFFDate(String lastFFDate) {
		this.lastFFDate = lastFFDate;
	}
}
