/*
 * Serializable, mutable bean for one department row: IDs that link it to a team, a location and a
 * company, a display name and sort text, status flags, and access values kept both as ints and as
 * strings. Each field is set and read only through its own accessor pair, with no validation or
 * derived values.
 */
package com.melmevia.dto;

import java.io.Serializable;

/**
 * No serialVersionUID is declared and the warning is silenced, so Java computes one from the class
 * shape; adding, removing or retyping a field changes it and stops older serialized copies from
 * being read back.
 */
@SuppressWarnings("serial")
public class DepartmentDTO implements Serializable{

	private int departmentID;
	private int teamID;	
	/**
	 * The sort key is text, so if it is ordered as a string "10" sorts before "9".
	 */
	private String departmentSort;
	private String departmentName;
	private int locationID;
	private String subCategoryAvailablity;
	private int status;
	/**
	 * Held as a raw String; no date format is parsed or checked here.
	 */
	private String lastPostedDate;
	private int qrStatus;
	private int accessView;
	private int accessFill;
	private int companyID;
	/**
	 * These string forms sit beside the int accessView and accessFill fields, and no accessor
	 * keeps the two in step, so setting one leaves the other unchanged.
	 */
	private String accessViewString;
	private String accessFillString;
	
	
	public String getAccessFillString() {
		return accessFillString;
	}
	public void setAccessFillString(String accessFillString) {
		this.accessFillString = accessFillString;
	}
	public String getAccessViewString() {
		return accessViewString;
	}
	public void setAccessViewString(String accessViewString) {
		this.accessViewString = accessViewString;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getLastPostedDate() {
		return lastPostedDate;
	}
	public void setLastPostedDate(String lastPostedDate) {
		this.lastPostedDate = lastPostedDate;
	}
	public int getQrStatus() {
		return qrStatus;
	}
	public void setQrStatus(int qrStatus) {
		this.qrStatus = qrStatus;
	}
	public int getCompanyID() {
		return companyID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	public int getAccessView() {
		return accessView;
	}
	public void setAccessView(int accessView) {
		this.accessView = accessView;
	}
	public int getAccessFill() {
		return accessFill;
	}
	public void setAccessFill(int accessFill) {
		this.accessFill = accessFill;
	}
	public int getDepartmentID() {
		return departmentID;
	}
	public void setDepartmentID(int departmentID) {
		this.departmentID = departmentID;
	}
	public int getTeamID() {
		return teamID;
	}
	public void setTeamID(int teamID) {
		this.teamID = teamID;
	}

	public String getDepartmentSort() {
		return departmentSort;
	}
	public void setDepartmentSort(String departmentSort) {
		this.departmentSort = departmentSort;
	}
	public String getDepartmentName() {
		return departmentName;
	}
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	public int getLocationID() {
		return locationID;
	}
	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}
	public String getSubCategoryAvailablity() {
		return subCategoryAvailablity;
	}
	public void setSubCategoryAvailablity(String subCategoryAvailablity) {
		this.subCategoryAvailablity = subCategoryAvailablity;
	}
}
