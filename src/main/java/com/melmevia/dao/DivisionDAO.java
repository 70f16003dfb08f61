/*
 * Maintains the divisions table and lists the divisions assigned to a user. Inserts and updates
 * bind each DivisionDTO onto one compiled statement inside a single transaction, so either the
 * whole batch lands or none of it does. Deletes remove a list of division IDs in one statement,
 * and the read joins user_division to divisions and returns only ID and name. One lazily created
 * instance is shared through getInstance, and the divisionDTO field holds the row being handled in
 * each loop.
 */
package com.melmevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.DivisionDTO;
import com.melmevia.enums.OperationType;

import java.util.ArrayList;

public class DivisionDAO {

    public static DivisionDAO divisionDAO = null;
    private DivisionDTO divisionDTO = null;

    private DivisionDAO() {

    }

    public static DivisionDAO getInstance() {
        if (divisionDAO == null) {
            divisionDAO = new DivisionDAO();
        }
        return divisionDAO;
    }

    public boolean insertRecords(SQLiteDatabase dbObject, ArrayList<DivisionDTO> divisionsList, OperationType operationType) throws Exception {

        SQLiteStatement pstmt = null;
        try {
            // The statement starts with the text from operationType.getValue(), placed directly
            // before " INTO". The column list and the four placeholders are fixed.
            String query = operationType.getValue() + " INTO divisions (division_id, division_name, " +
                    "division_description, company_id) VALUES " +
                    "(?, ?, ?, ?)";
            dbObject.beginTransaction();
            pstmt = dbObject.compileStatement(query);
            for (int i = 0; i < divisionsList.size(); i++) {
                divisionDTO = divisionsList.get(i);

                pstmt.bindLong(1, divisionDTO.getDivisionId());
                // A null name or description makes bindString throw, which aborts the batch and
                // rolls it back.
                pstmt.bindString(2, divisionDTO.getDivisionName());
                pstmt.bindString(3, divisionDTO.getDivisionDescription());
                pstmt.bindLong(4, divisionDTO.getCompanyID());
                pstmt.execute();
            }
            dbObject.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block runs before the rethrow leaves the method. Because
            // setTransactionSuccessful was skipped, endTransaction undoes every row of this call.
            // An empty list commits nothing and still returns true.
            throw e;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            dbObject.endTransaction();
        }

        return true;
    }

    /**
     * division_id is bound last, as parameter 4, because it fills the WHERE clause. An ID with no
     * row updates nothing and raises no error.
     */
    public boolean updateRecordByID(SQLiteDatabase dbObject, ArrayList<DivisionDTO> divisionsList) throws Exception {

        SQLiteStatement pstmt = null;
        try {
            String query = "UPDATE divisions SET division_name=?, " +
                    "division_description=?, company_id=? WHERE division_id=?";
            dbObject.beginTransaction();
            pstmt = dbObject.compileStatement(query);
            for (int i = 0; i < divisionsList.size(); i++) {
                divisionDTO = divisionsList.get(i);
                pstmt.bindString(1, divisionDTO.getDivisionName());
                pstmt.bindString(2, divisionDTO.getDivisionDescription());
                pstmt.bindLong(3, divisionDTO.getCompanyID());
                pstmt.bindLong(4, divisionDTO.getDivisionId());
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

    public void deleteRecordByID(SQLiteDatabase dbObject, ArrayList<Integer> divisionIDs) throws Exception {

        try {
            // For IDs 1 and 6 this gives "1,6", producing IN (1,6).
            String ids = TextUtils.join(",", divisionIDs);
            dbObject.execSQL("DELETE FROM divisions where division_id in (" + ids + ")");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns the divisions linked to userID through user_division, sorted by name ignoring case,
     * so "alpha" sorts before "Beta". Only division_id and division_name are filled in. A user
     * with no links, or a query that throws, yields an empty list; exceptions are printed, not
     * thrown.
     */
    public ArrayList<DivisionDTO> getDivisionsListBasedOnUserID(SQLiteDatabase dbObject, int userID) {

        Cursor cursor = null;
        ArrayList<DivisionDTO> divisionsList = new ArrayList<>();
        try {
            String query = "SELECT d.division_id, d.division_name FROM user_division ud " +
                    " JOIN divisions d ON ud.division_id = d.division_id WHERE ud.user_id =? " +
                    "order by d.division_name COLLATE NOCASE";
            cursor = dbObject.rawQuery(query, new String[]{String.valueOf(userID)});
            if (cursor.moveToFirst()) {
                do {
                    divisionDTO = new DivisionDTO();
                    divisionDTO.setDivisionId(cursor.getInt(0));
                    divisionDTO.setDivisionName(cursor.getString(1));
                    divisionsList.add(divisionDTO);
                    divisionDTO = null;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return divisionsList;
    }
}
