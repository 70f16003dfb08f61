/*
 * Applies a region sync payload to the local database through RegionDAO, handling the New, Update
 * and Delete arrays in that order. New and Update entries go through getRegionsList into RegionDTO
 * lists, while Delete entries are reduced to region_id values. Each step prints and rethrows any
 * JSONException, so a missing or malformed array stops the remaining steps.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.RegionDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.RegionDTO;
import com.melmevia.enums.OperationType;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionJsonParser {
    /**
     * Created lazily by getInstance on first use; being public and non-final, other code can also
     * read or replace it directly.
     */
    public static RegionJsonParser regionJsonParser = null;
    private RegionJsonParser() {

    }
    public static RegionJsonParser getInstance() {
        if (regionJsonParser == null) {
            regionJsonParser = new RegionJsonParser();
        }
        return regionJsonParser;
    }
    /**
     * operationType is passed only to the insert of New entries; updates and deletes use
     * RegionDAO's own methods. getJSONArray throws rather than returning null, so New and Update
     * must both exist for the delete section to run.
     */
    public void parseRegionJsonAndSyncData(JSONObject regionRootObject, OperationType operationType) throws Exception {
        try {
            JSONArray regionArray = regionRootObject.getJSONArray("New");
            if(regionArray != null) {
                ArrayList<RegionDTO> regionsList = getRegionsList(regionArray);
                boolean status = RegionDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), regionsList, operationType);
                CommonUtils.getLogs("Region Insert Status : "+status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
        try {
            JSONArray regionArray = regionRootObject.getJSONArray("Update");
            if(regionArray != null) {
                ArrayList<RegionDTO> regionsList = getRegionsList(regionArray);
                boolean status = RegionDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1), regionsList);
                CommonUtils.getLogs("Region Update Status : "+status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
        try {
            JSONArray deleteRegionArray = regionRootObject.getJSONArray("Delete");
            if(deleteRegionArray != null) {
                // Deletes need only ids, so each Delete element contributes its region_id and any
                // other fields are ignored.
                ArrayList<Integer> regionIdsList = new ArrayList<Integer>();
                int size = deleteRegionArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject regionJsonObject = deleteRegionArray.getJSONObject(i);
                    regionIdsList.add(CommonUtils.getIntFromString(regionJsonObject.optString("region_id")));
                }
                RegionDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(1), regionIdsList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }
    /**
     * Builds one RegionDTO per element in array order. region_id, account_id and division_id go
     * through CommonUtils.getIntFromString, and name and description stay as strings; optString
     * gives an empty string for an absent key. A non-object element makes getJSONObject throw, and
     * nothing is returned for that array.
     */
    private ArrayList<RegionDTO> getRegionsList(JSONArray regionsArray) throws Exception{
        ArrayList<RegionDTO> regionsList = new ArrayList<RegionDTO>();
        try {
            int size = regionsArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject regionObject = regionsArray.getJSONObject(i);
                RegionDTO regionDTO = new RegionDTO();
                regionDTO.setRegionID(CommonUtils.getIntFromString(regionObject.optString("region_id")));
                regionDTO.setRegionName(regionObject.optString("region_name"));
                regionDTO.setRegionDescription(regionObject.optString("region_description"));
                regionDTO.setAccountID(CommonUtils.getIntFromString(regionObject.optString("account_id")));
                regionDTO.setDivisionID(CommonUtils.getIntFromString(regionObject.optString("division_id")));
                regionsList.add(regionDTO);
            }
            return  regionsList;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }
}
