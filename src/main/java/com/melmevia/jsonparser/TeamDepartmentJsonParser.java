/*
 * Applies a JSON sync payload of team-department links to the database in three fixed stages. The
 * "New" array is mapped to DTOs and inserted, the "Update" array is mapped the same way and
 * updated by ID, and the "Delete" array is reduced to team_department_id values and deleted.
 * getInstance hands out one shared parser, and getTeamDepartmentList is the mapping step that the
 * insert and update stages share. Any exception in a stage is rethrown, so the later stages do not
 * run.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.TeamDepartmentDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.TeamDepartmentsDTO;
import com.melmevia.enums.OperationType;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamDepartmentJsonParser {

    /**
     * Filled lazily by getInstance; the class keeps no other state, so the shared instance is only
     * an entry point.
     */
    public static TeamDepartmentJsonParser teamDepartmentJsonParser=null;

    private TeamDepartmentJsonParser() {

    }

    /**
     * Creates the parser on the first call and returns that same object on every later call, as
     * long as the field stays set.
     */
    public static TeamDepartmentJsonParser getInstance() {
        if(teamDepartmentJsonParser==null) {
            teamDepartmentJsonParser=new TeamDepartmentJsonParser();
        }
        return teamDepartmentJsonParser;
    }

    public void parseTeamDepartmentJsonAndSyncData(JSONObject teamDepartmentRootObject, OperationType operationType) throws Exception {
        try {
            // org.json's getJSONArray throws JSONException when the key is absent or not an array,
            // so a root without "New" ends the call here, before the update and delete stages.
            JSONArray teamDepartmentArray = teamDepartmentRootObject.getJSONArray("New");
            if (teamDepartmentArray != null) {
                ArrayList<TeamDepartmentsDTO> teamDepartmentList = getTeamDepartmentList(teamDepartmentArray);
                // operationType is passed only to the insert. The boolean result is only logged,
                // so a false status does not stop the update and delete stages.
                boolean status = TeamDepartmentDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), teamDepartmentList, operationType);
                CommonUtils.getLogs("Team Department Insert Status : " + status);
            }
        } catch (Exception e) {
            // Every exception type is caught here, printed and rethrown unchanged, so the caller
            // sees the original failure.
            e.printStackTrace();
            throw e;
        }

        try {

            JSONArray updateTeamDepartmentArray = teamDepartmentRootObject.getJSONArray("Update");
            if (updateTeamDepartmentArray != null) {
                ArrayList<TeamDepartmentsDTO> teamDepartmentList = getTeamDepartmentList(updateTeamDepartmentArray);
                boolean status = TeamDepartmentDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1), teamDepartmentList);
                CommonUtils.getLogs("Team Department Update Status : " + status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }


        try {
            JSONArray deleteTeamDepartmentArray = teamDepartmentRootObject.getJSONArray("Delete");
            if (deleteTeamDepartmentArray != null) {
                ArrayList<Integer> teamDepartmentIdsList = new ArrayList<>();
                int size = deleteTeamDepartmentArray.length();
                for (int i = 0; i < size; i++) {
                    // Only team_department_id is read from each entry. For
                    // [{"team_department_id":"5"},{"team_department_id":"7"}] the list holds
                    // getIntFromString("5") then getIntFromString("7"). The whole list is built
                    // before the DAO call, so a bad entry means nothing is deleted.
                    teamDepartmentIdsList.add(CommonUtils.getIntFromString(deleteTeamDepartmentArray.getJSONObject(i).optString("team_department_id")));
                }
                TeamDepartmentDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(1), teamDepartmentIdsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Builds one DTO per array element in index order, so the result matches the input in length
     * and order; an empty array yields an empty list. The three ID fields go through
     * getIntFromString, while team_department_sort stays a raw string.
     */
    private ArrayList<TeamDepartmentsDTO> getTeamDepartmentList(JSONArray teamDepartmentArray) throws Exception {

        ArrayList<TeamDepartmentsDTO> teamDepartmentList = new ArrayList<TeamDepartmentsDTO>();
        try {
            int size = teamDepartmentArray.length();
            for (int i = 0; i < size; i++) {
                // getJSONObject throws if an element is not an object, which aborts the whole list
                // rather than skipping that element.
                JSONObject teamDepartmentObject = teamDepartmentArray.getJSONObject(i);

                TeamDepartmentsDTO teamDepartmentsDTO = new TeamDepartmentsDTO();

                teamDepartmentsDTO.setTeamDepartmentID(CommonUtils.getIntFromString(teamDepartmentObject.optString("team_department_id")));
                teamDepartmentsDTO.setTeamID(CommonUtils.getIntFromString(teamDepartmentObject.optString("team_id")));
                teamDepartmentsDTO.setDepartmentID(CommonUtils.getIntFromString(teamDepartmentObject.optString("department_id")));
                teamDepartmentsDTO.setTeamDepartmentSort(teamDepartmentObject.optString("team_department_sort"));

                teamDepartmentList.add(teamDepartmentsDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return teamDepartmentList;
    }

}
