/*
 * Defines the local SQLite schema of 27 tables and, through getInstance, hands out one shared
 * helper that opens it. getInstance lazily builds the DBHandler under a class lock and registers
 * it with DataBaseContext, whose static getDBObject delegates here, so getInstance must run once
 * before DataBaseContext is used. When Android's SQLiteOpenHelper finds no database file, it calls
 * onCreate. onCreate first empties and removes the external MelmeVia folder, then runs each CREATE
 * TABLE string in turn. The table name constants are public, so query code can use the same names
 * that the schema strings use.
 */
package com.melmevia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * SQLiteOpenHelper opens the file named DATABASE_NAME on the first getWritableDatabase or
 * getReadableDatabase call, and from the stored version decides whether onCreate or onUpgrade
 * runs.
 */
public class DBHandler extends SQLiteOpenHelper {

    /**
     * Each table name is spliced into one CREATE string below. Renaming a constant changes the
     * table only in databases created afterwards, because existing files keep their old tables and
     * onUpgrade does nothing.
     */
    public static final String ROLE_TABLE = "role";
    public static final String SUBGROUP_TABLE = "subgroup";
    public static final String CATEGORY_ROLE_TABLE = "category_role";
    public static final String USER_STORE_TABLE = "user_store";
    public static final String USER_TERRITORY_TABLE = "user_territory";
    public static final String ACCOUNT_TABLE = "account";
    public static final String FEEDBACK_FORM_TABLE = "feedback_form";
    public static final String KPI_TABLE = "kpi";
    public static final String CATEGORY_TABLE = "category";
    public static final String STORE_FEEDBACK_FORM_TABLE = "store_feedback_form";
    public static final String CATEGORY_FEEDBACK_FORM_TABLE = "category_feedback_form";
    public static final String STORE_TABLE = "store";
    public static final String USER_TABLE = "user";
    public static final String TERRITORY_TABLE = "territory";
    public static final String SYNC_KPI_DATA_TABLE = "sync_kpi_data";
    public static final String DIVISION_TABLE = "divisions";
    public static final String REGION_TABLE = "regions";
    public static final String USER_DIVISION_TABLE = "user_division";
    public static final String USER_REGION_TABLE = "user_region";
    public static final String LOCATION_DEPARTMENT_TABLE = "location_department";
    public static final String RESPOND_TABLE = "respond";
    public static final String RESOLVE_TABLE = "resolve";
    public static final String UNREAD_COMMENTS = "unreadComments";
    public static final String GENERAL_COMMENTS = "general_comments";
    public static final String OPEN_ISSUES = "open_issues";
    public static final String OPEN_ISSUES_DETAILS = "open_issue_details";
    public static final String OPEN_ISSUES_SYNC_CHECK = "open_issue_sync_check";
    
    /**
     * Computed once when the class loads: the external storage root, then the MelmeVia folder and
     * a trailing slash. The database does not live here, since a plain DATABASE_NAME resolves
     * inside the app's own database directory. onCreate only wipes this folder.
     */
    public static final String DATABASE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "MelmeVia/";
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file. A new file runs
     * onCreate, and a lower stored version runs the empty onUpgrade. Raising this number alone
     * therefore adds no columns on existing installs, and lowering it below an installed file's
     * version makes the default onDowngrade throw.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * A change here points the helper at a new, empty file, which runs onCreate, and with it the
     * folder wipe, again.
     */
    private static final String DATABASE_NAME = "store_ranker_v2_2.db";

    /**
     * The single instance, private and touched only inside the synchronized getInstance;
     * DataBaseContext keeps its own reference to the same object.
     */
    private static DBHandler dbHandler;

    /**
     * user_id is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid. Inserting a user_id
     * that already exists raises a constraint error unless the insert names a conflict strategy
     * such as replace. Every table below with the same key form behaves alike. Dates such as
     * last_sync are TEXT, so they compare as strings.
     */
    private String CREATE_USER_TABLE_QUERY = "CREATE TABLE " + USER_TABLE + " (" +
            "user_id                    INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "role_id                    INTEGER," +
            "company_id                 INTEGER," +
            "user_username              TEXT," +
            "user_password              TEXT," +
            "user_first_name            TEXT," +
            "user_last_name             TEXT," +
            "user_title                 TEXT," +
            "user_email                 TEXT," +
            "user_email_notification    TEXT," +
            "user_visible               TEXT," +
            "is_checked                 TEXT," +
            "last_sync                  TEXT," +
            "last_entity_date           TEXT," +
            "last_ff_date               TEXT" +
            ");";

