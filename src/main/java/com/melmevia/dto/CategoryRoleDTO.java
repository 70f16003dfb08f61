/*
 * Mutable holder of six int fields that tie a role ID to a department and a team along with two
 * access values, each read and written through its own getter and setter.
 */
package com.melmevia.dto;

public class CategoryRoleDTO {

	/**
	 * Every field is a primitive int, so an unset value reads as 0 and callers cannot tell "not
	 * set" from a real zero.
	 */
	private int categoryRoleID;
	private int roleID;
	private int departmentID;
	private int teamID;
	/**
	 * Nothing here limits accessView or accessFill to any range; their meaning is left to callers.
	 */
	private int accessView;
	private int accessFill;
	
	public int getRoleID() {
		return roleID;
	}
	public void setRoleID(int roleID) {
		this.roleID = roleID;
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
	public int getCategoryRoleID() {
		return categoryRoleID;
	}
	public void setCategoryRoleID(int categoryRoleID) {
		this.categoryRoleID = categoryRoleID;
	}
	
	public int getTeamID() {
		return teamID;
	}
	public void setTeamID(int teamID) {
		this.teamID = teamID;
	}
	

}
