/*
 * Applies a server sync payload for companies to the local database through CompanyDAO on the
 * handle from DataBaseContext.getDBObject(1), in the order "New", "Update", "Delete". The caller's
 * OperationType is forwarded to the insert, so a new row whose key already exists is either
 * replaced or skipped. getCompanyList maps each JSON object to a CompanyDTO for both insert and
 * update. Each block prints and rethrows only JSONException; other exceptions, such as those from
 * the DAO, leave the method unprinted through its throws clause, and any failure skips the
 * remaining steps.
 */
package com.melmevia.jsonparser;

import com.melmevia.dao.CompanyDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.CompanyDTO;
import com.melmevia.enums.OperationType;
import com.melmevia.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyJsonParser {

    public static CompanyJsonParser companyJsonParser = null;
    public static CompanyJsonParser getInstance()
    {
        if(companyJsonParser == null)
        {
            companyJsonParser = new CompanyJsonParser();
        }
        return companyJsonParser;
    }

    private CompanyJsonParser(){}

    public void parseCompanyJsonAndSyncData(JSONObject companyRootObject, OperationType operationType)throws Exception
    {
        try {
            // An absent or non-array "New" key throws JSONException rather than giving null, so
            // all three keys must be present for the call to complete.
            JSONArray companyArray = companyRootObject.getJSONArray("New");
            if(companyArray != null)
            {
                ArrayList<CompanyDTO> companyList = getCompanyList(companyArray);
                // The status is only logged; a false result does not stop the update or delete
                // steps.
                boolean status = CompanyDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1),companyList,operationType);
                CommonUtils.getLogs("Company Insert Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        try {
            JSONArray updateCompanyArray = companyRootObject.getJSONArray("Update");
            if(updateCompanyArray != null)
            {
                getCompanyList(updateCompanyArray);
                ArrayList<CompanyDTO> companyList = getCompanyList(updateCompanyArray);
                boolean status = CompanyDAO.getInstance().updateRecordByID(DataBaseContext.getDBObject(1),companyList);
                CommonUtils.getLogs("Company Update Status : " + status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        try {
            JSONArray deleteCompanyArray = companyRootObject.getJSONArray("Delete");
            if(deleteCompanyArray != null)
            {
                ArrayList<Integer> companyIdsList = new ArrayList<Integer>();
                int size = deleteCompanyArray.length();
                for(int i = 0;i < size;i++)
                {
                    // Delete entries need only company_id; an absent key reaches getIntFromString
                    // as an empty string.
                    companyIdsList.add(CommonUtils.getIntFromString(deleteCompanyArray.getJSONObject(i).optString("company_id")));
                }
                CompanyDAO.getInstance().deleteRecordByID(DataBaseContext.getDBObject(1),companyIdsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Get Company List from JSON Array
     */
    private ArrayList<CompanyDTO> getCompanyList(JSONArray companyArray)throws Exception
    {
        // Only company_id and company_plan_id are converted to ints. The name, domain, status and
        // attachment status stay as text, and the logo comes from the "mobile_company_logo" key.
        // optString gives "" rather than null for absent keys.
        ArrayList<CompanyDTO> companyList = new ArrayList<CompanyDTO>();
        try {
            int size = companyArray.length();

            for(int i=0;i < size;i++)
            {
                JSONObject companyObject = companyArray.getJSONObject(i);
                CompanyDTO companyDTO = new CompanyDTO();
                companyDTO.setCompanyID(CommonUtils.getIntFromString(companyObject.optString("company_id")));
                companyDTO.setCompanyPlanID(CommonUtils.getIntFromString(companyObject.optString("company_plan_id")));
                companyDTO.setCompanyName(companyObject.optString("company_name"));
                companyDTO.setCompanyLogo(companyObject.optString("mobile_company_logo"));
                companyDTO.setCompanyDomain(companyObject.optString("company_domain"));
                companyDTO.setCompanyStatus(companyObject.optString("company_status"));
                companyDTO.setAttachmentStatus(companyObject.optString("attachment_status"));
                companyList.add(companyDTO);
            }
            return companyList;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