    /**
     * No table in this schema declares a FOREIGN KEY, so SQLite never checks matching ids such as
     * company_id in user, territory or feedback_form rows against this table.
     */
    private String CREATE_ACCOUNT_TABLE_QUERY = "CREATE TABLE " + ACCOUNT_TABLE + " (" +
            "company_id                    INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "company_plan_id               INTEGER," +
            "company_name                  TEXT," +
            "company_logo                  TEXT," +
            "company_domain                TEXT," +
            "company_status                TEXT," +
            "attachment_status             TEXT" +
            ");";

    /**
     * Link table that pairs user_id with location_id, the key of the territory table. One user can
     * have any number of rows here.
     */
    private String CREATE_USER_TERRITORY_TABLE_QUERY = "CREATE TABLE " + USER_TERRITORY_TABLE + " (" +
            "user_location_id           INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "user_id                    INTEGER," +
            "location_id                INTEGER" +
            ");";

    /**
     * Link table that pairs user_id with team_id, the key of the store table, one row per pairing.
     */
    private String CREATE_USER_STORE_TABLE_QUERY = "CREATE TABLE " + USER_STORE_TABLE + " (" +
            "user_team_id           INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "user_id                INTEGER," +
            "team_id                INTEGER" +
            ");";

    /**
     * region_id and division_id share their names with the keys of the regions and divisions
     * tables.
     */
    private String CREATE_TERRITORY_TABLE_QUERY = "CREATE TABLE " + TERRITORY_TABLE + " (" +
            "location_id              INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "region_id                INTEGER," +
            "division_id              INTEGER," +
            "company_id               INTEGER," +
            "location_name            TEXT," +
            "location_description     TEXT," +
            "subgroup_visibility      TEXT," +
            "subcategory_visibility   TEXT," +
            " time_zone                TEXT" +
            ");";

    /**
     * Keyed by team_id, the id that user_store, store_feedback_form, kpi and category_role rows
     * carry.
     */
    private String CREATE_STORE_TABLE_QUERY = "CREATE TABLE " + STORE_TABLE + " (" +
            "team_id                        INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "location_id                    INTEGER," +
            "team_name                      TEXT," +
            "address                        TEXT," +
            "team_avatar                    TEXT," +
            "team_visible                   TEXT," +
            "team_username                  TEXT," +
            "open_issues_count              TEXT" +
            ");";

    /**
     * access_view and access_fill have TEXT affinity here but INTEGER affinity in category_role. A
     * 1 written here is therefore stored as the text '1'.
     */
    private String CREATE_FEEDBACK_FORM_TABLE_QUERY = "CREATE TABLE " + FEEDBACK_FORM_TABLE + " (" +
            "department_id                  INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "team_id                        INTEGER," +
            "department_name                TEXT," +
            "department_sort                TEXT," +
            "location_id                    INTEGER," +
            "company_id                     INTEGER," +
            "subcategory_availability       TEXT," +
            "access_view                    TEXT," +
            "access_fill                    TEXT, " +
            "status                         INTEGER, " +
            "qr_status                      INTEGER" +
            ")";

    /**
     * team_department_sort is TEXT, like department_sort in feedback_form. ORDER BY on it compares
     * strings, so '10' sorts before '9'.
     */
    private String CREATE_STORE_FEEDBACK_FORM_TABLE_QUERY = "CREATE TABLE " + STORE_FEEDBACK_FORM_TABLE + " (" +
            "team_department_id          INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "team_id                     INTEGER," +
            "department_id               INTEGER," +
            "team_department_sort        TEXT" +
            ");";

    /**
     * ordinal is INTEGER, so it sorts numerically: 9 before 10, unlike the TEXT sort columns
     * above.
     */
    private String CREATE_CATEGORY_FEEDBACK_FORM_TABLE_QUERY = "CREATE TABLE " + CATEGORY_FEEDBACK_FORM_TABLE + " (" +
            "sub_category_department_id          INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "sub_category_id                     INTEGER," +
            "department_id                       INTEGER," +
            "ordinal                             INTEGER" +
            ");";

    private String CREATE_CATEGORY_TABLE_QUERY = "CREATE TABLE " + CATEGORY_TABLE + " (" +
            "sub_category_id          INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "sub_category_name        TEXT," +
            "cat_sort                 INTEGER," +
            "location_id              INTEGER," +
            "status                   INTEGER" +
            ");";

