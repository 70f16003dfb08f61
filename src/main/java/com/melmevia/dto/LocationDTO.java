/*
 * Mutable bean for one location: its ID, name, company, region and division IDs, time zone,
 * description, two visibility strings and two lists of TeamDTO. Values are stored and returned as
 * given, and toString exposes the name to any code that renders the object as text.
 */
package com.melmevia.dto;

import java.util.ArrayList;

public class LocationDTO {

	private int locationID;
	private String locationName;
	private int companyID;
	private String timeZone;
	/**
	 * Both visibility settings are plain Strings; no allowed values are checked here.
	 */
	private String locationSubCategoryVisibility;
	private String locationSubGroupVisibility;
	private String locationDescription;
	/**
	 * teamsList and storesList both hold TeamDTO items and stay null until a setter runs, so
	 * callers must check before iterating.
	 */
	private ArrayList<TeamDTO> teamsList;
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	/**
	 * Returns the stored list reference, not a copy; the same holds for getStoresList.
	 */
	public ArrayList<TeamDTO> getTeamsList() {
		return teamsList;
	}
	public void setTeamsList(ArrayList<TeamDTO> teamsList) {
		this.teamsList = teamsList;
	}
	private ArrayList<TeamDTO> storesList;
	
	private int regionID;
	private int divisionID;
	public int getRegionID() {
		return regionID;
	}
	public void setRegionID(int regionID) {
		this.regionID = regionID;
	}
	public int getDivisionID() {
		return divisionID;
	}
	public void setDivisionID(int divisionID) {
		this.divisionID = divisionID;
	}
	public int getCompanyID() {
		return companyID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	public String getLocationDescription() {
		return locationDescription;
	}
	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
	}
	
	public ArrayList<TeamDTO> getStoresList() {
		return storesList;
	}
	public void setStoresList(ArrayList<TeamDTO> storesList) {
		this.storesList = storesList;
	}
	public int getLocationID() {
		return locationID;
	}
	public void setLocationID(int locationID) {
		this.locationID = locationID;
	}
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	public String getLocationSubCategoryVisibility() {
		return locationSubCategoryVisibility;
	}
	public void setLocationSubCategoryVisibility(
			String locationSubCategoryVisibility) {
		this.locationSubCategoryVisibility = locationSubCategoryVisibility;
	}
	public String getLocationSubGroupVisibility() {
		return locationSubGroupVisibility;
	}
	public void setLocationSubGroupVisibility(String locationSubGroupVisibility) {
		this.locationSubGroupVisibility = locationSubGroupVisibility;
	}
	/**
	 * Returns locationName unchanged, so an unnamed location prints as "null" in string
	 * concatenation and gives null to callers that use toString directly.
	 */
	@Override
	public String toString() {
		return locationName;
	}
	
}
