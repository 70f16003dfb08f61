/*
 * Stores links between sub-categories and departments, each with an ordinal, in the
 * category_feedback_form table keyed by sub_category_department_id. The caller's list is written
 * row by row through one compiled statement inside a single transaction. A failing row rolls back
 * the whole batch, and the exception is rethrown. Deletes take a list of link ids. The shared
 * instance reuses its subCategoryDepartmentDTO field for the row being bound.
 */
package com.melmevia.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.SubCategoryDepartmentDTO;

import java.util.ArrayList;

public class SubCategoryDepartmentDAO {

	public static SubCategoryDepartmentDAO subCategoryDepartmentDAO = null;

	private SubCategoryDepartmentDAO() { // Do nothing
	}

	public static SubCategoryDepartmentDAO getInstance() {
		if (subCategoryDepartmentDAO == null) {
			subCategoryDepartmentDAO = new SubCategoryDepartmentDAO();
		}
		return subCategoryDepartmentDAO;
	}

	/**
	 * After a write this still points at the last element of the list.
	 */
	private SubCategoryDepartmentDTO subCategoryDepartmentDTO = null;

	public boolean insertRecords(SQLiteDatabase dbObject, ArrayList<SubCategoryDepartmentDTO> subCategoryDepartmentsList)
			throws Exception {
		try {
			dbObject.beginTransaction();
			// OR IGNORE leaves a link whose id is already stored as it was, so changes to an
			// existing link must go through updateRecordByID.
			SQLiteStatement stmt = dbObject
					.compileStatement("INSERT OR IGNORE INTO category_feedback_form (sub_category_department_id, "
							+ "sub_category_id, department_id, ordinal) VALUES (?, ?, ?, ?)");
			for (int i = 0; i < subCategoryDepartmentsList.size(); i++) {
				subCategoryDepartmentDTO = subCategoryDepartmentsList.get(i);
				stmt.bindLong(1, subCategoryDepartmentDTO.getSubCategoryDepartmentID());
				stmt.bindLong(2, subCategoryDepartmentDTO.getSubCategoryID());
				stmt.bindLong(3, subCategoryDepartmentDTO.getDepartmentID());
				stmt.bindLong(4, subCategoryDepartmentDTO.getOrdinal());
				stmt.execute();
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

	public boolean updateRecordByID(SQLiteDatabase dbObject,
			ArrayList<SubCategoryDepartmentDTO> subCategoryDepartmentsList) throws Exception {
		try {
			dbObject.beginTransaction();
			// The link id moves to the last placeholder here, so sub_category_id, department_id
			// and ordinal take positions 1 to 3 rather than the 2 to 4 they take in the insert.
			SQLiteStatement stmt = dbObject
					.compileStatement("UPDATE category_feedback_form SET sub_category_id=?, department_id=?, ordinal=? "
							+ "WHERE sub_category_department_id=?");
			for (int i = 0; i < subCategoryDepartmentsList.size(); i++) {
				subCategoryDepartmentDTO = subCategoryDepartmentsList.get(i);
				stmt.bindLong(1, subCategoryDepartmentDTO.getSubCategoryID());
				stmt.bindLong(2, subCategoryDepartmentDTO.getDepartmentID());
				stmt.bindLong(3, subCategoryDepartmentDTO.getOrdinal());
				stmt.bindLong(4, subCategoryDepartmentDTO.getSubCategoryDepartmentID());
				stmt.execute();
			}
			// Reached only when every row has executed; otherwise endTransaction in the finally
			// block rolls back and the caught exception propagates.
			dbObject.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			dbObject.endTransaction();
		}
		return true;
	}

	public void deleteRecordByID(SQLiteDatabase dbObject, ArrayList<Integer> listID) throws Exception {
		try {
			// E.g. [11, 12] becomes "in (11,12)", removing those two links in one statement.
			String ids = TextUtils.join(",", listID);
			dbObject.execSQL("DELETE FROM category_feedback_form where sub_category_department_id in (" + ids + ")");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
