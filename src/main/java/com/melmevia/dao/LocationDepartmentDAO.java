/*
 * Writes, updates and deletes rows of the location_department table, which pairs location ids with
 * department ids, through one lazily created shared instance. Insert and update each bind a list
 * into one compiled statement inside one transaction, then close the statement and the given
 * database. Delete builds the id list into a single DELETE with no transaction and leaves the
 * database open. Every failure is logged and rethrown to the caller.
 */
package com.melmevia.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.LocationDepartmentsDTO;
import com.melmevia.enums.OperationType;

import java.util.ArrayList;

public class LocationDepartmentDAO {
    public static LocationDepartmentDAO locationDepartmentDAO = null;
    /**
     * Per-item scratch holder shared by insertRecords and updateRecordByID; after a call it still
     * refers to the last item processed.
     */
    private LocationDepartmentsDTO locationDepartmentsDTO;

    /**
     * private constructor
     */
    private LocationDepartmentDAO() {
        locationDepartmentsDTO = null;
    }

    public static LocationDepartmentDAO getInstance() {
        if (locationDepartmentDAO == null) {
            locationDepartmentDAO = new LocationDepartmentDAO();
        }
        return locationDepartmentDAO;
    }

    /**
     * Inserting records into the location_department table
     *
     * @param dbObject
     *         - database reference
     * @param locationDepartmentList
     *         - list of LocationDepartmentsDTO to insert
     * @param operationType
     *         - operation type (insert or replace)
     * @return boolean
     * @throws Exception
     */
    public boolean insertRecords(SQLiteDatabase dbObject, ArrayList<LocationDepartmentsDTO> locationDepartmentList, OperationType operationType) throws Exception {
        boolean flag;
        SQLiteStatement stmt = null;
        try {
            dbObject.beginTransaction();
            // The enum value supplies the verb before INTO; the five placeholders map in order to
            // the row id, location id, department id and the two date strings.
            String sql = operationType.getValue() + " INTO location_department (location_department_id, location_id, department_id, created_date, modified_date) VALUES (?, ?, ?, ?, ?)";

            stmt = dbObject.compileStatement(sql);

            for (int index = 0; index < locationDepartmentList.size(); index++) {
                locationDepartmentsDTO = locationDepartmentList.get(index);
                stmt.bindLong(1, locationDepartmentsDTO.getLocationDepartmentID());
                stmt.bindLong(2, locationDepartmentsDTO.getLocationID());
                stmt.bindLong(3, locationDepartmentsDTO.getDepartmentID());
                // Dates are bound as text exactly as given; a null date makes bindString throw,
                // which rolls back the whole batch.
                stmt.bindString(4, locationDepartmentsDTO.getCreatedDate());
                stmt.bindString(5, locationDepartmentsDTO.getModifiedDate());
                stmt.execute();
            }
            flag = true;
            // Commit happens only if every item executed; otherwise endTransaction below discards
            // all of them, and an empty list commits nothing but still returns true.
            dbObject.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            dbObject.endTransaction();
            // Closes the database passed in on both success and failure, so the caller must not
            // reuse this reference.
            dbObject.close();
        }
        return flag;
    }

    /**
     * Updating records into the location_department table
     *
     * @param dbObject
     *         - database reference
     * @param locationDepartmentList
     *         - list of LocationDepartmentsDTO to update
     * @return boolean
     * @throws Exception
     */
    public boolean updateRecordByID(SQLiteDatabase dbObject, ArrayList<LocationDepartmentsDTO> locationDepartmentList) throws Exception {
        boolean flag;
        SQLiteStatement stmt = null;
        try {
            dbObject.beginTransaction();
            // location_department_id is the WHERE key, so it binds last at index 5 after the four
            // SET values.
            String sql = "UPDATE location_department SET location_id=?, department_id=?, created_date=?, modified_date=? WHERE location_department_id=?";
            stmt = dbObject.compileStatement(sql);

            for (int index = 0; index < locationDepartmentList.size(); index++) {
                locationDepartmentsDTO = locationDepartmentList.get(index);
                stmt.bindLong(1, locationDepartmentsDTO.getLocationID());
                stmt.bindLong(2, locationDepartmentsDTO.getDepartmentID());
                stmt.bindString(3, locationDepartmentsDTO.getCreatedDate());
                stmt.bindString(4, locationDepartmentsDTO.getModifiedDate());
                // An id with no matching row changes nothing and raises no error.
                stmt.bindLong(5, locationDepartmentsDTO.getLocationDepartmentID());
                stmt.execute();
            }
            flag = true;
            dbObject.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            dbObject.endTransaction();
            dbObject.close();
        }
        return flag;
    }

    /**
     * Delete records from the location_department table
     *
     * @param dbObject
     *         - database reference
     * @param locationDepartmentIDList
     *         - list of locationDepartmentIDs to delete
     * @throws Exception
     */
    public void deleteRecordByID(SQLiteDatabase dbObject, ArrayList<Integer> locationDepartmentIDList) throws Exception {
        String locationDepartmentIdParams;
        String deleteQuery;
        try {
            // E.g. [4, 9] gives "4,9" and the statement "... in (4,9)"; an empty list yields "in
            // ()", which SQLite accepts and which matches no rows.
            locationDepartmentIdParams = TextUtils.join(",", locationDepartmentIDList);
            deleteQuery = "DELETE FROM location_department where location_department_id in (" + locationDepartmentIdParams + ")";
            // Runs as one statement outside any transaction and does not close dbObject.
            dbObject.execSQL(deleteQuery);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
