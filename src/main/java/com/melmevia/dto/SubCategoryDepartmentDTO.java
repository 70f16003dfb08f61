/*
 * Links one subcategory to one department under its own row ID, with an ordinal; all four values
 * are plain ints set and read directly.
 */
package com.melmevia.dto;

public class SubCategoryDepartmentDTO {

	private int subCategoryDepartmentID;
	private int subCategoryID;
	private int departmentID;
	/**
	 * No rule on uniqueness, sign or gaps is enforced for ordinal here, so two links may share the
	 * same value.
	 */
	private int ordinal;
	
	public int getSubCategoryDepartmentID() {
		return subCategoryDepartmentID;
	}
	public void setSubCategoryDepartmentID(int subCategoryDepartmentID) {
		this.subCategoryDepartmentID = subCategoryDepartmentID;
	}
	public int getSubCategoryID() {
		return subCategoryID;
	}
	public void setSubCategoryID(int subCategoryID) {
		this.subCategoryID = subCategoryID;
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
	

	
}
