/*
 * Associates a team, a value, a department and a subcategory under one row ID, with an ordinal;
 * all six fields are plain ints with no validation.
 */
package com.melmevia.dto;

public class TeamDepartmentValueDTO {

	/**
	 * As primitive ints, unset IDs read 0, which callers cannot tell apart from a stored ID of 0.
	 */
	private int teamDepartmentValueID;
	private int teamID;
	private int valueID;
	private int departmentID;
	/**
	 * ordinal carries no uniqueness or ordering rule in this class.
	 */
	private int ordinal;
	private int subCategoryID;
	
	public int getTeamDepartmentValueID() {
		return teamDepartmentValueID;
	}
	public void setTeamDepartmentValueID(int teamDepartmentValueID) {
		this.teamDepartmentValueID = teamDepartmentValueID;
	}
	public int getTeamID() {
		return teamID;
	}
	public void setTeamID(int teamID) {
		this.teamID = teamID;
	}
	public int getValueID() {
		return valueID;
	}
	public void setValueID(int valueID) {
		this.valueID = valueID;
	}
	public int getDepartmentID() {
		return departmentID;
	}
	public void setDepartmentID(int departmentID) {
		this.departmentID = departmentID;
	}
	public int getOrdinal() {
		return ordinal;
	}
	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}
	public int getSubCategoryID() {
		return subCategoryID;
	}
	public void setSubCategoryID(int subCategoryID) {
		this.subCategoryID = subCategoryID;
	}
	
}
