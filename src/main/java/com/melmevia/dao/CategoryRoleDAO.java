/*
 * Writes category_role rows to SQLite in batches. Inserts and updates each compile one statement
 * per call and run it inside one transaction, so a batch is stored whole or not at all. Deletes
 * remove rows by a list of IDs in a single statement. One lazily created instance is reached
 * through getInstance, and the batch methods reuse the categoryRoleDTO field as the current row
 * while they loop.
 */
package com.melmevia.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.CategoryRoleDTO;

import java.util.ArrayList;

public class CategoryRoleDAO {

    public static CategoryRoleDAO categoryRoleDAO = null;
    /**
     * Holds the list element being bound on the current loop pass, and keeps pointing at the last
     * element after a batch ends.
     */
    private CategoryRoleDTO categoryRoleDTO = null;

    private CategoryRoleDAO() {

    }

    public static CategoryRoleDAO getInstance() {
        if (categoryRoleDAO == null) {
            categoryRoleDAO = new CategoryRoleDAO();
        }
        return categoryRoleDAO;
    }

    /**
     * OR IGNORE skips a row whose key clashes with a uniqueness constraint instead of failing the
     * batch. An empty list commits an empty transaction and returns true. True is the only value
     * returned, since any failure is rethrown.
     */
    public boolean insertRecords(SQLiteDatabase dbObject, ArrayList<CategoryRoleDTO> categoryRolesList) throws Exception {

        SQLiteStatement pstmt = null;
        try {
            String query = "INSERT OR IGNORE INTO category_role (category_role_id, department_id, " +
                    "role_id, team_id, access_view, access_fill) VALUES " +
                    "(?, ?, ?, ?, ?, ?)";
            dbObject.beginTransaction();
            // Compiled once and rebound for every element, so each pass overwrites all six
            // parameters before execute.
            pstmt = dbObject.compileStatement(query);
            for (int i = 0; i < categoryRolesList.size(); i++) {
                categoryRoleDTO = categoryRolesList.get(i);

                pstmt.bindLong(1, categoryRoleDTO.getCategoryRoleID());
                pstmt.bindLong(2, categoryRoleDTO.getDepartmentID());
                pstmt.bindLong(3, categoryRoleDTO.getRoleID());
                pstmt.bindLong(4, categoryRoleDTO.getTeamID());
                pstmt.bindLong(5, categoryRoleDTO.getAccessView());
                pstmt.bindLong(6, categoryRoleDTO.getAccessFill());
                pstmt.execute();
            }
            dbObject.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block ends the transaction without setTransactionSuccessful having run,
            // so every row of this batch is rolled back before the exception reaches the caller.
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
     * The ID is bound last, as parameter 6, because it fills the WHERE clause. An ID with no
     * matching row changes nothing and raises no error.
     */
    public boolean updateRecordByID(SQLiteDatabase dbObject, ArrayList<CategoryRoleDTO> categoryRolesList) throws Exception {

        SQLiteStatement pstmt = null;
        try {
            String query = "UPDATE category_role SET department_id=?, role_id=?, " +
                    "team_id=?, access_view=?, access_fill=? WHERE category_role_id=?";
            dbObject.beginTransaction();
            pstmt = dbObject.compileStatement(query);
            for (int i = 0; i < categoryRolesList.size(); i++) {
                categoryRoleDTO = categoryRolesList.get(i);

                pstmt.bindLong(1, categoryRoleDTO.getDepartmentID());
                pstmt.bindLong(2, categoryRoleDTO.getRoleID());
                pstmt.bindLong(3, categoryRoleDTO.getTeamID());
                pstmt.bindLong(4, categoryRoleDTO.getAccessView());
                pstmt.bindLong(5, categoryRoleDTO.getAccessFill());
                pstmt.bindLong(6, categoryRoleDTO.getCategoryRoleID());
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

    public void deleteRecordByID(SQLiteDatabase dbObject, ArrayList<Integer> categoryRoleIDs) throws Exception {

        try {
            // For IDs 3, 7 and 9 this yields "3,7,9", which gives IN (3,7,9).
            String ids = TextUtils.join(",", categoryRoleIDs);
            dbObject.execSQL("DELETE FROM category_role where category_role_id in (" + ids + ")");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
