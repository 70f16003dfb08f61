/*
 * Holds one division's fields with plain getters and setters. The strings read null and the IDs
 * read 0 until set.
 */
package com.melmevia.dto;

/**
 * One row of the divisions table.
 */
public class DivisionDTO {

	private int divisionId;
	private String divisionName;
	private String divisionDescription;
	/**
	 * Links the division to its company by ID only; the company itself is not held here.
	 */
	private int companyID;
	public int getDivisionId() {
		return divisionId;
	}
	public void setDivisionId(int divisionId) {
		this.divisionId = divisionId;
	}
	public String getDivisionName() {
		return divisionName;
	}
	public void setDivisionName(String divisionName) {
		this.divisionName = divisionName;
	}
	public String getDivisionDescription() {
		return divisionDescription;
	}
	public void setDivisionDescription(String divisionDescription) {
		this.divisionDescription = divisionDescription;
	}
	public int getCompanyID() {
		return companyID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
}
