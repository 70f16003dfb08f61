/*
 * Holds one sub category's fields plus the sub groups listed under it, with plain getters and
 * setters and no checks.
 */
package com.melmevia.dto;

import java.util.ArrayList;

/**
 * One row of the category table. On the feedback form screen it also carries the sub groups, and
 * through them the KPIs, that KpiDataBind grouped under it.
 */
public class SubCategoryDTO {

	private int subCategoryID;
	private String subCategoryName;
	/**
	 * Mirrors cat_sort, which orders sub categories after the form's own ordinal in the store KPI
	 * query.
	 */
	private int catSort;
	/**
	 * In the store KPI query, location 0 marks a sub category that applies to every location.
	 */
	private int locationID;
	/**
	 * The store KPI query lists KPIs only under sub categories whose status is 1.
	 */
	private int status;
	/**
	 * Stored and returned by reference, null until set.
	 */
	private ArrayList<SubGroupDTO> subGroupList;
	public int getSubCategoryID() {
		return subCategoryID;
	}
	public void setSubCategoryID(int subCategoryID) {
		this.subCategoryID = subCategoryID;
	}
	public String getSubCategoryName() {
		return subCategoryName;
	}
	public void setSubCategoryName(String subCategoryName) {
		this.subCategoryName = subCategoryName;
	}
	public int getCatSort() {
		return catSort;
	}
	public void setCatSort(int catSort) {
		this.catSort = catSort;
	}
	public int getLocationID() {
		return locationID;
	}
	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public ArrayList<SubGroupDTO> getSubGroupList() {
		return subGroupList;
	}
	public void setSubGroupList(ArrayList<SubGroupDTO> subGroupList) {
		this.subGroupList = subGroupList;
	}
}
