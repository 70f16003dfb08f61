/*
 * Writes sub-category rows from caller-supplied lists into the category table, keyed by
 * sub_category_id, and deletes them by id. Each insert or update runs the whole list through one
 * compiled statement in a single transaction. Every method prints a failure and rethrows it. The
 * shared instance keeps the row being bound in subCategoryDTO, so calls on it must not overlap.
 */
package com.melmevia.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.SubCategoryDTO;

import java.util.ArrayList;

public class SubCategoryDAO {

	public static SubCategoryDAO subCategoryDAO = null;

	private SubCategoryDAO() {
		// Do nothing
	}

	public static SubCategoryDAO getInstance() {
		if (subCategoryDAO == null) {
			subCategoryDAO = new SubCategoryDAO();
		}
		return subCategoryDAO;
	}

	/**
	 * Current row during binding; after a write it still refers to the last list element.
	 */
	private SubCategoryDTO subCategoryDTO = null;

	public boolean insertRecords(SQLiteDatabase dbObject, ArrayList<SubCategoryDTO> subCategoryList) throws Exception {
		try {
			dbObject.beginTransaction();
			// OR IGNORE skips rows whose key is already stored, so re-sending known ids keeps the
			// old values; updateRecordByID is what changes them.
			SQLiteStatement stmt = dbObject
					.compileStatement("INSERT OR IGNORE INTO category (sub_category_id, sub_category_name,"
							+ "cat_sort, location_id, status) VALUES (?, ?, ?, ?, ?)");
			for (int i = 0; i < subCategoryList.size(); i++) {
				subCategoryDTO = subCategoryList.get(i);
				stmt.bindLong(1, subCategoryDTO.getSubCategoryID());
				stmt.bindString(2, subCategoryDTO.getSubCategoryName());
				stmt.bindLong(3, subCategoryDTO.getCatSort());
				stmt.bindLong(4, subCategoryDTO.getLocationID());
				stmt.bindLong(5, subCategoryDTO.getStatus());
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

	public boolean updateRecordByID(SQLiteDatabase dbObject, ArrayList<SubCategoryDTO> subCategoryList) throws Exception {
		try {
			dbObject.beginTransaction();
			// The id is bound last, as parameter 5, to fill the WHERE placeholder; a row with an
			// unknown id matches nothing and raises no error.
			SQLiteStatement stmt = dbObject
					.compileStatement("UPDATE category SET sub_category_name=?, cat_sort=?, location_id=?, status=? " + "WHERE sub_category_id=?");
			for (int i = 0; i < subCategoryList.size(); i++) {
				subCategoryDTO = subCategoryList.get(i);
				stmt.bindString(1, subCategoryDTO.getSubCategoryName());
				stmt.bindLong(2, subCategoryDTO.getCatSort());
				stmt.bindLong(3, subCategoryDTO.getLocationID());
				stmt.bindLong(4, subCategoryDTO.getStatus());
				stmt.bindLong(5, subCategoryDTO.getSubCategoryID());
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
	
	public void deleteRecordByID(SQLiteDatabase dbObject, ArrayList<Integer> listID) throws Exception {
		try {
			// E.g. ids [7, 9] produce "DELETE FROM category where sub_category_id in (7,9)".
			String ids = TextUtils.join(",", listID);			
			dbObject.execSQL("DELETE FROM category where sub_category_id in (" + ids + ")");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
