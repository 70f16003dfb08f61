/*
 * Holds one role's ID, name and location flag with plain getters and setters.
 */
package com.melmevia.dto;

/**
 * One row of the role table. roleRequiresLocation holds the text "true" or "false".
 */
public class RoleDTO {

	private int roleID;
	private String roleName;
	/**
	 * Kept as a String, so callers compare text instead of reading a boolean. It reads null until
	 * set.
	 */
	private String roleRequiresLocation;
	public int getRoleID() {
		return roleID;
	}
	public void setRoleID(int roleID) {
		this.roleID = roleID;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public String getRoleRequiresLocation() {
		return roleRequiresLocation;
	}
	public void setRoleRequiresLocation(String roleRequiresLocation) {
		this.roleRequiresLocation = roleRequiresLocation;
	}
}
