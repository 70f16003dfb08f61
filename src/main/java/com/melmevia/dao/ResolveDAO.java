/*
 * Holds resolve entries in the local resolve table. insertRecords adds one entry from a
 * RespondResolveDTO, getResolveData reads every entry back with all six fields, and
 * deleteLocalResolveData empties the table. No method here opens a transaction, and failures are
 * printed and turned into false or a partial list rather than thrown.
 */
package com.melmevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melmevia.dto.RespondResolveDTO;

import java.util.ArrayList;

public class ResolveDAO
{
	/**
	 * Scratch DTO used by getResolveData and reset to null after each row.
	 */
	private RespondResolveDTO	respondResolveDTO	= null;
	public static ResolveDAO	resolveDAO		= null;

	private ResolveDAO()
	{}

	public static ResolveDAO getInstance()
	{
		if (resolveDAO == null)
		{
			resolveDAO = new ResolveDAO();
		}
		return resolveDAO;
	}

	public boolean insertRecords(SQLiteDatabase dbObject, RespondResolveDTO respondResolveDTO)
	{
		boolean bReturn = true;
		SQLiteStatement stmt = null;
		try
		{
			// OR IGNORE skips a row that conflicts with a table constraint, and the method still
			// returns true. A null comment or kpi date makes bindString throw, so nothing is
			// stored and false is returned.
			stmt = dbObject.compileStatement("INSERT OR IGNORE INTO resolve (user_id, user_value_id, team_id, comment, company_id, kpi_date) VALUES (?, ?, ?, ?, ?, ?)");

			stmt.bindLong(1, respondResolveDTO.getUserID());
			stmt.bindLong(2, respondResolveDTO.getUserValueID());
			stmt.bindLong(3, respondResolveDTO.getTeamID());
			stmt.bindString(4, respondResolveDTO.getComment());
			stmt.bindLong(5, respondResolveDTO.getCompanyID());
			stmt.bindString(6, respondResolveDTO.getKpiDate());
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

	public ArrayList<RespondResolveDTO> getResolveData(SQLiteDatabase dbObject)
	{
		Cursor cursor = null;

		ArrayList<RespondResolveDTO> resolveDataList = new ArrayList<RespondResolveDTO>();
		try
		{
			String sqlStatement = "SELECT  user_id, user_value_id, team_id, comment, company_id, kpi_date from resolve";

			// No filter and no ORDER BY, so every row comes back in whatever order SQLite yields.
			cursor = dbObject.rawQuery(sqlStatement, null);
			if (cursor.moveToFirst())
			{
				do
				{
					respondResolveDTO = new RespondResolveDTO();
					respondResolveDTO.setUserID(cursor.getInt(0));
					respondResolveDTO.setUserValueID(cursor.getInt(1));
					respondResolveDTO.setTeamID(cursor.getInt(2));
					respondResolveDTO.setComment(cursor.getString(3));
					respondResolveDTO.setCompanyID(cursor.getInt(4));
					respondResolveDTO.setKpiDate(cursor.getString(5));

					resolveDataList.add(respondResolveDTO);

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
		
		return resolveDataList;
	}

	public boolean deleteLocalResolveData(SQLiteDatabase dbObject)
	{
		boolean bReturn = true;
		SQLiteStatement stmt = null;
		try
		{
			// Removes every row regardless of user, team or company.
			stmt = dbObject.compileStatement("DELETE FROM resolve");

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
