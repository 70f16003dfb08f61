/*
 * Syncs user accounts from a JSON payload into the database in three ordered steps: insert the
 * "New" array, update by ID from the "Update" array, and delete by user_id from the "Delete"
 * array. getUsersList maps the insert and update arrays to UserDTOs, leaving password, last-sync
 * and checked fields empty. getUserObject is a single-record variant of that mapping that takes
 * the password and sync date from its caller. A JSONException in any step is printed and rethrown,
 * which skips the steps after it.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.UserDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.UserDTO;
import com.melmevia.enums.OperationType;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserJsonParser {
    /**
     * Filled on the first getInstance call; the parser keeps no per-sync state.
     */
    public static UserJsonParser userJsonParser=null;

    private UserJsonParser() {

    }

    /**
     * Creates the parser once and then returns the same instance on every later call.
     */
    public static UserJsonParser getInstance() {
        if(userJsonParser==null) {
            userJsonParser=new UserJsonParser();
        }
        return userJsonParser;
    }

    public void parseUserJsonAndSyncData(JSONObject userRootObject, OperationType operationType) throws Exception {

        // Reused for the "New" and then the "Update" array.
        JSONArray userArray;

        try {
            // getJSONArray throws JSONException if "New" is missing or not an array, ending the
            // call before updates or deletes.
            userArray = userRootObject.getJSONArray("New");
            if (userArray != null) {
                ArrayList<UserDTO> usersList = getUsersList(userArray);
                // operationType applies only to this insert; the boolean is logged but does not
                // affect later steps.
                boolean status = UserDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), usersList, operationType);
                CommonUtils.getLogs("User Insert Status : " + status);
            }
        } catch (JSONException e) {
            // Only JSON errors are printed here; other exceptions propagate without the stack
            // trace print.
            e.printStackTrace();
            throw e;
        }

        try {
            userArray = userRootObject.getJSONArray("Update");
            if (userArray != null) {
                ArrayList<UserDTO> usersList = getUsersList(userArray);
                boolean status = UserDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1), usersList);
                CommonUtils.getLogs("User Update Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }


        try {
            JSONArray deleteUserArray = userRootObject.getJSONArray("Delete");
            if (deleteUserArray != null) {
                int size = deleteUserArray.length();
                ArrayList<Integer> userIDsList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    // Only user_id is read from each delete entry. The IDs are collected in array
                    // order, and the DAO is called once with the whole list.
                    userIDsList.add(CommonUtils.getIntFromString(deleteUserArray.getJSONObject(i).optString("user_id")));
                }
                UserDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(1), userIDsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Turns each array element into one UserDTO, in order, so an empty array gives an empty list.
     * The role, company and user IDs go through getIntFromString; the name, title, email,
     * notification and visibility fields are copied as strings. Any exception is printed and
     * rethrown, discarding the partial list.
     */
    private ArrayList<UserDTO> getUsersList(JSONArray userArray) throws Exception {

        //User Module Parser
        ArrayList<UserDTO> usersList = new ArrayList<UserDTO>();
        try {
            int size = userArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject userObject = userArray.getJSONObject(i);

                UserDTO userDTO = new UserDTO();

                userDTO.setUserID(CommonUtils.getIntFromString(userObject.optString("user_id")));
                userDTO.setRoleID(CommonUtils.getIntFromString(userObject.optString("role_id")));
                userDTO.setCompanyID(CommonUtils.getIntFromString(userObject.optString("company_id")));
                userDTO.setUserName(userObject.optString("user_username"));
                // The password, last-sync value and checked flag are not read from the payload;
                // each is set to an empty string here.
                userDTO.setPassword("");
                userDTO.setUserFirstName(userObject.optString("user_first_name"));
                userDTO.setUserLastName(userObject.optString("user_last_name"));
                userDTO.setUserTitle(userObject.optString("user_title"));
                userDTO.setUserEmail(userObject.optString("user_email"));
                userDTO.setUserEmailNotification(userObject.optString("user_email_notification"));
                userDTO.setUserVisible(userObject.optString("user_visible"));
                userDTO.setLastSync("");
                userDTO.setIsChecked("");

                usersList.add(userDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return usersList;
    }

    /**
     * Performs the same field mapping as getUsersList for one object, but the password and
     * last-sync value come from the arguments. Any exception is printed and swallowed, so the
     * caller may receive a DTO with only the fields set before the failure.
     */
    private UserDTO getUserObject(JSONObject userObject, String password, String syncDate) {
        UserDTO userDTO = new UserDTO();
        try {
            userDTO.setUserID(CommonUtils.getIntFromString(userObject.optString("user_id")));
            userDTO.setRoleID(CommonUtils.getIntFromString(userObject.optString("role_id")));
            userDTO.setCompanyID(CommonUtils.getIntFromString(userObject.optString("company_id")));
            userDTO.setUserName(userObject.optString("user_username"));
            userDTO.setPassword(password);
            userDTO.setUserFirstName(userObject.optString("user_first_name"));
            userDTO.setUserLastName(userObject.optString("user_last_name"));
            userDTO.setUserTitle(userObject.optString("user_title"));
            userDTO.setUserEmail(userObject.optString("user_email"));
            userDTO.setUserEmailNotification(userObject.optString("user_email_notification"));
            userDTO.setUserVisible(userObject.optString("user_visible"));
            userDTO.setLastSync(syncDate);
            userDTO.setIsChecked("");


        } catch (Exception e) {
            e.printStackTrace();

        }
        return userDTO;
    }


}
