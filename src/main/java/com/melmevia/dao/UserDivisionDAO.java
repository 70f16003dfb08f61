/*
 * Keeps the user_division table, which links a user_id to a division_id under user_division_id, in
 * step with lists of UserDivisionDTO. It follows the same pattern as the other DAOs. There is one
 * shared instance, and all work runs on the caller's database. Batch inserts and updates commit or
 * roll back as a whole and rethrow on failure, and deletes take an IN list. The field
 * userDivisionDTO is a scratch reference shared by the batch methods.
 */
package com.melmevia.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.UserDivisionDTO;
import com.melmevia.enums.OperationType;

import java.util.ArrayList;

public class UserDivisionDAO {
	public static UserDivisionDAO		userDivisionDAO				= null;
	private UserDivisionDTO				userDivisionDTO				= null;

	private UserDivisionDAO(){}
	
	public static UserDivisionDAO getInstance()
	{
		if(userDivisionDAO == null)
		{
			userDivisionDAO = new UserDivisionDAO();
		}
		
		return userDivisionDAO;
	}
	
	/**
	 * The SQL verb comes from operationType.getValue(), and the three IDs are bound in column
	 * order. Returns true or throws; a failure keeps none of the batch.
	 */
	public boolean insertRecords( SQLiteDatabase databaseHandler, ArrayList<UserDivisionDTO> userDivisionList, OperationType operationType ) throws Exception
	{
        SQLiteStatement statement = null;
        try
        {
            databaseHandler.beginTransaction();
            
            statement = databaseHandler.compileStatement( operationType.getValue() + " INTO user_division (user_division_id, user_id, division_id) VALUES (?, ?, ?)" );
            
            for ( int count = 0; count < userDivisionList.size(); count++ )
            {
                userDivisionDTO = userDivisionList.get( count );
                
                statement.bindLong( 1, userDivisionDTO.getUserDivisionID() );
                statement.bindLong( 2, userDivisionDTO.getUserID() );
                statement.bindLong( 3, userDivisionDTO.getDivisionID() );
                statement.execute();
            }
            // Reached only after every DTO executed; any earlier exception makes endTransaction
            // roll back.
            databaseHandler.setTransactionSuccessful();
        }
        catch ( Exception exception )
        {
            exception.printStackTrace();
            throw exception;
        }
        
        finally
        {
            if ( statement != null )
            {
                statement.close();
            }
            databaseHandler.endTransaction();
            
        }
        
        return true;
	}
	
	/**
	 * Reassigns the user and division of each row whose user_division_id matches. An unmatched ID
	 * changes nothing and is not an error.
	 */
	public boolean updateRecordByID( SQLiteDatabase databaseHandler, ArrayList<UserDivisionDTO> userDivisionList ) throws Exception
	{
        SQLiteStatement statement = null;
        try
        {
            databaseHandler.beginTransaction();
            
            statement = databaseHandler.compileStatement( "UPDATE user_division SET user_id =?, division_id=? WHERE user_division_id = ?" );
            
            for ( int count = 0; count < userDivisionList.size(); count++ )
            {
                userDivisionDTO = userDivisionList.get( count );
                
                statement.bindLong( 1, userDivisionDTO.getUserID() );
                statement.bindLong( 2, userDivisionDTO.getDivisionID() );
                // The key is bound third because it fills the WHERE placeholder after the two SET
                // values.
                statement.bindLong( 3, userDivisionDTO.getUserDivisionID() );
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
            if ( statement != null )
            {
                statement.close();
            }
            databaseHandler.endTransaction();
            
        }
        
        return true;
	}
	
	public void deleteRecordByID( SQLiteDatabase databaseHandler, ArrayList<Integer> userDivisionIDs ) throws Exception
	{
		try
		{
	        // For example, [4, 8] joins to "4,8", giving DELETE FROM user_division where
	        // user_division_id in (4,8). Errors are printed and rethrown.
	        String ids = TextUtils.join (",", userDivisionIDs);
	        databaseHandler.execSQL("DELETE FROM user_division where user_division_id in (" + ids + ")");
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
