/*
 * Stores feedback form rows, keyed by department ID, and reads back the forms a role may use in
 * one store. Writes follow a batch pattern: one compiled statement is rebound per element inside a
 * single transaction, so a failed batch leaves no rows behind, and deletes take a list of IDs. The
 * two read methods run the same join across feedback_form, store_feedback_form, category_role,
 * store and open_issues. They differ only in which access flag they demand, and each maps every
 * result row into a new DepartmentDTO. One lazily created instance is shared through getInstance,
 * and the departmentDTO field is reused as the current row in every loop.
 */
package com.melmevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.DepartmentDTO;
import com.melmevia.enums.OperationType;

import java.util.ArrayList;

public class DepartmentDAO {

    public static DepartmentDAO departmentDAO = null;
    private DepartmentDTO departmentDTO = null;

    private DepartmentDAO() {

    }

    public static DepartmentDAO getInstance() {
        if (departmentDAO == null) {
            departmentDAO = new DepartmentDAO();
        }
        return departmentDAO;
    }

    /**
     * The statement's leading verb comes from operationType.getValue() and is placed just before "
     * INTO". Returns true only on success; any failure is printed and rethrown after the
     * transaction has been rolled back.
     */
    public boolean insertRecords(SQLiteDatabase dbObject, ArrayList<DepartmentDTO> departmentsList, OperationType operationType) throws Exception {

        SQLiteStatement pstmt = null;
        try {
            String query = operationType.getValue() + " INTO feedback_form (department_id, team_id, department_name, " +
                    "department_sort, location_id, company_id, subcategory_availability, " +
                    "access_view, access_fill, status, qr_status) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            dbObject.beginTransaction();
            pstmt = dbObject.compileStatement(query);
            for (int i = 0; i < departmentsList.size(); i++) {
                departmentDTO = departmentsList.get(i);

                pstmt.bindLong(1, departmentDTO.getDepartmentID());
                // team_id is always written as 0 on insert; only updateRecordByID stores the DTO's
                // team ID.
                pstmt.bindLong(2, 0);
                pstmt.bindString(3, departmentDTO.getDepartmentName());
                pstmt.bindString(4, departmentDTO.getDepartmentSort());
                pstmt.bindLong(5, departmentDTO.getLocationID());
                pstmt.bindLong(6, departmentDTO.getCompanyID());
                // Every string bound here must be non-null, because bindString throws on null and
                // that aborts and rolls back the whole batch.
                pstmt.bindString(7, departmentDTO.getSubCategoryAvailablity());
                pstmt.bindString(8, departmentDTO.getAccessViewString());
                pstmt.bindString(9, departmentDTO.getAccessFillString());
                pstmt.bindLong(10, departmentDTO.getStatus());
                pstmt.bindLong(11, departmentDTO.getQrStatus());
                pstmt.execute();
            }
            dbObject.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            // If setTransactionSuccessful was not reached, ending the transaction discards every
            // row bound in this call.
            dbObject.endTransaction();
        }

        return true;
    }

    /**
     * The department ID is bound last, as parameter 11, because it fills the WHERE clause. Unlike
     * insert, team_id here takes the DTO's value. A department ID absent from the table updates
     * nothing.
     */
    public boolean updateRecordByID(SQLiteDatabase dbObject, ArrayList<DepartmentDTO> departmentList) throws Exception {

        SQLiteStatement pstmt = null;
        try {
            String query = "UPDATE feedback_form SET team_id=?, department_name=?, " +
                    "department_sort=?, location_id=?, company_id=?, subcategory_availability=?, " +
                    "access_view=?, access_fill=?, status=?, qr_status=? WHERE department_id=?";
            dbObject.beginTransaction();
            pstmt = dbObject.compileStatement(query);
            for (int i = 0; i < departmentList.size(); i++) {
                departmentDTO = departmentList.get(i);

                pstmt.bindLong(1, departmentDTO.getTeamID());
                pstmt.bindString(2, departmentDTO.getDepartmentName());
                pstmt.bindString(3, departmentDTO.getDepartmentSort());
                pstmt.bindLong(4, departmentDTO.getLocationID());
                pstmt.bindLong(5, departmentDTO.getCompanyID());
                pstmt.bindString(6, departmentDTO.getSubCategoryAvailablity());
                pstmt.bindString(7, departmentDTO.getAccessViewString());
                pstmt.bindString(8, departmentDTO.getAccessFillString());
                pstmt.bindLong(9, departmentDTO.getStatus());
                pstmt.bindLong(10, departmentDTO.getQrStatus());
                pstmt.bindLong(11, departmentDTO.getDepartmentID());
                pstmt.execute();
            }
            dbObject.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            dbObject.endTransaction();
        }

        return true;
    }

