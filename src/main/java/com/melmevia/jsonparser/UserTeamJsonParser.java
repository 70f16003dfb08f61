/*
 * Turns the user-team section into UserTeamDTO lists and passes them to UserTeamDAO on database
 * object 1. The New array is inserted with the caller's operationType, Update rows are updated by
 * ID, and Delete entries are reduced to a list of link IDs. The three steps share only the root
 * object and run one after another, so a throw in one skips the later steps, and nothing here
 * undoes the ones already done. getInstance lazily creates the single parser that every caller
 * shares.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.UserTeamDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.UserTeamDTO;
import com.melmevia.enums.OperationType;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs user-team links (the "user_team" section, stored in the user_store table) in the order
 * insert, update, delete. Each step is driven by its own key in the root object.
 */
public class UserTeamJsonParser {

    /**
     * Public and static, so any code can read or replace the instance that getInstance hands out.
     */
    public static UserTeamJsonParser userTeamJsonParser=null;

    private UserTeamJsonParser() {

    }

    public static UserTeamJsonParser getInstance() {
        if(userTeamJsonParser==null) {
            userTeamJsonParser=new UserTeamJsonParser();
        }
        return userTeamJsonParser;
    }

    /**
     * A missing "New", "Update" or "Delete" key throws from getJSONArray and stops the rest. Only
     * JSONException is printed before it is rethrown; other exceptions from the DAO pass up
     * unprinted.
     */
    public void parseUserTeamJsonAndSyncData(JSONObject userTeamRootObject, OperationType operationType) throws Exception {

        JSONArray userTeamArray;

        try {
            userTeamArray = userTeamRootObject.getJSONArray("New");
            if (userTeamArray != null) {
                ArrayList<UserTeamDTO> userTeamsList = getUserTeamsList(userTeamArray);
                // Only the insert receives operationType; the update and delete calls take none.
                boolean status = UserTeamDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), userTeamsList, operationType);
                // The DAO's status is only logged, so a false result does not stop the update and
                // delete steps.
                CommonUtils.getLogs("User Team Insert Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }


        try {
            userTeamArray = userTeamRootObject.getJSONArray("Update");
            if (userTeamArray != null) {
                ArrayList<UserTeamDTO> userTeamsList = getUserTeamsList(userTeamArray);
                boolean status = UserTeamDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1), userTeamsList);
                CommonUtils.getLogs("User Team Update Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        try {
            JSONArray deleteUserTeamArray = userTeamRootObject.getJSONArray("Delete");
            if (deleteUserTeamArray != null) {
                ArrayList<Integer> userTeamIdsList = new ArrayList<>();
                int size = deleteUserTeamArray.length();
                for (int i = 0; i < size; i++) {
                    // Only "user_team_id" is taken from each delete entry.
                    userTeamIdsList.add(CommonUtils.getIntFromString(deleteUserTeamArray.getJSONObject(i).optString("user_team_id")));
                }
                // Unlike insert and update, the delete result is neither returned nor logged.
                UserTeamDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(1), userTeamIdsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Maps each element to a DTO holding the link ID, user ID and team ID. An element that is not
     * an object makes getJSONObject throw.
     */
    private ArrayList<UserTeamDTO> getUserTeamsList(JSONArray userTeamArray) throws Exception {


        ArrayList<UserTeamDTO> userTeamsList = new ArrayList<>();
        try {
            int size = userTeamArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = userTeamArray.getJSONObject(i);

                UserTeamDTO userTeamDTO = new UserTeamDTO();
                // Every field goes through optString, so a missing key reaches getIntFromString as
                // an empty string instead of throwing.
                userTeamDTO.setUserTeamID(CommonUtils.getIntFromString(jsonObject.optString("user_team_id")));
                userTeamDTO.setUserID(CommonUtils.getIntFromString(jsonObject.optString("user_id")));
                userTeamDTO.setTeamID(CommonUtils.getIntFromString(jsonObject.optString("team_id")));
                userTeamsList.add(userTeamDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return userTeamsList;
    }


}
