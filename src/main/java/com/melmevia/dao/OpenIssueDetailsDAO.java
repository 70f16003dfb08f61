/*
 * Stores, updates, deletes and reads comment rows in the open_issue_details table, keyed by
 * comment_id and grouped by user_value_id, through one lazily created shared instance.
 * insertRecords and updateRecordByID each run a list through one compiled statement in one
 * transaction, and neither closes the database, so the caller keeps ownership of it. Only
 * insertRecords rethrows failures; the update reports them as false, while the deletes and the
 * read log and swallow them. The read method returns display-ready rows with a formatted date and
 * a combined user name.
 */
package com.melmevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.UserValueCommentsDTO;
import com.melmevia.enums.OperationType;

import java.util.ArrayList;

/**
 *  for insert, update, delete and fetch in open_issue_details table
 */
public class OpenIssueDetailsDAO {
    public static OpenIssueDetailsDAO openIssueDetailsDAO = null;
    /**
     * Scratch holder used by updateRecordByID and the read method; insertRecords uses a local
     * variable instead.
     */
    private UserValueCommentsDTO userValueCommentsDTO;

    /**
     * private constructor
     */
    private OpenIssueDetailsDAO() {
        userValueCommentsDTO = null;
    }

    public static OpenIssueDetailsDAO getInstance() {
        if (openIssueDetailsDAO == null) {
            openIssueDetailsDAO = new OpenIssueDetailsDAO();
        }
        return openIssueDetailsDAO;
    }

    /**
     * Inserting records into the open_issue_details table
     *
     * @param dbObject
     *         - database reference
     * @param userValueCommentsDTOList
     *         - list of open issue details to insert
     * @param operationType
     *         - operation type (insert or replace)
     * @return boolean
     * @throws Exception
     */
    public boolean insertRecords(SQLiteDatabase dbObject, ArrayList<UserValueCommentsDTO> userValueCommentsDTOList, OperationType operationType) throws Exception {
        boolean flag;
        SQLiteStatement stmt = null;
        try {
            dbObject.beginTransaction();
            // The enum's value is the verb placed before INTO; the eight placeholders bind in the
            // listed column order.
            String sql = operationType.getValue() + " INTO open_issue_details (comment_id, user_id, user_value_id, comment,file_name, created_date, user_first_name,user_last_name) VALUES (?, ?, ?, ?, ?, ?,?,?)";

            stmt = dbObject.compileStatement(sql);

            for (int index = 0; index < userValueCommentsDTOList.size(); index++) {
                UserValueCommentsDTO openIssueDetailsDTO = userValueCommentsDTOList.get(index);
                stmt.bindLong(1, openIssueDetailsDTO.getCommentId());
                stmt.bindLong(2, openIssueDetailsDTO.getUserID());
                stmt.bindLong(3, openIssueDetailsDTO.getUserValueID());
                // A null comment, file name, date or name part makes bindString throw, which rolls
                // back every row of the batch and is rethrown.
                stmt.bindString(4, openIssueDetailsDTO.getComment());
                stmt.bindString(5, openIssueDetailsDTO.getFileName());
                stmt.bindString(6, openIssueDetailsDTO.getCreatedDate());
                stmt.bindString(7, openIssueDetailsDTO.getUserFirstName());
                stmt.bindString(8, openIssueDetailsDTO.getUserLastName());
                stmt.execute();
            }
            flag = true;
            dbObject.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            // The database is left open here, so closing it stays with the caller.
            dbObject.endTransaction();
        }
        return flag;
    }