    public void deleteRecordByID(SQLiteDatabase dbObject, ArrayList<Integer> departmentIDs) throws Exception {

        try {
            // For IDs 2, 5 and 8 this builds "2,5,8", so the statement becomes IN (2,5,8).
            String ids = TextUtils.join(",", departmentIDs);
            dbObject.execSQL("DELETE FROM feedback_form where department_id in (" + ids + ")");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns the forms with status 1 and qr_status 0 that store_feedback_form links to the team,
     * where that team's store sits at locationID and the category_role row for this role grants
     * view or fill access. Results follow department_sort. Errors are printed, not thrown, so a
     * failure yields whatever was read so far, often an empty list.
     */
    public ArrayList<DepartmentDTO> getFeedbackFormsWithAccessAndFillPermissions(SQLiteDatabase dbObject, int locationID, int roleID, int teamID) {

        Cursor cursor = null;
        String query = "";
        ArrayList<DepartmentDTO> feedbackFormsList = new ArrayList<>();
        try {
            // rankedDate comes from the latest open_issues row for the same team and department,
            // formatted month-day-year hour:minute:second. ifnull turns a form with no such row
            // into "".
            // GROUP BY keeps one result row per department even when several open_issues rows
            // join.
            query = "SELECT d.department_id,d.department_name,cr.access_view , cr.access_fill, " +
                    "ifnull(strftime('%m-%d-%Y %H:%M:%S',max(temp.user_value_create_date)),'') as rankedDate from feedback_form d " +
                    "JOIN store_feedback_form td ON td.department_id = d.department_id " +
                    "JOIN category_role cr ON cr.department_id = td.department_id and cr.team_id = td.team_id " +
                    "JOIN store t on t.team_id = td.team_id LEFT JOIN (SELECT uv.department_id, uv.team_id, uv.user_value_create_date FROM open_issues uv where uv.team_id = ? ORDER BY uv.user_value_create_date DESC) AS temp ON temp.department_id = d.department_id " +
                    " and temp.team_id=t.team_id WHERE td.team_id = ? " +
                    " AND t.location_id = ? AND cr.role_id = ? AND " +
                    " (cr.access_view = 1 OR cr. access_fill = 1) AND d.status=1 AND " +
                    "d.qr_status = 0 GROUP BY d.department_id ORDER BY d.department_sort ASC";
            // Parameters follow the placeholders in order: teamID twice (for the open_issues
            // subquery, then for td.team_id), then locationID, then roleID. For team 7, location 3
            // and role 2 the array is {"7", "7", "3", "2"}.
            cursor = dbObject.rawQuery(query, new String[]{String.valueOf(teamID), String.valueOf(teamID), String.valueOf(locationID), String.valueOf(roleID)});

            // moveToFirst is false on an empty result, so the loop is skipped and the list comes
            // back empty.
            if (cursor.moveToFirst()) {
                do {
                    // Each pass creates a fresh DTO, so no two list entries share an object.
                    departmentDTO = new DepartmentDTO();
                    departmentDTO.setDepartmentID(cursor.getInt(0));
                    departmentDTO.setDepartmentName(cursor.getString(1));
                    departmentDTO.setAccessView(cursor.getInt(2));
                    departmentDTO.setAccessFill(cursor.getInt(3));
                    // Column 4 is rankedDate, so a form with no open_issues row for this team gets
                    // "" here rather than null.
                    departmentDTO.setLastPostedDate(cursor.getString(4));
                    feedbackFormsList.add(departmentDTO);
                    departmentDTO = null;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return feedbackFormsList;
    }

    /**
     * Runs the same query and mapping as getFeedbackFormsWithAccessAndFillPermissions, but
     * includes a form only when the role's category_role row has access_fill = 1, so view-only
     * forms are left out. access_view is still read into each DTO. Errors are printed and
     * swallowed, leaving an empty or partial list.
     */
    public ArrayList<DepartmentDTO> getFeedbackForms(SQLiteDatabase dbObject, int locationID, int roleID, int teamID) {

        Cursor cursor = null;
        String query = "";
        ArrayList<DepartmentDTO> feedbackFormsList = new ArrayList<>();
        try {
            query = "SELECT d.department_id,d.department_name,cr.access_view , cr.access_fill, " +
                    "ifnull(strftime('%m-%d-%Y %H:%M:%S',max(temp.user_value_create_date)),'') as rankedDate from feedback_form d " +
                    "JOIN store_feedback_form td ON td.department_id = d.department_id " +
                    "JOIN category_role cr ON cr.department_id = td.department_id and cr.team_id = td.team_id " +
                    "JOIN store t on t.team_id = td.team_id LEFT JOIN (SELECT uv.department_id, uv.team_id, uv.user_value_create_date FROM open_issues uv where uv.team_id = ? ORDER BY uv.user_value_create_date DESC) AS temp ON temp.department_id = d.department_id " +
                    " and temp.team_id=t.team_id WHERE td.team_id = ? " +
                    " AND t.location_id = ? AND cr.role_id = ? AND " +
                    " cr. access_fill = 1 AND d.status=1 AND " +
                    "d.qr_status = 0 GROUP BY d.department_id ORDER BY d.department_sort ASC";
            // Bound in placeholder order: teamID for the open_issues subquery, teamID again for
            // td.team_id, then locationID and roleID.
            cursor = dbObject.rawQuery(query, new String[]{String.valueOf(teamID), String.valueOf(teamID), String.valueOf(locationID), String.valueOf(roleID)});

            if (cursor.moveToFirst()) {
                do {
                    departmentDTO = new DepartmentDTO();
                    departmentDTO.setDepartmentID(cursor.getInt(0));
                    departmentDTO.setDepartmentName(cursor.getString(1));
                    departmentDTO.setAccessView(cursor.getInt(2));
                    departmentDTO.setAccessFill(cursor.getInt(3));
                    // Holds rankedDate, formatted month-day-year with time, or "" when the team
                    // has no open_issues row for the form.
                    departmentDTO.setLastPostedDate(cursor.getString(4));
                    feedbackFormsList.add(departmentDTO);
                    departmentDTO = null;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return feedbackFormsList;
    }


}
