/*
 * Syncs sub-group records from a JSON payload through SubGroupDAO. New elements are inserted,
 * Update elements are written back by id and Delete elements are removed by subgroup_id, in that
 * order. getGroupList maps New and Update elements into SubGroupDTO objects that also carry the
 * parent sub_category_id. Each step prints and rethrows any exception, so one failure stops the
 * steps after it.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.SubGroupDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.SubGroupDTO;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubGroupJsonParser {

    public static SubGroupJsonParser subGroupJsonParser = null;
    private SubGroupJsonParser() {

    }
    /**
     * Returns the single lazily created instance, building it on the first call.
     */
    public static SubGroupJsonParser getInstance() {
        if (subGroupJsonParser == null) {
            subGroupJsonParser = new SubGroupJsonParser();
        }
        return subGroupJsonParser;
    }

    /**
     * getJSONArray throws JSONException for a missing key, so New and Update must both be present,
     * even if empty, for deletes to be reached. An empty array still calls the DAO, with an empty
     * list.
     */
    public void parseSubGroupJsonAndSyncData(JSONObject subGroupRootObject) throws Exception {

        try {
            JSONArray subGroupArray = subGroupRootObject.getJSONArray("New");
            if(subGroupArray != null) {
                ArrayList<SubGroupDTO> subGroupList = getGroupList(subGroupArray);
                boolean status = SubGroupDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), subGroupList);
                CommonUtils.getLogs("SubGroup Insert Status::::"+status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        try {
            JSONArray updateSubGroupArray = subGroupRootObject.getJSONArray("Update");
            if(updateSubGroupArray != null) {
                ArrayList<SubGroupDTO> subGroupList = getGroupList(updateSubGroupArray);
                boolean status = SubGroupDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1), subGroupList);
                CommonUtils.getLogs("SubGroup Update Status::::"+status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        try {
            JSONArray deleteSubGroupArray = subGroupRootObject.getJSONArray("Delete");
            if(deleteSubGroupArray != null) {
                // Only subgroup_id is taken from each Delete element, the same key getGroupList
                // reads as the DTO id.
                ArrayList<Integer> subGroupIdsList = new ArrayList<Integer>();
                int size = deleteSubGroupArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject deleteSubGroupJsonObject = deleteSubGroupArray.getJSONObject(i);
                    subGroupIdsList.add(CommonUtils.getIntFromString(deleteSubGroupJsonObject.optString("subgroup_id")));
                }
                SubGroupDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(1), subGroupIdsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Maps each element in order to a SubGroupDTO, converting subgroup_id, subgroup_sort,
     * location_id, status and sub_category_id with CommonUtils.getIntFromString and keeping
     * subgroup_name as text. A non-object element makes getJSONObject throw; the exception is
     * printed and rethrown, and the partly built list is dropped.
     */
    private ArrayList<SubGroupDTO> getGroupList(JSONArray subGroupArray) throws Exception{
        ArrayList<SubGroupDTO> subGroupList = new ArrayList<SubGroupDTO>();
        try {
            int size = subGroupArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject subGroupObject = subGroupArray.getJSONObject(i);
                SubGroupDTO subGroupDTO = new SubGroupDTO();
                subGroupDTO.setSubGroupID(CommonUtils.getIntFromString(subGroupObject.optString("subgroup_id")));
                subGroupDTO.setSubGroupSort(CommonUtils.getIntFromString(subGroupObject.optString("subgroup_sort")));
                subGroupDTO.setSubGroupName(subGroupObject.optString("subgroup_name"));
                subGroupDTO.setLocationID(CommonUtils.getIntFromString(subGroupObject.optString("location_id")));
                subGroupDTO.setStatus(CommonUtils.getIntFromString(subGroupObject.optString("status")));
                subGroupDTO.setSubCategoryID(CommonUtils.getIntFromString(subGroupObject.optString("sub_category_id")));
                subGroupList.add(subGroupDTO);
            }
            return  subGroupList;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