    /**
     * Updating user value records into the open_issue_details table
     *
     * @param dbObject
     *         - database reference
     * @param userValueCommentsDTOList
     *         - list of open issue details to update
     * @return boolean
     */
    public boolean updateRecordByID(SQLiteDatabase dbObject, ArrayList<UserValueCommentsDTO> userValueCommentsDTOList) {
        boolean flag;
        SQLiteStatement stmt = null;
        try {
            dbObject.beginTransaction();
            // comment_id is the WHERE key and binds last at index 8; the SET list puts
            // created_date before file_name, so indexes 4 and 5 follow that order, not the
            // insert's.
            String sql = "UPDATE open_issue_details SET user_id=?, user_value_id=?, comment=?, created_date=?, file_name=?,user_first_name=?,user_last_name=? WHERE comment_id=?";
            stmt = dbObject.compileStatement(sql);

            for (int index = 0; index < userValueCommentsDTOList.size(); index++) {
                userValueCommentsDTO = userValueCommentsDTOList.get(index);
                stmt.bindLong(1, userValueCommentsDTO.getUserID());
                stmt.bindLong(2, userValueCommentsDTO.getUserValueID());
                stmt.bindString(3, userValueCommentsDTO.getComment());
                stmt.bindString(4, userValueCommentsDTO.getCreatedDate());
                stmt.bindString(5, userValueCommentsDTO.getFileName());
                stmt.bindString(6, userValueCommentsDTO.getUserFirstName());
                stmt.bindString(7, userValueCommentsDTO.getUserLastName());
                stmt.bindLong(8, userValueCommentsDTO.getCommentId());
                stmt.execute();
            }
            flag = true;
            dbObject.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null string bind, rolls back the batch and comes back as
            // false instead of an exception.
            flag = false;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            dbObject.endTransaction();
        }
        return flag;
    }

    /**
     * Delete records from the open_issue_details table
     *
     * @param dbObject
     *         - database reference
     * @param commentIDsList
     *         - list of comment ids
     */
    public void deleteRecordByID(SQLiteDatabase dbObject, ArrayList<Integer> commentIDsList) {
        String commentIDParams;
        String deleteQuery;
        try {
            // E.g. [21, 22] becomes "21,22"; the ids are Integers, so the IN list holds only
            // numbers, and an empty list deletes nothing.
            commentIDParams = TextUtils.join(",", commentIDsList);
            deleteQuery = "DELETE FROM open_issue_details where comment_id in (" + commentIDParams + ")";
            dbObject.execSQL(deleteQuery);
        } catch (Exception e) {
            // Errors are only logged, so the caller cannot tell whether rows were removed.
            e.printStackTrace();
        }
    }

    /**
     * Delete all records from the open_issue_details table
     *
     * @param dbObject
     *         - database reference
     */
    public void deleteAllOpenIssueDetailsRecords(SQLiteDatabase dbObject) {
        String deleteQuery;
        try {
            // No WHERE clause, so every comment row in the table is removed.
            deleteQuery = "DELETE FROM open_issue_details";
            dbObject.execSQL(deleteQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method used to fetch open issue comments by userValueId
     *
     * @param database
     *         database object
     * @param userValueID
     *         user value id
     * @return comments list
     */
    public ArrayList<UserValueCommentsDTO> getUserValueCommentsByUserValueID(SQLiteDatabase database, int userValueID) {
        Cursor cursor = null;
        ArrayList<UserValueCommentsDTO> commentsList = new ArrayList<UserValueCommentsDTO>();
        // strftime reformats created_date as month-day-year with 24-hour time; when created_date
        // is null or not in a form SQLite's date functions parse, strftime yields NULL and ifnull
        // turns it into an empty string. The name joins first and last name with one space, and is
        // NULL if either part is NULL. Highest comment_id comes first.
        String query = "select comment, ifnull(strftime('%m-%d-%Y %H:%M:%S',created_date),'') as created_date, (user_first_name ||' '|| user_last_name) as username, file_name  from open_issue_details where user_value_id=? ORDER BY comment_id DESC";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(userValueID)});
            if (cursor.moveToFirst()) {
                do {
                    userValueCommentsDTO = new UserValueCommentsDTO();
                    // Indexes follow the SELECT order: comment, formatted date, joined name, file
                    // name; the id and user fields of the DTO stay unset.
                    userValueCommentsDTO.setComment(cursor.getString(0));
                    userValueCommentsDTO.setCreatedDate(cursor.getString(1));
                    userValueCommentsDTO.setCommentedUserName(cursor.getString(2));
                    userValueCommentsDTO.setFileName(cursor.getString(3));
                    commentsList.add(userValueCommentsDTO);
                    userValueCommentsDTO = null;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, returning the rows read so far, possibly none.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return commentsList;
    }
}
