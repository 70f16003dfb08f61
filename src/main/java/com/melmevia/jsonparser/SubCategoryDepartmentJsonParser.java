/*
 * Syncs sub-category-to-department links from a JSON payload into the local database through
 * SubCategoryDepartmentDAO. The New, Update and Delete arrays are handled in that order. The first
 * two are mapped by getSubCategoryDepartmentList into DTOs carrying both ids and an ordinal, and
 * the last only into sub_category_department_id values. Any exception is printed and rethrown, so
 * a failure in one step skips the steps after it.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.SubCategoryDepartmentDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.SubCategoryDepartmentDTO;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategoryDepartmentJsonParser {

    /**
     * Public and created lazily on the first getInstance call; until then it is null.
     */
    public static SubCategoryDepartmentJsonParser subCategoryDepartmentJsonParser = null;
    private SubCategoryDepartmentJsonParser() {

    }
    public static SubCategoryDepartmentJsonParser getInstance() {
        if (subCategoryDepartmentJsonParser == null) {
            subCategoryDepartmentJsonParser = new SubCategoryDepartmentJsonParser();
        }
        return subCategoryDepartmentJsonParser;
    }

    /**
     * No OperationType is taken here, so insertRecords is called with the DAO's two-argument form.
     * getJSONArray throws when a key is absent, so a payload lacking New also skips its Update and
     * Delete arrays.
     */
    public void parseSubCategoryDepartmentJsonAndSyncData(JSONObject subCategoryDepartmentRootObject) throws Exception {

        try {
            JSONArray subCategoryDepartmentArray = subCategoryDepartmentRootObject.getJSONArray("New");
            if(subCategoryDepartmentArray != null) {
                ArrayList<SubCategoryDepartmentDTO> subCategoryDepartmentList = getSubCategoryDepartmentList(subCategoryDepartmentArray);
                boolean status = SubCategoryDepartmentDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), subCategoryDepartmentList);
               CommonUtils.getLogs("SubCategoryDepartment  Insert Status : " + status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        try {
            JSONArray updateSubCategoryDepartmentArray = subCategoryDepartmentRootObject.getJSONArray("Update");
            if(updateSubCategoryDepartmentArray != null) {
                ArrayList<SubCategoryDepartmentDTO> subCategoryDepartmentList = getSubCategoryDepartmentList(updateSubCategoryDepartmentArray);
                boolean status = SubCategoryDepartmentDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1), subCategoryDepartmentList);
                CommonUtils.getLogs("SubCategoryDepartment  Update Status : " + status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        try {
            JSONArray deleteSubCategoryDepartmentArray = subCategoryDepartmentRootObject.getJSONArray("Delete");
            if(deleteSubCategoryDepartmentArray != null) {
                // Only sub_category_department_id is read from each Delete element; the list keeps
                // the array's order and any repeated ids.
                ArrayList<Integer> subCategoryDepartmentIdsList = new ArrayList<Integer>();
                int size = deleteSubCategoryDepartmentArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject deleteSubCategoryDepartmentJsonObject = deleteSubCategoryDepartmentArray.getJSONObject(i);
                    subCategoryDepartmentIdsList.add(CommonUtils.getIntFromString(deleteSubCategoryDepartmentJsonObject.optString("sub_category_department_id")));
                }
                SubCategoryDepartmentDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(1), subCategoryDepartmentIdsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Maps each element to a SubCategoryDepartmentDTO with four int fields, each read by optString
     * and converted by CommonUtils.getIntFromString, so an absent key reaches the converter as an
     * empty string. An element that is not an object makes getJSONObject throw, and the whole list
     * is discarded.
     */
    private ArrayList<SubCategoryDepartmentDTO> getSubCategoryDepartmentList(JSONArray subCategoryDepartmentArray) throws Exception{
        ArrayList<SubCategoryDepartmentDTO> subCategoryDepartmentList = new ArrayList<SubCategoryDepartmentDTO>();
        try {
            int size = subCategoryDepartmentArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject subCategoryDepartmentObject = subCategoryDepartmentArray.getJSONObject(i);
                SubCategoryDepartmentDTO subCategoryDepartmentDTO = new SubCategoryDepartmentDTO();
                subCategoryDepartmentDTO.setSubCategoryDepartmentID(CommonUtils.getIntFromString(subCategoryDepartmentObject.optString("sub_category_department_id")));
                subCategoryDepartmentDTO.setSubCategoryID(CommonUtils.getIntFromString(subCategoryDepartmentObject.optString("sub_category_id")));
                subCategoryDepartmentDTO.setDepartmentID(CommonUtils.getIntFromString(subCategoryDepartmentObject.optString("department_id")));
                subCategoryDepartmentDTO.setOrdinal(CommonUtils.getIntFromString(subCategoryDepartmentObject.optString("ordinal")));
                subCategoryDepartmentList.add(subCategoryDepartmentDTO);
            }
            return  subCategoryDepartmentList;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
