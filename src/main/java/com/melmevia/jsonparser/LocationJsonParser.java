/*
 * Turns the "location" section of a sync response into LocationDAO writes. Three arrays are read
 * in a fixed order: "New" inserted with the caller's operation type, "Update" updated by id, and
 * "Delete" reduced to location ids to remove, with rows mapped to LocationDTO by a shared helper.
 * JSON errors are printed and rethrown, so for EntityHierarchyJsonParser a failing section means
 * the rest of that sync is skipped.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.LocationDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.LocationDTO;
import com.melmevia.enums.OperationType;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationJsonParser {
    public static LocationJsonParser locationJsonParser = null;

    private LocationJsonParser() {

    }


    /**
     * Creates the single instance on first use and keeps returning it afterwards.
     */
    public static LocationJsonParser getInstance() {
        if (locationJsonParser == null) {
            locationJsonParser = new LocationJsonParser();
        }
        return locationJsonParser;
    }


    /**
     * Requires "New", "Update" and "Delete" to exist as arrays; a missing key makes getJSONArray
     * throw before the following blocks run, although the earlier ones have already written. An
     * empty array still runs its DAO call, with an empty list.
     */
    public void parseLocationJsonAndSyncData(JSONObject locationRootObject, OperationType operationType) throws Exception {
        try {
            JSONArray newLocationsArray = locationRootObject.getJSONArray("New");
            if (newLocationsArray != null) {
                ArrayList<LocationDTO> locationList = getLocationList(newLocationsArray);
                boolean status = LocationDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), locationList, operationType);
                CommonUtils.getLogs("Location Insert Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
        try {
            JSONArray updateLocationsArray = locationRootObject.getJSONArray("Update");
            if (updateLocationsArray != null) {
                ArrayList<LocationDTO> locationList = getLocationList(updateLocationsArray);
                boolean status = LocationDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1), locationList);
                CommonUtils.getLogs("Location Update Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
        try {
            JSONArray deleteLocationsArray = locationRootObject.getJSONArray("Delete");
            if (deleteLocationsArray != null) {
                ArrayList<Integer> locationIdsList = new ArrayList<>();
                int locationsCount = deleteLocationsArray.length();
                for (int locationCount = 0; locationCount < locationsCount; locationCount++) {
                    // Each delete entry contributes only its "location_id".
                    locationIdsList.add(CommonUtils.getIntFromString(deleteLocationsArray.getJSONObject(locationCount).optString("location_id")));
                }
                LocationDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(1), locationIdsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Maps each element to a LocationDTO in array order, converting the four id fields with
     * getIntFromString and keeping name, description, visibility values and time zone as strings,
     * empty when absent. Any failure is rethrown, so callers never receive a partial list.
     */
    private ArrayList<LocationDTO> getLocationList(JSONArray locationsArray) throws Exception {
        ArrayList<LocationDTO> locationList = new ArrayList<>();
        try {
            int locationsCount = locationsArray.length();
            for (int locationCount = 0; locationCount < locationsCount; locationCount++) {
                JSONObject locationObject = locationsArray.getJSONObject(locationCount);
                LocationDTO locationDTO = new LocationDTO();
                locationDTO.setLocationID(CommonUtils.getIntFromString(locationObject.optString("location_id")));
                locationDTO.setRegionID(CommonUtils.getIntFromString(locationObject.optString("region_id")));
                locationDTO.setDivisionID(CommonUtils.getIntFromString(locationObject.optString("division_id")));
                locationDTO.setCompanyID(CommonUtils.getIntFromString(locationObject.optString("company_id")));
                locationDTO.setLocationName(locationObject.optString("location_name"));
                locationDTO.setLocationDescription(locationObject.optString("location_description"));
                locationDTO.setLocationSubGroupVisibility(locationObject.optString("subgroup_visibility"));
                locationDTO.setLocationSubCategoryVisibility(locationObject.optString("subcategory_visibility"));
                locationDTO.setTimeZone(locationObject.optString("time_zone"));
                locationList.add(locationDTO);
            }
            return locationList;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
