/*
 * Carries one value row between screens and callbacks as a mutable, Serializable bean, and is the
 * payload type of the notes and camera option listeners. It holds fields for a comment or KPI
 * response, such as comment text, date, weight, status and image data, next to the request's
 * description fields for value, sub-category, sub-group, department, team and ordering. Every
 * field is private and is reached only through a plain getter and setter pair, which store and
 * return what was given with no checks. Fields with no initializer start as null for strings and 0
 * for numbers; imagePath, imageBase64, kpiComment and the image list start empty instead.
 */
package com.melmevia.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class ValueDTO implements Serializable
{

    //***** Comment Response Row columns *******//
    private int generalCommentId;

    private String generalComment;

    /**
     * Kept as text exactly as supplied; this class does no date parsing or formatting.
     */
    private String submittedDate;

    /**
     * Stored as a double with no unit conversion or range check, and 0.0 until set.
     */
    private double expectedResolutionTime;

    private double weight;

    /**
     * A plain int code that is 0 until set; this class enforces no set of allowed values.
     */
    private int status;

    private int userID;

    private int rowID;

    private String rateInfo;

    /**
     * Defaults to an empty string rather than null, so reading it before any set gives "";
     * setImagePath(null) still replaces that default with null.
     */
    private String imagePath = "";

    /**
     * Same empty-string default as imagePath, and independent of the pair list below: setting one
     * does not update the other.
     */
    private String imageBase64 = "";

    //*****  KPI Response Row columns *******//
    private String kpiComment = "";

    //************* Request Column Description *******//

    private String subGroupName;

    private String subCategoryName;

    private int subCategoryID;

    private int valueID;

    private int teamID;

    private String valueName;

    private String valueDescription;

    private String valueExample;

    private String valuePublicFeedback;

    private int departmentID;

    /**
     * The two ordinals are independent ints; nothing here keeps them consistent or renumbers other
     * rows.
     */
    private int ordinalAll;

    private int ordinalDepartment;

    /**
     * Starts as an empty list, so callers can add pairs without a null check.
     */
    private ArrayList<ImagePathBase64Pair> imagePathBase64PairsList = new ArrayList<>();

    private int subGroupID;

    /**
     * A String, not a boolean: getIsAdvancedKPI returns whatever text was set, or null if it was
     * never set.
     */
    private String isAdvancedKPI;


    /**
     * Returns the stored list object itself, so adding to or clearing the returned list changes
     * this DTO.
     */
    public ArrayList<ImagePathBase64Pair> getImagePathBase64PairsList() {
        return imagePathBase64PairsList;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show up here;
     * passing null replaces the empty default with null.
     */
    public void setImagePathBase64PairsList(ArrayList<ImagePathBase64Pair> imagePathBase64PairsList) {
        this.imagePathBase64PairsList = imagePathBase64PairsList;
    }

    public int getGeneralCommentId() {
        return generalCommentId;
    }

    public void setGeneralCommentId(int generalCommentId) {
        this.generalCommentId = generalCommentId;
    }

    public String getGeneralComment() {
        return generalComment;
    }

    public void setGeneralComment(String generalComment) {
        this.generalComment = generalComment;
    }

    public String getSubmittedDate() {
        return submittedDate;
    }

    public void setSubmittedDate(String submittedDate) {
        this.submittedDate = submittedDate;
    }

    public double getExpectedResolutionTime() {
        return expectedResolutionTime;
    }

    public void setExpectedResolutionTime(double expectedResolutionTime) {
        this.expectedResolutionTime = expectedResolutionTime;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getRowID() {
        return rowID;
    }

    public void setRowID(int rowID) {
        this.rowID = rowID;
    }

    public String getRateInfo() {
        return rateInfo;
    }

    public void setRateInfo(String rateInfo) {
        this.rateInfo = rateInfo;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public String getKpiComment() {
        return kpiComment;
    }

    public void setKpiComment(String kpiComment) {
        this.kpiComment = kpiComment;
    }

    public String getSubGroupName() {
        return subGroupName;
    }

    public void setSubGroupName(String subGroupName) {
        this.subGroupName = subGroupName;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public int getSubCategoryID() {
        return subCategoryID;
    }

    public void setSubCategoryID(int subCategoryID) {
        this.subCategoryID = subCategoryID;
    }

    public int getValueID() {
        return valueID;
    }

    public void setValueID(int valueID) {
        this.valueID = valueID;
    }

    public int getTeamID() {
        return teamID;
    }

    public void setTeamID(int teamID) {
        this.teamID = teamID;
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public String getValueDescription() {
        return valueDescription;
    }

    public void setValueDescription(String valueDescription) {
        this.valueDescription = valueDescription;
    }

    public String getValueExample() {
        return valueExample;
    }

    public void setValueExample(String valueExample) {
        this.valueExample = valueExample;
    }

    public String getValuePublicFeedback() {
        return valuePublicFeedback;
    }

    public void setValuePublicFeedback(String valuePublicFeedback) {
        this.valuePublicFeedback = valuePublicFeedback;
    }

    public int getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(int departmentID) {
        this.departmentID = departmentID;
    }

    public int getOrdinalAll() {
        return ordinalAll;
    }

    public void setOrdinalAll(int ordinalAll) {
        this.ordinalAll = ordinalAll;
    }

    public int getOrdinalDepartment() {
        return ordinalDepartment;
    }

    public void setOrdinalDepartment(int ordinalDepartment) {
        this.ordinalDepartment = ordinalDepartment;
    }

    public int getSubGroupID() {
        return subGroupID;
    }

    public void setSubGroupID(int subGroupID) {
        this.subGroupID = subGroupID;
    }

    public String getIsAdvancedKPI() {
        return isAdvancedKPI;
    }

    public void setIsAdvancedKPI(String isAdvancedKPI) {
        this.isAdvancedKPI = isAdvancedKPI;
    }
}