    /**
     * weight and expected_resolution_time are declared DOUBLE, which SQLite gives REAL affinity.
     * The flag is_advanced_kpi is TEXT, while status is INTEGER.
     */
    private String CREATE_KPI_TABLE_QUERY = "CREATE TABLE " + KPI_TABLE + " (" +
            "value_id                    INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "team_id                     INTEGER," +
            "value_name                  TEXT," +
            "value_description           TEXT," +
            "value_example               TEXT," +
            "value_public_feedback       TEXT," +
            "department_id               INTEGER," +
            "ordinal_all                 INTEGER," +
            "ordinal_dept                INTEGER," +
            "subgroup_id                 INTEGER," +
            "sub_category_id             INTEGER," +
            "is_advanced_kpi             TEXT, " +
            "status                      INTEGER," +
            "weight                      DOUBLE, " +
            "expected_resolution_time    DOUBLE" +
            ");";

    private String CREATE_SUB_GROUP_TABLE_QUERY = "CREATE TABLE " + SUBGROUP_TABLE + " (" +
            "subgroup_id                INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "subgroup_name              TEXT," +
            "subgroup_sort              INTEGER, " +
            "location_id                INTEGER, " +
            "status                     INTEGER, " +
            "sub_category_id            INTEGER" +
            ");";

    private String CREATE_ROLE_TABLE_QUERY = "CREATE TABLE " + ROLE_TABLE + " (" +
            "role_id                       INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "role_name                     TEXT," +
            "role_requires_location        TEXT" +
            ");";

    /**
     * One row per department, team and role, with the two access flags held as INTEGER.
     */
    private String CREATE_CATEGORY_ROLE_TABLE_QUERY = "CREATE TABLE " + CATEGORY_ROLE_TABLE + " (" +
            "category_role_id         INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "department_id            INTEGER," +
            "team_id                  INTEGER," +
            "role_id                  INTEGER," +
            "access_view              INTEGER," +
            "access_fill              INTEGER" +
            ");";

    /**
     * AUTOINCREMENT lets SQLite pick id when none is given and never reuse a value, even after
     * rows are deleted. It tracks the highest id in the sqlite_sequence table. image_data and
     * image_path are both TEXT.
     */
    private String CREATE_SYNC_KPI_DATA_TABLE_QUERY = "CREATE TABLE " + SYNC_KPI_DATA_TABLE + " (" +
            "id                         INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE," +
            "user_id                    INTEGER," +
            "team_id                    INTEGER," +
            "department_id              INTEGER," +
            "value_id                   INTEGER," +
            "sub_category_id            INTEGER," +
            "subgroup_id                INTEGER," +
            "rateInfo                   TEXT," +
            "image_data                 TEXT," +
            "image_path                 TEXT," +
            "kpi_comment                TEXT, " +
            "submitted_date             TEXT, " +
            "general_comment_id         INTEGER " +
            ");";

    /**
     * AUTOINCREMENT still allows an explicit division_id on insert. Later automatic ids continue
     * above the largest one seen, so after inserting 50 the next automatic id is 51.
     */
    private String CREATE_DIVISION_TABLE_QUERY = "CREATE TABLE " + DIVISION_TABLE + " (" +
            "division_id                INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE," +
            "division_name              TEXT," +
            "division_description       TEXT," +
            "company_id                 INTEGER" +
            ");";

    /**
     * region_id follows the same AUTOINCREMENT rule as divisions. The company link here is named
     * account_id rather than company_id.
     */
    private String CREATE_REGION_TABLE_QUERY = "CREATE TABLE " + REGION_TABLE + " (" +
            "region_id                 INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE," +
            "region_name               TEXT," +
            "region_description        TEXT," +
            "account_id                INTEGER," +
            "division_id               INTEGER" +
            ");";

    private String CREATE_USER_DIVISION_TABLE_QUERY = "CREATE TABLE " + USER_DIVISION_TABLE + " (" +
            "user_division_id          INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "user_id                   INTEGER," +
            "division_id               INTEGER" +
            ");";

    private String CREATE_USER_REGION_TABLE_QUERY = "CREATE TABLE " + USER_REGION_TABLE + " (" +
            "user_region_id          INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "user_id                 INTEGER," +
            "region_id               INTEGER" +
            ");";

