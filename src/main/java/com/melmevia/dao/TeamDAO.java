/*
 * Persists team rows in the SQLite table store and reads them back as TeamDTO lists. One lazily
 * created instance is reached through getInstance, and every method works on the open
 * SQLiteDatabase the caller passes in. The batch insert and update compile one statement, rebind
 * it for each DTO and run the whole list in one transaction, so a failure part way through rolls
 * back every row. Delete removes a whole ID list with one IN statement. The instance field teamDTO
 * is reused as a scratch reference by every method, so it holds whichever DTO was handled last.
 */
package com.melmevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.TeamDTO;
import com.melmevia.enums.OperationType;

import java.util.ArrayList;

public class TeamDAO {
	/**
	 * Set on the first getInstance call and then returned for every later call.
	 */
	public static TeamDAO		teamDAO				= null;
	private TeamDTO				teamDTO				= null;

	private TeamDAO(){}
	
	public static TeamDAO getInstance()
	{
		if(teamDAO == null)
		{
			teamDAO = new TeamDAO();
		}
		
		return teamDAO;
	}
	
	/**
	 * Writes every DTO in teamList with one compiled statement inside a transaction. It returns
	 * true on success and rethrows any failure after the rollback, so it never returns false. An
	 * empty list commits an empty transaction and still returns true.
	 */
	public boolean insertRecords( SQLiteDatabase databaseHandler, ArrayList<TeamDTO> teamList, OperationType operationType ) throws Exception
	{
        SQLiteStatement statement = null;
        try
        {
            databaseHandler.beginTransaction();
            
            // The SQL verb comes from operationType.getValue() and is placed before " INTO store".
            // The eight placeholders are bound by position, in the order of the column list.
            statement = databaseHandler.compileStatement( operationType.getValue() + " INTO store (team_id, location_id, team_name, address, team_avatar, team_visible,team_username, open_issues_count) VALUES (?, ?, ?, ?, ?, ?,?, ?)" );
            
            for ( int count = 0; count < teamList.size(); count++ )
            {
                teamDTO = teamList.get( count );
                statement.bindLong( 1, teamDTO.getTeamID() );
                statement.bindLong( 2, teamDTO.getLocationID() );
                // bindString rejects null with IllegalArgumentException, so a DTO with any null
                // string field aborts the loop and rolls back the whole batch.
                statement.bindString( 3, teamDTO.getTeamName() );
                statement.bindString( 4, teamDTO.getAddress() ) ;
                statement.bindString( 5, teamDTO.getTeamAvatar() );
                statement.bindString( 6, teamDTO.getTeamVisible() );
                statement.bindString( 7, teamDTO.getTeamUserName() );
                statement.bindLong( 8, teamDTO.getOpenIssuesCount() );
                
                // The compiled statement is reused for each DTO. Every iteration rebinds all eight
                // parameters, so no value carries over from the previous DTO.
                statement.execute();
            }
            // Without this mark, endTransaction in finally rolls everything back. An exception
            // before this line skips it, so nothing from the batch is kept.
            databaseHandler.setTransactionSuccessful();
        }
        catch ( Exception exception )
        {
            exception.printStackTrace();
            throw exception;
        }
        
        finally
        {
            // statement is still null if compileStatement itself threw, so there is nothing to
            // close.
            if ( statement != null )
            {
                statement.close();
            }
            databaseHandler.endTransaction();
        }
        
        return true;
	}
	
