/*
 * Syncs team records from a JSON payload into the database. The "New" entries become TeamDTOs and
 * are inserted, the "Update" entries become TeamDTOs and are updated by ID, and the "Delete"
 * entries contribute only their team_id for deletion. The steps always run in that order through
 * the single parser returned by getInstance. getTeamList performs the field mapping for both the
 * insert and update stages.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.TeamDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.TeamDTO;
import com.melmevia.enums.OperationType;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamJsonParser {

    /**
     * Set on the first getInstance call; no other state is kept between syncs.
     */
    public static TeamJsonParser teamJsonParser=null;

    private TeamJsonParser() {

    }

    /**
     * Returns the same lazily created parser on each call while the field is non-null.
     */
    public static TeamJsonParser getInstance() {
        if(teamJsonParser==null) {
            teamJsonParser=new TeamJsonParser();
        }
        return teamJsonParser;
    }

    public void parseTeamJsonAndSyncData(JSONObject teamRootObject, OperationType operationType) throws Exception {


        try {

            // getJSONArray throws JSONException if "New" is missing or not an array, which stops
            // the call before any update or delete.
            JSONArray teamArray = teamRootObject.getJSONArray("New");
            if (teamArray != null) {
                ArrayList<TeamDTO> teamList = getTeamList(teamArray);
                // The insert status is logged but not acted on; the update stage runs whether it
                // is true or false.
                boolean status = TeamDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), teamList, operationType);
                CommonUtils.getLogs("Team Insert Status : " + status);
            }
        } catch (JSONException e) {
            // Only JSONException is caught and printed here. Database or other exceptions still
            // propagate through the throws clause, but without this print.
            e.printStackTrace();
            throw e;
        }


        try {

            JSONArray updateTeamArray = teamRootObject.getJSONArray("Update");
            if (updateTeamArray != null) {
                ArrayList<TeamDTO> teamList = getTeamList(updateTeamArray);
                boolean status = TeamDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1), teamList);
                CommonUtils.getLogs("Team Update Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
        try {
            JSONArray deleteTeamArray = teamRootObject.getJSONArray("Delete");
            if (deleteTeamArray != null) {
                ArrayList<Integer> teamIdsList = new ArrayList<>();
                int size = deleteTeamArray.length();
                for (int i = 0; i < size; i++) {
                    // Each delete entry contributes only getIntFromString of its team_id;
                    // optString gives an empty string when the key is missing.
                    teamIdsList.add(CommonUtils.getIntFromString(deleteTeamArray.getJSONObject(i).optString("team_id")));
                }
                TeamDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(1), teamIdsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Maps each array element, in order, to one TeamDTO. The location ID and the open-issue and
     * unread-comment counts go through getIntFromString, while name, address, avatar, visibility
     * and username are copied as strings. Unlike the caller, this method catches every Exception,
     * prints it and rethrows it.
     */
    private ArrayList<TeamDTO> getTeamList(JSONArray teamArray) throws Exception {

        ArrayList<TeamDTO> teamList = new ArrayList<TeamDTO>();
        try {
            int size = teamArray.length();
            for (int i = 0; i < size; i++) {
                // A non-object element throws here and discards the partly built list.
                JSONObject teamObject = teamArray.getJSONObject(i);

                TeamDTO teamDTO = new TeamDTO();

                teamDTO.setTeamID(CommonUtils.getIntFromString(teamObject.optString("team_id")));
                teamDTO.setLocationID(CommonUtils.getIntFromString(teamObject.optString("location_id")));
                teamDTO.setTeamName(teamObject.optString("team_name"));
                teamDTO.setAddress(teamObject.optString("address"));
                teamDTO.setTeamAvatar(teamObject.optString("team_avatar"));
                teamDTO.setTeamVisible(teamObject.optString("team_visible"));
                teamDTO.setTeamUserName(teamObject.optString("team_username"));
                teamDTO.setOpenIssuesCount(CommonUtils.getIntFromString(teamObject.optString("open_issues_count")));
                teamDTO.setUnReadCommentsCount(CommonUtils.getIntFromString(teamObject.optString("unread_comment_count")));
                teamList.add(teamDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return teamList;
    }

}
