/*
 * Applies a second sync response covering category roles, sub-categories, their department links,
 * values and subgroups. Each section present as a JSON object goes to its own parser singleton in
 * that order, with no operation type passed, and then the response "Date" is stored for the
 * current user through updateFFDate. Any exception stops the remaining sections and the date write
 * and is only printed.
 */
package com.melmevia.jsonparser;

import android.content.Context;

import com.melmevia.R;
import com.melmevia.dao.UserDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.PreferenceConnector;

import org.json.JSONObject;

public class FFHirarchyJsonParser {
    private static FFHirarchyJsonParser ourInstance = new FFHirarchyJsonParser();

    public static FFHirarchyJsonParser getInstance() {
        return ourInstance;
    }

    private FFHirarchyJsonParser() {
    }

    public void parseAndInsertFFHirarchy(Context context, String responseJsonText) {
        try {
            // Unlike the entity hierarchy sync, the user id is read up front regardless of which
            // sections the response holds, with 0 used when none is stored.
            int userID = PreferenceConnector.readInteger(context, context.getString(R.string.pref_user_id_key), 0);
            JSONObject jsonObject = new JSONObject(responseJsonText);
            JSONObject categoryRoleRootObject = jsonObject.optJSONObject("category_role");
            if (categoryRoleRootObject != null) {
                CategoryRoleJsonParser.getInstance().parseCategoryRoleJsonAndSyncData(categoryRoleRootObject);
            }
            JSONObject subCategoryRootObject = jsonObject.optJSONObject("sub_category");
            if (subCategoryRootObject != null) {
                SubCategoryJsonParser.getInstance().parseSubCategoryJsonAndSyncData(subCategoryRootObject);
            }
            JSONObject subCategoryDepartmentRootObject = jsonObject.optJSONObject("sub_category_department");
            if (subCategoryDepartmentRootObject != null) {
                SubCategoryDepartmentJsonParser.getInstance().parseSubCategoryDepartmentJsonAndSyncData(subCategoryDepartmentRootObject);
            }

            JSONObject valueRootObject = jsonObject.optJSONObject("value");
            if (valueRootObject != null) {
                ValueJsonParser.getInstance().parseValueJsonAndSyncData(valueRootObject);
            }

            JSONObject subGroupRootObject = jsonObject.optJSONObject("subgroup");
            if (subGroupRootObject != null) {
                SubGroupJsonParser.getInstance().parseSubGroupJsonAndSyncData(subGroupRootObject);
            }

            // Reached only if every section above succeeded; a missing "Date" becomes an empty
            // string through optString.
            String date = jsonObject.optString("Date");
            boolean ffDateUpdateStatus = UserDAO.getInstance().updateFFDate(DataBaseContext.getDBObject(1), userID, date);
            CommonUtils.getLogs("Entity Date Update Status : " + ffDateUpdateStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
