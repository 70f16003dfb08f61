/*
 * Syncs user-to-location links from a JSON payload. The "New" array is inserted, then the "Update"
 * array is applied by ID, then the user_location_id values in "Delete" are removed. Both the
 * insert and update stages convert their arrays through getUserLocationList, and all three stages
 * use the shared parser from getInstance. A JSONException in any stage is printed and rethrown, so
 * the stages after it do not run.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.UserLocationDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.UserLocationDTO;
import com.melmevia.enums.OperationType;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLocationJsonParser {
    /**
     * Set lazily by getInstance; it is the only state in the class.
     */
    public static UserLocationJsonParser userLocationJsonParser=null;

    private UserLocationJsonParser() {

    }

    /**
     * Returns one cached parser, creating it when the field is still null.
     */
    public static UserLocationJsonParser getInstance() {
        if(userLocationJsonParser==null) {
            userLocationJsonParser=new UserLocationJsonParser();
        }
        return userLocationJsonParser;
    }

    public void parseUserLocationJsonAndSyncData(JSONObject userLocationRootObject, OperationType operationType) throws Exception {

        try {
            // getJSONArray throws JSONException when the key is missing or not an array, so a
            // payload without "New" fails before any update or delete.
            JSONArray userLocationArray = userLocationRootObject.getJSONArray("New");
            if (userLocationArray != null) {
                ArrayList<UserLocationDTO> userLocationList = getUserLocationList(userLocationArray);
                // The insert alone receives operationType, and its status is only logged.
                boolean status = UserLocationDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), userLocationList, operationType);
                CommonUtils.getLogs("UserLocation Insert Status : " + status);
            }
        } catch (JSONException e) {
            // JSONException is printed and rethrown. Other exceptions, such as ones from the DAO,
            // leave the method without this print.
            e.printStackTrace();
            throw e;
        }

        try {
            JSONArray updateUserLocationArray = userLocationRootObject.getJSONArray("Update");
            if (updateUserLocationArray != null) {
                ArrayList<UserLocationDTO> userLocationList = getUserLocationList(updateUserLocationArray);
                boolean status = UserLocationDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1), userLocationList);
                CommonUtils.getLogs("UserLocation Update Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        try {
            JSONArray deleteUserLocationArray = userLocationRootObject.getJSONArray("Delete");
            if (deleteUserLocationArray != null) {
                ArrayList<Integer> userLocationIdsList = new ArrayList<>();
                int size = deleteUserLocationArray.length();
                for (int i = 0; i < size; i++) {
                    // Only user_location_id is taken from each delete entry, and all entries are
                    // converted before the single DAO call.
                    userLocationIdsList.add(CommonUtils.getIntFromString(deleteUserLocationArray.getJSONObject(i).optString("user_location_id")));
                }
                UserLocationDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(1), userLocationIdsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Creates one DTO per element in array order, so an empty array gives an empty list. The link,
     * user and location IDs are each run through getIntFromString. Any failure is printed and
     * rethrown, and no partial list is returned.
     */
    private ArrayList<UserLocationDTO> getUserLocationList(JSONArray userLocationArray) throws Exception {

        ArrayList<UserLocationDTO> userLocationList = new ArrayList<>();
        try {

            int size = userLocationArray.length();
            for (int i = 0; i < size; i++) {
                // A non-object element makes getJSONObject throw, failing the whole conversion.
                JSONObject userLocationObject = userLocationArray.getJSONObject(i);

                UserLocationDTO userLocationDTO = new UserLocationDTO();
                userLocationDTO.setUserLocationID(CommonUtils.getIntFromString(userLocationObject.optString("user_location_id")));
                userLocationDTO.setUserID(CommonUtils.getIntFromString(userLocationObject.optString("user_id")));
                userLocationDTO.setLocationID(CommonUtils.getIntFromString(userLocationObject.optString("location_id")));
                userLocationList.add(userLocationDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return userLocationList;
    }
}
