/*
 * Stores open-issue comment rows through OpenIssueDetailsDAO from two response shapes. One entry
 * point takes a sync section and reads only its "New" array, using the caller's operation type and
 * rethrowing JSON errors. The other reads an "open_issue_details" array, always inserts or
 * replaces, and swallows every exception. Both convert rows to UserValueCommentsDTO with the same
 * helper.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.OpenIssueDetailsDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.UserValueCommentsDTO;
import com.melmevia.enums.OperationType;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenIssueDetailsJsonParser {
    /**
     * Created at class load, so getInstance needs no null check.
     */
    private static OpenIssueDetailsJsonParser ourInstance = new OpenIssueDetailsJsonParser();

    public static OpenIssueDetailsJsonParser getInstance() {
        return ourInstance;
    }

    private OpenIssueDetailsJsonParser() {
    }

    /**
     * Only the "New" array is handled; "Update" or "Delete" arrays in the section are not read. A
     * missing "New" key throws JSONException, which is printed and rethrown.
     */
    public void parseOpenIssueDetailsJsonAndSyncData(JSONObject openIssueDetailsRootObject, OperationType operationType) throws Exception {
        try {
            JSONArray openIssueDetailsArray = openIssueDetailsRootObject.getJSONArray("New");
            if (openIssueDetailsArray != null) {
                ArrayList<UserValueCommentsDTO> openIssueDetailsList = getUserValueCommentsList(openIssueDetailsArray);
                boolean status = OpenIssueDetailsDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), openIssueDetailsList, operationType);
                CommonUtils.getLogs("LocationDepartment Insert Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Tolerates a null response and a response without "open_issue_details", since optJSONArray
     * then returns null and the insert is skipped. Failures while mapping or inserting are printed
     * and not rethrown, so the caller cannot tell whether rows were stored.
     */
    public void insertParseAndInsertOpenIssues(JSONObject responseObject) {
        if (responseObject != null && !responseObject.equals("")) {
            try {
                JSONArray jsonArray = responseObject.optJSONArray("open_issue_details");
                if (jsonArray != null) {
                    ArrayList<UserValueCommentsDTO> openIssueDetailsList = getUserValueCommentsList(jsonArray);
                    boolean status = OpenIssueDetailsDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), openIssueDetailsList, OperationType.OPERATION_INSERT_OR_REPLACE);
                    CommonUtils.getLogs("Open Issues Details Insert Status : " + status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps each element to a UserValueCommentsDTO in array order; the three ids go through
     * getIntFromString and text fields are empty strings when absent. A non-object element throws
     * JSONException, which is rethrown, so no partial list is returned.
     */
    private ArrayList<UserValueCommentsDTO> getUserValueCommentsList(JSONArray openIssueDetailsArray) throws Exception {
        ArrayList<UserValueCommentsDTO> userValueCommentsList = new ArrayList<>();
        try {
            int openIssueDetailsCount = openIssueDetailsArray.length();
            for (int openIssueDetailsIndex = 0; openIssueDetailsIndex < openIssueDetailsCount; openIssueDetailsIndex++) {
                JSONObject openIssueDetailsObject = openIssueDetailsArray.getJSONObject(openIssueDetailsIndex);
                UserValueCommentsDTO userValueCommentsDTO = new UserValueCommentsDTO();
                userValueCommentsDTO.setCommentId(CommonUtils.getIntFromString(openIssueDetailsObject.optString("comment_id")));
                userValueCommentsDTO.setUserID(CommonUtils.getIntFromString(openIssueDetailsObject.optString("user_id")));
                userValueCommentsDTO.setUserValueID(CommonUtils.getIntFromString(openIssueDetailsObject.optString("user_value_id")));
                userValueCommentsDTO.setComment(openIssueDetailsObject.optString("comment"));
                userValueCommentsDTO.setFileName(openIssueDetailsObject.optString("file_name"));
                userValueCommentsDTO.setCreatedDate(openIssueDetailsObject.optString("created_date"));
                userValueCommentsDTO.setUserFirstName(openIssueDetailsObject.optString("user_first_name"));
                userValueCommentsDTO.setUserLastName(openIssueDetailsObject.optString("user_last_name"));
                userValueCommentsList.add(userValueCommentsDTO);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
        return userValueCommentsList;
    }
}
