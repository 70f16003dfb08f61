/*
 * Turns the "location_department" section of a sync response into LocationDepartmentDAO writes.
 * The section holds three arrays handled in a fixed order: "New" rows are inserted with the
 * caller's operation type, "Update" rows are updated by id, and "Delete" entries supply ids to
 * remove. Rows are converted to LocationDepartmentsDTO by a shared helper, and JSON errors are
 * printed and rethrown so the caller decides what happens next.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.LocationDepartmentDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.LocationDepartmentsDTO;
import com.melmevia.enums.OperationType;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationDepartmentsJsonParser {
    public static LocationDepartmentsJsonParser locationDepartmentsJsonParser = null;

    private LocationDepartmentsJsonParser() {

    }


    /**
     * Creates the instance on the first call and returns that same instance afterwards; the public
     * field holds it.
     */
    public static LocationDepartmentsJsonParser getInstance() {
        if (locationDepartmentsJsonParser == null) {
            locationDepartmentsJsonParser = new LocationDepartmentsJsonParser();
        }
        return locationDepartmentsJsonParser;
    }


    /**
     * All three keys must be present as arrays: getJSONArray throws JSONException when one is
     * missing, which skips the later blocks and propagates while earlier blocks have already
     * written. Because inserts run before deletes, an id listed under both "New" and "Delete",
     * such as "7", is inserted and then removed.
     */
    public void parseLocationDepartmentsJsonAndSyncData(JSONObject locationDepartmentRootObject, OperationType operationType) throws Exception {
        try {
            JSONArray newLocationDepartmentsArray = locationDepartmentRootObject.getJSONArray("New");
            if (newLocationDepartmentsArray != null) {
                ArrayList<LocationDepartmentsDTO> locationDepartmentsList = getLocationDepartmentList(newLocationDepartmentsArray);
                boolean status = LocationDepartmentDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), locationDepartmentsList, operationType);
                CommonUtils.getLogs("LocationDepartment Insert Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
        try {
            JSONArray updateLocationDepartmentsArray = locationDepartmentRootObject.getJSONArray("Update");
            if (updateLocationDepartmentsArray != null) {
                ArrayList<LocationDepartmentsDTO> locationDepartmentsList = getLocationDepartmentList(updateLocationDepartmentsArray);
                boolean status = LocationDepartmentDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1), locationDepartmentsList);
                CommonUtils.getLogs("LocationDepartment Update Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
        try {
            JSONArray deleteLocationDepartmentsArray = locationDepartmentRootObject.getJSONArray("Delete");
            if (deleteLocationDepartmentsArray != null) {
                // Only "location_department_id" is read from each delete entry; a missing id
                // reaches getIntFromString as an empty string.
                ArrayList<Integer> locationDepartmentIdsList = new ArrayList<>();
                int locationDepartmentsCount = deleteLocationDepartmentsArray.length();
                for (int locationDepartmentCount = 0; locationDepartmentCount < locationDepartmentsCount; locationDepartmentCount++) {
                    locationDepartmentIdsList.add(CommonUtils.getIntFromString(deleteLocationDepartmentsArray.getJSONObject(locationDepartmentCount).optString("location_department_id")));
                }
                LocationDepartmentDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(1), locationDepartmentIdsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Builds one DTO per element in array order, converting the three ids with getIntFromString
     * and leaving absent dates as empty strings. A non-object element makes getJSONObject throw,
     * which is rethrown, so no partial list is ever returned.
     */
    private ArrayList<LocationDepartmentsDTO> getLocationDepartmentList(JSONArray locationDepartmentsArray) throws Exception {
        ArrayList<LocationDepartmentsDTO> locationDepartmentsList = new ArrayList<>();
        try {
            int locationDepartmentsCount = locationDepartmentsArray.length();
            for (int locationDepartmentCount = 0; locationDepartmentCount < locationDepartmentsCount; locationDepartmentCount++) {
                JSONObject locationDepartmentObject = locationDepartmentsArray.getJSONObject(locationDepartmentCount);
                LocationDepartmentsDTO locationDepartmentsDTO = new LocationDepartmentsDTO();
                locationDepartmentsDTO.setLocationDepartmentID(CommonUtils.getIntFromString(locationDepartmentObject.optString("location_department_id")));
                locationDepartmentsDTO.setLocationID(CommonUtils.getIntFromString(locationDepartmentObject.optString("location_id")));
                locationDepartmentsDTO.setDepartmentID(CommonUtils.getIntFromString(locationDepartmentObject.optString("department_id")));
                locationDepartmentsDTO.setCreatedDate(locationDepartmentObject.optString("created_date"));
                locationDepartmentsDTO.setModifiedDate(locationDepartmentObject.optString("modified_date"));
                locationDepartmentsList.add(locationDepartmentsDTO);
            }
            return locationDepartmentsList;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
