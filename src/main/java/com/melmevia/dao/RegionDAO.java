/*
 * Stores regions in the regions table and reads them back filtered by division or by user.
 * insertRecords and updateRecordByID each apply a list of RegionDTOs in one transaction and
 * rethrow failures, so nothing from a failed batch commits. deleteRecordByID removes a set of ids
 * in a single statement. Both read methods fill only the id and name and sort by name ignoring
 * case, using the regionDTO field as scratch.
 */
package com.melmevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.RegionDTO;
import com.melmevia.enums.OperationType;

import java.util.ArrayList;

public class RegionDAO
{
	/**
	 * Scratch DTO shared by all methods. The read methods reset it to null after adding each row.
	 */
	private RegionDTO	regionDTO		= null;
	public static RegionDAO	regionDAO	= null;

	private RegionDAO()
	{}
	
	public static RegionDAO getInstance()
	{
		if (regionDAO == null)
		{
			regionDAO = new RegionDAO();
		}
		return regionDAO;
	}
	
	/**
	 * The verb comes from operationType.getValue(). All rows commit or none do, and a normal
	 * return is true because failures are rethrown.
	 */
	public boolean insertRecords(SQLiteDatabase dbObject, ArrayList<RegionDTO> regionsList, OperationType operationType) throws Exception
	{
		boolean bReturn = true;
		try
		{

			dbObject.beginTransaction();
			SQLiteStatement stmt = dbObject.compileStatement(operationType.getValue() + " INTO regions (region_id, region_name, region_description, account_id, division_id) VALUES (?, ?, ?, ?, ?)");
			for (int i = 0; i < regionsList.size(); i++)
			{
				regionDTO = regionsList.get(i);

				stmt.bindLong(1, regionDTO.getRegionID());
				stmt.bindString(2, regionDTO.getRegionName());
				stmt.bindString(3, regionDTO.getRegionDescription());
				stmt.bindLong(4, regionDTO.getAccountID());
				stmt.bindLong(5, regionDTO.getDivisionID());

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
			dbObject.endTransaction();
		}
		return bReturn;
	}
	
	public boolean updateRecordByID(SQLiteDatabase dbObject, ArrayList<RegionDTO> regionsList) throws Exception
	{
		boolean bReturn = true;
		try
		{
			dbObject.beginTransaction();
			// region_id is the WHERE key and is bound last, at index 5, after the four SET
			// columns. An id with no row is skipped without error.
			SQLiteStatement stmt = dbObject.compileStatement("UPDATE regions SET " +
																				"region_name=?, " +
																				"region_description=?, " +
																				"account_id=?, " +
																				"division_id=?" +
																				" WHERE region_id=?");
			for (int i = 0; i < regionsList.size(); i++)
			{
				regionDTO = regionsList.get(i);

				stmt.bindString(1, regionDTO.getRegionName());
				stmt.bindString(2, regionDTO.getRegionDescription());
				stmt.bindLong(3, regionDTO.getAccountID());
				stmt.bindLong(4, regionDTO.getDivisionID());
				stmt.bindLong(5, regionDTO.getRegionID());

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
			dbObject.endTransaction();
		}
		return bReturn;
	}
	
	public void deleteRecordByID(SQLiteDatabase dbObject, ArrayList<Integer> ids) throws Exception
	{
	try
	{
		  // The ids are joined into the SQL text, for example [3, 7] gives "region_id in (3,7)".
		  // The delete runs outside a transaction, and failures are rethrown.
		  String sqlStatement = "DELETE FROM regions where region_id in (" + TextUtils.join(",", ids) + ")" ;

		  dbObject.execSQL(sqlStatement);
	}
	catch (Exception e)
	{
		e.printStackTrace();
		throw e;
	}
	}

	public ArrayList<RegionDTO> getRegionsListBasedOnDivisionID(SQLiteDatabase dbObject, int divisionID)
	{
		Cursor cursor = null;

		ArrayList<RegionDTO> regionsList = new ArrayList<RegionDTO>();
		try
		{

			// COLLATE NOCASE orders "alpha" before "Beta"; a case-sensitive sort would put
			// uppercase first.
			String sqlStatement = "select r.region_id, r.region_name from regions r where division_id=? order by r.region_name COLLATE NOCASE ";

			cursor = dbObject.rawQuery(sqlStatement, new String[] { String.valueOf(divisionID) });
			if (cursor.moveToFirst())
			{
				do
				{
					regionDTO = new RegionDTO();

					regionDTO.setRegionID(cursor.getInt(0));
					regionDTO.setRegionName(cursor.getString(1));

					regionsList.add(regionDTO);

					regionDTO = null;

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
		// On an error, returns the rows read before it, possibly none.
		return regionsList;
	}

	public ArrayList<RegionDTO> getRegionsListBasedOnUserID(SQLiteDatabase dbObject, int userID)
	{
		Cursor cursor = null;

		ArrayList<RegionDTO> regionsList = new ArrayList<RegionDTO>();
		try
		{

			// The join limits results to regions linked to the user. A region linked twice in
			// user_region appears twice.
			String sqlStatement = "SELECT r.region_id, r.region_name FROM user_region ur "
									+ "JOIN regions r ON ur.region_id = r.region_id "
									+ "WHERE ur.user_id =? order by r.region_name COLLATE NOCASE";

			cursor = dbObject.rawQuery(sqlStatement, new String[] { String.valueOf(userID) });
			if (cursor.moveToFirst())
			{
				do
				{
					regionDTO = new RegionDTO();

					regionDTO.setRegionID(cursor.getInt(0));
					regionDTO.setRegionName(cursor.getString(1));
					
					regionsList.add(regionDTO);

					regionDTO = null;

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
		return regionsList;
	}
}