    private String CREATE_LOCATION_DEPARTMENT_TABLE_QUERY = "CREATE TABLE " + LOCATION_DEPARTMENT_TABLE + " (" +
            "location_department_id     INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "location_id                INTEGER," +
            "department_id              INTEGER," +
            "created_date               TEXT," +
            "modified_date              TEXT" +
            ");";

    /**
     * user_value_id is TEXT here but INTEGER in resolve and open_issues. A value inserted as 42 is
     * stored as the text '42' in this table.
     */
    private String CREATE_RESPOND_TABLE_QUERY = "CREATE TABLE " + RESPOND_TABLE + " (" +
            "id                         INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE," +
            "user_id                    INTEGER ," +
            "user_value_id              TEXT," +
            "comment                    TEXT," +
            "company_id                 INTEGER," +
            "kpi_date                   TEXT," +
            "image_path                 TEXT" +
            ");";

    private String CREATE_RESOLVE_TABLE_QUERY = "CREATE TABLE " + RESOLVE_TABLE + " (" +
            "id                         INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE," +
            "user_id                    INTEGER," +
            "user_value_id              INTEGER ," +
            "team_id                    INTEGER," +
            "comment                    TEXT," +
            "company_id                 INTEGER," +
            "kpi_date                   TEXT" +
            ");";

    /**
     * There is no primary key, only UNIQUE(user_id, team_id) with ON CONFLICT REPLACE. Inserting
     * (5, 9, 2) and then (5, 9, 4) deletes the first row, leaving one row with unread_count 4 for
     * that user and team.
     */
    private String CREATE_USER_UNREAD_COMMENTS_TABLE_QUERY = "CREATE TABLE " + UNREAD_COMMENTS + " (" +
            "user_id                    INTEGER," +
            "team_id                    INTEGER ," +
            "unread_count               INTEGER," +
            "UNIQUE(user_id, team_id) ON CONFLICT REPLACE" +
            " );";

    private String CREATE_GENERAL_COMMENTS_TABLE_QUERY = "CREATE TABLE " + GENERAL_COMMENTS + " (" +
            "comment_id                    INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "comment                       TEXT," +
            "user_id                       INTEGER" +
            ");";

    /**
     * Keyed by user_value_id, so each issue appears at most once. The user and department names
     * are stored as copied text next to their ids.
     */
    private String OPEN_ISSUES_CREATE_TABLE = "CREATE TABLE " + OPEN_ISSUES + " (" +
            "user_value_id                  INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "user_id                        INTEGER," +
            "user_first_name                TEXT," +
            "user_last_name                 TEXT," +
            "department_name                TEXT," +
            "sub_category_name              TEXT," +
            "value_name                     TEXT," +
            "user_value_description         TEXT, " +
            "user_value_create_date         TEXT, " +
            "value_id                       INTEGER, " +
            "team_id                        INTEGER, " +
            "file_name                      TEXT, " +
            "unread_comment_cnt             INTEGER, " +
            "is_resolved                    INTEGER," +
            "department_id                  INTEGER," +
            "sub_category_id                INTEGER" +
            ");";

    /**
     * Each comment row points to its issue through user_value_id, which is TEXT here while
     * open_issues holds it as INTEGER.
     */
    private String OPEN_ISSUE_DETAILS_CREATE_TABLE = "CREATE TABLE " + OPEN_ISSUES_DETAILS + " (" +
            "comment_id                  INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "user_id                     INTEGER," +
            "user_value_id               TEXT," +
            "comment                     TEXT," +
            "file_name                   TEXT," +
            "created_date                TEXT," +
            "user_first_name             TEXT," +
            "user_last_name               TEXT" +
            ");";

    /**
     * id is a plain INTEGER PRIMARY KEY, so ids are not tracked the way the AUTOINCREMENT tables
     * track them.
     */
    private String CREATE_OPEN_ISSUES_SYNC_CHECK_TABLE_QUERY = "CREATE TABLE " + OPEN_ISSUES_SYNC_CHECK + " (" +
            "id                         INTEGER PRIMARY KEY NOT NULL UNIQUE," +
            "user_id                    INTEGER," +
            "team_id                    INTEGER" +
            ");";


