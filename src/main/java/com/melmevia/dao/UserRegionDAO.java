/*
 * Keeps the user_region table in step with lists of UserRegionDTO, each row tying a user_region_id
 * to a user_id and a region_id. insertRecords and updateRecordByID each compile one statement,
 * rebind it per DTO and commit the whole list in one transaction. deleteRecordByID removes rows by
 * ID in a single statement, without opening a transaction of its own. Exceptions are printed and
 * passed on to the caller.
 */
package com.melmevia.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.UserRegionDTO;
import com.melmevia.enums.OperationType;

import java.util.ArrayList;
import java.util.Collections;

public class UserRegionDAO {
	/**
	 * The public static holder of the single instance, filled by the first getInstance call.
	 */
	public static UserRegionDAO		userRegionDAO				= null;
	private UserRegionDTO				userRegionDTO				= null;

	private UserRegionDAO(){}
	
	public static UserRegionDAO getInstance()
	{
		if(userRegionDAO == null)
		{
			userRegionDAO = new UserRegionDAO();
		}
		
		return userRegionDAO;
	}
	
	public boolean insertRecords( SQLiteDatabase databaseHandler, ArrayList<UserRegionDTO> userRegionList, OperationType operationType ) throws Exception
	{
        try
        {
            databaseHandler.beginTransaction();
            
            // operationType.getValue() supplies the verb in front of INTO, and the three columns
            // are bound in the order the VALUES list names them.
            SQLiteStatement statement = databaseHandler.compileStatement( operationType.getValue() + " INTO user_region (user_region_id, user_id, region_id) VALUES (?, ?, ?)" );
            
            for ( int count = 0; count < userRegionList.size(); count++ )
            {
                userRegionDTO = userRegionList.get( count );
                
                statement.bindLong( 1, userRegionDTO.getUserRegionID() );
                statement.bindLong( 2, userRegionDTO.getUserID() );
                statement.bindLong( 3, userRegionDTO.getRegionID() );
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
            // endTransaction commits only when setTransactionSuccessful was reached; otherwise
            // every row written in the loop is rolled back.
            databaseHandler.endTransaction();
            
        }
        
        return true;
	}
	
	public boolean updateRecordByID( SQLiteDatabase databaseHandler, ArrayList<UserRegionDTO> userRegionList ) throws Exception
	{
        try
        {
            databaseHandler.beginTransaction();
            
            SQLiteStatement statement = databaseHandler.compileStatement( "UPDATE user_region SET user_id =?, region_id=? WHERE user_region_id = ?" );
            
            for ( int count = 0; count < userRegionList.size(); count++ )
            {
                userRegionDTO = userRegionList.get( count );
                
                statement.bindLong( 1, userRegionDTO.getUserID() );
                statement.bindLong( 2, userRegionDTO.getRegionID() );
                // The ID fills the last placeholder, in the WHERE clause, so it is bound third
                // while the user and region fill the first two.
                statement.bindLong( 3, userRegionDTO.getUserRegionID() );
                // A user_region_id with no matching row changes nothing and raises no error, so
                // the loop goes on.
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
	
	public void deleteRecordByID( SQLiteDatabase databaseHandler, ArrayList<Integer> userRegionIDs ) throws Exception
	{
		try
		{
			// One placeholder per ID, so [4, 9] gives "?,?" and the IDs go in as arguments.
	        String placeholders = TextUtils.join(",", Collections.nCopies(userRegionIDs.size(), "?"));
	        databaseHandler.execSQL("DELETE FROM user_region where user_region_id in (" + placeholders + ")", userRegionIDs.toArray());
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
