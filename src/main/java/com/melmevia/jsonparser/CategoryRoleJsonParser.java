/*
 * Applies a server sync payload for category-role rows to the local database in a fixed order
 * through CategoryRoleDAO on the handle from DataBaseContext.getDBObject(0). Rows under "New" are
 * inserted, rows under "Update" are updated, and IDs under "Delete" are removed. Insert and update
 * share getCategoryRoleList to build the CategoryRoleDTOs. Each step prints and rethrows its
 * exception, so a failure stops the remaining steps, and this class does not undo steps already
 * done.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.CategoryRoleDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.CategoryRoleDTO;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRoleJsonParser {

    public static CategoryRoleJsonParser categoryRoleJsonParser = null;
    /**
     * Creates the single parser lazily on the first call; the private constructor leaves this as
     * the only way to get one.
     */
    public static CategoryRoleJsonParser getInstance()
    {
        if(categoryRoleJsonParser == null)
        {
            categoryRoleJsonParser = new CategoryRoleJsonParser();
        }
        return categoryRoleJsonParser;
    }

    private CategoryRoleJsonParser(){}

    public void parseCategoryRoleJsonAndSyncData(JSONObject categoryRoleRootObject)throws Exception
    {
        try {
            // getJSONArray throws JSONException when "New" is absent or not an array instead of
            // returning null, which ends the whole call before update and delete run.
            JSONArray categoryRole = categoryRoleRootObject.getJSONArray("New");
            if(categoryRole != null)
            {
                ArrayList<CategoryRoleDTO> categoryRoleList = getCategoryRoleList(categoryRole);
                // The boolean result is only logged, so a false status does not stop the update
                // and delete steps. Unlike the other parsers, no OperationType is passed here.
                boolean status = CategoryRoleDAO.getInstance().insertRecords(DataBaseContext.getDBObject(0),categoryRoleList);
                CommonUtils.getLogs("CategoryRole Insert Status:::"+status + "And Size:::" + categoryRoleList.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // This block and the delete block catch only JSONException; a DAO exception skips the
        // print but still leaves through the method's throws clause.
        try {
            JSONArray updateCategoryRole = categoryRoleRootObject.getJSONArray("Update");
            if(updateCategoryRole != null)
            {
                ArrayList<CategoryRoleDTO> categoryRoleList = getCategoryRoleList(updateCategoryRole);
                boolean status = CategoryRoleDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(0),categoryRoleList);
                CommonUtils.getLogs("CategoryRole Update Status:::" + status+ "And Size:::" + categoryRoleList.size());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        try {
            JSONArray deleteCategoryRole = categoryRoleRootObject.getJSONArray("Delete");
            if(deleteCategoryRole != null)
            {
                ArrayList<Integer> categoryRoleIdsList = new ArrayList<Integer>();
                int size = deleteCategoryRole.length();
                for(int i = 0;i< size;i++)
                {
                    // Only category_role_id is read from each delete entry; optString turns an
                    // absent key into an empty string before getIntFromString sees it.
                    categoryRoleIdsList.add(CommonUtils.getIntFromString(deleteCategoryRole.getJSONObject(i).optString("category_role_id")));
                }
                CategoryRoleDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(0),categoryRoleIdsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /****
     * Get Categories List from json Response
     */
    private ArrayList<CategoryRoleDTO> getCategoryRoleList(JSONArray categoryRole)throws  Exception{
        // Builds one DTO per element, in array order; getJSONObject throws if an element is not an
        // object. Every field goes through optString and then getIntFromString, so
        // {"category_role_id": 7} and {"category_role_id": "7"} both reach it as "7".
        ArrayList<CategoryRoleDTO> categoryRoleList = new ArrayList<CategoryRoleDTO>();
        try {
            int size = categoryRole.length();
            for(int i=0;i<size;i++)
            {
                JSONObject categoryRoleObject = categoryRole.getJSONObject(i);
                CategoryRoleDTO categoryRoleDTO = new CategoryRoleDTO();
                categoryRoleDTO.setCategoryRoleID(com.melmevia.utils.CommonUtils.getIntFromString(categoryRoleObject.optString("category_role_id")));
                categoryRoleDTO.setDepartmentID(com.melmevia.utils.CommonUtils.getIntFromString(categoryRoleObject.optString("department_id")));
                categoryRoleDTO.setRoleID(com.melmevia.utils.CommonUtils.getIntFromString(categoryRoleObject.optString("role_id")));
                categoryRoleDTO.setTeamID(com.melmevia.utils.CommonUtils.getIntFromString(categoryRoleObject.optString("team_id")));
                categoryRoleDTO.setAccessView(com.melmevia.utils.CommonUtils.getIntFromString(categoryRoleObject.optString("access_view")));
                categoryRoleDTO.setAccessFill(com.melmevia.utils.CommonUtils.getIntFromString(categoryRoleObject.optString("access_fill")));
                categoryRoleList.add(categoryRoleDTO);
            }
            return categoryRoleList;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
