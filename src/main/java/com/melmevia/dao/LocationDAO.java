/*
 * Writes, updates, deletes and reads rows of the territory table through one lazily created shared
 * instance of LocationDAO. The insert and update methods each run a whole list through one
 * compiled statement inside one transaction, then close both the statement and the database they
 * were given. deleteRecordByID runs a single plain statement with no transaction and leaves the
 * database open. The two read methods map rows into LocationDTO objects that carry only id, name
 * and time zone. Every method reuses the locationDTO field as its per-row holder, so that field is
 * state shared by all calls on the singleton.
 */
package com.melmevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.LocationDTO;
import com.melmevia.enums.OperationType;

import java.util.ArrayList;

/**
 *  for insert, update, delete and fetch in territory table
 */
public class LocationDAO {
    /**
     * Holds the single instance; it stays null until the first getInstance call.
     */
    public static LocationDAO locationDAO = null;
    /**
     * Per-row scratch holder written by every method as it loops; it carries no meaning between
     * calls.
     */
    private LocationDTO locationDTO;

    /**
     * private constructor
     */
    private LocationDAO() {
        locationDTO = null;
    }

    public static LocationDAO getInstance() {
        // Creates the instance only on the first call; later calls return the same object.
        if (locationDAO == null) {
            locationDAO = new LocationDAO();
        }
        return locationDAO;
    }
    /**
     * Inserting records into the territory table
     *
     * @param dbObject
     *         - database reference
     * @param locationsList
     *         - list of locations to insert
     * @param operationType
     *         - operation type (insert or replace)
     * @return boolean
     * @throws Exception
     */
    public boolean insertRecords(SQLiteDatabase dbObject, ArrayList<LocationDTO> locationsList, OperationType operationType) throws Exception {
        boolean flag;
        SQLiteStatement stmt = null;
        try {
            dbObject.beginTransaction();
            // The operation type's value is placed in front of INTO, so the same column list and
            // nine placeholders serve whichever verb the enum supplies.
            String sql = operationType.getValue() + " INTO territory (location_id, region_id, division_id, company_id, location_name, location_description,subgroup_visibility, subcategory_visibility, time_zone) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

            stmt = dbObject.compileStatement(sql);

            // An empty list skips the loop, so the transaction commits with no rows written and
            // the method still returns true.
            for (int index = 0; index < locationsList.size(); index++) {
                locationDTO = locationsList.get(index);
                stmt.bindLong(1, locationDTO.getLocationID());
                stmt.bindLong(2, locationDTO.getRegionID());
                stmt.bindLong(3, locationDTO.getDivisionID());
                stmt.bindLong(4, locationDTO.getCompanyID());
                // bindString throws IllegalArgumentException on a null value, so one item with a
                // null name, description, visibility or time zone aborts the loop and the whole
                // batch is rolled back.
                stmt.bindString(5, locationDTO.getLocationName());
                stmt.bindString(6, locationDTO.getLocationDescription());
                stmt.bindString(7, locationDTO.getLocationSubGroupVisibility());
                stmt.bindString(8, locationDTO.getLocationSubCategoryVisibility());
                stmt.bindString(9, locationDTO.getTimeZone());

                // The same compiled statement is rebound and executed for each item; each bind
                // replaces the previous item's value at that index.
                stmt.execute();
            }
            flag = true;
            // Marking success before endTransaction is what makes the writes commit; on any
            // exception this line is skipped and endTransaction rolls back every row of the batch.
            dbObject.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            dbObject.endTransaction();
            // The database passed in is closed after the transaction ends, on success and failure
            // alike, so the caller should not keep using this reference.
            dbObject.close();
        }
        // Reached only after the loop completes, so a returned value is always true; failures
        // reach the caller as the rethrown exception.
        return flag;
    }
    /**
     * Updating records into the territory table
     *
     * @param dbObject
     *         - database reference
     * @param locationsList
     *         - list of locations to update
     * @return boolean
     * @throws Exception
     */
    public boolean updateRecordByID(SQLiteDatabase dbObject, ArrayList<LocationDTO> locationsList) throws Exception {
        boolean flag;
        SQLiteStatement stmt = null;
        try {
            dbObject.beginTransaction();
            // location_id appears only in the WHERE clause, so it binds last at index 9 while the
            // eight SET columns take indexes 1 to 8.
            String sql = "UPDATE territory SET region_id=?, division_id=?, company_id=?, location_name=?, location_description=?,subgroup_visibility=?, subcategory_visibility=?, time_zone=? WHERE location_id=?";
            stmt = dbObject.compileStatement(sql);

            for (int index = 0; index < locationsList.size(); index++) {
                locationDTO = locationsList.get(index);
                stmt.bindLong(1, locationDTO.getRegionID());
                stmt.bindLong(2, locationDTO.getDivisionID());
                stmt.bindLong(3, locationDTO.getCompanyID());
                stmt.bindString(4, locationDTO.getLocationName());
                stmt.bindString(5, locationDTO.getLocationDescription());
                stmt.bindString(6, locationDTO.getLocationSubGroupVisibility());
                stmt.bindString(7, locationDTO.getLocationSubCategoryVisibility());
                stmt.bindString(8, locationDTO.getTimeZone());
                stmt.bindLong(9, locationDTO.getLocationID());
                // An item whose location_id matches no row updates nothing and raises no error.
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
     * Delete records from the territory table
     *
     * @param dbObject
     *         - database reference
     * @param locationIDsList
     *         - list of locationIDs to delete
     * @throws Exception
     */
    public void deleteRecordByID(SQLiteDatabase dbObject, ArrayList<Integer> locationIDsList) throws Exception {
        String locationIdParams;
        String deleteQuery;
        try {
            // Joins the ids with commas, e.g. [3, 7, 12] becomes "3,7,12" and the statement ends
            // "in (3,7,12)"; the list holds Integer values, so only numbers enter the SQL text.
            locationIdParams = TextUtils.join(",", locationIDsList);
            deleteQuery = "DELETE FROM territory where location_id in (" + locationIdParams + ")";
            dbObject.execSQL(deleteQuery);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Method used to fetch the locations of a user within a company
     *
     * @param database
     *         database object
     * @param userID
     *         user id
     * @param companyID
     *         company id
     * @return locations list
     */
    public ArrayList<LocationDTO> getLocations(SQLiteDatabase database, int userID, int companyID) {
        Cursor cursor = null;
        ArrayList<LocationDTO> locationsList = new ArrayList<LocationDTO>();
        StringBuilder queryStringBuilder = new StringBuilder();
        try {
            // The join keeps only territories linked to the user in user_territory, and the
            // company filter narrows them further; the two placeholders bind in that order from
            // userID and companyID.
            queryStringBuilder.append("SELECT l.location_id,l.location_name, l.time_zone from territory l ");
            queryStringBuilder.append("JOIN user_territory ul on l.location_id = ul.location_id ");
            queryStringBuilder.append("where ul.user_id = ? ");
            queryStringBuilder.append("and l.company_id = ? " );
            queryStringBuilder.append("order by l.location_name COLLATE NOCASE");
            cursor = database.rawQuery(queryStringBuilder.toString(), new String[]{String.valueOf(userID), String.valueOf(companyID)});
            // moveToFirst returns false for an empty result, leaving the list empty.
            if (cursor.moveToFirst()) {
                do {
                    locationDTO = new LocationDTO();
                    // Column indexes follow the SELECT order: location_id, location_name,
                    // time_zone; the DTO's other fields are left unset.
                    locationDTO.setLocationID(cursor.getInt(0));
                    locationDTO.setLocationName(cursor.getString(1));
                    locationDTO.setTimeZone(cursor.getString(2));
                    locationsList.add(locationDTO);
                    locationDTO = null;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so the caller receives whatever rows were read
            // before the failure, possibly none.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return locationsList;
    }

    /**
     * Method used to fetch locations list based on region id
     *
     * @param database
     *         database object
     * @param regionID
     *         region id
     * @return locations list
     */
    public ArrayList<LocationDTO> getLocationsListBasedOnRegionID(SQLiteDatabase database, int regionID) {
        Cursor cursor = null;
        ArrayList<LocationDTO> locationsList = new ArrayList<LocationDTO>();
        // Filters by region only, with no user or company restriction as in getLocations; COLLATE
        // NOCASE sorts names without regard to letter case.
        String query = "select location_id, location_name, time_zone from territory where region_id=? order by location_name COLLATE NOCASE";
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(regionID)});
            if (cursor.moveToFirst()) {
                do {
                    locationDTO = new LocationDTO();
                    locationDTO.setLocationID(cursor.getInt(0));
                    locationDTO.setLocationName(cursor.getString(1));
                    locationDTO.setTimeZone(cursor.getString(2));
                    locationsList.add(locationDTO);
                    locationDTO = null;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return locationsList;
    }
}
