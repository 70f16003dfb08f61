/*
 * Holds one sub group's fields plus the KPIs listed under it, with plain getters and setters and
 * no checks.
 */
package com.melmevia.dto;

import java.util.ArrayList;

/**
 * One row of the subgroup table. On the feedback form screen it also carries the KPIs that
 * KpiDataBind grouped under it; ID 0 stands for KPIs with no sub group.
 */
public class SubGroupDTO {

	private int subGroupID;
	private String subGroupName;
	/**
	 * Mirrors subgroup_sort. In the store KPI query, a KPI with no sub group row sorts as if this
	 * were 0.
	 */
	private int subGroupSort;
	/**
	 * Holds the location ID as set; nothing in this class reads it.
	 */
	private int locationID;
	/**
	 * Held as an int with no meaning applied here; the store KPI query filters on KPI and category
	 * status, not on this value.
	 */
	private int status;
	/**
	 * The parent sub category's ID, kept so a sub group can be matched to the category that holds
	 * it.
	 */
	private int subCategoryID;
	/**
	 * Stored and returned by reference, null until set.
	 */
	private ArrayList<ValueDTO> valuesList;
	public int getSubGroupID() {
		return subGroupID;
	}
	public void setSubGroupID(int subGroupID) {
		this.subGroupID = subGroupID;
	}
	public String getSubGroupName() {
		return subGroupName;
	}
	public void setSubGroupName(String subGroupName) {
		this.subGroupName = subGroupName;
	}
	public int getSubGroupSort() {
		return subGroupSort;
	}
	public void setSubGroupSort(int subGroupSort) {
		this.subGroupSort = subGroupSort;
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
	public int getSubCategoryID() {
		return subCategoryID;
	}
	public void setSubCategoryID(int subCategoryID) {
		this.subCategoryID = subCategoryID;
	}
	public ArrayList<ValueDTO> getValuesList() {
		return valuesList;
	}
	public void setValuesList(ArrayList<ValueDTO> valuesList) {
		this.valuesList = valuesList;
	}
}
