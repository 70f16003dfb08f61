/*
 * Turns JSON payloads about open issues into OpenIssuesDTO lists and hands them to OpenIssuesDAO
 * and UserUnreadCommentsDAO on the database from DataBaseContext.getDBObject(1). A single shared
 * instance is used. getOpenIssuesFromJson is the common mapper, and it also leaves the issue count
 * and the summed unread-comment count of the array it last parsed in two instance fields.
 * insertParseAndInsertOpenIssues reads those fields right after mapping, so mapping must come
 * before the two count updates. The sync method handles New, Update and Delete arrays in that
 * order.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.OpenIssuesDAO;
import com.melmevia.dao.UserUnreadCommentsDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.OpenIssuesDTO;
import com.melmevia.enums.OperationType;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenIssuesJsonParser {

    /**
     * Created eagerly when the class loads, so getInstance always returns this object and every
     * caller shares the two counter fields below.
     */
    private static OpenIssuesJsonParser ourInstance = new OpenIssuesJsonParser();
    /**
     * Element count of the last array given to getOpenIssuesFromJson; stays 0 when that array was
     * empty.
     */
    private int openIssuesCount = 0;
    /**
     * Sum of unread_comment_cnt over the last parsed array, reset to 0 at the start of each parse.
     */
    private int unreadCommentsCount = 0;
    private OpenIssuesJsonParser() {

    }

    public static OpenIssuesJsonParser getInstance() {
        return ourInstance;
    }

    /**
     * Reads the optional open_issues array and inserts its issues with insert-or-ignore. It then
     * stores the array's issue count against teamID and its unread total against userID and
     * teamID. Any exception is printed and swallowed, so callers get no sign of failure, and a
     * missing open_issues key makes the call do nothing.
     */
    public void insertParseAndInsertOpenIssues(JSONObject jsonObject, int userID, int teamID)  {
        if (jsonObject != null && !jsonObject.equals("")) {
            try {
                JSONArray openIssuesArray = jsonObject.optJSONArray("open_issues");
                if(openIssuesArray != null) {
                    ArrayList<OpenIssuesDTO> openIssuesList = getOpenIssuesFromJson(openIssuesArray);
                    boolean status = OpenIssuesDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), openIssuesList, OperationType.OPERATION_INSERT_OR_IGNORE);
                    // The counts used here were set by the getOpenIssuesFromJson call just above;
                    // another parse in between would overwrite them.
                    boolean updateOpenIssuesStatus = OpenIssuesDAO.getInstance().updateOpenIssueByTeamID(DataBaseContext.getDBObject(1), teamID, openIssuesCount);
                    boolean updateUnReadCommentsStatus = UserUnreadCommentsDAO.getInstance().updateUnReadCommentsCount(DataBaseContext.getDBObject(1), userID, teamID, unreadCommentsCount);
                    CommonUtils.getLogs("Open Issues Insert Status : "+status+" && OpenIssuesCount By Team::"+updateOpenIssuesStatus);
                    CommonUtils.getLogs("updateUnReadComments Status : "+updateUnReadCommentsStatus);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * New entries are inserted with the caller's operationType, while Update and Delete entries
     * are both mapped to full DTOs and passed to updateUnReadComments. getJSONArray throws
     * JSONException when a key is missing, and it is rethrown, so a payload without New never
     * reaches its Update or Delete sections.
     */
    public void parseOpenIssuesJsonAndSyncData(JSONObject openIssuesJsonObj, OperationType operationType) throws Exception {
        try {
            JSONArray openIssuesDataArray = openIssuesJsonObj.getJSONArray("New");
            if(openIssuesDataArray != null) {
                ArrayList<OpenIssuesDTO> openIssuesList = getOpenIssuesFromJson(openIssuesDataArray);
                OpenIssuesDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), openIssuesList, operationType);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        try {
            JSONArray updateOpenIssuesArray = openIssuesJsonObj.getJSONArray("Update");
            if(updateOpenIssuesArray != null) {
                ArrayList<OpenIssuesDTO> updateOpenIssuesList = getOpenIssuesFromJson(updateOpenIssuesArray);
                OpenIssuesDAO.getInstance().updateUnReadComments(DataBaseContext.getDBObject(1), updateOpenIssuesList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        try {
            JSONArray deleteOpenIssuesArray = openIssuesJsonObj.getJSONArray("Delete");
            if(deleteOpenIssuesArray != null) {
                ArrayList<OpenIssuesDTO> deleteOpenIssuesList = getOpenIssuesFromJson(deleteOpenIssuesArray);
                OpenIssuesDAO.getInstance().updateUnReadComments(DataBaseContext.getDBObject(1), deleteOpenIssuesList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Reads every field with optString, so absent keys give an empty string before
     * CommonUtils.getIntFromString handles the numeric ones. It also refills both counters: for
     * three elements whose unread_comment_cnt converts to 2, 0 and 5, unreadCommentsCount ends at
     * 7 and openIssuesCount at 3.
     */
    private ArrayList<OpenIssuesDTO> getOpenIssuesFromJson(JSONArray openIssuesArray) throws Exception{

        ArrayList<OpenIssuesDTO> openIssuesList = new ArrayList<OpenIssuesDTO>();
        int size = openIssuesArray.length();
        openIssuesCount = 0;
        unreadCommentsCount = 0;
       for (int i = 0; i < size; i++) {

           try {
               // A non-object element makes getJSONObject throw. The exception is rethrown and no
               // partial list is returned, although the counters keep whatever was added so far.
               JSONObject openIssueObject = openIssuesArray.getJSONObject(i);
               OpenIssuesDTO openIssuesDTO = new OpenIssuesDTO();
               openIssuesDTO.setUserValueID(CommonUtils.getIntFromString(openIssueObject.optString("user_value_id")));
               openIssuesDTO.setUserID(CommonUtils.getIntFromString(openIssueObject.optString("user_id")));
               openIssuesDTO.setUserFirstName(openIssueObject.optString("user_first_name"));
               openIssuesDTO.setUserLastName(openIssueObject.optString("user_last_name"));
               openIssuesDTO.setDepartmentName(openIssueObject.optString("department_name"));
               openIssuesDTO.setSubCategoryName(openIssueObject.optString("sub_category_name"));
               openIssuesDTO.setValueName(openIssueObject.optString("value_name"));
               openIssuesDTO.setUserValueDescription(openIssueObject.optString("user_value_description"));
               openIssuesDTO.setUserValueCreatedDate(openIssueObject.optString("user_value_create_date"));
               openIssuesDTO.setValueID(CommonUtils.getIntFromString(openIssueObject.optString("value_id")));
               openIssuesDTO.setTeamID(CommonUtils.getIntFromString(openIssueObject.optString("team_id")));
               openIssuesDTO.setFileNames(openIssueObject.optString("file_name"));
               int unreadCount = CommonUtils.getIntFromString(openIssueObject.optString("unread_comment_cnt"));
               openIssuesDTO.setUserUnreadCommentsCount(unreadCount);
               openIssuesDTO.setIsResolved(CommonUtils.getIntFromString(openIssueObject.optString("is_resolved")));
               openIssuesDTO.setDepartmentID(CommonUtils.getIntFromString(openIssueObject.optString("department_id")));
               openIssuesDTO.setSubCategoryID(CommonUtils.getIntFromString(openIssueObject.optString("sub_category_id")));

               openIssuesList.add(openIssuesDTO);
               unreadCommentsCount += unreadCount;
           } catch (JSONException e) {
               e.printStackTrace();
               throw e;
           }
           // Assigned on every pass, so it equals the array length once any element succeeds and
           // stays 0 for an empty array.
           openIssuesCount = openIssuesArray.length();
       }

        return  openIssuesList;
    }

    /**
     * Reads only the Update array, setting just team_id and open_issues_count on each DTO, and
     * sends them in one batch to updateOpenIssuesCountByTeamID. A missing Update key throws
     * JSONException, which is rethrown after printing.
     */
    public void parseAndUpdateOpenIssueCount(JSONObject openIssueRootObject) throws Exception {
        try {
            JSONArray openIssueArray = openIssueRootObject.getJSONArray("Update");
            if(openIssueArray != null) {
                ArrayList<OpenIssuesDTO> openIssuesList = new ArrayList<>();
                int size = openIssueArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject openIssueObj = openIssueArray.getJSONObject(i);
                    OpenIssuesDTO openIssuesDTO = new OpenIssuesDTO();
                    openIssuesDTO.setTeamID(CommonUtils.getIntFromString(openIssueObj.optString("team_id")));
                    openIssuesDTO.setOpenIssueCount(CommonUtils.getIntFromString(openIssueObj.optString("open_issues_count")));
                    openIssuesList.add(openIssuesDTO);
                }
                boolean status = OpenIssuesDAO.getInstance().updateOpenIssuesCountByTeamID(DataBaseContext.getDBObject(1), openIssuesList);
                CommonUtils.getLogs("OpenIssues Update Status : "+status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
