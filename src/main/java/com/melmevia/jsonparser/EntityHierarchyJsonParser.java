/*
 * Applies one entity-hierarchy sync response to the local database. The text is parsed once, then
 * each top-level section that is present as a JSON object (user, company, divisions, regions,
 * location, team, the department links, the user links and unread comments) goes to its own parser
 * singleton in a fixed order, all but unread comments with OPERATION_INSERT_OR_REPLACE. After the
 * sections, the role table is seeded if it is empty and the response "Date" is stored for the
 * current user. A failure at any step stops every later step, including the date write, and is
 * only printed.
 */
package com.melmevia.jsonparser;

import android.content.Context;

import com.melmevia.R;
import com.melmevia.dao.RoleDAO;
import com.melmevia.dao.UserDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.enums.OperationType;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.PreferenceConnector;

import org.json.JSONObject;

public class EntityHierarchyJsonParser {
    /**
     * Built when the class loads, so getInstance always returns this same object without a null
     * check.
     */
    private static EntityHierarchyJsonParser ourInstance = new EntityHierarchyJsonParser();

    public static EntityHierarchyJsonParser getInstance() {
        return ourInstance;
    }

    private EntityHierarchyJsonParser() {
    }

    /**
     * Expects the whole response body as text; a malformed body makes the JSONObject constructor
     * throw into the catch below, so nothing is written. A sub-parser that throws, for example
     * LocationJsonParser when "location" lacks its "Update" array, aborts the remaining sections.
     */
    public void parseAndInsertEntityHirarchy(Context context, String responseJsonText) {
        // Stays 0, and password stays empty, when the response has no "user" section, and these
        // are the values passed to updateEntityDate at the end.
        int userID = 0;
        try {
            String password = "";
            JSONObject jsonObject = new JSONObject(responseJsonText);
            JSONObject userRootObject = jsonObject.optJSONObject("user");
            if (userRootObject != null) {
                // Credentials come from preferences only on this branch; they are not read from
                // the JSON.
                password = PreferenceConnector.readString(context, context.getString(R.string.pref_password_key), "");
                userID = PreferenceConnector.readInteger(context, context.getString(R.string.pref_user_id_key), 0);
                UserJsonParser.getInstance().parseUserJsonAndSyncData(userRootObject, OperationType.OPERATION_INSERT_OR_REPLACE);
            }
            // Sections run strictly in this order, and this method does not undo those already
            // written when a later one fails.
            JSONObject companyRootObject = jsonObject.optJSONObject("company");
            if (companyRootObject != null) {
                CompanyJsonParser.getInstance().parseCompanyJsonAndSyncData(companyRootObject, OperationType.OPERATION_INSERT_OR_REPLACE);
            }
            JSONObject divisionRootObject = jsonObject.optJSONObject("divisions");
            if (divisionRootObject != null) {
                DivisionJsonParser.getInstance().parseDivisionJsonAndSyncData(divisionRootObject, OperationType.OPERATION_INSERT_OR_REPLACE);
            }
            JSONObject regionRootObject = jsonObject.optJSONObject("regions");
            if (regionRootObject != null) {
                RegionJsonParser.getInstance().parseRegionJsonAndSyncData(regionRootObject, OperationType.OPERATION_INSERT_OR_REPLACE);
            }
            JSONObject locationRootObject = jsonObject.optJSONObject("location");
            if (locationRootObject != null) {
                LocationJsonParser.getInstance().parseLocationJsonAndSyncData(locationRootObject, OperationType.OPERATION_INSERT_OR_REPLACE);
            }
            JSONObject teamRootObject = jsonObject.optJSONObject("team");
            if (teamRootObject != null) {
                TeamJsonParser.getInstance().parseTeamJsonAndSyncData(teamRootObject, OperationType.OPERATION_INSERT_OR_REPLACE);
            }

            JSONObject locationDepartmentRootObject = jsonObject.optJSONObject("location_department");
            if (locationDepartmentRootObject != null) {
                LocationDepartmentsJsonParser.getInstance().parseLocationDepartmentsJsonAndSyncData(locationDepartmentRootObject, OperationType.OPERATION_INSERT_OR_REPLACE);
            }
            JSONObject teamDepartmentRootObject = jsonObject.optJSONObject("team_departments");
            if (teamDepartmentRootObject != null) {
                TeamDepartmentJsonParser.getInstance().parseTeamDepartmentJsonAndSyncData(teamDepartmentRootObject, OperationType.OPERATION_INSERT_OR_REPLACE);
            }
            JSONObject departmentRootObject = jsonObject.optJSONObject("department");
            if (departmentRootObject != null) {
                DepartmentJsonParser.getInstance().parseDepartmentJsonAndSyncData(departmentRootObject, OperationType.OPERATION_INSERT_OR_REPLACE);
            }

            JSONObject userDivisionRootObject = jsonObject.optJSONObject("user_division");
            if (userDivisionRootObject != null) {
                UserDivisionJsonParser.getInstance().parseUserDivisionJsonAndSyncData(userDivisionRootObject, OperationType.OPERATION_INSERT_OR_REPLACE);
            }

            JSONObject userRegionRootObject = jsonObject.optJSONObject("user_region");
            if (userRegionRootObject != null) {
                UserRegionJsonParser.getInstance().parseUserRegionJsonAndSyncData(userRegionRootObject, OperationType.OPERATION_INSERT_OR_REPLACE);
            }

            JSONObject userLocationRootObject = jsonObject.optJSONObject("user_location");
            if (userLocationRootObject != null) {
                UserLocationJsonParser.getInstance().parseUserLocationJsonAndSyncData(userLocationRootObject, OperationType.OPERATION_INSERT_OR_REPLACE);
            }

            JSONObject userTeamRootObject = jsonObject.optJSONObject("user_team");
            if (userTeamRootObject != null) {
                UserTeamJsonParser.getInstance().parseUserTeamJsonAndSyncData(userTeamRootObject, OperationType.OPERATION_INSERT_OR_REPLACE);
            }
            JSONObject unReadCommentsRootObject = jsonObject.optJSONObject("unreadComments");
            if (unReadCommentsRootObject != null) {
                UserUnreadCommentsJsonParser.getInstance().parseUserUnreadCommentsJsonAndSyncData(unReadCommentsRootObject);
            }
            // Roles are inserted only while the count read here is zero or less; once the table
            // has rows this step is skipped.
            int roleCount = RoleDAO.getInstance().getRoleCount(DataBaseContext.getDBObject(0));
            if (roleCount <= 0) {
                RoleDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1));
            }
            // optString returns an empty string when "Date" is missing, so the date update still
            // runs and receives "" instead of failing.
            String date = jsonObject.optString("Date");
            boolean entityDateUpdateStatus = UserDAO.getInstance().updateEntityDate(DataBaseContext.getDBObject(1), userID, password, date);
            CommonUtils.getLogs("Entity Date Update Status : " + entityDateUpdateStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
