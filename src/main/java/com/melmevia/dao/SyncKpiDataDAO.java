/*
 * Queues KPI answers in sync_kpi_data and reads or removes them per general comment. insertRecords
 * stores a batch in one transaction. getStoredKpisDataByGeneralCommentID reads one comment's rows
 * back together with the comment text, and deleteLocalKpisDataByGeneralCommentID removes them.
 * getOfflineCount sums the rows held in the general_comments, respond and resolve tables.
 */
package com.melmevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.ImagePathBase64Pair;
import com.melmevia.dto.ValueDTO;

import java.util.ArrayList;

public class SyncKpiDataDAO {

	public static SyncKpiDataDAO syncKpiDataDAO = null;

	private SyncKpiDataDAO() {
		// Do nothing
	}

	public static SyncKpiDataDAO getInstance() {
		if (syncKpiDataDAO == null) {
			syncKpiDataDAO = new SyncKpiDataDAO();
		}
		return syncKpiDataDAO;
	}

	/**
	 * This is the functionality of storing the KPIs data in local database
	 *
	 * @param dbObject
	 * @param valuesList
	 * @return
	 */
	public boolean insertRecords(SQLiteDatabase dbObject, ArrayList<ValueDTO> valuesList) {
		try {
			dbObject.beginTransaction();
			// A plain INSERT without OR IGNORE, so a constraint conflict throws; the catch returns
			// false and the whole batch is rolled back.
			SQLiteStatement stmt = dbObject
					.compileStatement("INSERT INTO sync_kpi_data (value_id, user_id, team_id, department_id, sub_category_id, "
							+ "subgroup_id, rateInfo, image_data, image_path, kpi_comment, submitted_date, general_comment_id"
							+ ") VALUES"
							+ " (?, ?, ?, ?, ?, ?, ? ,? ,?, ?, ?, ?)");
			ValueDTO valueDTO;
			int size = valuesList.size();
			for (int i = 0; i < size; i++) {
				valueDTO = valuesList.get(i);
				stmt.bindLong(1, valueDTO.getValueID());
				stmt.bindLong(2, valueDTO.getUserID());
				stmt.bindLong(3, valueDTO.getTeamID());
				stmt.bindLong(4, valueDTO.getDepartmentID());
				stmt.bindLong(5, valueDTO.getSubCategoryID());
				stmt.bindLong(6, valueDTO.getSubGroupID());
				stmt.bindString(7, valueDTO.getRateInfo());
				// image_data is written empty, and only file paths are kept, joined with commas,
				// e.g. "a.jpg" and "b.jpg" become "a.jpg,b.jpg".
				stmt.bindString(8, "");
				ArrayList<String> imagePathsList = new ArrayList<>();
				for (ImagePathBase64Pair imagePathBase64Pair : valueDTO.getImagePathBase64PairsList()) {
					imagePathsList.add(imagePathBase64Pair.getImagePath());
				}
				stmt.bindString(9, TextUtils.join(",", imagePathsList));
				stmt.bindString(10, valueDTO.getKpiComment());
				stmt.bindString(11, valueDTO.getSubmittedDate());
				stmt.bindLong(12, valueDTO.getGeneralCommentId());
				stmt.execute();
			}
			dbObject.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			dbObject.endTransaction();
		}
		return true;
	}

	/*
	 * Reads the stored KPI rows of one general comment, joined with the
	 * comment text from general_comments.
	 */
	public ArrayList<ValueDTO> getStoredKpisDataByGeneralCommentID(SQLiteDatabase dbObject,
			int generalCommentID) {
		Cursor cursor = null;
		ArrayList<ValueDTO> valuesList = new ArrayList<ValueDTO>();
		ValueDTO valueDTO;
		try {
			// The INNER JOIN drops KPI rows whose general_comment_id has no matching comment_id in
			// general_comments.
			cursor = dbObject
					.rawQuery("SELECT skd.id, skd.user_id,skd.team_id, skd.department_id, skd.value_id, "
							+ "skd.sub_category_id, skd.subgroup_id, skd.rateInfo, skd.image_data, skd.image_path, "
							+ "skd.kpi_comment, skd.submitted_date, gc.comment FROM"
							+ " sync_kpi_data skd INNER JOIN general_comments gc on skd.general_comment_id=gc.comment_id where gc.comment_id="
							+ generalCommentID,
					null);
			if (cursor.moveToFirst()) {
				do {
					valueDTO = new ValueDTO();
					// Indexes follow the SELECT order, where value_id is column 4, not the insert
					// order; column 8 (image_data) goes to imageBase64 and column 9 to imagePath.
					valueDTO.setRowID(cursor.getInt(0));
					valueDTO.setUserID(cursor.getInt(1));
					valueDTO.setTeamID(cursor.getInt(2));
					valueDTO.setDepartmentID(cursor.getInt(3));
					valueDTO.setValueID(cursor.getInt(4));
					valueDTO.setSubCategoryID(cursor.getInt(5));
					valueDTO.setSubGroupID(cursor.getInt(6));
					valueDTO.setRateInfo(cursor.getString(7));
					valueDTO.setImageBase64(cursor.getString(8));
					valueDTO.setImagePath(cursor.getString(9));
					valueDTO.setKpiComment(cursor.getString(10));
					valueDTO.setSubmittedDate(cursor.getString(11));
					valueDTO.setGeneralComment(cursor.getString(12));
					valuesList.add(valueDTO);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// A failure mid-read returns the rows gathered so far; the list is never null.
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return valuesList;
	}

	/**
	 * This method will be used to delete respective Kpis Data from
	 * sync_kpi_data table.
	 */
	public boolean deleteLocalKpisDataByGeneralCommentID(SQLiteDatabase dbObject,
			int generalCommentID) {
		boolean result = false;
		SQLiteStatement stmt;
		try {
			// Runs outside a transaction; true means only that the statement did not throw, even
			// if no row matched.
			stmt = dbObject.compileStatement("DELETE FROM sync_kpi_data WHERE general_comment_id="
					+ generalCommentID);
			stmt.execute();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Counts the rows stored in general_comments, respond and resolve.
	 * @param dbObject The connector to the database
	 * @return the total number of rows in the three tables.
	 */
	public int getOfflineCount(SQLiteDatabase dbObject) {
		int total = 0;
		Cursor cursor = null;
		try {
			// The scalar subqueries give one row, e.g. 2 comments, 1 respond and 0 resolve rows
			// give 3; total stays 0 if the query fails.
			cursor = dbObject
					.rawQuery("SELECT (SELECT count(*) from general_comments)+(SELECT count(*) from respond) "
							+ "+(SELECT count(*) from resolve)  as total", null);
			if (cursor.moveToFirst()) {
				do {
					total = cursor.getInt(0);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return total;
	}
}
