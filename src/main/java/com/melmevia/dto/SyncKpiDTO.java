/*
 * Bundles one KPI entry for syncing: user, store, department, KPI, subcategory and subgroup IDs
 * together with a rating, an image reference and a comment, all stored as given.
 */
package com.melmevia.dto;

public class SyncKpiDTO {

	private int userID;
	private int storeID;
	private int departmentID;
	private int kpiID;
	private int subCategoryID;
	/**
	 * The rating travels as a String rather than a number, so any numeric parsing and its failure
	 * handling happen outside this class.
	 */
	private String rateInfo;
	private int subGroupID;
	/**
	 * image is plain text; this class holds no bytes and does not check its content.
	 */
	private String image;
	private String kpiComment;
	
	public int getUserID() {
		return userID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public int getStoreID() {
		return storeID;
	}
	public void setStoreID(int storeID) {
		this.storeID = storeID;
	}
	public int getDepartmentID() {
		return departmentID;
	}
	public void setDepartmentID(int departmentID) {
		this.departmentID = departmentID;
	}
	public int getKpiID() {
		return kpiID;
	}
	public void setKpiID(int kpiID) {
		this.kpiID = kpiID;
	}
	public int getSubCategoryID() {
		return subCategoryID;
	}
	public void setSubCategoryID(int subCategoryID) {
		this.subCategoryID = subCategoryID;
	}
	public String getRateInfo() {
		return rateInfo;
	}
	public void setRateInfo(String rateInfo) {
		this.rateInfo = rateInfo;
	}
	public int getSubGroupID() {
		return subGroupID;
	}
	public void setSubGroupID(int subGroupID) {
		this.subGroupID = subGroupID;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getKpiComment() {
		return kpiComment;
	}
	public void setKpiComment(String kpiComment) {
		this.kpiComment = kpiComment;
	}
	
}
