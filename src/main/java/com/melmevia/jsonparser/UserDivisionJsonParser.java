/*
 * Syncs user-to-division links from a JSON payload. New entries are inserted with the given
 * operationType, updated entries are written by ID, and deleted entries are removed by
 * user_division_id, in that order. getInstance supplies one shared parser, and
 * getUserDivisionsList converts the insert and update arrays into DTOs. A JSON failure in any
 * stage is printed and rethrown, so later stages are skipped.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.UserDivisionDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.UserDivisionDTO;
import com.melmevia.enums.OperationType;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDivisionJsonParser {

    /**
     * Holds the lazily created parser returned by getInstance.
     */
    public static UserDivisionJsonParser userDivisionJsonParser=null;

    private UserDivisionJsonParser() {

    }

    /**
     * Builds the parser on the first call and returns the cached one afterwards.
     */
    public static UserDivisionJsonParser getInstance() {
        if(userDivisionJsonParser==null) {
            userDivisionJsonParser=new UserDivisionJsonParser();
        }
        return userDivisionJsonParser;
    }

    public void parseUserDivisionJsonAndSyncData(JSONObject userDivisionRootObject, OperationType operationType) throws Exception {

        // Reused for the "New" and "Update" arrays; the second assignment replaces the first.
        JSONArray userDivisionArray;

        try {
            // getJSONArray throws JSONException when "New" is absent or not an array, so the
            // update and delete stages never run in that case.
            userDivisionArray = userDivisionRootObject.getJSONArray("New");
            if (userDivisionArray != null) {
                ArrayList<UserDivisionDTO> userDivisionsList = getUserDivisionsList(userDivisionArray);
                // Only the insert receives operationType; the returned status is logged and not
                // checked.
                boolean status = UserDivisionDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), userDivisionsList, operationType);
                CommonUtils.getLogs("User Division Insert Status : " + status);
            }
        } catch (JSONException e) {
            // JSONException is printed and rethrown. Other exception types skip this print and
            // still leave the method.
            e.printStackTrace();
            throw e;
        }


        try {
            userDivisionArray = userDivisionRootObject.getJSONArray("Update");
            if (userDivisionArray != null) {
                ArrayList<UserDivisionDTO> userDivisionsList = getUserDivisionsList(userDivisionArray);
                boolean status = UserDivisionDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1), userDivisionsList);
                CommonUtils.getLogs("User Division Update Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        try {
            JSONArray deleteUserDivisionArray = userDivisionRootObject.getJSONArray("Delete");
            if (deleteUserDivisionArray != null) {
                ArrayList<Integer> userDivisionIdsList = new ArrayList<>();
                int size = deleteUserDivisionArray.length();
                for (int i = 0; i < size; i++) {
                    // Only user_division_id is taken from each delete entry; any other keys are
                    // ignored.
                    userDivisionIdsList.add(CommonUtils.getIntFromString(deleteUserDivisionArray.getJSONObject(i).optString("user_division_id")));
                }
                UserDivisionDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(1), userDivisionIdsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Produces one DTO per element, keeping the array order, with all three IDs run through
     * getIntFromString. An empty array gives an empty list. Any exception is printed and rethrown.
     */
    private ArrayList<UserDivisionDTO> getUserDivisionsList(JSONArray userDivisionArray) throws Exception {


        ArrayList<UserDivisionDTO> userDivisionsList = new ArrayList<>();
        try {
            int size = userDivisionArray.length();
            for (int i = 0; i < size; i++) {
                // getJSONObject throws on a non-object element, so one bad element fails the whole
                // batch.
                JSONObject jsonObject = userDivisionArray.getJSONObject(i);

                UserDivisionDTO userDivisionDTO = new UserDivisionDTO();
                userDivisionDTO.setUserDivisionID(CommonUtils.getIntFromString(jsonObject.optString("user_division_id")));
                userDivisionDTO.setUserID(CommonUtils.getIntFromString(jsonObject.optString("user_id")));
                userDivisionDTO.setDivisionID(CommonUtils.getIntFromString(jsonObject.optString("division_id")));
                userDivisionsList.add(userDivisionDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return userDivisionsList;
    }


}
