/*
 * Holds respond entries, including an image path, in the local respond table. insertRecords adds
 * one entry, getRespondData reads all of them back into RespondResolveDTOs, and
 * deleteLocalRespondData empties the table. No method opens a transaction or throws; an error
 * becomes a false result or a partial list.
 */
package com.melmevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melmevia.dto.RespondResolveDTO;

import java.util.ArrayList;

public class RespondDAO
{
	/**
	 * Scratch DTO used by getRespondData and reset to null after each row.
	 */
	private RespondResolveDTO	respondResolveDTO	= null;
	public static RespondDAO	respondDAO		= null;

	private RespondDAO()
	{}

	public static RespondDAO getInstance()
	{
		if (respondDAO == null)
		{
			respondDAO = new RespondDAO();
		}
		return respondDAO;
	}

	public boolean insertRecords(SQLiteDatabase dbObject, RespondResolveDTO respondResolveDTO)
	{
		boolean bReturn = true;
		SQLiteStatement stmt = null;
		try
		{
			// A constraint conflict is skipped under OR IGNORE and still returns true. A null
			// comment, kpi date or image path makes bindString throw, so the entry is not stored
			// and false is returned.
			stmt = dbObject.compileStatement("INSERT OR IGNORE INTO respond (user_id, user_value_id, comment, company_id, kpi_date, image_path) VALUES (?, ?, ?, ?, ?, ?)");

			stmt.bindLong(1, respondResolveDTO.getUserID());
			stmt.bindLong(2, respondResolveDTO.getUserValueID());
			stmt.bindString(3, respondResolveDTO.getComment());
			stmt.bindLong(4, respondResolveDTO.getCompanyID());
			stmt.bindString(5, respondResolveDTO.getKpiDate());
			stmt.bindString(6, respondResolveDTO.getImagePath());
			stmt.executeInsert();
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
		}
		return bReturn;
	}

	public ArrayList<RespondResolveDTO> getRespondData(SQLiteDatabase dbObject)
	{
		Cursor cursor = null;

		ArrayList<RespondResolveDTO> respondDataList = new ArrayList<RespondResolveDTO>();
		try
		{
			// Unlike the resolve table there is no team_id, so image_path sits last at index 5.
			// Every row is returned with no filter.
			String sqlStatement = "SELECT  user_id, user_value_id, comment, company_id, kpi_date, image_path from respond";

			cursor = dbObject.rawQuery(sqlStatement, null);
			if (cursor.moveToFirst())
			{
				do
				{
					respondResolveDTO = new RespondResolveDTO();
					respondResolveDTO.setUserID(cursor.getInt(0));
					respondResolveDTO.setUserValueID(cursor.getInt(1));
					respondResolveDTO.setComment(cursor.getString(2));
					respondResolveDTO.setCompanyID(cursor.getInt(3));
					respondResolveDTO.setKpiDate(cursor.getString(4));
					respondResolveDTO.setImagePath(cursor.getString(5));

					respondDataList.add(respondResolveDTO);

					respondResolveDTO = null;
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
		return respondDataList;
	}

	public boolean deleteLocalRespondData(SQLiteDatabase dbObject)
	{
		boolean bReturn = true;
		SQLiteStatement stmt = null;
		try
		{
			// Deletes all rows in one statement. A failure is printed and returned as false.
			stmt = dbObject.compileStatement("DELETE FROM respond");

			stmt.execute();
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
		}
		return bReturn;
	}

}
