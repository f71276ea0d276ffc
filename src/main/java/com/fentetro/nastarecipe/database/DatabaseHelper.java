/*
 * Opens the db_recipe SQLite database at version 3 and builds the recipe table from
 * TableRecipe.CREATE_TABLE when the database is first created; TableRecipe gets its writable
 * connection through this helper.
 */
package com.fentetro.nastarecipe.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int databaseVersion = 3;
    private static final String databaseName = "db_recipe";

    public DatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(TableRecipe.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

}
