/*
 * Pulls server data into the local database and uploads feedback (KPI) forms plus issue responses,
 * doing the network work off the UI thread. syncRecords builds a syncDbData request from the
 * stored user's sync dates, fetches it on a new thread, and parseSyncData passes each present
 * response section to its parser, then saves the server date and reports through the context cast
 * to DataSyncCompleteInterface. postKpiDataToServer posts a form at once when a network is
 * available, otherwise saveDataInLocalDatabase stores it. postLocalKpiDataToServer uploads stored
 * forms one after another, each request's callback advancing a shared counter and starting the
 * next, and then sends stored respond and resolve records in one request. Callers must pass a
 * Context that implements the callback interface each entry point casts to, and an Activity for
 * the stored-upload chain, which updates the caller's dialog on the UI thread.
 */
package com.melmevia.threads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.melmevia.BaseActivity;
import com.melmevia.R;
import com.melmevia.WebServiceHandler;
import com.melmevia.dao.GeneralCommentsDAO;
import com.melmevia.dao.ResolveDAO;
import com.melmevia.dao.RespondDAO;
import com.melmevia.dao.RoleDAO;
import com.melmevia.dao.SyncKpiDataDAO;
import com.melmevia.dao.UserDAO;
import com.melmevia.db.DataBaseContext;
import com.melmevia.dto.GeneralCommentDTO;
import com.melmevia.dto.ImagePathBase64Pair;
import com.melmevia.dto.RespondResolveDTO;
import com.melmevia.dto.UserDTO;
import com.melmevia.dto.ValueDTO;
import com.melmevia.enums.OperationType;
import com.melmevia.enums.RESPONSE_TYPE;
import com.melmevia.interfaces.IOnKpiPostResponse;
import com.melmevia.jsonparser.CategoryRoleJsonParser;
import com.melmevia.jsonparser.CompanyJsonParser;
import com.melmevia.jsonparser.DepartmentJsonParser;
import com.melmevia.jsonparser.DivisionJsonParser;
import com.melmevia.jsonparser.LocationDepartmentsJsonParser;
import com.melmevia.jsonparser.LocationJsonParser;
import com.melmevia.jsonparser.OpenIssueDetailsJsonParser;
import com.melmevia.jsonparser.OpenIssuesJsonParser;
import com.melmevia.jsonparser.RegionJsonParser;
import com.melmevia.jsonparser.SubCategoryDepartmentJsonParser;
import com.melmevia.jsonparser.SubCategoryJsonParser;
import com.melmevia.jsonparser.SubGroupJsonParser;
import com.melmevia.jsonparser.TeamDepartmentJsonParser;
import com.melmevia.jsonparser.TeamJsonParser;
import com.melmevia.jsonparser.UserDivisionJsonParser;
import com.melmevia.jsonparser.UserJsonParser;
import com.melmevia.jsonparser.UserLocationJsonParser;
import com.melmevia.jsonparser.UserRegionJsonParser;
import com.melmevia.jsonparser.UserTeamJsonParser;
import com.melmevia.jsonparser.UserUnreadCommentsJsonParser;
import com.melmevia.jsonparser.ValueJsonParser;
import com.melmevia.utils.CommonUtils;
import com.melmevia.utils.Constants;
import com.melmevia.utils.DataSyncCompleteInterface;
import com.melmevia.utils.PreferenceConnector;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSync {

    /**
     * Set by syncRecords, postKpiDataToServer and postLocalKpiDataToServer, then read later by
     * worker threads and web callbacks for preferences, strings, toasts, UI-thread posts and the
     * BaseActivity force-update call.
     */
    private Context context;
    /**
     * Taken from the context in syncRecords; it receives onDataSyncCompleted("Success") or
     * onErrorOnDataSync with a code such as "error2", "error3" or "error4:" followed by the raw
     * response.
     */
    DataSyncCompleteInterface dataSyncCompleteInterface = null;
    /**
     * Written on the sync worker thread and used to look up the user row whose sync dates go into
     * the request; parseSyncData reads its own local copy instead.
     */
    private int userID;
    private UserDTO userDTO;
    /**
     * Listener for every KPI outcome; each of the three KPI entry points replaces it with its own
     * context, so the last caller receives all later results.
     */
    private IOnKpiPostResponse iOnKpiPostResponse = null;
    /**
     * IDs of locally stored forms, loaded by postLocalKpiDataToServer and read by position as
     * currentFFCount - 1.
     */
    private ArrayList<Integer> generalCommentIds;
    /**
     * Number of stored forms found when the upload chain starts; the chain keeps sending while
     * currentFFCount is at most this value.
     */
    private int totalFFCount;
    /**
     * One-based position in generalCommentIds of the form being sent; it starts at 1 and is raised
     * by postServiceFFResponse after each form. With three stored forms, counts 1, 2 and 3 send
     * forms, and count 4 moves on to the respond and resolve stage.
     */
    private int currentFFCount = 1;
    /**
     * Progress dialog supplied by the caller; its loading_message_tv text is rewritten on the UI
     * thread as the upload chain advances.
     */
    private Dialog dialog;

    /**
     * Returns at once; the result arrives later on the worker thread through
     * dataSyncCompleteInterface. The cast below is outside the try, so a context that does not
     * implement DataSyncCompleteInterface throws ClassCastException to the caller before any
     * thread starts.
     */
    public void syncRecords(final Context context) {
        this.context = context;
        dataSyncCompleteInterface = (DataSyncCompleteInterface) context;
        try {
            new Thread(new Runnable() {

                public void run() {
                    try {
                        // Gives this background thread its own Looper, which Android requires
                        // before Handlers or Toasts can be created from it.
                        Looper.prepare();
                        // Falls back to 0 when no user ID has been stored.
                        userID = PreferenceConnector.readInteger(context, context.getString(R.string.pref_user_id_key), 0);

                        userDTO = UserDAO.getInstance().getIndividualDates(DataBaseContext.getDBObject(0), userID);
                        // Empty until a successful sync stores the server's "Date" value, so each
                        // request carries the date returned by the previous successful sync.
                        String lastServerHitDate = PreferenceConnector.readString(context, context.getString(R.string.pref_last_server_hit_date_key), "");

                        // The user row supplies three separate dates (general, entity and FF), so
                        // the server can judge what is new for each kind of data independently.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("function", "syncDbData");
                        jsonObject.put("UserID", userID);
                        jsonObject.put("syncDate", userDTO.getLastSync());
                        jsonObject.put("entitySyncDate", userDTO.getLastEntityDate());
                        jsonObject.put("ffSyncDate", userDTO.getLastFFDate());
                        jsonObject.put("lastServerHitDate", lastServerHitDate);
                        jsonObject.put("unique_identifier", PreferenceConnector.readString(context, context.getString(R.string.key_registration_id), ""));
                        jsonObject.put("platform", "android");

                        WebServiceHandler webHand = new WebServiceHandler();
                        // ClearAll, then Prepare, then setParameter is the order every request in
                        // this class uses before firing.
                        webHand.ClearAll();
                        webHand.Prepare();
                        webHand.setParameter(jsonObject);

                        // Only used for logging; the request itself is sent with the JSON parameters above
                        String syncUrl = Constants.URL_BASE + "?function=syncDbData" +
                                "&UserID=" + userID +
                                "&syncDate=" + userDTO.getLastSync() +
                                "&entitySyncDate=" + userDTO.getLastEntityDate() +
                                "&ffSyncDate=" + userDTO.getLastFFDate() +
                                "&lastServerHitDate=" + lastServerHitDate +
                                "&unique_identifier=" + PreferenceConnector.readString(context, context.getString(R.string.key_registration_id), "") +
                                "&platform=android" +
                                "&key=<API_KEY>";

                        CommonUtils.getLogs("Sync URL:::" + syncUrl);
                        // A blocking call on this worker thread; parseSyncData treats a null or
                        // empty result as an error.
                        String responseData = webHand.getJSONFromUrl(context);
                        CommonUtils.getLogs("Response:::" + responseData);

                        parseSyncData(responseData);

                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("Get Online Listing : " + e);
                        dataSyncCompleteInterface.onErrorOnDataSync("error2");
                    }
                }
            }).start();
        } catch (Exception e) {
            Log.e("Exception main sync==> ", e.toString());
            dataSyncCompleteInterface.onErrorOnDataSync("error3");
        }
    }

    /**
     * Runs on the sync worker thread. Each top-level section of the response is optional and
     * skipped when absent. The user ID and password are read from preferences whether or not a
     * "user" section arrives, so the final update always writes the logged-in user's row.
     */
    private void parseSyncData(String response) {
        // Shadows the userID field; it is filled from preferences only on the success branch and
        // used for the final user-row update.
        int userID = 0;
        if (response != null && !response.equals("")) {
            try {
                JSONObject responseObject = new JSONObject(response);
                // optString yields "" for a missing Status, and matching ignores case. A status
                // that matches none of the three constants ends the method with no callback.
                if (responseObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_SUCCESS)) {

                    // optBoolean is false when the flag is absent, so this only ever sets the
                    // preference to true.
                    if(responseObject.optBoolean("is_openIssuesUpdated")){
                        PreferenceConnector.writeBoolean(context, context.getString(R.string.pref_is_open_issues_updated), true);
                    }
                    JSONObject userRootObject = responseObject.optJSONObject("user");
                    String password = PreferenceConnector.readString(context, context.getString(R.string.pref_password_key), "");
                    userID = PreferenceConnector.readInteger(context, context.getString(R.string.pref_user_id_key), 0);
                    if (userRootObject != null) {
                        // The user section is passed OPERATION_INSERT_OR_REPLACE, while every
                        // other section here that takes an operation type is passed
                        // OPERATION_INSERT_OR_IGNORE.
                        UserJsonParser.getInstance().parseUserJsonAndSyncData(userRootObject, OperationType.OPERATION_INSERT_OR_REPLACE);
                    }

                    JSONObject companyRootObject = responseObject.optJSONObject("company");
                    if (companyRootObject != null) {
                        CompanyJsonParser.getInstance().parseCompanyJsonAndSyncData(companyRootObject, OperationType.OPERATION_INSERT_OR_IGNORE);
                    }

                    JSONObject teamRootObject = responseObject.optJSONObject("team");
                    if (teamRootObject != null) {
                        TeamJsonParser.getInstance().parseTeamJsonAndSyncData(teamRootObject, OperationType.OPERATION_INSERT_OR_IGNORE);
                    }


                    JSONObject locationRootObject = responseObject.optJSONObject("location");
                    if (locationRootObject != null) {
                        LocationJsonParser.getInstance().parseLocationJsonAndSyncData(locationRootObject, OperationType.OPERATION_INSERT_OR_IGNORE);
                    }

                    JSONObject departmentRootObject = responseObject.optJSONObject("department");
                    if (departmentRootObject != null) {
                        DepartmentJsonParser.getInstance().parseDepartmentJsonAndSyncData(departmentRootObject, OperationType.OPERATION_INSERT_OR_IGNORE);
                    }

                    JSONObject teamDepartmentRootObject = responseObject.optJSONObject("team_departments");
                    if (teamDepartmentRootObject != null) {
                        TeamDepartmentJsonParser.getInstance().parseTeamDepartmentJsonAndSyncData(teamDepartmentRootObject, OperationType.OPERATION_INSERT_OR_IGNORE);
                    }

                    JSONObject subCategoryDepartmentRootObject = responseObject.optJSONObject("sub_category_department");
                    if (subCategoryDepartmentRootObject != null) {
                        // The sub-category department, sub-category, value, subgroup and category
                        // role parsers take no operation type.
                        SubCategoryDepartmentJsonParser.getInstance().parseSubCategoryDepartmentJsonAndSyncData(subCategoryDepartmentRootObject);
                    }

                    JSONObject subCategoryRootObject = responseObject.optJSONObject("sub_category");
                    if (subCategoryRootObject != null) {
                        SubCategoryJsonParser.getInstance().parseSubCategoryJsonAndSyncData(subCategoryRootObject);
                    }

                    JSONObject valueRootObject = responseObject.optJSONObject("value");
                    if (valueRootObject != null) {
                        ValueJsonParser.getInstance().parseValueJsonAndSyncData(valueRootObject);
                    }

                    JSONObject subGroupRootObject = responseObject.optJSONObject("subgroup");
                    if (subGroupRootObject != null) {
                        SubGroupJsonParser.getInstance().parseSubGroupJsonAndSyncData(subGroupRootObject);
                    }

                    JSONObject userLocationRootObject = responseObject.optJSONObject("user_location");
                    if (userLocationRootObject != null) {
                        UserLocationJsonParser.getInstance().parseUserLocationJsonAndSyncData(userLocationRootObject, OperationType.OPERATION_INSERT_OR_IGNORE);
                    }

                    JSONObject categoryRoleRootObject = responseObject.optJSONObject("category_role");
                    if (categoryRoleRootObject != null) {
                        CategoryRoleJsonParser.getInstance().parseCategoryRoleJsonAndSyncData(categoryRoleRootObject);
                    }

                    JSONObject userTeamRootObject = responseObject.optJSONObject("user_team");
                    if (userTeamRootObject != null) {
                        UserTeamJsonParser.getInstance().parseUserTeamJsonAndSyncData(userTeamRootObject, OperationType.OPERATION_INSERT_OR_IGNORE);
                    }

                    JSONObject divisionRootObject = responseObject.optJSONObject("divisions");
                    if (divisionRootObject != null) {
                        DivisionJsonParser.getInstance().parseDivisionJsonAndSyncData(divisionRootObject, OperationType.OPERATION_INSERT_OR_IGNORE);
                    }

                    JSONObject regionRootObject = responseObject.optJSONObject("regions");
                    if (regionRootObject != null) {
                        RegionJsonParser.getInstance().parseRegionJsonAndSyncData(regionRootObject, OperationType.OPERATION_INSERT_OR_IGNORE);
                    }

                    JSONObject userDivisionRootObject = responseObject.optJSONObject("user_division");
                    if (userDivisionRootObject != null) {
                        UserDivisionJsonParser.getInstance().parseUserDivisionJsonAndSyncData(userDivisionRootObject, OperationType.OPERATION_INSERT_OR_IGNORE);
                    }

                    JSONObject userRegionRootObject = responseObject.optJSONObject("user_region");
                    if (userRegionRootObject != null) {
                        UserRegionJsonParser.getInstance().parseUserRegionJsonAndSyncData(userRegionRootObject, OperationType.OPERATION_INSERT_OR_IGNORE);
                    }

                    JSONObject locationDepartmentRootObject = responseObject.optJSONObject("location_department");
                    if (locationDepartmentRootObject != null) {
                        LocationDepartmentsJsonParser.getInstance().parseLocationDepartmentsJsonAndSyncData(locationDepartmentRootObject, OperationType.OPERATION_INSERT_OR_IGNORE);
                    }

                    JSONObject openIssuesDataRootObject = responseObject.optJSONObject("open_issues");
                    if (openIssuesDataRootObject != null) {
                        OpenIssuesJsonParser.getInstance().parseOpenIssuesJsonAndSyncData(openIssuesDataRootObject, OperationType.OPERATION_INSERT_OR_IGNORE);
                    }
                    JSONObject openIssuesDetailsDataRootObject = responseObject.optJSONObject("open_issue_details");
                    if (openIssuesDetailsDataRootObject != null) {
                        OpenIssueDetailsJsonParser.getInstance().parseOpenIssueDetailsJsonAndSyncData(openIssuesDetailsDataRootObject, OperationType.OPERATION_INSERT_OR_IGNORE);
                    }

                    // "openIssue" is a separate section from "open_issues"; it goes to the
                    // count-update method rather than the row-sync method.
                    JSONObject openIssueRootObject = responseObject.optJSONObject("openIssue");
                    if (openIssueRootObject != null) {
                        OpenIssuesJsonParser.getInstance().parseAndUpdateOpenIssueCount(openIssueRootObject);
                    }

                    JSONObject unReadCommentsRootObject = responseObject.optJSONObject("unreadComments");
                    if (unReadCommentsRootObject != null) {
                        UserUnreadCommentsJsonParser.getInstance().parseUserUnreadCommentsJsonAndSyncData(unReadCommentsRootObject);
                    }

                    // Role rows are inserted only while the role count is zero or less, so later
                    // syncs leave an existing set alone.
                    if (RoleDAO.getInstance().getRoleCount(DataBaseContext.getDBObject(0)) <= 0) {
                        RoleDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1));
                    }

                    // The success callback fires before the server date and the user's last-sync
                    // date are written, so a listener that reads them at once still sees the
                    // previous values.
                    dataSyncCompleteInterface.onDataSyncCompleted("Success");
                    // optString gives "" when Date is missing; that empty value is then stored and
                    // sent as lastServerHitDate on the next sync.
                    String serverDate = responseObject.optString("Date");
                    PreferenceConnector.writeString(context, context.getString(R.string.pref_last_server_hit_date_key), serverDate);
                    // Writes the password read earlier back into the user row together with the
                    // new sync date.
                    UserDAO.getInstance().updateUserPasswordAndLastSyncDate(DataBaseContext.getDBObject(1), userID, password, serverDate);

                } else if (responseObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_FAILURE)) {
                    // On failure the server's Description is shown as a toast and the raw response
                    // is passed on in the error code.
                    CommonUtils.getToastMessage(context, responseObject.optString("Description"));

                    dataSyncCompleteInterface.onErrorOnDataSync("error4:" + response);
                } else if (responseObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_APP_UPDATE)) {
                    ((BaseActivity) context).callForceAppUpdate(responseObject.optString("Description"));
                }
            } catch (Exception e) {
                // Malformed JSON, or any exception thrown by a section parser, ends the sync as
                // "error4"; sections already parsed before the throw are not undone.
                e.printStackTrace();
                dataSyncCompleteInterface.onErrorOnDataSync("error4:" + response);
            }
        } else {
            // A null or empty response is reported with the same "error4:" prefix.
            dataSyncCompleteInterface.onErrorOnDataSync("error4:" + response);
        }
    }

    /**
     * Method for posting KPI data to server
     *
     * @param context
     * @param teamID
     * @param departmentId
     * @param generalComment
     * @param valuesList
     */
    public void postKpiDataToServer(final Context context, final int teamID, final int departmentId, final String generalComment, final ArrayList<ValueDTO> valuesList) {
        // Casting throws ClassCastException if the context does not implement IOnKpiPostResponse;
        // a JSONException from the puts below is only printed, and the listener is not called.
        this.context = context;
        iOnKpiPostResponse = (IOnKpiPostResponse) context;
        try {
            // With no network the form is stored locally and reported as TYPE_SAVE_LOCALDB;
            // postLocalKpiDataToServer sends it later.
            if (CommonUtils.isNetworkAvailable(context)) {

                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("function", "postFeedbackForm");
                jsonObject.put("user_id", PreferenceConnector.readInteger(context, context.getString(R.string.pref_user_id_key), 0));
                jsonObject.put("store_id", teamID);
                jsonObject.put("department_id", departmentId);
                jsonObject.put("general_comment", generalComment);
                jsonObject.put("user_agent", CommonUtils.getDeviceName());
                jsonObject.put("platform", "android");

                // One timestamp is shared by the whole form and written back to each value, so
                // every value of a submission carries the same date.
                String submittedDate = CommonUtils.getCurrentDateAndTime();
                jsonObject.put("submitted_date", submittedDate);

                // Each value becomes a top-level key named by its value ID in decimal, e.g. value
                // ID 12 becomes key "12"; a duplicate ID replaces the earlier entry, as
                // JSONObject.put overwrites.
                for (ValueDTO valueDTO : valuesList) {
                    jsonObject.put(valueDTO.getValueID() + "", getValuesJsonObject(valueDTO));
                    valueDTO.setSubmittedDate(submittedDate);
                }

                // The outcome reaches iOnKpiPostResponse through postKpiData's callbacks.
                postKpiData(jsonObject);

            } else {
                saveDataInLocalDatabase(context, valuesList, teamID, departmentId, generalComment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method for saving KPI data to local database
     *
     * @param context
     * @param valuesList
     * @param teamID
     * @param departmentId
     * @param generalComment
     */
    public void saveDataInLocalDatabase(Context context, ArrayList<ValueDTO> valuesList, int teamID, int departmentId, String generalComment) {

        // Only the listener is set here; this.context is left as it was, since this method uses
        // its parameter directly.
        iOnKpiPostResponse = (IOnKpiPostResponse) context;

        String submittedDate = CommonUtils.getCurrentDateAndTime();

        int userID = PreferenceConnector.readInteger(context, context.getString(R.string.pref_user_id_key), 0);

        GeneralCommentDTO generalCommentDTO = new GeneralCommentDTO();
        generalCommentDTO.setUserID(userID);
        generalCommentDTO.setGeneralComment(generalComment);
        // The general comment row is inserted first so that its generated row ID, narrowed from
        // long to int, can tag every value of the form; the stored-upload chain later groups
        // values by this ID.
        long generalCommentID = GeneralCommentsDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), generalCommentDTO);

        // Mutates the caller's ValueDTO objects in place, stamping each with the user, team,
        // department, a fresh timestamp and the comment ID.
        for (ValueDTO valueDTO : valuesList) {
            valueDTO.setUserID(userID);
            valueDTO.setTeamID(teamID);
            valueDTO.setDepartmentID(departmentId);
            valueDTO.setSubmittedDate(submittedDate);
            valueDTO.setGeneralCommentId((int) generalCommentID);
        }

        // All values go in through one DAO call, and the listener is then told the data was saved
        // locally, with an empty payload.
        SyncKpiDataDAO.getInstance().insertRecords(DataBaseContext.getDBObject(1), valuesList);

        iOnKpiPostResponse.onResponse(RESPONSE_TYPE.TYPE_SAVE_LOCALDB, "");
    }

    /**
     * Method for posting local KPI data to server
     *
     * @param context
     * @param dialog
     */
    public void postLocalKpiDataToServer(final Context context, Dialog dialog) {
        // Casting the context to IOnKpiPostResponse here, and to Activity later in the chain,
        // requires an Activity that implements the interface.
        this.context = context;
        iOnKpiPostResponse = (IOnKpiPostResponse) context;
        this.dialog = dialog;

        // Each ID stands for one stored form; the query runs on the calling thread.
        generalCommentIds = GeneralCommentsDAO.getInstance().getGeneralCommentIDs(DataBaseContext.getDBObject(0));
        totalFFCount = generalCommentIds.size();
        // With no stored forms, the chain goes straight to the respond and resolve stage.
        if (totalFFCount > 0) {
            recursiveMethodForPostFFData();
        } else {
            sendRespondAndResolve();
        }
    }

    /**
     * Loops through stored forms by chained callbacks rather than a stack loop: it starts
     * sendKPIData for the current form, whose outcome calls postServiceFFResponse, which advances
     * the count and calls back here. With IDs [7, 9], count 1 sends 7, count 2 sends 9, and count
     * 3 exceeds the total of 2, so it moves to respond and resolve.
     */
    private void recursiveMethodForPostFFData() {
        if (totalFFCount >= currentFFCount) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView loadingMessageTv = (TextView) dialog.findViewById(R.id.loading_message_tv);
                    loadingMessageTv.setText("Uploading FF " + currentFFCount + " of " + totalFFCount + " to server");
                }
            });
            // Converts the one-based count to a zero-based list index.
            sendKPIData(generalCommentIds.get(currentFFCount - 1));
        } else {

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The respond and resolve stage sends the final result of the whole chain to the
            // listener.
            sendRespondAndResolve();
        }
    }

    private void sendKPIData(final int generalCommentID) {

        // Loaded on the calling thread before the worker starts, and final so the worker and the
        // success callback share the same list when deleting images and rows.
        final ArrayList<ValueDTO> valuesList = SyncKpiDataDAO.getInstance().getStoredKpisDataByGeneralCommentID(DataBaseContext.getDBObject(0), generalCommentID);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    JSONObject parentJsonObject = new JSONObject();
                    // Unlike the online postFeedbackForm request, this offline kpiPost puts user,
                    // team, department, comment and date into each entry of the "data" array
                    // instead of once at the top level.
                    parentJsonObject.put("function", "kpiPost");
                    parentJsonObject.put("mode", "offline");
                    parentJsonObject.put("user_agent", CommonUtils.getDeviceName());
                    parentJsonObject.put("platform", "android");
                    parentJsonObject.put("uniqueIdentifier", PreferenceConnector.readString(context, context.getString(R.string.key_registration_id), ""));

                    JSONArray kpisArray = new JSONArray();
                    for (ValueDTO valueDTO : valuesList) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("user_id", valueDTO.getUserID());
                        jsonObject.put("store_id", valueDTO.getTeamID());
                        jsonObject.put("department_id", valueDTO.getDepartmentID());
                        jsonObject.put("general_comment", valueDTO.getGeneralComment());
                        jsonObject.put("category_id", valueDTO.getSubCategoryID());
                        jsonObject.put("subgroup_id", valueDTO.getSubGroupID());
                        jsonObject.put("rateInfo", valueDTO.getRateInfo());
                        jsonObject.put("rowId", valueDTO.getRowID());

                        jsonObject.put("uploadNotes", valueDTO.getKpiComment());
                        jsonObject.put("submitted_date", valueDTO.getSubmittedDate());

                        JSONArray imagesArray = new JSONArray();
                        String imagesPath = valueDTO.getImagePath();
                        // Image paths are stored as one comma-separated string, with "" meaning no
                        // images; "a.jpg,b.jpg" gives two Base64 entries in kpiImageData and adds
                        // two path pairs to the value's list.
                        if (!imagesPath.equals("")) {
                            // paths is the instance field declared at the end of the class, not a
                            // local variable.
                            paths = imagesPath.split(",");
                            for (String imagePath : paths) {
                                ImagePathBase64Pair imagePathBase64Pair = new ImagePathBase64Pair();
                                imagePathBase64Pair.setImagePath(imagePath);
                                // These pairs stay on the values in valuesList, which the success
                                // branch hands to deleteMultipleImagesOfKPI.
                                valueDTO.getImagePathBase64PairsList().add(imagePathBase64Pair);
                                imagesArray.put(CommonUtils.getBase64DataFromImagePath(imagePath));
                            }
                        }

                        jsonObject.put("kpiImageData", imagesArray);
                        jsonObject.put("value_id", valueDTO.getValueID());
                        kpisArray.put(jsonObject);
                    }

                    parentJsonObject.put("data", kpisArray);


                    WebServiceHandler webHand = new WebServiceHandler();
                    webHand.ClearAll();
                    webHand.Prepare();
                    webHand.setParameter(parentJsonObject);
                    webHand.FireKPIPostCall(context, new WebServiceHandler.WebServiceCallBack() {
                        @Override
                        public void SuccessCB(String response) {

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_SUCCESS)) {

                                    // On success the images go first, then this form's value rows,
                                    // then its general comment row, so a form is removed only
                                    // after the server accepts it.
                                    CommonUtils.deleteMultipleImagesOfKPI(valuesList);

                                    SyncKpiDataDAO.getInstance().deleteLocalKpisDataByGeneralCommentID(DataBaseContext.getDBObject(1), generalCommentID);

                                    GeneralCommentsDAO.getInstance().deleteLocalGeneralCommentsByGeneralCommentID(DataBaseContext.getDBObject(1), generalCommentID);
                                    postServiceFFResponse();
                                } else if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_FAILURE)) {
                                    // Failure and unknown statuses still advance the chain,
                                    // leaving this form's rows stored for a later run.
                                    postServiceFFResponse();
                                } else if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_APP_UPDATE)) {
                                    ((BaseActivity) context).callForceAppUpdate(jsonObject.optString("Description"));
                                } else {
                                    postServiceFFResponse();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                postServiceFFResponse();
                            }
                        }

                        @Override
                        public void ExceptionOccuredCB(String exception) {
                            // Transport errors also advance the chain, so one form that fails does
                            // not block the ones after it.
                            postServiceFFResponse();
                        }

                        @Override
                        public void FailureCB(String error) {
                            postServiceFFResponse();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // An error while building the request, such as a failed JSON put, still
                    // advances the chain so later forms are tried.
                    postServiceFFResponse();
                }
            }
        }).start();
    }

    /**
     * Runs on its own worker thread and always ends by telling the listener the outcome, except on
     * a forced app update.
     */
    private void sendRespondAndResolve() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // Both lists are read on this worker thread and kept final so the success
                    // callback deletes exactly the data that was sent.
                    final ArrayList<RespondResolveDTO> respondDataList = RespondDAO.getInstance().getRespondData(DataBaseContext.getDBObject(1));
                    final ArrayList<RespondResolveDTO> resolveDataList = ResolveDAO.getInstance().getResolveData(DataBaseContext.getDBObject(1));

                    final int respondDataSize = respondDataList.size();
                    final int resolveDataSize = resolveDataList.size();
                    // When neither list has records, success is reported at once and no request is
                    // sent.
                    if ((respondDataSize > 0) || (resolveDataSize > 0)) {

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView loadingMessageTv = (TextView) dialog.findViewById(R.id.loading_message_tv);
                                loadingMessageTv.setText(context.getString(R.string.uploading_issue_responses_to_server));
                            }
                        });

                        JSONObject parentJsonObject = new JSONObject();
                        // Uses the same envelope as the per-form upload, but carries "respond"
                        // and/or "resolve" arrays instead of "data"; each array is added only when
                        // it has records.
                        parentJsonObject.put("function", "kpiPost");
                        parentJsonObject.put("mode", "offline");
                        parentJsonObject.put("user_agent", CommonUtils.getDeviceName());
                        parentJsonObject.put("platform", "android");
                        parentJsonObject.put("uniqueIdentifier", PreferenceConnector.readString(context, context.getString(R.string.key_registration_id), ""));

                        if (respondDataSize > 0) {
                            JSONArray respondDataArray = new JSONArray();

                            for (RespondResolveDTO respondResolveDTO : respondDataList) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("user_id", respondResolveDTO.getUserID());
                                jsonObject.put("user_value_id", respondResolveDTO.getUserValueID());
                                jsonObject.put("comment", respondResolveDTO.getComment());
                                jsonObject.put("company_id", respondResolveDTO.getCompanyID());
                                jsonObject.put("kpi_date", respondResolveDTO.getKpiDate());

                                JSONArray imageDataArray = new JSONArray();
                                // Respond images are stored as a comma-separated path string and
                                // sent as Base64 strings; resolve records carry no images but add
                                // team_id.
                                if (!respondResolveDTO.getImagePath().equals("")) {
                                    String[] images = respondResolveDTO.getImagePath().split(",");
                                    for (String s : images) {
                                        imageDataArray.put(CommonUtils.getBase64DataFromImagePath(s));
                                    }
                                }

                                jsonObject.put("image", imageDataArray);
                                respondDataArray.put(jsonObject);
                            }

                            parentJsonObject.put("respond", respondDataArray);
                        }

                        if (resolveDataSize > 0) {
                            JSONArray resolveDataArray = new JSONArray();

                            for (RespondResolveDTO respondResolveDTO : resolveDataList) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("user_id", respondResolveDTO.getUserID());
                                jsonObject.put("user_value_id", respondResolveDTO.getUserValueID());
                                jsonObject.put("team_id", respondResolveDTO.getTeamID());
                                jsonObject.put("comment", respondResolveDTO.getComment());
                                jsonObject.put("company_id", respondResolveDTO.getCompanyID());
                                jsonObject.put("kpi_date", respondResolveDTO.getKpiDate());

                                resolveDataArray.put(jsonObject);
                            }
                            parentJsonObject.put("resolve", resolveDataArray);
                        }

                        WebServiceHandler webHand = new WebServiceHandler();
                        webHand.ClearAll();
                        webHand.Prepare();
                        webHand.setParameter(parentJsonObject);
                        webHand.FireKPIPostCall(context, new WebServiceHandler.WebServiceCallBack() {
                            @Override
                            public void SuccessCB(String response) {

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_SUCCESS)) {

                                        // Only the kinds that were sent are deleted, and respond
                                        // images are removed before their rows.
                                        if (respondDataSize > 0) {
                                            CommonUtils.deleteMultipleImagesOfRespond(respondDataList);

                                            RespondDAO.getInstance().deleteLocalRespondData(DataBaseContext.getDBObject(1));
                                        }

                                        if (resolveDataSize > 0) {
                                            ResolveDAO.getInstance().deleteLocalResolveData(DataBaseContext.getDBObject(1));
                                        }

                                        // Failure and exception outcomes leave the respond and
                                        // resolve rows stored, so the next run sends them again.
                                        postServiceRespondResponse(RESPONSE_TYPE.TYPE_SUCCESS);
                                    } else if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_FAILURE)) {
                                        postServiceRespondResponse(RESPONSE_TYPE.TYPE_FAIL);
                                    } else if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_APP_UPDATE)) {
                                        ((BaseActivity) context).callForceAppUpdate(jsonObject.optString("Description"));
                                    } else {
                                        postServiceRespondResponse(RESPONSE_TYPE.TYPE_FAIL);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    postServiceRespondResponse(RESPONSE_TYPE.TYPE_EXCEPTION);
                                }
                            }

                            @Override
                            public void ExceptionOccuredCB(String exception) {
                                postServiceRespondResponse(RESPONSE_TYPE.TYPE_EXCEPTION);
                            }

                            @Override
                            public void FailureCB(String error) {
                                postServiceRespondResponse(RESPONSE_TYPE.TYPE_FAIL);
                            }
                        });
                    } else {
                        iOnKpiPostResponse.onResponse(RESPONSE_TYPE.TYPE_SUCCESS, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a failed DAO read or JSON put, is reported as
                    // TYPE_EXCEPTION.
                    postServiceRespondResponse(RESPONSE_TYPE.TYPE_EXCEPTION);
                }
            }
        }).start();
    }

    /**
     * Called by every outcome of sendKPIData except a forced update; raising the count before
     * re-entering is what moves the chain to the next form or ends it.
     */
    private void postServiceFFResponse() {
        currentFFCount++;
        recursiveMethodForPostFFData();
    }

    /**
     * Reports the final outcome of the upload chain, always with an empty payload.
     */
    private void postServiceRespondResponse(RESPONSE_TYPE response_type) {
        iOnKpiPostResponse.onResponse(response_type, "");
    }

    /**
     * Builds one value's entry for the online post, taking the images from the Base64 strings
     * already on the value's pair list instead of reading files; a JSONException is printed and
     * the partly filled object is still returned.
     */
    private JSONObject getValuesJsonObject(ValueDTO valueDTO) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("category_id", valueDTO.getSubCategoryID());
            jsonObject.put("subgroup_id", valueDTO.getSubGroupID());
            jsonObject.put("rateInfo", valueDTO.getRateInfo());
            jsonObject.put("uploadNotes", valueDTO.getKpiComment());

            JSONArray imagesArray = new JSONArray();
            for (ImagePathBase64Pair imagePathBase64Pair : valueDTO.getImagePathBase64PairsList()) {
                imagesArray.put(imagePathBase64Pair.getImageBase64());
            }
            jsonObject.put("kpiImageData", imagesArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Maps the server reply for an online post to the listener: success passes TYPE_SUCCESS with
     * the raw response, a failure status only shows a toast without notifying the listener, an
     * unknown status gives TYPE_FAIL, and unparseable JSON gives TYPE_EXCEPTION with the raw text.
     */
    private void postKpiData(JSONObject jsonObject) {
        WebServiceHandler webHand = new WebServiceHandler();
        webHand.ClearAll();
        webHand.Prepare();
        webHand.setParameter(jsonObject);
        webHand.FireKPIPostCall(context, new WebServiceHandler.WebServiceCallBack() {
            @Override
            public void SuccessCB(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_SUCCESS)) {
                        iOnKpiPostResponse.onResponse(RESPONSE_TYPE.TYPE_SUCCESS, response);
                    } else if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_FAILURE)) {
                        CommonUtils.getToastMessage(context, jsonObject.optString("Description"));
                    } else if (jsonObject.optString("Status").equalsIgnoreCase(Constants.STATUS_CODE_APP_UPDATE)) {
                        ((BaseActivity) context).callForceAppUpdate(jsonObject.optString("Description"));
                    } else {
                        iOnKpiPostResponse.onResponse(RESPONSE_TYPE.TYPE_FAIL, response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    iOnKpiPostResponse.onResponse(RESPONSE_TYPE.TYPE_EXCEPTION, response);
                }
            }

            @Override
            public void ExceptionOccuredCB(String exception) {
                // Transport callbacks pass their own message text as the payload instead of a
                // server response.
                iOnKpiPostResponse.onResponse(RESPONSE_TYPE.TYPE_EXCEPTION, exception);
            }

            @Override
            public void FailureCB(String error) {
                iOnKpiPostResponse.onResponse(RESPONSE_TYPE.TYPE_FAIL, error);
            }
        });
    }

    /**
     * Holds the split image paths of the value sendKPIData processed most recently; it is only
     * read inside that loop.
     */
    private String[] paths = null;

}