    /**
     * getInstance passes DATABASE_NAME and DATABASE_VERSION. A direct call with other values opens
     * a different file or expects a different version.
     */
    public DBHandler(Context context, String name,
                     SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * synchronized on the class, so two threads calling at once cannot both see null and build two
     * helpers. Only the first caller's Context is used.
     */
    public synchronized static DBHandler getInstance(Context ctx) {

        if (dbHandler == null) {
            // Creating the helper does not open the file. The file is opened, and onCreate runs,
            // on the first getDBObject call.
            dbHandler = new DBHandler(ctx, DATABASE_NAME, null, DATABASE_VERSION);
            /**
             * Makes the handler available through DataBaseContext
             */
            DataBaseContext.setDBHandler(dbHandler);
        }
        // Every later call returns this same object and ignores its ctx argument.
        return dbHandler;
    }

    /**
     * Only 1 selects the writable database. Any other value, 0 included, goes to
     * getReadableDatabase, which by SQLiteOpenHelper's rules normally returns the same writable
     * connection unless the database can only be opened read-only.
     */
    public SQLiteDatabase getDBObject(int isWritable) {
        return isWritable == 1 ? getWritableDatabase() : getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // onCreate runs inside the transaction that SQLiteOpenHelper opens for it, but file
        // deletion is not part of that transaction. A CREATE that fails below rolls back the
        // tables, while the folder stays emptied.
        File file = new File(DATABASE_FILE_PATH);
        // Only direct children are deleted. A subfolder that still holds files stays, and
        // File.delete reports that only through a false return, which is ignored here.
        if (file.isDirectory()) {
            String[] children = file.list();
            // The null check covers File.list returning null, which happens when the folder cannot
            // be read, so the loop then simply does nothing.
            for (int i = 0; children != null && i < children.length; i++) {
                new File(file, children[i]).delete();
            }
        }
        // This removes the folder once it is empty, or a plain file with that name. If the removal
        // fails, nothing is thrown and table creation goes on.
        if (file.exists()) {
            file.delete();
        }
        // No statement depends on another, because no table references another. Any exception from
        // execSQL aborts onCreate and rolls back the tables already created.
        db.execSQL(CREATE_USER_TABLE_QUERY);
        db.execSQL(CREATE_ACCOUNT_TABLE_QUERY);
        db.execSQL(CREATE_USER_TERRITORY_TABLE_QUERY);
        db.execSQL(CREATE_USER_STORE_TABLE_QUERY);
        db.execSQL(CREATE_TERRITORY_TABLE_QUERY);
        db.execSQL(CREATE_STORE_TABLE_QUERY);
        db.execSQL(CREATE_FEEDBACK_FORM_TABLE_QUERY);
        db.execSQL(CREATE_STORE_FEEDBACK_FORM_TABLE_QUERY);
        db.execSQL(CREATE_CATEGORY_FEEDBACK_FORM_TABLE_QUERY);
        db.execSQL(CREATE_CATEGORY_TABLE_QUERY);
        db.execSQL(CREATE_KPI_TABLE_QUERY);
        db.execSQL(CREATE_ROLE_TABLE_QUERY);
        db.execSQL(CREATE_SUB_GROUP_TABLE_QUERY);
        db.execSQL(CREATE_CATEGORY_ROLE_TABLE_QUERY);
        db.execSQL(CREATE_SYNC_KPI_DATA_TABLE_QUERY);
        db.execSQL(CREATE_DIVISION_TABLE_QUERY);
        db.execSQL(CREATE_REGION_TABLE_QUERY);
        db.execSQL(CREATE_USER_DIVISION_TABLE_QUERY);
        db.execSQL(CREATE_USER_REGION_TABLE_QUERY);
        db.execSQL(CREATE_LOCATION_DEPARTMENT_TABLE_QUERY);
        db.execSQL(CREATE_RESPOND_TABLE_QUERY);
        db.execSQL(CREATE_RESOLVE_TABLE_QUERY);
        db.execSQL(CREATE_USER_UNREAD_COMMENTS_TABLE_QUERY);
        db.execSQL(CREATE_GENERAL_COMMENTS_TABLE_QUERY);
        db.execSQL(OPEN_ISSUES_CREATE_TABLE);
        db.execSQL(OPEN_ISSUE_DETAILS_CREATE_TABLE);
        db.execSQL(CREATE_OPEN_ISSUES_SYNC_CHECK_TABLE_QUERY);

    }

    /**
     * Nothing runs here when DATABASE_VERSION rises. Databases created under an older version keep
     * their old tables and columns, and only new installs get the schema defined above.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
