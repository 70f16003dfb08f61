/*
 * Stores user and team id pairs in the open_issue_sync_check table and answers whether a given
 * pair is present. insertRecord adds a pair in its own transaction, checkOpenIssuesStatus tests
 * for it, and deleteRecordFromSyncCheck removes every pair.
 */
package com.melmevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class OpenIssuesSyncCheckDAO
{
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static OpenIssuesSyncCheckDAO	ourInstance	= new OpenIssuesSyncCheckDAO();

	public static OpenIssuesSyncCheckDAO getInstance()
	{
		return ourInstance;
	}

	private OpenIssuesSyncCheckDAO()
	{
	}

	/**
	 * Any failure, including a constraint the table may define, is printed and returned as false.
	 */
	public boolean insertRecord(SQLiteDatabase dbObject, int userID, int teamID)
	{
		boolean bReturn = true;
		try
		{

			dbObject.beginTransaction();
			SQLiteStatement stmt = dbObject.compileStatement("INSERT INTO open_issue_sync_check (user_id, team_id) VALUES (?, ?)");

			stmt.bindLong(1, userID);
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
			dbObject.endTransaction();
		}
		return bReturn;
	}

	public void deleteRecordFromSyncCheck(SQLiteDatabase dbObject)
	{
		try
		{
			String sqlStatement = "DELETE FROM open_issue_sync_check";
			dbObject.execSQL(sqlStatement);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean checkOpenIssuesStatus(SQLiteDatabase dbObject, int userID, int teamID)
	{
		Cursor cursor = null;
		int rowCount = 0;
		try
		{

			String sqlStatement = "select user_id FROM open_issue_sync_check where user_id=? AND team_id=?";

			cursor = dbObject.rawQuery(sqlStatement, new String[] { String.valueOf(userID), String.valueOf(teamID) });

			// Any number of matching rows, duplicates included, counts as present.
			rowCount = cursor.getCount();
			if (rowCount > 0)
			{
				return true;
			}
			return false;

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
		// a failed lookup is reported as true
		return true;
	}
}
