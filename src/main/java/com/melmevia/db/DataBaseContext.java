package com.melmevia.db;

import android.database.sqlite.SQLiteDatabase;

public class DataBaseContext {

    private static DBHandler dbHandler;

    /**
     * @param dbHandler handler used for database access; set from DBHandler.getInstance(Context ctx)
     */
    public static void setDBHandler(DBHandler dbHandler) {
        DataBaseContext.dbHandler = dbHandler;
    }

    /**
     * Throws NullPointerException until DBHandler.getInstance has registered a handler. A value of
     * 1 asks for a writable database.
     */
    public static SQLiteDatabase getDBObject(int isWritable) {
        return dbHandler.getDBObject(isWritable);
    }

}
