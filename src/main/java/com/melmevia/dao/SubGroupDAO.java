/*
 * Keeps the subgroup table in step with caller-supplied lists of subgroups, each tied to a
 * location and a sub_category_id. Inserts and updates bind each list element into one compiled
 * statement inside a single transaction, and deletes remove a list of subgroup ids in one
 * statement. Every method prints and rethrows failures. The shared instance holds the row being
 * bound in subGroupDTO.
 */
package com.melmevia.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.SubGroupDTO;

import java.util.ArrayList;

public class SubGroupDAO {

	public static SubGroupDAO subGroupDAO = null;

	private SubGroupDAO() {
		// Do nothing
	}

	public static SubGroupDAO getInstance() {
		if (subGroupDAO == null) {
			subGroupDAO = new SubGroupDAO();
		}
		return subGroupDAO;
	}

	/**
	 * Current row during binding; it keeps the last element after a write.
	 */
	private SubGroupDTO subGroupDTO = null;

	public boolean insertRecords(SQLiteDatabase dbObject, ArrayList<SubGroupDTO> subGroupList) throws Exception {
		try {
			dbObject.beginTransaction();
			// OR IGNORE means an id already present keeps its stored name, sort, location, status
			// and sub-category.
			SQLiteStatement stmt = dbObject
					.compileStatement("INSERT OR IGNORE INTO subgroup (subgroup_id, subgroup_name, subgroup_sort, "
							+ "location_id, status, sub_category_id) VALUES (?, ?, ?, ?, ?, ?)");
			for (int i = 0; i < subGroupList.size(); i++) {
				subGroupDTO = subGroupList.get(i);
				stmt.bindLong(1, subGroupDTO.getSubGroupID());
				stmt.bindString(2, subGroupDTO.getSubGroupName());
				stmt.bindLong(3, subGroupDTO.getSubGroupSort());
				stmt.bindLong(4, subGroupDTO.getLocationID());
				stmt.bindLong(5, subGroupDTO.getStatus());
				stmt.bindLong(6, subGroupDTO.getSubCategoryID());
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

	public boolean updateRecordByID(SQLiteDatabase dbObject, ArrayList<SubGroupDTO> subGroupList) throws Exception {
		try {
			dbObject.beginTransaction();
			// subgroup_id is bound last, as parameter 6, because it fills the WHERE placeholder;
			// every other column is overwritten with the element's values.
			SQLiteStatement stmt = dbObject
					.compileStatement("UPDATE subgroup SET subgroup_name=?, subgroup_sort=?, location_id=?, status=?, "
							+ "sub_category_id=? WHERE subgroup_id=?");
			for (int i = 0; i < subGroupList.size(); i++) {
				subGroupDTO = subGroupList.get(i);
				stmt.bindString(1, subGroupDTO.getSubGroupName());
				stmt.bindLong(2, subGroupDTO.getSubGroupSort());
				stmt.bindLong(3, subGroupDTO.getLocationID());
				stmt.bindLong(4, subGroupDTO.getStatus());
				stmt.bindLong(5, subGroupDTO.getSubCategoryID());
				stmt.bindLong(6, subGroupDTO.getSubGroupID());
				stmt.execute();
			}
			// Commits only if all rows executed; a failure skips this, so endTransaction undoes
			// the partial batch.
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
			// E.g. [4, 8] yields "in (4,8)".
			String ids = TextUtils.join(",", listID);			
			dbObject.execSQL("DELETE FROM subgroup where subgroup_id in (" + ids + ")");
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
