/*
 * Keeps the store_feedback_form table in step with lists of TeamDepartmentsDTO. Each row, keyed by
 * team_department_id, links a team_id to a department_id and carries a sort value. It uses the
 * same pattern as the other DAOs: one shared instance, the caller's database, and batch insert and
 * update in one transaction that rolls back and rethrows on any failure. Delete works through an
 * IN list. The field teamDepartmentsDTO is a scratch reference shared by the batch methods.
 */
package com.melmevia.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.TeamDepartmentsDTO;
import com.melmevia.enums.OperationType;

import java.util.ArrayList;

public class TeamDepartmentDAO {
	public static TeamDepartmentDAO		teamDepartmentDAO			= null;
	private TeamDepartmentsDTO			teamDepartmentsDTO			= null;

	private TeamDepartmentDAO(){}
	
	public static TeamDepartmentDAO getInstance()
	{
		if(teamDepartmentDAO == null)
		{
			teamDepartmentDAO = new TeamDepartmentDAO();
		}
		
		return teamDepartmentDAO;
	}
	
	/**
	 * The SQL verb comes from operationType.getValue(), and the four placeholders are bound in
	 * column order. Returns true or throws; an empty list changes nothing.
	 */
	public boolean insertRecords( SQLiteDatabase databaseHandler, ArrayList<TeamDepartmentsDTO> teamDepartmentList, OperationType operationType ) throws Exception
	{
        SQLiteStatement statement = null;
        try
        {
            databaseHandler.beginTransaction();
            
            statement = databaseHandler.compileStatement( operationType.getValue() + " INTO store_feedback_form (team_department_id, team_id, department_id, team_department_sort) VALUES (?, ?, ?, ?)" );
            
            for ( int count = 0; count < teamDepartmentList.size(); count++ )
            {
                teamDepartmentsDTO = teamDepartmentList.get( count );
                statement.bindLong( 1, teamDepartmentsDTO.getTeamDepartmentID() );
                statement.bindLong( 2, teamDepartmentsDTO.getTeamID() );
                statement.bindLong( 3, teamDepartmentsDTO.getDepartmentID() );
                // The sort value is bound as a string. bindString rejects null, which aborts and
                // rolls back the whole batch.
                statement.bindString( 4, teamDepartmentsDTO.getTeamDepartmentSort() );
                statement.execute();
                
            }
            // This is reached only if every row executed; otherwise endTransaction discards all of
            // them.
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
	 * Rewrites team_id, department_id and the sort value for each DTO's team_department_id. An ID
	 * with no row changes nothing. Any failure rolls back the batch and is rethrown.
	 */
	public boolean updateRecordByID( SQLiteDatabase databaseHandler, ArrayList<TeamDepartmentsDTO> teamDepartmentList ) throws Exception
	{
        SQLiteStatement statement = null;
        try
        {
            databaseHandler.beginTransaction();
            
            statement = databaseHandler.compileStatement( "UPDATE store_feedback_form SET team_id=?, department_id=?, team_department_sort=? WHERE team_department_id=?" );
            for ( int count = 0; count < teamDepartmentList.size(); count++ )
            {
                teamDepartmentsDTO = teamDepartmentList.get( count );
                
                statement.bindLong( 1, teamDepartmentsDTO.getTeamID() );
                statement.bindLong( 2, teamDepartmentsDTO.getDepartmentID() );
                statement.bindString( 3, teamDepartmentsDTO.getTeamDepartmentSort() );
                // The key is bound fourth because it fills the WHERE placeholder after the three
                // SET values.
                statement.bindLong( 4, teamDepartmentsDTO.getTeamDepartmentID() );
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
	 * Deletes all listed rows with a single statement. For example, [12, 15] gives DELETE FROM
	 * store_feedback_form where team_department_id in (12,15). Errors are printed and rethrown.
	 */
	public void deleteRecordByID( SQLiteDatabase databaseHandler, ArrayList<Integer> teamDepartmentIDs ) throws Exception
	{
		try
		{
	        String ids = TextUtils.join( ",", teamDepartmentIDs );
	        
	        databaseHandler.execSQL( "DELETE FROM store_feedback_form where team_department_id in (" + ids + ")" );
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