	/**
	 * Updates every column except team_id for each row whose team_id matches a DTO. A DTO with no
	 * matching row changes nothing and raises no error. It follows the same transaction, rollback
	 * and rethrow rules as insertRecords.
	 */
	public boolean updateRecordByID( SQLiteDatabase databaseHandler, ArrayList<TeamDTO> teamList ) throws Exception
	{
        SQLiteStatement statement = null;
        try
        {
            databaseHandler.beginTransaction();
            
            statement = databaseHandler.compileStatement( "UPDATE store SET location_id=?, team_name=?, address=?, team_avatar=?, team_visible=?, team_username=?, open_issues_count=? WHERE team_id=?" );
            
            for ( int count = 0; count < teamList.size(); count++ )
            {
                teamDTO = teamList.get( count );
                
                statement.bindLong( 1, teamDTO.getLocationID() );
                statement.bindString( 2, teamDTO.getTeamName() );
                statement.bindString( 3, teamDTO.getAddress() );
                statement.bindString( 4, teamDTO.getTeamAvatar() );
                statement.bindString( 5, teamDTO.getTeamVisible() );
                statement.bindString( 6, teamDTO.getTeamUserName() );
                statement.bindLong( 7, teamDTO.getOpenIssuesCount() );
                // team_id is bound last because it fills the WHERE placeholder, which comes after
                // the seven SET placeholders.
                statement.bindLong( 8, teamDTO.getTeamID() );
                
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
	 * Deletes all listed teams with one statement, outside an explicit transaction. Example: IDs
	 * [3, 7, 9] join to "3,7,9", giving DELETE FROM store where team_id in (3,7,9). Failures are
	 * printed and rethrown.
	 */
	public void deleteRecordByID( SQLiteDatabase databaseHandler, ArrayList<Integer> teamIDs ) throws Exception
	{
		try
		{
	        String ids = TextUtils.join(",", teamIDs);
	        databaseHandler.execSQL("DELETE FROM store where team_id in (" + ids + ")");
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
	 * Lowers one team's open_issues_count by one inside the database, so no earlier read is
	 * needed; for example, 5 becomes 4. Unlike the batch methods it never throws: a failure is
	 * printed, rolled back and reported as false. An unknown teamID updates no row and still
	 * returns true.
	 */
	public boolean decrementOpenIssueCountByTeamID( SQLiteDatabase databaseHandler, int teamID )
	{
        boolean result = true;
        
        SQLiteStatement statement = null;
        try
        {
            databaseHandler.beginTransaction();
            
            statement = databaseHandler.compileStatement( "UPDATE store SET open_issues_count=open_issues_count-1 WHERE team_id=?" );
            statement.bindLong( 1, teamID );
            statement.execute();
            databaseHandler.setTransactionSuccessful();
        }
        catch ( Exception exception )
        {
            exception.printStackTrace();
            result = false;
        }
        
        finally
        {
            if ( statement != null )
            {
                statement.close();
            }
            databaseHandler.endTransaction();
        }
        
        return result;
	}
	
	/**
	 * Returns the teams at one location, ordered by name without regard to case. timeZone is not
	 * read from the table; the same value is copied onto every DTO. Errors are printed and
	 * swallowed, so the caller gets the rows read before the failure, possibly an empty list.
	 */
	public ArrayList<TeamDTO> getTeamListByLocationID( SQLiteDatabase databaseHandler, int locationID, String timeZone )
	{
        Cursor cursor = null;
        ArrayList<TeamDTO> teamList = new ArrayList<TeamDTO>();
        
        try
        {
            String query = "SELECT t.team_id, t.team_name,t.location_id, t.open_issues_count, t.team_avatar from store t where t.location_id= ? order by t.team_name COLLATE NOCASE asc";
            
            cursor = databaseHandler.rawQuery( query, new String[] { String.valueOf( locationID ) } );
            
            if ( cursor.moveToFirst() )
            {
                do
                {
                    teamDTO = new TeamDTO();
                    // The cursor indexes follow the SELECT list: 0 team_id, 1 team_name, 2
                    // location_id, 3 open_issues_count, 4 team_avatar. Changing the query means
                    // changing these indexes.
                    teamDTO.setTeamID( cursor.getInt( 0 ) );
                    teamDTO.setTeamName( cursor.getString( 1 ) );
                    teamDTO.setLocationID( cursor.getInt( 2 ) );
                    teamDTO.setOpenIssuesCount( cursor.getInt( 3 ) );
                    teamDTO.setTeamAvatar( cursor.getString( 4 ) );
                    teamDTO.setTimeZone( timeZone );
                    teamList.add( teamDTO );
                    // Clears the shared field so it no longer points at an object the list now
                    // holds.
                    teamDTO = null;
                }
                while ( cursor.moveToNext() );
            }
        }
        catch ( Exception exception )
        {
            exception.printStackTrace();
        }
        
        finally
        {
            // cursor is null here if rawQuery threw, which is why the null check comes first.
            if ( cursor != null && cursor.isClosed() == false )
            {
                cursor.close();
            }
        }
        
        return teamList;
	}
	
	/**
	 * Returns the teams linked to userID through user_store, each with its location name and time
	 * zone taken from territory. The inner joins drop any team that has no territory row for its
	 * location_id. A team linked to the user twice appears twice. Errors are swallowed as in
	 * getTeamListByLocationID.
	 */
	public ArrayList<TeamDTO> getTeamListOfLocalManagerByUserID( SQLiteDatabase databaseHandler, int userID )
	{
        Cursor cursor = null;
        ArrayList<TeamDTO> teamList = new ArrayList<TeamDTO>();
        
        try
        {
            String sql = "SELECT t.team_id, t.team_name,t.location_id,t.open_issues_count,tr.location_name, tr.time_zone, t.team_avatar from store t join user_store ut on t.team_id=ut.team_id JOIN territory tr on t.location_id=tr.location_id where ut.user_id= ? order by t.team_name COLLATE NOCASE asc";
            
            cursor = databaseHandler.rawQuery( sql, new String[] { String.valueOf( userID ) } );
            
            if ( cursor.moveToFirst() )
            {
                do
                {
                    teamDTO = new TeamDTO();
                    teamDTO.setTeamID( cursor.getInt( 0 ) );
                    teamDTO.setTeamName( cursor.getString( 1 ) );
                    teamDTO.setLocationID( cursor.getInt( 2 ) );
                    teamDTO.setOpenIssuesCount( cursor.getInt( 3 ) );
                    teamDTO.setLocationName( cursor.getString( 4 ) );
                    // Here the time zone comes from territory column 5 rather than from an
                    // argument.
                    teamDTO.setTimeZone( cursor.getString( 5 ) );
                    teamDTO.setTeamAvatar( cursor.getString( 6 ) );
                    teamList.add( teamDTO );
                    teamDTO = null;
                }
                while ( cursor.moveToNext() );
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
        
        return teamList;
	}
}
