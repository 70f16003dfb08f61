/*
 * Applies a server sync payload for divisions to the local database through DivisionDAO on the
 * handle from DataBaseContext.getDBObject(1), in the order "New", "Update", "Delete". The caller's
 * OperationType is forwarded to the insert and decides whether an existing row with the same key
 * is replaced or kept. getDivisionsList turns each JSON object into a DivisionDTO with its id,
 * name, description and company id. Only JSONException is caught, printed and rethrown, and any
 * exception ends the remaining steps.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.DivisionDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.DivisionDTO;
import com.melmevia.enums.OperationType;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DivisionJsonParser {

    public static DivisionJsonParser divisionJsonParser = null;
    /**
     * Creates the single parser lazily on the first call; the private constructor leaves this as
     * the only way to get one.
     */
    public static DivisionJsonParser getInstance()
    {
        if(divisionJsonParser == null)
        {
            divisionJsonParser = new DivisionJsonParser();
        }
        return divisionJsonParser;
    }

    private DivisionJsonParser(){}

    public void parseDivisionJsonAndSyncData(JSONObject divisionRootObject, OperationType operationType)throws Exception
    {
        try {
            // A missing "New" key throws JSONException here instead of giving null, ending the
            // call before updates and deletes run.
            JSONArray divisionArray = divisionRootObject.getJSONArray("New");
            if(divisionArray != null)
            {
                ArrayList<DivisionDTO> divisionsList = getDivisionsList(divisionArray);
                // The status is only logged; a false result does not stop the later steps.
                boolean status = DivisionDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1),divisionsList,operationType);
                CommonUtils.getLogs("Division Insert Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        try {
            JSONArray divisionArray = divisionRootObject.getJSONArray("Update");
            if(divisionArray != null)
            {
                ArrayList<DivisionDTO> divisionsList = getDivisionsList(divisionArray);
                boolean status = DivisionDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1),divisionsList);
                CommonUtils.getLogs("Division Update Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        try {
            JSONArray deleteDivisionArray = divisionRootObject.getJSONArray("Delete");
            if(deleteDivisionArray != null)
            {
                ArrayList<Integer> divisionIdsList = new ArrayList<Integer>();
                int size = deleteDivisionArray.length();
                for(int i = 0;i < size;i++)
                {
                    // Delete entries need only division_id; an absent key reaches getIntFromString
                    // as an empty string.
                    divisionIdsList.add(CommonUtils.getIntFromString(deleteDivisionArray.getJSONObject(i).optString("division_id")));
                }
                DivisionDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(1),divisionIdsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Get Division List from JSON Array
     */
    private ArrayList<DivisionDTO> getDivisionsList(JSONArray divisionArray)throws Exception
    {
        // Builds one DTO per element, in array order. division_id and company_id go through
        // getIntFromString, while the name and description stay as optString text, which is ""
        // when the key is absent.
        ArrayList<DivisionDTO> divisionsList = new ArrayList<DivisionDTO>();
        try {
            int size = divisionArray.length();

            for(int i=0;i < size;i++)
            {
                JSONObject divisionObject = divisionArray.getJSONObject(i);
                DivisionDTO divisionDTO = new DivisionDTO();
                divisionDTO.setDivisionId(CommonUtils.getIntFromString(divisionObject.optString("division_id")));
                divisionDTO.setDivisionName(divisionObject.optString("division_name"));
                divisionDTO.setDivisionDescription(divisionObject.optString("division_description"));
                divisionDTO.setCompanyID(CommonUtils.getIntFromString(divisionObject.optString("company_id")));
                divisionsList.add(divisionDTO);
            }
            return divisionsList;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

}
