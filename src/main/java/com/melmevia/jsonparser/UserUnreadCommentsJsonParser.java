/*
 * Maps the unread comment section onto UserUnreadCommentsDTO lists and writes them through
 * UserUnreadCommentsDAO on database object 1, one step per key: New rows are inserted, Update rows
 * are updated and Delete rows are removed. Unlike the other sync parsers, all three steps pass
 * full DTO lists built by the same mapper, so delete entries are parsed for the same three fields.
 * The steps run in order on one root object, and a throw in one ends the call with the earlier
 * writes left as they are. getInstance lazily makes the one shared parser.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.UserUnreadCommentsDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.UserUnreadCommentsDTO;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs the per-user, per-team unread comment counts (the "unreadComments" section) in the order
 * insert, update, delete. No operation type is taken: the table replaces a pair's old row on
 * insert by itself.
 */
public class UserUnreadCommentsJsonParser {

    /**
     * Public static and set only by getInstance here; callers share whatever it holds.
     */
    public static UserUnreadCommentsJsonParser userUnreadCommentsJsonParser=null;

    private UserUnreadCommentsJsonParser() {

    }

    public static UserUnreadCommentsJsonParser getInstance() {
        if(userUnreadCommentsJsonParser==null) {
            userUnreadCommentsJsonParser=new UserUnreadCommentsJsonParser();
        }
        return userUnreadCommentsJsonParser;
    }

    /**
     * A missing "New", "Update" or "Delete" key throws from getJSONArray and stops the rest. Only
     * JSONException is printed before it is rethrown; other exceptions from the DAO pass up
     * unprinted.
     */
    public void parseUserUnreadCommentsJsonAndSyncData(JSONObject unreadCommentsRootObject) throws Exception {

        JSONArray unreadCommentsArray;

        try {
            unreadCommentsArray = unreadCommentsRootObject.getJSONArray("New");
            if (unreadCommentsArray != null) {
                ArrayList<UserUnreadCommentsDTO> unreadCommentsList = getUnreadCommentsList(unreadCommentsArray);
                // The insert and update statuses are only logged; a false result still lets the
                // next step run.
                boolean status = UserUnreadCommentsDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), unreadCommentsList);
                CommonUtils.getLogs("Unread Comments Insert Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }


        try {
            // Update entries carry the same three fields as inserts and go through the same
            // mapper.
            unreadCommentsArray = unreadCommentsRootObject.getJSONArray("Update");
            if (unreadCommentsArray != null) {
                ArrayList<UserUnreadCommentsDTO> unreadCommentsList = getUnreadCommentsList(unreadCommentsArray);
                boolean status = UserUnreadCommentsDAO.getInstance().updateRecords(DataBaseContext.getDBObject(1), unreadCommentsList);
                CommonUtils.getLogs("Unread Comments Update Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        try {
            unreadCommentsArray = unreadCommentsRootObject.getJSONArray("Delete");
            if (unreadCommentsArray != null) {
                // A row is keyed by "user_id" and "team_id"; "unread_count" is not needed here.
                ArrayList<UserUnreadCommentsDTO> unreadCommentsList = getUnreadCommentsList(unreadCommentsArray);
                // The delete result is neither checked nor logged.
                UserUnreadCommentsDAO.getInstance().deleteRecords(DataBaseContext.getDBObject(1), unreadCommentsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Maps each element to a DTO holding the user ID, team ID and unread count. An element that
     * is not an object makes getJSONObject throw.
     */
    private ArrayList<UserUnreadCommentsDTO> getUnreadCommentsList(JSONArray unreadCommentsArray) throws Exception {


        ArrayList<UserUnreadCommentsDTO> unreadCommentsList = new ArrayList<>();
        try {
            int size = unreadCommentsArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = unreadCommentsArray.getJSONObject(i);

                UserUnreadCommentsDTO userUnreadCommentsDTO = new UserUnreadCommentsDTO();
                // Missing keys arrive at getIntFromString as empty strings, since optString does
                // not throw.
                userUnreadCommentsDTO.setUserID(CommonUtils.getIntFromString(jsonObject.optString("user_id")));
                userUnreadCommentsDTO.setTeamID(CommonUtils.getIntFromString(jsonObject.optString("team_id")));
                userUnreadCommentsDTO.setUnreadCount(CommonUtils.getIntFromString(jsonObject.optString("unread_count")));
                unreadCommentsList.add(userUnreadCommentsDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return unreadCommentsList;
    }


}
