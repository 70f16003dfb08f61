/*
 * Stores user rows in the user table and serves the login lookup and per-user sync-date
 * bookkeeping. Batch insert, update and delete follow the shared transaction pattern; the
 * single-row updates of password, dates and is_checked run without an explicit transaction. Insert
 * writes last_entity_date and last_ff_date as empty strings. The separate update methods later set
 * those dates and last_sync, and getLastSync and getIndividualDates read them back. getUserRecord
 * matches only users whose is_checked holds 'true', the column set by updateUserRememberMeStatus.
 */
package com.melmevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.UserDTO;
import com.melmevia.enums.OperationType;

import java.util.ArrayList;

public class UserDAO {
	public static UserDAO	userDAO			= null;
	/**
	 * A scratch reference shared by the batch methods and getUserRecord, which returns the object
	 * it points to.
	 */
	private UserDTO			userDTO			= null;

	private UserDAO(){}
	
	public static UserDAO getInstance()
	{	
		if(userDAO == null)
		{
			userDAO = new UserDAO();
		}
		
		return userDAO;
	}
	
	/**
	 * Writes every DTO in one transaction through 15 positional parameters. Returns true or
	 * throws; after a rollback none of the batch is kept.
	 */
	public boolean insertRecords( SQLiteDatabase databaseHandler, ArrayList<UserDTO> usersList, OperationType operationType ) throws Exception
	{
		SQLiteStatement statement = null;
		try
		{
			databaseHandler.beginTransaction();
		
			statement = databaseHandler.compileStatement( operationType.getValue() + " INTO user (user_id, role_id, company_id, user_username, user_password,  user_first_name, user_last_name,user_title, user_email, user_email_notification, user_visible, is_checked, last_sync, last_entity_date, last_ff_date) VALUES (?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?)" );
			
			// The size is read once, so the list must not change while the loop runs.
			for( int count = 0, size = usersList.size(); count < size; count++ )
			{
				userDTO = usersList.get( count );
				statement.bindLong( 1, userDTO.getUserID() );
				statement.bindLong( 2, userDTO.getRoleID() );
				statement.bindLong( 3, userDTO.getCompanyID() );
				statement.bindString( 4, userDTO.getUserName() );
				statement.bindString( 5, userDTO.getPassword() );
				statement.bindString( 6, userDTO.getUserFirstName() );
				statement.bindString( 7, userDTO.getUserLastName() );
				statement.bindString( 8, userDTO.getUserTitle() );
				statement.bindString( 9, userDTO.getUserEmail() );
				statement.bindString( 10, userDTO.getUserEmailNotification() );
				statement.bindString( 11, userDTO.getUserVisible() );
				statement.bindString( 12, userDTO.getIsChecked() );
				statement.bindString( 13, userDTO.getLastSync() );
				// Both date columns start as empty strings on every row written here. They hold
				// that value until updateEntityDate or updateFFDate sets them.
				statement.bindString( 14, "" );
				statement.bindString( 15, "" );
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

	/**
	 * Updates the profile columns of the row matched by user_id. user_password, is_checked,
	 * last_sync and the two date columns are left as they are, because separate methods maintain
	 * them.
	 */
	public boolean updateRecordByID( SQLiteDatabase databaseHandler, ArrayList<UserDTO> usersList ) throws Exception
	{
		SQLiteStatement statement = null;
		try
		{
			databaseHandler.beginTransaction();
			statement = databaseHandler.compileStatement("UPDATE user SET role_id=?, company_id=?, user_username=?, user_first_name=?, user_last_name=?, user_title=?, user_email=?, user_email_notification=?, user_visible=? WHERE user_id = ?");
			for( int count = 0, size = usersList.size(); count < size; count++ )
			{
				userDTO = usersList.get( count );
				statement.bindLong( 1, userDTO.getRoleID() );
				statement.bindLong( 2, userDTO.getCompanyID() );
				statement.bindString( 3, userDTO.getUserName() );
				statement.bindString( 4, userDTO.getUserFirstName() );
				statement.bindString( 5, userDTO.getUserLastName() );
				statement.bindString( 6, userDTO.getUserTitle() );
				statement.bindString( 7, userDTO.getUserEmail() );
				statement.bindString( 8, userDTO.getUserEmailNotification() );
				statement.bindString( 9, userDTO.getUserVisible() );
				statement.bindLong( 10, userDTO.getUserID() );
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

	public void deleteRecordByID( SQLiteDatabase databaseHandler, ArrayList<Integer> userIDs ) throws Exception
	{
		try
		{
	        String ids = TextUtils.join( ",", userIDs );	        
	        databaseHandler.execSQL("DELETE FROM user where user_id in (" + ids + ")");
		}
		
		catch( Exception exception )
		{
			exception.printStackTrace();
			throw exception;
		}
		
		finally
		{}
	}
	
	/**
	 * Returns the first user whose username and password both match and whose is_checked is
	 * 'true'. It returns null when no row matches or the query fails.
	 */
	public UserDTO getUserRecord( SQLiteDatabase databaseHandler, String userName, String password )
	{
		Cursor cursor = null;
		// Reset so that a failed match returns null rather than the DTO from an earlier call.
		userDTO = null;
		
		try
		{
			String sql = "SELECT * FROM user where user_username = ? and user_password = ? and is_checked='true' ";
			cursor = databaseHandler.rawQuery(sql, new String[] { userName, password });
			
			if(cursor.moveToFirst())
			{
				userDTO = new UserDTO();
				// SELECT * returns columns in table order. Positions 0–10 assume the table starts
				// with user_id, role_id, company_id, user_username, user_password,
				// user_first_name, user_last_name, user_title, user_email,
				// user_email_notification, user_visible, the order insertRecords lists them in.
				// is_checked and the date columns are not read.
				userDTO.setUserID(cursor.getInt(0));
				userDTO.setRoleID(cursor.getInt(1));
				userDTO.setCompanyID(cursor.getInt(2));
				userDTO.setUserName(cursor.getString(3));
				userDTO.setPassword(cursor.getString(4));
				userDTO.setUserFirstName(cursor.getString(5));
				userDTO.setUserLastName(cursor.getString(6));
				userDTO.setUserTitle(cursor.getString(7));
				userDTO.setUserEmail(cursor.getString(8));
				userDTO.setUserEmailNotification(cursor.getString(9));
				userDTO.setUserVisible(cursor.getString(10));
			}
		}
		
		catch ( Exception exception )
		{
			exception.printStackTrace();
		}
		
		finally
		{
			if ( cursor != null && cursor.isClosed() == false )
			{
				cursor.close();
			}
		}
		
		return userDTO;
	}
	
	/**
	 * Sets the password and last_sync together for one user, without a transaction. Failures are
	 * rethrown, so whenever it returns, the value is true.
	 */
	public boolean updateUserPasswordAndLastSyncDate( SQLiteDatabase databaseHandler, int userID, String password, String date ) throws Exception
	{
		SQLiteStatement statement = null;
		try
		{
			statement = databaseHandler.compileStatement( "UPDATE user SET user_password=?, last_sync=? where user_id=?" );
			statement.bindString( 1, password );
			statement.bindString( 2, date );
			statement.bindLong( 3, userID );
			statement.execute();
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
		}
		return true;
	}
	
	/**
	 * Rewrites user_password along with last_entity_date. Unlike
	 * updateUserPasswordAndLastSyncDate, it swallows failures and returns false.
	 */
	public boolean updateEntityDate( SQLiteDatabase databaseHandler, int userID, String password, String date )
	{
		SQLiteStatement statement = null;
		try
		{
			statement = databaseHandler.compileStatement( "UPDATE user SET user_password=?, last_entity_date=? where user_id=?" );
			statement.bindString( 1, password );
			statement.bindString( 2, date );
			statement.bindLong( 3, userID );
			statement.execute();
		}
		catch ( Exception exception )
		{
			exception.printStackTrace();
			return false;
		}
		finally
		{
			if ( statement != null )
			{
				statement.close();
			}
		}
		return true;
	}
	
	/**
	 * Sets only last_ff_date and returns false on failure.
	 */
	public boolean updateFFDate( SQLiteDatabase databaseHandler, int userID, String date )
	{
		SQLiteStatement statement = null;
		try
		{
			statement = databaseHandler.compileStatement("UPDATE user SET last_ff_date=? where user_id=?");
			statement.bindString( 1, date );
			statement.bindLong( 2, userID );
			statement.execute();
		}
		catch ( Exception exception )
		{
			exception.printStackTrace();
			return false;
		}
		finally
		{
			if ( statement != null )
			{
				statement.close();
			}
		}
		return true;
	}
	
	/**
	 * Returns last_sync for the user, or "" when no row matches or the query fails. A NULL column
	 * comes back from getString as null.
	 */
	public String getLastSync( SQLiteDatabase databaseHandler, int dbUserID )
	{
		Cursor cursor = null;
		String lastSyncDate = "";
		
		try
		{
			String sql = "SELECT last_sync FROM user where user_id = ?";
			cursor = databaseHandler.rawQuery(sql, new String[] { String.valueOf(dbUserID) });
			
			if(cursor.moveToFirst())
			{
				lastSyncDate = cursor.getString(0);
			}
		}
		
		catch ( Exception exception )
		{
			exception.printStackTrace();
		}
		
		finally
		{
			if ( cursor != null && cursor.isClosed() == false )
			{
				cursor.close();
			}
		}
		
		return lastSyncDate;
	}
	
	/**
	 * Returns the three sync dates in a new UserDTO with only those fields set, or null when no
	 * row matches or the query fails.
	 */
	public UserDTO getIndividualDates( SQLiteDatabase databaseHandler, int dbUserID )
	{
        Cursor cursor = null;
        // This local shadows the field, so the method leaves the shared userDTO untouched.
        UserDTO userDTO = null;
        
        try
        {
            String sql = "SELECT last_sync, last_entity_date, last_ff_date FROM user where user_id = ?";
            cursor = databaseHandler.rawQuery( sql, new String[] { String.valueOf( dbUserID ) });
            
            if ( cursor.moveToFirst() )
            {
                userDTO = new UserDTO();
                userDTO.setLastSync( cursor.getString( 0 ) );
                userDTO.setLastEntityDate( cursor.getString( 1 ) );
                userDTO.setLastFFDate( cursor.getString( 2 ) );
            }
        }
        
        catch ( Exception exception )
        {
            exception.printStackTrace();
        }
        
        finally
        {
            if ( cursor != null && cursor.isClosed() == false )
            {
                cursor.close();
            }
        }
        
        return userDTO;
	}
	
	/**
	 * Writes status into is_checked; getUserRecord finds the user only while this column is
	 * 'true'. Returns false on failure.
	 */
	public boolean updateUserRememberMeStatus( SQLiteDatabase databaseHandler, int userID, String status )
	{
        SQLiteStatement statement = null;
        try
        {
            statement = databaseHandler.compileStatement( "UPDATE user SET is_checked=? where user_id=?" );
            statement.bindString( 1, status );
            statement.bindLong( 2, userID );
            statement.execute();
        }
        
        catch ( Exception exception )
        {
            exception.printStackTrace();
            return false;
        }
        
        finally
        {
            if ( statement != null )
            {
                statement.close();
            }
        }
        
        return true;
    }
}
