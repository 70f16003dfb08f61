/*
 * Holds one region's fields with plain getters and setters. The strings read null and the IDs read
 * 0 until set.
 */
package com.melmevia.dto;

/**
 * One row of the regions table.
 */
public class RegionDTO {

	private int regionID;
	private String regionName;
	private String regionDescription;
	/**
	 * The region is linked upward by these two IDs only; the linked rows are not held here.
	 */
	private int accountID;
	private int divisionID;
	public int getRegionID() {
		return regionID;
	}
	public void setRegionID(int regionID) {
		this.regionID = regionID;
	}
	public String getRegionName() {
		return regionName;
	}
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
	public String getRegionDescription() {
		return regionDescription;
	}
	public void setRegionDescription(String regionDescription) {
		this.regionDescription = regionDescription;
	}
	public int getAccountID() {
		return accountID;
	}
	public void setAccountID(int accountID) {
		this.accountID = accountID;
	}
	public int getDivisionID() {
		return divisionID;
	}
	public void setDivisionID(int divisionID) {
		this.divisionID = divisionID;
	}
}
