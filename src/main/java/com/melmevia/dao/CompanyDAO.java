/*
 * Keeps the account table in step with company data. Batch inserts and updates bind each company
 * onto one compiled statement inside a single transaction, deletes remove a list of company IDs at
 * once, and a lookup returns one company's logo value. The insert verb comes from the caller's
 * OperationType, so the same method serves whichever insert mode that enum supplies. One lazily
 * created instance is shared through getInstance, and the companyDTO field holds the row being
 * bound during a batch.
 */
package com.melmevia.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.melmevia.dto.CompanyDTO;
import com.melmevia.enums.OperationType;

import java.util.ArrayList;

public class CompanyDAO {

    public static CompanyDAO companyDAO = null;
    private CompanyDTO companyDTO = null;

    private CompanyDAO() {

    }

    public static CompanyDAO getInstance() {
        if (companyDAO == null) {
            companyDAO = new CompanyDAO();
        }
        return companyDAO;
    }

    public boolean insertRecords(SQLiteDatabase dbObject, ArrayList<CompanyDTO> companyList, OperationType operationType) throws Exception {

        SQLiteStatement pstmt = null;
        try {
            // The text returned by getValue is placed directly before " INTO", so it has to form
            // the opening of a valid insert statement. The rest of the statement is fixed.
            String query = operationType.getValue() + " INTO account (company_id, company_plan_id , company_name, " +
                    "company_logo, company_domain, company_status,attachment_status) VALUES " +
                    "(?, ?, ?, ?, ?, ?,?)";
            dbObject.beginTransaction();
            pstmt = dbObject.compileStatement(query);
            for (int i = 0; i < companyList.size(); i++) {
                companyDTO = companyList.get(i);

                pstmt.bindLong(1, companyDTO.getCompanyID());
                pstmt.bindLong(2, companyDTO.getCompanyPlanID());
                // bindString rejects a null argument with an IllegalArgumentException. A company
                // with a null name, logo, domain, status or attachment status therefore fails the
                // batch, which is then rolled back as a whole.
                pstmt.bindString(3, companyDTO.getCompanyName());
                pstmt.bindString(4, companyDTO.getCompanyLogo());
                pstmt.bindString(5, companyDTO.getCompanyDomain());
                pstmt.bindString(6, companyDTO.getCompanyStatus());
                pstmt.bindString(7, companyDTO.getAttachmentStatus());
                pstmt.execute();
            }
            dbObject.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            // If setTransactionSuccessful has not run, ending the transaction rolls back every row
            // written so far in this call.
            dbObject.endTransaction();
        }

        return true;
    }

    /**
     * Parameter 7 is the company ID because it fills the WHERE clause, and a company ID absent
     * from the table updates nothing. Any failure is printed, rethrown and undoes the whole batch.
     */
    public boolean updateRecordByID(SQLiteDatabase dbObject, ArrayList<CompanyDTO> companyList) throws Exception {

        SQLiteStatement pstmt = null;
        try {
            String query = "UPDATE account SET company_plan_id=?, company_name=?, company_logo=?, " +
                    "company_domain=?, company_status=?,attachment_status=? WHERE company_id=?";
            dbObject.beginTransaction();
            pstmt = dbObject.compileStatement(query);
            for (int i = 0; i < companyList.size(); i++) {
                companyDTO = companyList.get(i);

                pstmt.bindLong(1, companyDTO.getCompanyPlanID());
                pstmt.bindString(2, companyDTO.getCompanyName());
                pstmt.bindString(3, companyDTO.getCompanyLogo());
                pstmt.bindString(4, companyDTO.getCompanyDomain());
                pstmt.bindString(5, companyDTO.getCompanyStatus());
                pstmt.bindString(6, companyDTO.getAttachmentStatus());
                pstmt.bindLong(7, companyDTO.getCompanyID());
                pstmt.execute();
            }
            dbObject.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            dbObject.endTransaction();
        }

        return true;
    }

    public void deleteRecordByID(SQLiteDatabase dbObject, ArrayList<Integer> companyIDs) throws Exception {

        try {
            // For IDs 4 and 12 this gives "4,12", so the statement reads IN (4,12).
            String ids = TextUtils.join(",", companyIDs);
            dbObject.execSQL("DELETE FROM account where company_id in (" + ids + ")");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns "" when no account row has the ID, and also when the query throws, since the
     * exception is only printed. Callers cannot tell these two cases apart from the result.
     */
    public String getCompanyLogoByCompanyID(SQLiteDatabase dbObject, int companyID) {

        Cursor cursor = null;
        String logo_name = "";
        try {
            String query = "SELECT company_logo FROM account where company_id=?";
            cursor = dbObject.rawQuery(query, new String[]{String.valueOf(companyID)});
            // Only the first matching row is read.
            if (cursor.moveToFirst()) {
                logo_name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return logo_name;
    }

}
