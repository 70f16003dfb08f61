/*
 * Syncs sub-category records from a JSON payload through SubCategoryDAO. It inserts the New array,
 * updates by id from the Update array and deletes by id from the Delete array, in that order.
 * getSubCategoryList maps the New and Update elements into SubCategoryDTO objects, while deletes
 * need only sub_category_id. Every exception is printed and rethrown, so a failing step prevents
 * the later ones.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.SubCategoryDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.SubCategoryDTO;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategoryJsonParser {

    public static SubCategoryJsonParser subCategoryJsonParser = null;
    private SubCategoryJsonParser() {

    }
    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static SubCategoryJsonParser getInstance() {
        if (subCategoryJsonParser == null) {
            subCategoryJsonParser = new SubCategoryJsonParser();
        }
        return subCategoryJsonParser;
    }

    /**
     * Each key is read with getJSONArray, which throws JSONException when the key is missing, so a
     * payload without New ends the sync before its updates and deletes are applied.
     */
    public void parseSubCategoryJsonAndSyncData(JSONObject subCategoryRootObject) throws Exception {

        try {
            JSONArray subCategoryArray = subCategoryRootObject.getJSONArray("New");
            if(subCategoryArray != null) {
                ArrayList<SubCategoryDTO> subCategoryList = getSubCategoryList(subCategoryArray);
                boolean status = SubCategoryDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), subCategoryList);
               CommonUtils.getLogs("SubCategory Insert Status : " + status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        try {
            JSONArray updateSubCategoryArray = subCategoryRootObject.getJSONArray("Update");
            if(updateSubCategoryArray != null) {
                ArrayList<SubCategoryDTO> subCategoryList = getSubCategoryList(updateSubCategoryArray);
                boolean status = SubCategoryDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1), subCategoryList);
                CommonUtils.getLogs("SubCategory Update Status : " + status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        try {
            JSONArray deleteSubCategoryArray = subCategoryRootObject.getJSONArray("Delete");
            if(deleteSubCategoryArray != null) {
                // Delete elements contribute only their sub_category_id, converted to an int and
                // kept in array order.
                ArrayList<Integer> subCategoryIdsList = new ArrayList<Integer>();
                int size = deleteSubCategoryArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject deleteSubCategoryJsonObject = deleteSubCategoryArray.getJSONObject(i);
                    subCategoryIdsList.add(CommonUtils.getIntFromString(deleteSubCategoryJsonObject.optString("sub_category_id")));
                }
                SubCategoryDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(1), subCategoryIdsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Builds one SubCategoryDTO per element, converting id, sort value, location id and status
     * from strings and keeping the name as text; optString turns an absent key into an empty
     * string. If any element is not a JSON object, the exception is printed and rethrown, so no
     * partial list is returned.
     */
    private ArrayList<SubCategoryDTO> getSubCategoryList(JSONArray subCategoryArray) throws Exception{
        ArrayList<SubCategoryDTO> subCategoryList = new ArrayList<SubCategoryDTO>();
        try {
            int size = subCategoryArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject subCategoryObject = subCategoryArray.getJSONObject(i);
                SubCategoryDTO subCategoryDTO = new SubCategoryDTO();
                subCategoryDTO.setSubCategoryID(CommonUtils.getIntFromString(subCategoryObject.optString("sub_category_id")));
                subCategoryDTO.setSubCategoryName(subCategoryObject.optString("sub_category_name"));
                subCategoryDTO.setCatSort(CommonUtils.getIntFromString(subCategoryObject.optString("cat_sort")));
                subCategoryDTO.setLocationID(CommonUtils.getIntFromString(subCategoryObject.optString("location_id")));
                subCategoryDTO.setStatus(CommonUtils.getIntFromString(subCategoryObject.optString("status")));
                subCategoryList.add(subCategoryDTO);
            }
            return  subCategoryList;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
