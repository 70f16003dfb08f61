/*
 * Links a team to a department under its own row ID and carries a sort value for that pairing.
 */
package com.melmevia.dto;

public class TeamDepartmentsDTO {

	private int teamDepartmentID;
	private int teamID;
	private int departmentID;
	/**
	 * The sort value is text, so if it is ordered as a string "10" comes before "9".
	 */
	private String teamDepartmentSort;
	
	public int getTeamDepartmentID() {
		return teamDepartmentID;
	}
	public void setTeamDepartmentID(int teamDepartmentID) {
		this.teamDepartmentID = teamDepartmentID;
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
	public String getTeamDepartmentSort() {
		return teamDepartmentSort;
	}
	public void setTeamDepartmentSort(String teamDepartmentSort) {
		this.teamDepartmentSort = teamDepartmentSort;
	}
	
	
}
