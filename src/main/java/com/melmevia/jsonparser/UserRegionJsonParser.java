/*
 * Syncs user-to-region links from a JSON payload in a fixed order: the "New" array is inserted,
 * the "Update" array is updated by ID, and the user_region_id values from "Delete" are deleted.
 * getUserRegionList converts the insert and update arrays to DTOs, and getInstance supplies the
 * single shared parser. A JSONException in any stage is printed and rethrown, which stops the
 * remaining stages.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.UserRegionDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.UserRegionDTO;
import com.melmevia.enums.OperationType;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegionJsonParser {

    /**
     * Holds the parser created on the first getInstance call.
     */
    public static UserRegionJsonParser userRegionJsonParser=null;

    private UserRegionJsonParser() {

    }

    /**
     * Creates the parser once and then hands back that same object.
     */
    public static UserRegionJsonParser getInstance() {
        if(userRegionJsonParser==null) {
            userRegionJsonParser=new UserRegionJsonParser();
        }
        return userRegionJsonParser;
    }

    public void parseUserRegionJsonAndSyncData(JSONObject userRegionRootObject, OperationType operationType) throws Exception {

        try {
            // getJSONArray throws JSONException if "New" is absent or not an array, ending the
            // call before updates and deletes.
            JSONArray userRegionArray = userRegionRootObject.getJSONArray("New");
            if (userRegionArray != null) {
                ArrayList<UserRegionDTO> userRegionsList = getUserRegionList(userRegionArray);
                // Only the insert uses operationType; the status is logged, and the update stage
                // runs regardless of its value.
                boolean status = UserRegionDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), userRegionsList, operationType);
                CommonUtils.getLogs("User Region Insert Status : " + status);
            }
        } catch (JSONException e) {
            // Catches only JSONException for printing; other exceptions still propagate through
            // the throws clause.
            e.printStackTrace();
            throw e;
        }

// Update User Region


        try {
            JSONArray userRegionArray = userRegionRootObject.getJSONArray("Update");
            if (userRegionArray != null) {
                ArrayList<UserRegionDTO> userRegionsList = getUserRegionList(userRegionArray);
                boolean status = UserRegionDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1), userRegionsList);
                CommonUtils.getLogs("User Region Update Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }


// Delete User Region

        try {
            JSONArray deleteUserRegionArray = userRegionRootObject.getJSONArray("Delete");
            if (deleteUserRegionArray != null) {
                ArrayList<Integer> userRegionIdsList = new ArrayList<>();
                int size = deleteUserRegionArray.length();
                for (int i = 0; i < size; i++) {
                    // Reads only user_region_id from each entry and converts every entry before
                    // the one DAO call.
                    userRegionIdsList.add(CommonUtils.getIntFromString(deleteUserRegionArray.getJSONObject(i).optString("user_region_id")));
                }
                UserRegionDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(1), userRegionIdsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }


    }

    /**
     * Maps each element, in index order, to a DTO whose three IDs come from getIntFromString. An
     * empty array yields an empty list. Any exception is printed and rethrown.
     */
    private ArrayList<UserRegionDTO> getUserRegionList(JSONArray userRegionArray) throws Exception {

        ArrayList<UserRegionDTO> userRegionList = new ArrayList<>();
        try {
            int size = userRegionArray.length();

            for (int i = 0; i < size; i++) {
                // getJSONObject throws on a non-object element, aborting the whole list.
                JSONObject jsonObject = userRegionArray.getJSONObject(i);

                UserRegionDTO userRegionDTO = new UserRegionDTO();
                userRegionDTO.setUserRegionID(CommonUtils.getIntFromString(jsonObject.optString("user_region_id")));
                userRegionDTO.setUserID(CommonUtils.getIntFromString(jsonObject.optString("user_id")));
                userRegionDTO.setRegionID(CommonUtils.getIntFromString(jsonObject.optString("region_id")));
                userRegionList.add(userRegionDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return userRegionList;
    }


}
