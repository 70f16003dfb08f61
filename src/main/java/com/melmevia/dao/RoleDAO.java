/*
 * Seeds and maintains the role table from a fixed list of eight roles built in code, not from
 * caller data. insertRecords and updateRecordByID both take that list from getRolesList and write
 * it through one compiled statement inside a single transaction. deleteRecordByID and getRoleCount
 * act on the table directly. The one instance comes from getInstance, and its roleDTO field holds
 * the current row for both the writers and getRolesList, so calls on the same instance must not
 * overlap.
 */
package com.melmevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.RoleDTO;

import java.util.ArrayList;

public class RoleDAO {

	/**
	 * Holds the shared instance; it stays null until the first getInstance call creates it.
	 */
	public static RoleDAO roleDAO = null;

	private RoleDAO() {
		// Do nothing
	}

	public static RoleDAO getInstance() {
		if (roleDAO == null) {
			roleDAO = new RoleDAO();
		}
		return roleDAO;
	}

	/**
	 * Scratch slot for the row being built or bound; after a write it still points at the last
	 * role of the list.
	 */
	private RoleDTO roleDTO = null;

	/**
	 * This is the functionality of adding role data into database
	 * 
	 * @param dbObject
	 * @return
	 * @throws Exception
	 */
	public boolean insertRecords(SQLiteDatabase dbObject) throws Exception {
		try {
			ArrayList<RoleDTO> rolesList = getRolesList();
			dbObject.beginTransaction();
			// INSERT OR IGNORE skips a row that would break a uniqueness constraint instead of
			// failing, so seeding again leaves existing rows untouched.
			SQLiteStatement stmt = dbObject
					.compileStatement("INSERT OR IGNORE INTO role (role_id, role_name, role_requires_location) VALUES"
							+ " (?, ?, ?)");
			int size = rolesList.size();
			for (int i = 0; i < size; i++) {
				roleDTO = rolesList.get(i);
				stmt.bindLong(1, roleDTO.getRoleID());
				stmt.bindString(2, roleDTO.getRoleName());
				stmt.bindString(3, roleDTO.getRoleRequiresLocation());
				stmt.execute();
			}
			// Success is marked only after the loop, so a failing row makes endTransaction roll
			// back every row of this call before the exception is rethrown.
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
	 * This is the functionality of update role data by id into database
	 * 
	 * @param dbObject
	 * @return
	 */
	public boolean updateRecordByID(SQLiteDatabase dbObject) {
		try {
			ArrayList<RoleDTO> rolesList = getRolesList();
			dbObject.beginTransaction();
			// role_id is bound last, as parameter 3, to match the WHERE placeholder; a role id
			// absent from the table simply updates nothing.
			SQLiteStatement stmt = dbObject
					.compileStatement("UPDATE role set role_name=?, role_requires_location=? WHERE role_id=?");
			int size = rolesList.size();
			for (int i = 0; i < size; i++) {
				roleDTO = rolesList.get(i);
				stmt.bindString(1, roleDTO.getRoleName());
				stmt.bindString(2, roleDTO.getRoleRequiresLocation());
				stmt.bindLong(3, roleDTO.getRoleID());
				stmt.execute();
			}
			dbObject.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike insertRecords, this method returns false on failure instead of throwing, and
			// the finally block still ends the transaction as a rollback.
			return false;
		} finally {
			dbObject.endTransaction();
		}
		return true;
	}

	/**
	 * This is the functionality of delete role data by id from database
	 * 
	 * @param dbObject
	 */
	public void deleteRecordByID(SQLiteDatabase dbObject, ArrayList<Integer> listID) {
		try {
			// Builds the IN list, e.g. [2, 50] gives "2,50" and the statement becomes "in (2,50)";
			// errors are printed and swallowed, so the caller gets no signal.
			String ids = TextUtils.join(",", listID);
			/* Performing delete operation */
			dbObject.execSQL("DELETE FROM role where role_id in (" + ids + ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is the functionality of fetching the count of roles stored in the
	 * Local database
	 * 
	 * @param dbObject
	 * @return
	 */
	public int getRoleCount(SQLiteDatabase dbObject) {
		int roleCount = 0;
		Cursor cursor = null;
		try {
			cursor = dbObject.rawQuery("SELECT count (*) from role", null);
			// The count is 0 when the query fails or yields no row.
			if (cursor.moveToFirst()) {
				roleCount = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return roleCount;
	}

	/**
	 * Returns the fixed role set with ids 2, 3, 4 and 50 to 54; role_requires_location is stored
	 * as the text "true" or "false", so readers must compare strings.
	 */
	private ArrayList<RoleDTO> getRolesList() {
		ArrayList<RoleDTO> rolesList = new ArrayList<RoleDTO>();
		roleDTO = new RoleDTO();
		roleDTO.setRoleID(2);
		roleDTO.setRoleName("Territory Manager");
		roleDTO.setRoleRequiresLocation("true");
		rolesList.add(roleDTO);

		roleDTO = null;
		roleDTO = new RoleDTO();
		roleDTO.setRoleID(3);
		roleDTO.setRoleName("Location Manager (Read Only) ");
		roleDTO.setRoleRequiresLocation("true");
		rolesList.add(roleDTO);

		roleDTO = null;
		roleDTO = new RoleDTO();
		roleDTO.setRoleID(4);
		roleDTO.setRoleName("Regional Manager");
		roleDTO.setRoleRequiresLocation("true");
		rolesList.add(roleDTO);

		roleDTO = null;
		roleDTO = new RoleDTO();
		roleDTO.setRoleID(50);
		roleDTO.setRoleName("Site Admin");
		roleDTO.setRoleRequiresLocation("false");
		rolesList.add(roleDTO);

		roleDTO = null;
		roleDTO = new RoleDTO();
		roleDTO.setRoleID(51);
		roleDTO.setRoleName("Client");
		roleDTO.setRoleRequiresLocation("false");
		rolesList.add(roleDTO);

		roleDTO = null;
		roleDTO = new RoleDTO();
		roleDTO.setRoleID(52);
		roleDTO.setRoleName("Location Manager");
		roleDTO.setRoleRequiresLocation("true");
		rolesList.add(roleDTO);

		roleDTO = null;
		roleDTO = new RoleDTO();
		roleDTO.setRoleID(53);
		roleDTO.setRoleName("Guest");
		roleDTO.setRoleRequiresLocation("false");
		rolesList.add(roleDTO);

		roleDTO = null;
		roleDTO = new RoleDTO();
		roleDTO.setRoleID(54);
		roleDTO.setRoleName("Division Manager");
		roleDTO.setRoleRequiresLocation("true");
		rolesList.add(roleDTO);

		roleDTO = null;

		return rolesList;
	}
}
