/*
 * Writes KPI rows in batches and reads them back for a store's feedback form and for its
 * quick-rank entry. The writers compile one statement, rebind it for each DTO inside one
 * transaction, and rethrow any failure after the rollback. The readers build DTOs from cursor
 * columns by position and swallow errors, returning an empty list or null. Column indexes follow
 * the SELECT list order, so changing a SELECT means shifting every index after the change. The
 * valueDTO field is scratch state shared by both writers and by getStoreKpisData on the single
 * instance.
 */
package com.melmevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.ValueDTO;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Data access for the KPIs (values), stored in the kpi table and keyed by value_id. A KPI belongs
 * to one feedback form (department_id), one sub category and optionally one sub group
 * (subgroup_id 0 means none). team_id 0 means the KPI applies to every store that has the form.
 */
public class ValueDAO {

    /**
     * Created on the first getInstance call; public and not final, so it can also be reassigned
     * directly.
     */
    public static ValueDAO valueDAO = null;
    /**
     * Scratch reference for the DTO being bound or built. getStoreKpisData clears it after each
     * row, while the writers leave it on the last entry.
     */
    private ValueDTO valueDTO = null;

    /**
     * Private, so the only instance is the one getInstance creates.
     */
    private ValueDAO() {

    }

    public static ValueDAO getInstance() {
        if (valueDAO == null) {
            valueDAO = new ValueDAO();
        }
        return valueDAO;
    }

    /**
     * OR IGNORE keeps the stored row when a key clashes, so only updateRecordByID changes existing
     * values. All rows go in one transaction; a failure rolls back the whole list and is rethrown.
     */
    public boolean insertRecords(SQLiteDatabase dbObject, ArrayList<ValueDTO> valuesList) throws Exception {

        try {
            // The column order here fixes bind positions 1 to 15 below, so the two must change
            // together.
            String query = "INSERT OR IGNORE INTO kpi (value_id, team_id, value_name, value_description, " +
                    "value_example, value_public_feedback, department_id, ordinal_all, ordinal_dept, subgroup_id, " +
                    "sub_category_id, is_advanced_kpi, status, weight, expected_resolution_time) VALUES " +
                    "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // One transaction covers the whole list, so a failed row also undoes every earlier row
            // of the same call.
            dbObject.beginTransaction();
            SQLiteStatement pstmt = dbObject.compileStatement(query);
            for (int i = 0; i < valuesList.size(); i++) {
                valueDTO = valuesList.get(i);

                pstmt.bindLong(1, valueDTO.getValueID());
                pstmt.bindLong(2, valueDTO.getTeamID());
                // Android's bindString rejects null. A DTO with a null text field therefore makes
                // the call throw, and the whole list rolls back.
                pstmt.bindString(3, valueDTO.getValueName());
                pstmt.bindString(4, valueDTO.getValueDescription());
                pstmt.bindString(5, valueDTO.getValueExample());
                pstmt.bindString(6, valueDTO.getValuePublicFeedback());
                pstmt.bindLong(7, valueDTO.getDepartmentID());
                pstmt.bindLong(8, valueDTO.getOrdinalAll());
                pstmt.bindLong(9, valueDTO.getOrdinalDepartment());
                pstmt.bindLong(10, valueDTO.getSubGroupID());
                pstmt.bindLong(11, valueDTO.getSubCategoryID());
                // is_advanced_kpi is stored as text, which the readers return through
                // ifnull(...,'').
                pstmt.bindString(12, valueDTO.getIsAdvancedKPI());
                pstmt.bindLong(13, valueDTO.getStatus());
                // Weight and expected resolution time are the only values bound as doubles.
                pstmt.bindDouble(14, valueDTO.getWeight());
                pstmt.bindDouble(15, valueDTO.getExpectedResolutionTime());
                pstmt.execute();
            }
            // Commits only after every row has run; without this call, endTransaction rolls the
            // batch back.
            dbObject.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Always ends the transaction, rolling it back unless it was marked successful.
            dbObject.endTransaction();
        }

        return true;
    }

