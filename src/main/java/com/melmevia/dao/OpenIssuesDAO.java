/*
 * Keeps a local SQLite copy of open issues in the open_issues table and a per-team open issue
 * count in the store table. Batch writers take a list of OpenIssuesDTO, compile one statement,
 * then bind and execute it once per element inside a single transaction, so a failure rolls back
 * the whole batch. Single-row updaters follow the same pattern for one id. getOpenIssuesList reads
 * a team's unresolved rows back into DTOs. Three writers (insertRecords,
 * updateUnReadCommentCountByUserValueID, updateUnReadComments) close the passed SQLiteDatabase
 * when done, so the caller must pass an open handle again for any later call.
 */
package com.melmevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melmevia.dto.OpenIssuesDTO;
import com.melmevia.enums.OperationType;

import java.util.ArrayList;

public class OpenIssuesDAO {

	/**
	 * Scratch holder used only by getOpenIssuesList for the row being built; it is set back to
	 * null after each row is added.
	 */
	private OpenIssuesDTO			openIssuesDTO	= null;
	/**
	 * Single instance, created lazily by getInstance.
	 */
	public static OpenIssuesDAO	openIssuesDAO	= null;

	private OpenIssuesDAO()
	{
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static OpenIssuesDAO getInstance()
	{
		if (openIssuesDAO == null)
		{
			openIssuesDAO = new OpenIssuesDAO();
		}
		return openIssuesDAO;
	}

	/**
	 * All rows commit together or, on any exception, none do. The exception is printed and
	 * rethrown, so failures reach the caller as the exception and a normal return is true.
	 */
	public boolean insertRecords(SQLiteDatabase dbObject, ArrayList<OpenIssuesDTO> openIssuesList, OperationType operationType) throws Exception
	{
		boolean bReturn = true;
		SQLiteStatement stmt = null;
		try
		{

			dbObject.beginTransaction();
			// The SQL verb comes from operationType.getValue() and is prepended to " INTO
			// open_issues ...". The sixteen placeholders are bound 1 to 16 below in column-list
			// order, so adding a column means changing both the list and the binds.
			stmt = dbObject.compileStatement(operationType.getValue()
					+ " INTO open_issues (user_value_id, user_id, user_first_name, user_last_name, department_name, sub_category_name,value_name, user_value_description, user_value_create_date, value_id, team_id, file_name, unread_comment_cnt, is_resolved,department_id,sub_category_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)");
			for (int i = 0; i < openIssuesList.size(); i++)
			{
				// This local variable shadows the field of the same name, so the field is not
				// touched here.
				OpenIssuesDTO openIssuesDTO = openIssuesList.get(i);

				stmt.bindLong(1, openIssuesDTO.getUserValueID());
				stmt.bindLong(2, openIssuesDTO.getUserID());
				// bindString throws IllegalArgumentException for a null value, which aborts and
				// rolls back the whole batch.
				stmt.bindString(3, openIssuesDTO.getUserFirstName());
				stmt.bindString(4, openIssuesDTO.getUserLastName());
				stmt.bindString(5, openIssuesDTO.getDepartmentName());
				stmt.bindString(6, openIssuesDTO.getSubCategoryName());
				stmt.bindString(7, openIssuesDTO.getValueName());
				stmt.bindString(8, openIssuesDTO.getUserValueDescription());
				stmt.bindString(9, openIssuesDTO.getUserValueCreatedDate());
				stmt.bindLong(10, openIssuesDTO.getValueID());
				stmt.bindLong(11, openIssuesDTO.getTeamID());
				stmt.bindString(12, openIssuesDTO.getFileNames());
				stmt.bindLong(13, openIssuesDTO.getUserUnreadCommentsCount());
				// Every inserted row starts unresolved (is_resolved = 0), so it appears in
				// getOpenIssuesList until an update sets the flag.
				stmt.bindLong(14, 0);
				stmt.bindLong(15, openIssuesDTO.getDepartmentID());
				stmt.bindLong(16,openIssuesDTO.getSubCategoryID());
				stmt.execute();
			}
			dbObject.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			bReturn = false;

			e.printStackTrace();
			throw e;
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
			}
			// Ending without setTransactionSuccessful rolls back every row executed so far. The
			// handle is then closed, on success as well as on failure.
			dbObject.endTransaction();
			dbObject.close();
		}
		return bReturn;
	}

