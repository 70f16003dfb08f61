/*
 * Writes rows of the user_territory table, each linking a user_location_id to a user_id and a
 * location_id. The insert and update methods bind each DTO in turn to one compiled statement
 * inside a single transaction, so a list is written completely or not at all. Delete removes any
 * number of rows by ID with one statement. The caller supplies the open SQLiteDatabase and handles
 * the rethrown exceptions.
 */
package com.melmevia.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.UserLocationDTO;
import com.melmevia.enums.OperationType;

import java.util.ArrayList;
import java.util.Collections;

public class UserLocationDAO {
	/**
	 * Created on the first getInstance call; every later call returns this same object.
	 */
	public static UserLocationDAO		userLocationDAO				= null;
	/**
	 * Holds the DTO being bound in the current loop and is read only inside that loop.
	 */
	private UserLocationDTO				userLocationDTO				= null;

	private UserLocationDAO(){}
	
	public static UserLocationDAO getInstance()
	{
		if(userLocationDAO == null)
		{
			userLocationDAO = new UserLocationDAO();
		}
		
		return userLocationDAO;
	}
	
	public boolean insertRecords( SQLiteDatabase databaseHandler, ArrayList<UserLocationDTO> userLocationList, OperationType operationType ) throws Exception
	{
        try
        {
            databaseHandler.beginTransaction();
            
            // The statement text starts with operationType's value, so that value must be a clause
            // SQLite accepts before INTO.
            SQLiteStatement statement = databaseHandler.compileStatement( operationType.getValue() + " INTO user_territory (user_location_id, user_id, location_id) VALUES (?, ?, ?)" );
            
            for ( int count = 0; count < userLocationList.size(); count++ )
            {
                userLocationDTO = userLocationList.get( count );
                
                statement.bindLong( 1, userLocationDTO.getUserLocationID() );
                statement.bindLong( 2, userLocationDTO.getUserID() );
                statement.bindLong( 3, userLocationDTO.getLocationID() );
                // The same compiled statement is rebound for each DTO; bindLong replaces the
                // previous row's value at each index.
                statement.execute();
            }
            databaseHandler.setTransactionSuccessful();
        }
        catch ( Exception exception )
        {
            exception.printStackTrace();
            throw exception;
        }
        
        finally
        {
            // Unless setTransactionSuccessful has run, endTransaction rolls back, so a failure on
            // any DTO leaves the table as it was before the call.
            databaseHandler.endTransaction();
            
        }
        
        // This is reached only on success, because failures leave through the rethrow, so the
        // result is always true.
        return true;
	}
	
	public boolean updateRecordByID( SQLiteDatabase databaseHandler, ArrayList<UserLocationDTO> userLocationList ) throws Exception
	{
        try
        {
            databaseHandler.beginTransaction();
            
            SQLiteStatement statement = databaseHandler.compileStatement( "UPDATE user_territory SET user_id =?, location_id=? WHERE user_location_id = ?" );
            
            for ( int count = 0; count < userLocationList.size(); count++ )
            {
                userLocationDTO = userLocationList.get( count );
                
                statement.bindLong( 1, userLocationDTO.getUserID() );
                statement.bindLong( 2, userLocationDTO.getLocationID() );
                statement.bindLong( 3, userLocationDTO.getUserLocationID() );
                statement.execute();
            }
            databaseHandler.setTransactionSuccessful();
        }
        catch ( Exception exception )
        {
            exception.printStackTrace();
            throw exception;
        }
        
        finally
        {
            databaseHandler.endTransaction();
            
        }
        
        return true;
	}
	
	public void deleteRecordByID( SQLiteDatabase databaseHandler, ArrayList<Integer> userLocationIDs ) throws Exception
	{
		try
		{
			// One placeholder per ID, so [4, 9] gives "?,?" and the IDs go in as arguments.
	        String placeholders = TextUtils.join(",", Collections.nCopies(userLocationIDs.size(), "?"));
	        databaseHandler.execSQL("DELETE FROM user_territory where user_location_id in (" + placeholders + ")", userLocationIDs.toArray());
		}
		
		catch( Exception exception )
		{
			exception.printStackTrace();
			throw exception;
		}
		
		finally
		{}
	}
}
