/*
 * Applies a server sync payload for departments to the local database through DepartmentDAO, in
 * the order "New", "Update", "Delete". New rows are inserted, and the caller's OperationType
 * decides what happens when a key already exists. Updated rows are built the same way as new ones,
 * and deletes need only department_id. All three blocks catch any Exception, print it and rethrow
 * it, so the first failure stops the later steps without undoing earlier ones.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.DepartmentDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.DepartmentDTO;
import com.melmevia.enums.OperationType;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepartmentJsonParser {

    public static DepartmentJsonParser departmentJsonParser = null;
    /**
     * Creates the single parser lazily on the first call and returns that same instance
     * afterwards.
     */
    public static DepartmentJsonParser getInstance()
    {
        if(departmentJsonParser == null)
        {
            departmentJsonParser = new DepartmentJsonParser();
        }
        return departmentJsonParser;
    }

    private DepartmentJsonParser(){}

    public void parseDepartmentJsonAndSyncData(JSONObject departmentRootObject, OperationType operationType)throws Exception
    {
        try {
            // getJSONArray throws when "New" is missing or not an array, so an absent key aborts
            // the call here rather than moving on to "Update".
            JSONArray departmentArray = departmentRootObject.getJSONArray("New");
            if(departmentArray != null)
            {
                ArrayList<DepartmentDTO> departmentList = getDepartmentList(departmentArray);
                // The status is only logged; a false return still lets the update and delete steps
                // run.
                boolean status = DepartmentDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1),departmentList,operationType);
                CommonUtils.getLogs("Department Insert Status : " + status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        try {
            JSONArray updateDepartmentArray = departmentRootObject.getJSONArray("Update");
            if(updateDepartmentArray != null)
            {
                ArrayList<DepartmentDTO> departmentList = getDepartmentList(updateDepartmentArray);
                boolean status = DepartmentDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1),departmentList);
                CommonUtils.getLogs("Department Update Status : " + status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        try {
            JSONArray deleteDepartmentArray = departmentRootObject.getJSONArray("Delete");
            if(deleteDepartmentArray != null)
            {
                ArrayList<Integer> departmentIdsList = new ArrayList<Integer>();
                int size = deleteDepartmentArray.length();
                for(int i = 0;i < size;i++)
                {
                    // Each delete entry contributes department_id alone; any other keys in the
                    // entry are ignored.
                    departmentIdsList.add(CommonUtils.getIntFromString(deleteDepartmentArray.getJSONObject(i).optString("department_id")));
                }
                DepartmentDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(0),departmentIdsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Get Department List from JSON Array
     */
    private ArrayList<DepartmentDTO> getDepartmentList(JSONArray departmentArray)throws Exception
    {
        // Keeps array order, with one DepartmentDTO per element, and getJSONObject throws on an
        // element that is not an object. The IDs, status and qr_status go through
        // getIntFromString. department_sort, access_view, access_fill and subcategory_availability
        // are stored as text, so the access flags here are strings, unlike the ints in
        // CategoryRoleJsonParser.
        ArrayList<DepartmentDTO> departmentList = new ArrayList<DepartmentDTO>();
        try {
            int size = departmentArray.length();

            for(int i=0;i < size;i++)
            {
                JSONObject departmentObject = departmentArray.getJSONObject(i);
                DepartmentDTO departmentDTO = new DepartmentDTO();
                departmentDTO.setDepartmentID(com.melmevia.utils.CommonUtils.getIntFromString(departmentObject.optString("department_id")));
                departmentDTO.setTeamID(com.melmevia.utils.CommonUtils.getIntFromString(departmentObject.optString("team_id")));
                departmentDTO.setDepartmentName(departmentObject.optString("department_name"));
                departmentDTO.setDepartmentSort(departmentObject.optString("department_sort"));
                departmentDTO.setLocationID(com.melmevia.utils.CommonUtils.getIntFromString(departmentObject.optString("location_id")));
                departmentDTO.setCompanyID(com.melmevia.utils.CommonUtils.getIntFromString(departmentObject.optString("company_id")));
                // Example: "access_view": 1 is stored as the string "1", because optString renders
                // numbers as text.
                departmentDTO.setAccessViewString(departmentObject.optString("access_view"));
                departmentDTO.setAccessFillString(departmentObject.optString("access_fill"));
                departmentDTO.setStatus(com.melmevia.utils.CommonUtils.getIntFromString(departmentObject.optString("status")));
                departmentDTO.setQrStatus(com.melmevia.utils.CommonUtils.getIntFromString(departmentObject.optString("qr_status")));
                departmentDTO.setSubCategoryAvailablity(departmentObject.optString("subcategory_availability"));
                departmentList.add(departmentDTO);
            }

            return departmentList;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

}
