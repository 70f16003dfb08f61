/*
 * Saves general comments to SQLite one at a time, lists the IDs of every stored comment, and
 * deletes a comment by ID. Comment IDs come from the insert's returned row ID. A single instance
 * is created when the class loads and returned by getInstance. None of the methods throws: each
 * prints the exception and returns a fallback value.
 */
package com.melmevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melmevia.dto.GeneralCommentDTO;

import java.util.ArrayList;

public class GeneralCommentsDAO {
    private static GeneralCommentsDAO ourInstance = new GeneralCommentsDAO();

    private GeneralCommentsDAO() {
    }

    public static GeneralCommentsDAO getInstance() {
        return ourInstance;
    }

    /**
     * Runs without an explicit transaction. Returns the new row ID, or -1 when the insert throws
     * or when OR IGNORE skips the row, since executeInsert reports -1 when no row was inserted.
     */
    public long insertRecords(SQLiteDatabase dbObject, GeneralCommentDTO generalCommentDTO) {

        SQLiteStatement pstmt = null;
        long generalCommentID = -1;
        try {
            String query = "INSERT OR IGNORE INTO general_comments (comment, user_id" +
                    ") VALUES (?, ?)";

            pstmt = dbObject.compileStatement(query);

            pstmt.bindString(1, generalCommentDTO.getGeneralComment());
            pstmt.bindLong(2, generalCommentDTO.getUserID());

            generalCommentID = pstmt.executeInsert();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }
        return generalCommentID;
    }

    public ArrayList<Integer> getGeneralCommentIDs(SQLiteDatabase dbObject) {

        ArrayList<Integer> generalCommentIDs = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Returns the IDs of all stored comments in whatever order SQLite yields them; an
            // empty table gives an empty list.
            cursor = dbObject.rawQuery("SELECT comment_id FROM general_comments", null);
            if (cursor.moveToFirst()) {
                do {
                    generalCommentIDs.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return generalCommentIDs;
    }

    /**
     * Returns true once the statement runs without an exception, including when no row has that
     * ID. Returns false only when compiling or executing fails.
     */
    public boolean deleteLocalGeneralCommentsByGeneralCommentID(SQLiteDatabase dbObject, int generalCommentID) {

        boolean isDeleted = false;
        SQLiteStatement pstmt = null;
        try {
            String query = "DELETE FROM general_comments WHERE comment_id=" + generalCommentID;
            pstmt = dbObject.compileStatement(query);
            pstmt.execute();
            isDeleted = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
        }

        return isDeleted;
    }
}
