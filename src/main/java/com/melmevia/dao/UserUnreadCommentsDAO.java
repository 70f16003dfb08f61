/*
 * Keeps one unread comment count per user and team pair, reached through a single shared instance.
 * The three batch methods compile one statement, rebind every placeholder for each list entry and
 * run the whole list inside one transaction. A failure there is logged and rethrown, and
 * endTransaction rolls back every row of that list. The two single-pair methods open no
 * transaction of their own, so each statement commits alone unless the caller already has one
 * open. They report failure by returning false instead of throwing.
 */
package com.melmevia.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melmevia.dto.UserUnreadCommentsDTO;

import java.util.ArrayList;

/**
 * Data access for the unreadComments table: one unread comment count per user and team. The
 * table's UNIQUE(user_id, team_id) ON CONFLICT REPLACE makes a plain insert replace the pair's
 * old row, so inserting is how a count is set whether or not the pair is stored yet.
 */
public class UserUnreadCommentsDAO {
	/**
	 * Created on the first getInstance call and returned on every later call. It is public and not
	 * final, so other code can also read or reassign it directly.
	 */
	public static UserUnreadCommentsDAO		userUnreadCommentsDAO		= null;
	/**
	 * Scratch reference to the entry being bound. All three batch methods share it, and afterwards
	 * it still points at the last entry handled.
	 */
	private UserUnreadCommentsDTO			userUnreadCommentsDTO		= null;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private UserUnreadCommentsDAO(){}
	
	public static UserUnreadCommentsDAO getInstance()
	{
		if(userUnreadCommentsDAO == null)
		{
			userUnreadCommentsDAO = new UserUnreadCommentsDAO();
		}
		
		return userUnreadCommentsDAO;
	}
	
	/**
	 * Each entry sets its pair's count through the table's replace rule. An empty list commits an
	 * empty transaction and still returns true. The method returns true only on success, because
	 * every failure is rethrown.
	 */
	public boolean insertRecords( SQLiteDatabase databaseHandler, ArrayList<UserUnreadCommentsDTO> unreadCommentsList ) throws Exception
	{
        try
        {
            // All rows share one transaction, so either every count in the list is stored or none
            // is.
            databaseHandler.beginTransaction();
            
            SQLiteStatement statement = databaseHandler.compileStatement( "INSERT INTO unreadComments (user_id, team_id, unread_count) VALUES (?, ?, ?)" );
            
            for ( int count = 0; count < unreadCommentsList.size(); count++ )
            {
                userUnreadCommentsDTO = unreadCommentsList.get( count );
                
                statement.bindLong( 1, userUnreadCommentsDTO.getUserID() );
                statement.bindLong( 2, userUnreadCommentsDTO.getTeamID() );
                statement.bindLong( 3, userUnreadCommentsDTO.getUnreadCount() );
                statement.execute();
            }
            // Marked successful only after every row has run. Without this call, endTransaction
            // rolls the whole list back.
            databaseHandler.setTransactionSuccessful();
        }
        catch ( Exception exception )
        {
            exception.printStackTrace();
            // The caller sees the exception, but the finally block still runs first and ends the
            // transaction, undoing the partial batch.
            throw exception;
        }
        
        finally
        {
            // Runs on every path, so the transaction begun above is always closed, whether by
            // commit or by rollback.
            databaseHandler.endTransaction();
        }
        
        return true;
	}
	
	/**
	 * Changes only pairs that already have a row. A pair with no row is skipped without any error,
	 * unlike insertRecords, which adds it.
	 */
	public boolean updateRecords( SQLiteDatabase databaseHandler, ArrayList<UserUnreadCommentsDTO> unreadCommentsList ) throws Exception
	{
        try
        {
            databaseHandler.beginTransaction();
            
            SQLiteStatement statement = databaseHandler.compileStatement( "UPDATE unreadComments SET unread_count=? WHERE user_id=? AND team_id=?" );
            
            for ( int count = 0; count < unreadCommentsList.size(); count++ )
            {
                userUnreadCommentsDTO = unreadCommentsList.get( count );
                
                // The count takes position 1 because the SET placeholder comes before the two
                // WHERE placeholders.
                statement.bindLong( 1, userUnreadCommentsDTO.getUnreadCount() );
                statement.bindLong( 2, userUnreadCommentsDTO.getUserID() );
                statement.bindLong( 3, userUnreadCommentsDTO.getTeamID() );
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
	
	/**
	 * Rows are keyed by the user and team pair, so each entry removes its pair's row.
	 */
	public void deleteRecords( SQLiteDatabase databaseHandler, ArrayList<UserUnreadCommentsDTO> unreadCommentsList ) throws Exception
	{
        try
        {
            databaseHandler.beginTransaction();
            
            // Only the user and team IDs of each entry are read; the count it carries is ignored.
            SQLiteStatement statement = databaseHandler.compileStatement( "DELETE FROM unreadComments WHERE user_id=? AND team_id=?" );
            
            for ( int count = 0; count < unreadCommentsList.size(); count++ )
            {
                userUnreadCommentsDTO = unreadCommentsList.get( count );
                
                statement.bindLong( 1, userUnreadCommentsDTO.getUserID() );
                statement.bindLong( 2, userUnreadCommentsDTO.getTeamID() );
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
	}
	
	/**
	 * Sets the user's unread count for the team to the given total, adding the row when the pair
	 * has none yet.
	 */
	public boolean updateUnReadCommentsCount( SQLiteDatabase databaseHandler, int userID, int teamID, int unreadCount )
	{
        try
        {
            // A plain insert relies on the replace rule, so it sets the count instead of adding to
            // it. For example, a stored count of 5 becomes 3 when 3 is passed, not 8.
            SQLiteStatement statement = databaseHandler.compileStatement( "INSERT INTO unreadComments (user_id, team_id, unread_count) VALUES (?, ?, ?)" );
            statement.bindLong( 1, userID );
            statement.bindLong( 2, teamID );
            statement.bindLong( 3, unreadCount );
            statement.execute();
        }
        
        catch ( Exception exception )
        {
            exception.printStackTrace();
            // Failures are logged and reported as false, never thrown, unlike the batch methods.
            return false;
        }
        
        finally
        {}
        
        return true;
	}
	
	/**
	 * Lowers the user's unread count for the team by the given number, e.g. by the unread count
	 * of one open issue once its comments are read. A pair with no row is left as it is.
	 */
	public boolean updateRecordInDecrementalOrder( SQLiteDatabase databaseHandler, int userID, int teamID, int readCount )
	{
        try
        {
            // The subtraction runs inside SQL, so reading and writing the count is one statement.
            // A stored 7 with readCount 3 leaves 4. The statement sets no floor, so a stored 2
            // with readCount 5 stores -3.
            SQLiteStatement statement = databaseHandler.compileStatement( "UPDATE unreadComments SET unread_count=unread_count-? WHERE user_id=? AND team_id=?" );
            statement.bindLong( 1, readCount );
            statement.bindLong( 2, userID );
            statement.bindLong( 3, teamID );
            statement.execute();
        }
        
        catch ( Exception exception )
        {
            exception.printStackTrace();
            // Returns false on failure; the count stays as it was, since the statement did not
            // complete.
            return false;
        }
        
        finally
        {}
        
        return true;
	}
}
