/*
 * Links one location to one department under the row's own ID, with plain getters and setters and
 * no checks.
 */
package com.melmevia.dto;

/**
 * One row of the location_department table. The dates are kept as the text the server sends.
 */
public class LocationDepartmentsDTO {

	/**
	 * The link row's own ID, separate from the two IDs it joins.
	 */
	private int locationDepartmentID;
	private int locationID;
	private int departmentID;
	/**
	 * Both dates are plain strings, so nothing here parses or compares them as dates.
	 */
	private String createdDate;
	private String modifiedDate;
	public int getLocationDepartmentID() {
		return locationDepartmentID;
	}
	public void setLocationDepartmentID(int locationDepartmentID) {
		this.locationDepartmentID = locationDepartmentID;
	}
	public int getLocationID() {
		return locationID;
	}
	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}
	public int getDepartmentID() {
		return departmentID;
	}
	public void setDepartmentID(int departmentID) {
		this.departmentID = departmentID;
	}
	public String getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	public String getModifiedDate() {
		return modifiedDate;
	}
	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
