/*
 * Maps the KPI section of a sync response onto ValueDTO lists and writes them through ValueDAO on
 * database object 1, one step per key: New rows are inserted, Update rows are updated by ID, and
 * Delete entries are reduced to value IDs. The steps run in order on the same root object. A throw
 * in any of them ends the call, and the earlier writes stay as they are. getInstance lazily
 * creates the one shared parser, which holds no other state.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.ValueDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.ValueDTO;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs the KPIs (the "value" section, stored in the kpi table) in the order insert, update,
 * delete. Each step is driven by its own key in the root object.
 */
public class ValueJsonParser {

    /**
     * Public static, set only by getInstance here.
     */
    public static ValueJsonParser valueJsonParser=null;

    private ValueJsonParser() {

    }

    public static ValueJsonParser getInstance() {
        if(valueJsonParser==null) {
            valueJsonParser=new ValueJsonParser();
        }
        return valueJsonParser;
    }

    /**
     * A missing "New", "Update" or "Delete" key throws from getJSONArray and stops the rest. Only
     * JSONException is printed before it is rethrown; other exceptions from the DAO pass up
     * unprinted.
     */
    public void parseValueJsonAndSyncData(JSONObject valueRootObject) throws Exception {

        JSONArray valueArray;

        try {
            valueArray = valueRootObject.getJSONArray("New");
            if (valueArray != null) {
                ArrayList<ValueDTO> valuesList = getValuesList(valueArray);
                // Statuses from insert and update are only logged; a false result still lets the
                // later steps run.
                boolean status = ValueDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), valuesList);
                CommonUtils.getLogs("Value Insert Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }


        try {
            valueArray = valueRootObject.getJSONArray("Update");
            if (valueArray != null) {
                ArrayList<ValueDTO> valuesList = getValuesList(valueArray);
                boolean status = ValueDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1), valuesList);
                CommonUtils.getLogs("Value Update Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        try {
            JSONArray deleteValueArray = valueRootObject.getJSONArray("Delete");
            if (deleteValueArray != null) {
                ArrayList<Integer> valueIdsList = new ArrayList<>();
                int size = deleteValueArray.length();
                for (int i = 0; i < size; i++) {
                    // Only "value_id" is taken from each delete entry.
                    valueIdsList.add(CommonUtils.getIntFromString(deleteValueArray.getJSONObject(i).optString("value_id")));
                }
                // The delete result is not checked or logged.
                ValueDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(1), valueIdsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Maps each element to a DTO of the kpi columns. IDs, ordinals and status go through
     * getIntFromString; weight and expected_resolution_time are read as numbers, 0 when absent.
     * An element that is not an object makes getJSONObject throw.
     */
    private ArrayList<ValueDTO> getValuesList(JSONArray valueArray) throws Exception {


        ArrayList<ValueDTO> valuesList = new ArrayList<>();
        try {
            int size = valueArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = valueArray.getJSONObject(i);

                ValueDTO valueDTO = new ValueDTO();
                // JSON keys and setter names do not always match: ordinal_dept feeds
                // setOrdinalDepartment, subgroup_id feeds setSubGroupID and sub_category_id feeds
                // setSubCategoryID, so renaming a field means changing both sides with care.
                valueDTO.setValueID(CommonUtils.getIntFromString(jsonObject.optString("value_id")));
                valueDTO.setTeamID(CommonUtils.getIntFromString(jsonObject.optString("team_id")));
                // Text fields keep whatever optString gives, which is an empty string when the key
                // is missing, so these fields are never null.
                valueDTO.setValueName(jsonObject.optString("value_name"));
                valueDTO.setValueDescription(jsonObject.optString("value_description"));
                valueDTO.setValueExample(jsonObject.optString("value_example"));
                valueDTO.setValuePublicFeedback(jsonObject.optString("value_public_feedback"));
                valueDTO.setDepartmentID(CommonUtils.getIntFromString(jsonObject.optString("department_id")));
                valueDTO.setOrdinalAll(CommonUtils.getIntFromString(jsonObject.optString("ordinal_all")));
                valueDTO.setOrdinalDepartment(CommonUtils.getIntFromString(jsonObject.optString("ordinal_dept")));
                valueDTO.setSubGroupID(CommonUtils.getIntFromString(jsonObject.optString("subgroup_id")));
                valueDTO.setSubCategoryID(CommonUtils.getIntFromString(jsonObject.optString("sub_category_id")));
                // is_advanced_kpi is kept as the raw string and is not turned into a number or a
                // boolean.
                valueDTO.setIsAdvancedKPI(jsonObject.optString("is_advanced_kpi"));
                valueDTO.setStatus(CommonUtils.getIntFromString(jsonObject.optString("status")));
                // Unlike the integer fields, weight and expected_resolution_time are read as
                // doubles, so fractional values such as 1.5 survive.
                valueDTO.setWeight(jsonObject.optDouble("weight", 0));
                valueDTO.setExpectedResolutionTime(jsonObject.optDouble("expected_resolution_time", 0));
                valuesList.add(valueDTO);
            }
        } catch (Exception e) {
            // Any mapping failure is printed and rethrown before ValueDAO is called, so one bad
            // element keeps its whole array out of the database.
            e.printStackTrace();
            throw e;
        }

        return valuesList;
    }


}