    /**
     * Every column except value_id is overwritten from the DTO. Unmatched IDs change nothing, and
     * any failure rolls back the whole list and is rethrown.
     */
    public boolean updateRecordByID(SQLiteDatabase dbObject, ArrayList<ValueDTO> valuesList) throws Exception {

        try {
            // Fourteen SET placeholders come first and value_id comes last, so the bind positions
            // below are one lower than in insertRecords.
            String query = "UPDATE kpi SET team_id=?, value_name=?, value_description=?, value_example=?, " +
                    "value_public_feedback=?, department_id=?, ordinal_all=?, ordinal_dept=?, subgroup_id=?, " +
                    "sub_category_id=?, is_advanced_kpi=?, status=?, weight=?, expected_resolution_time=? WHERE value_id=?";
            dbObject.beginTransaction();
            SQLiteStatement pstmt = dbObject.compileStatement(query);
            for (int i = 0; i < valuesList.size(); i++) {
                valueDTO = valuesList.get(i);

                pstmt.bindLong(1, valueDTO.getTeamID());
                pstmt.bindString(2, valueDTO.getValueName());
                pstmt.bindString(3, valueDTO.getValueDescription());
                pstmt.bindString(4, valueDTO.getValueExample());
                pstmt.bindString(5, valueDTO.getValuePublicFeedback());
                pstmt.bindLong(6, valueDTO.getDepartmentID());
                pstmt.bindLong(7, valueDTO.getOrdinalAll());
                pstmt.bindLong(8, valueDTO.getOrdinalDepartment());
                pstmt.bindLong(9, valueDTO.getSubGroupID());
                pstmt.bindLong(10, valueDTO.getSubCategoryID());
                pstmt.bindString(11, valueDTO.getIsAdvancedKPI());
                pstmt.bindLong(12, valueDTO.getStatus());
                pstmt.bindDouble(13, valueDTO.getWeight());
                pstmt.bindDouble(14, valueDTO.getExpectedResolutionTime());
                // value_id is bound last because its placeholder sits in the WHERE clause.
                pstmt.bindLong(15, valueDTO.getValueID());
                // An ID with no row updates zero rows and raises no error.
                pstmt.execute();
            }
            dbObject.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            dbObject.endTransaction();
        }

        return true;
    }