	/**
	 * Clears the unread counter for one issue. Errors are printed and returned as false rather
	 * than thrown, and matching no row still returns true.
	 */
	public boolean updateUnReadCommentCountByUserValueID(SQLiteDatabase dbObject, int userValueID)
	{
		boolean bReturn = true;
		SQLiteStatement stmt = null;
		try
		{
			dbObject.beginTransaction();
			stmt = dbObject.compileStatement("UPDATE open_issues SET unread_comment_cnt=0 WHERE user_value_id=? ");

			stmt.bindLong(1, userValueID);
			
			stmt.execute();
			dbObject.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			bReturn = false;
			e.printStackTrace();
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
			}
			dbObject.endTransaction();
			dbObject.close();
		}
		return bReturn;
	}

	/**
	 * Writes each DTO's unread count and resolved flag in one transaction. A flag of 1 removes
	 * that issue from getOpenIssuesList. Any failure rolls back all rows and is rethrown.
	 */
	public boolean updateUnReadComments(SQLiteDatabase dbObject, ArrayList<OpenIssuesDTO> openIssuesList) throws Exception
	{
		boolean bReturn = true;
		SQLiteStatement stmt = null;
		try
		{
			dbObject.beginTransaction();
			stmt = dbObject.compileStatement("UPDATE open_issues SET unread_comment_cnt=?, is_resolved=? WHERE user_value_id=? ");

			for (OpenIssuesDTO openIssuesDTO : openIssuesList)
			{
				stmt.bindLong(1, openIssuesDTO.getUserUnreadCommentsCount());
				stmt.bindLong(2, openIssuesDTO.getIsResolved());
				stmt.bindLong(3, openIssuesDTO.getUserValueID());

				stmt.execute();
			}
			dbObject.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			bReturn = false;
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
			}
			dbObject.endTransaction();
			dbObject.close();
		}
		return bReturn;
	}

	/**
	 * Returns one team's unresolved issues. On an error it returns the rows read so far, or an
	 * empty list.
	 */
	public ArrayList<OpenIssuesDTO> getOpenIssuesList(SQLiteDatabase dbObject, int teamID, int userID)
	{
		Cursor cursor = null;

		ArrayList<OpenIssuesDTO> openIssuesList = new ArrayList<OpenIssuesDTO>();
		try
		{
			// ifnull turns NULL text into "", including a date strftime cannot parse. Sorting uses
			// the stored create date, not the reformatted one, so the newest rows come first.
			String sqlStatement = "SELECT user_id, user_first_name, user_last_name, department_name, ifnull(sub_category_name,'') as sub_category_name" + 
					" ,value_name, ifnull(user_value_description,'') as user_value_description, ifnull(strftime('%m-%d-%Y %H:%M:%S',user_value_create_date),'') as uv_create_date" +
					",user_value_id,unread_comment_cnt , ifnull(file_name,'') as image_files FROM open_issues " +
					"WHERE team_id=? AND is_resolved=0 ORDER BY user_value_create_date DESC";

			cursor = dbObject.rawQuery(sqlStatement, new String[] { String.valueOf(teamID) });
			if (cursor.moveToFirst())
			{
				do
				{
					openIssuesDTO = new OpenIssuesDTO();

					// Indexes follow the SELECT order, 0 user_id through 10 image_files. team_id,
					// department_id and sub_category_id are not read back.
					openIssuesDTO.setUserID(cursor.getInt(0));
					openIssuesDTO.setUserFirstName(cursor.getString(1));
					openIssuesDTO.setUserLastName(cursor.getString(2));
					openIssuesDTO.setDepartmentName(cursor.getString(3));
					openIssuesDTO.setSubCategoryName(cursor.getString(4));
					openIssuesDTO.setValueName(cursor.getString(5));
					openIssuesDTO.setUserValueDescription(cursor.getString(6));
					openIssuesDTO.setUserValueCreatedDate(cursor.getString(7));
					openIssuesDTO.setUserValueID(cursor.getInt(8));
					openIssuesDTO.setUserUnreadCommentsCount(cursor.getInt(9));
					openIssuesDTO.setFileNames(cursor.getString(10));

					openIssuesList.add(openIssuesDTO);

					openIssuesDTO = null;

				}
				while (cursor.moveToNext());
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		return openIssuesList;
	}

	/**
	 * Updates the store table, not open_issues, with one row per team id in the list. A team with
	 * no store row is skipped without error. Unlike the open_issues batch writers, this leaves the
	 * handle open.
	 */
	public boolean updateOpenIssuesCountByTeamID(SQLiteDatabase dbObject, ArrayList<OpenIssuesDTO> openIssuesList) throws Exception
	{
		boolean bReturn = true;
		SQLiteStatement stmt = null;
		try
		{
			dbObject.beginTransaction();
			stmt = dbObject.compileStatement("UPDATE store SET open_issues_count=? WHERE team_id=?");
			for (int i = 0; i < openIssuesList.size(); i++)
			{
				OpenIssuesDTO openIssuesDTO = openIssuesList.get(i);

				stmt.bindLong(1, openIssuesDTO.getOpenIssueCount());
				stmt.bindLong(2, openIssuesDTO.getTeamID());

				stmt.execute();
			}
			dbObject.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			bReturn = false;
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
			}
			dbObject.endTransaction();
		}
		return bReturn;
	}

	/**
	 * Marks one issue resolved. The handle stays open, and failures return false instead of
	 * throwing.
	 */
	public boolean updateOpenIssueResolvedByUserValueID(SQLiteDatabase dbObject, int userValueID)
	{
		boolean bReturn = true;
		SQLiteStatement stmt = null;
		try
		{
			dbObject.beginTransaction();
			stmt = dbObject.compileStatement("UPDATE open_issues SET is_resolved=1 WHERE user_value_id=?");

			stmt.bindLong(1, userValueID);

			stmt.execute();
			dbObject.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			bReturn = false;
			e.printStackTrace();
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
			}
			dbObject.endTransaction();
		}
		return bReturn;
	}

	/**
	 * Single-team form of updateOpenIssuesCountByTeamID that reports failure as false instead of
	 * throwing.
	 */
	public boolean updateOpenIssueByTeamID(SQLiteDatabase dbObject, int teamID, int openIssuesCount)
	{
		boolean bReturn = true;
		SQLiteStatement stmt = null;
		try
		{
			dbObject.beginTransaction();
			stmt = dbObject.compileStatement("UPDATE store SET open_issues_count=? WHERE team_id=?");

			stmt.bindLong(1, openIssuesCount);
			stmt.bindLong(2, teamID);

			stmt.execute();
			dbObject.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			bReturn = false;
			e.printStackTrace();
		}
		finally
		{
			if (stmt != null)
			{
				stmt.close();
			}
			dbObject.endTransaction();
		}
		return bReturn;
	}

	/**
	 * storeID is matched against store.team_id. The result is 0 both when no row matches and when
	 * the query fails.
	 */
	public int getOpenIssuesCountByStoreID(SQLiteDatabase dbObject, int storeID)
	{
		Cursor cursor = null;

		int openIssuesCount = 0;
		try
		{

			String sqlStatement = "select open_issues_count from store where team_id=?";

			cursor = dbObject.rawQuery(sqlStatement, new String[] { String.valueOf(storeID) });
			if (cursor.moveToFirst())
			{
				openIssuesCount = cursor.getInt(0);
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		return openIssuesCount;
	}
	
	/**
	 * Runs outside any transaction and swallows errors, so the caller cannot tell whether the
	 * table was emptied.
	 */
	public void deleteAllOpenIssueRecords(SQLiteDatabase dbObject)
	{
		try
		{
			String sqlStatement = "DELETE FROM open_issues";
			dbObject.execSQL(sqlStatement);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
