/*
 * Stores user-to-team links in the user_store table, keyed by user_team_id with a user_id and a
 * team_id. Lists are written through one compiled statement per call inside a transaction, so
 * either all DTOs land or none do. Deletes go by ID in one statement. Callers pass the open
 * database and receive any exception after it has been printed.
 */
package com.melmevia.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.UserTeamDTO;
import com.melmevia.enums.OperationType;

import java.util.ArrayList;
import java.util.Collections;

public class UserTeamDAO {
	public static UserTeamDAO		userTeamDAO				= null;
	private UserTeamDTO				userTeamDTO				= null;

	private UserTeamDAO(){}
	
	/**
	 * The first call creates the instance and stores it in the public static field; later calls
	 * reuse it.
	 */
	public static UserTeamDAO getInstance()
	{
		if(userTeamDAO == null)
		{
			userTeamDAO = new UserTeamDAO();
		}
		
		return userTeamDAO;
	}
	
	public boolean insertRecords( SQLiteDatabase databaseHandler, ArrayList<UserTeamDTO> userTeamList, OperationType operationType ) throws Exception
	{
        try
        {
            databaseHandler.beginTransaction();
            
            // Whatever operationType.getValue() returns is placed before INTO, so the caller
            // chooses the kind of write.
            SQLiteStatement statement = databaseHandler.compileStatement( operationType.getValue() + " INTO user_store (user_team_id, user_id, team_id) VALUES (?, ?, ?)" );
            
            for ( int count = 0; count < userTeamList.size(); count++ )
            {
                userTeamDTO = userTeamList.get( count );
                
                statement.bindLong( 1, userTeamDTO.getUserTeamID() );
                statement.bindLong( 2, userTeamDTO.getUserID() );
                statement.bindLong( 3, userTeamDTO.getTeamID() );
                // Every DTO is written through this same statement; a failure on one ends the loop
                // and the rest are not tried.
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
            // Rolls back unless setTransactionSuccessful ran, so a thrown exception leaves
            // user_store unchanged.
            databaseHandler.endTransaction();
            
        }
        
        return true;
	}
	
	public boolean updateRecordByID( SQLiteDatabase databaseHandler, ArrayList<UserTeamDTO> userTeamList ) throws Exception
	{
        try
        {
            databaseHandler.beginTransaction();
            
            SQLiteStatement statement = databaseHandler.compileStatement( "UPDATE user_store SET user_id =?, team_id=? WHERE user_team_id = ?" );
            
            for ( int count = 0; count < userTeamList.size(); count++ )
            {
                userTeamDTO = userTeamList.get( count );
                
                statement.bindLong( 1, userTeamDTO.getUserID() );
                statement.bindLong( 2, userTeamDTO.getTeamID() );
                // user_team_id is bound last because it fills the WHERE placeholder at the end of
                // the statement.
                statement.bindLong( 3, userTeamDTO.getUserTeamID() );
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
	
	public void deleteRecordByID( SQLiteDatabase databaseHandler, ArrayList<Integer> userTeamIDs ) throws Exception
	{
		try
		{
			// One placeholder per ID, so [4, 9] gives "?,?" and the IDs go in as arguments.
	        String placeholders = TextUtils.join(",", Collections.nCopies(userTeamIDs.size(), "?"));
	        // toArray passes the Integer IDs as bind arguments in list order, one per placeholder.
	        databaseHandler.execSQL("DELETE FROM user_store where user_team_id in (" + placeholders + ")", userTeamIDs.toArray());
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