    /**
     * Deletes every listed ID with one statement and no explicit transaction. Failures are logged
     * and rethrown.
     */
    public void deleteRecordByID(SQLiteDatabase dbObject, ArrayList<Integer> valueIDs) throws Exception {

        try {
            // One placeholder per ID, so [2, 5] yields "?,?" and the IDs go in as arguments.
            String placeholders = TextUtils.join(",", Collections.nCopies(valueIDs.size(), "?"));
            // toArray gives the Integer IDs as an Object array, which execSQL binds to the
            // placeholders in list order.
            dbObject.execSQL("DELETE FROM kpi where value_id in (" + placeholders + ")", valueIDs.toArray());
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Lists the active KPIs of one feedback form for one store: the form's KPIs for every store
     * (team_id 0) and those for this store only, under the active sub categories of the store's
     * location or of every location (location_id 0). Rows come sorted by the sub category's place
     * in the form, then by sub group and by the KPI's place in the form, so KpiDataBind keeps that
     * order when it groups them. Text columns read NULL as "", so a KPI without example text gives
     * "". Returns an empty list when nothing matches or the query throws. Errors are logged, not
     * rethrown.
     */
    public ArrayList<ValueDTO> getStoreKpisData(SQLiteDatabase dbObject, int teamID, int departmentID, int locationID) {

        Cursor cursor = null;
        String query = "";
        ArrayList<ValueDTO> valuesList = new ArrayList<>();
        try {
            // The inner JOIN on category drops KPIs whose sub category has no row. The LEFT JOINs
            // keep KPIs with no form ordering or no sub group, and those give a NULL cf.ordinal
            // that SQLite sorts first in ascending order.
            query = "SELECT k.value_id, k.team_id, ifnull(k.value_name,''), ifnull(k.value_description,''), " +
                    "ifnull(k.value_example,''), ifnull(k.value_public_feedback,''), k.department_id, k.ordinal_all, " +
                    "k.ordinal_dept, k.subgroup_id, ifnull(sg.subgroup_name,''), k.sub_category_id, " +
                    "ifnull(c.sub_category_name,''), ifnull(k.is_advanced_kpi,'') FROM kpi k " +
                    "JOIN category c ON c.sub_category_id = k.sub_category_id " +
                    "LEFT JOIN category_feedback_form cf ON cf.sub_category_id = k.sub_category_id AND cf.department_id = k.department_id " +
                    "LEFT JOIN subgroup sg ON sg.subgroup_id = k.subgroup_id " +
                    "WHERE k.department_id = ? AND (k.team_id = ? OR k.team_id = 0) AND (c.location_id = ? OR c.location_id = 0) " +
                    "AND k.status = 1 AND c.status = 1 " +
                    "ORDER BY cf.ordinal ASC, c.cat_sort ASC, k.sub_category_id ASC, ifnull(sg.subgroup_sort,0) ASC, " +
                    "k.subgroup_id ASC, k.ordinal_dept ASC, k.value_id ASC";
            // Arguments fill the placeholders in order: departmentID, teamID, locationID.
            cursor = dbObject.rawQuery(query, new String[]{String.valueOf(departmentID), String.valueOf(teamID), String.valueOf(locationID)});

            // moveToFirst is false when no row matched, which leaves the list empty.
            if (cursor.moveToFirst()) {
                do {
                    valueDTO = new ValueDTO();
                    // Indexes follow the SELECT order, with the sub group name at 10 and the sub
                    // category name at 12. Status, weight and expected resolution time are not
                    // selected, so those DTO fields keep whatever ValueDTO starts with.
                    valueDTO.setValueID(cursor.getInt(0));
                    valueDTO.setTeamID(cursor.getInt(1));
                    valueDTO.setValueName(cursor.getString(2));
                    valueDTO.setValueDescription(cursor.getString(3));
                    valueDTO.setValueExample(cursor.getString(4));
                    valueDTO.setValuePublicFeedback(cursor.getString(5));
                    valueDTO.setDepartmentID(cursor.getInt(6));
                    valueDTO.setOrdinalAll(cursor.getInt(7));
                    valueDTO.setOrdinalDepartment(cursor.getInt(8));
                    valueDTO.setSubGroupID(cursor.getInt(9));
                    valueDTO.setSubGroupName(cursor.getString(10));
                    valueDTO.setSubCategoryID(cursor.getInt(11));
                    valueDTO.setSubCategoryName(cursor.getString(12));
                    valueDTO.setIsAdvancedKPI(cursor.getString(13));
                    valuesList.add(valueDTO);
                    // Cleared so the shared field holds no row once the loop ends.
                    valueDTO = null;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path. It also runs when rawQuery threw, in which case the cursor is
            // still null and nothing is closed.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return valuesList;
    }

    /**
     * Returns the store's quick-rank KPI: the first active KPI, by its place in the form, of an
     * active quick-rank form (qr_status 1) assigned to the store, for every store (team_id 0) or
     * for this store only. Returns null when the store has none or the query throws.
     */
    public ValueDTO getQuickRankKPIDetails(SQLiteDatabase dbObject, int teamID) {

        Cursor cursor = null;
        String query = "";
        ValueDTO quickRankValueDTO = null;
        try {
            // The join to store_feedback_form limits results to forms assigned to this store.
            // ORDER BY with LIMIT 1 picks the lowest ordinal_dept across all of the store's
            // quick-rank forms, with ties going to the lowest value_id. For example, value IDs 8
            // and 5 that both have ordinal 1 give 5.
            query = "SELECT k.value_id, k.team_id, ifnull(k.value_name,''), ifnull(k.value_description,''), " +
                    "ifnull(k.value_example,''), ifnull(k.value_public_feedback,''), k.department_id, k.ordinal_all, " +
                    "k.ordinal_dept, k.subgroup_id, k.sub_category_id, ifnull(k.is_advanced_kpi,'') FROM kpi k " +
                    "JOIN feedback_form d ON d.department_id = k.department_id " +
                    "JOIN store_feedback_form td ON td.department_id = d.department_id " +
                    "WHERE td.team_id = ? AND (k.team_id = ? OR k.team_id = 0) AND d.qr_status = 1 AND d.status = 1 " +
                    "AND k.status = 1 ORDER BY k.ordinal_dept ASC, k.value_id ASC LIMIT 1";
            // teamID fills both placeholders: the store's forms, then the KPI's store.
            cursor = dbObject.rawQuery(query, new String[]{String.valueOf(teamID), String.valueOf(teamID)});

            if (cursor.moveToFirst()) {
                // This SELECT has no sub group or sub category name, so the sub category ID sits
                // at index 10 and the advanced flag at 11, unlike getStoreKpisData.
                quickRankValueDTO = new ValueDTO();
                quickRankValueDTO.setValueID(cursor.getInt(0));
                quickRankValueDTO.setTeamID(cursor.getInt(1));
                quickRankValueDTO.setValueName(cursor.getString(2));
                quickRankValueDTO.setValueDescription(cursor.getString(3));
                quickRankValueDTO.setValueExample(cursor.getString(4));
                quickRankValueDTO.setValuePublicFeedback(cursor.getString(5));
                quickRankValueDTO.setDepartmentID(cursor.getInt(6));
                quickRankValueDTO.setOrdinalAll(cursor.getInt(7));
                quickRankValueDTO.setOrdinalDepartment(cursor.getInt(8));
                quickRankValueDTO.setSubGroupID(cursor.getInt(9));
                quickRankValueDTO.setSubCategoryID(cursor.getInt(10));
                quickRankValueDTO.setIsAdvancedKPI(cursor.getString(11));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Still null when no row matched or the query threw.
        return quickRankValueDTO;
    }
}
