/*
 * Stores server-fetched recipes in one SQLite table and reads them back as ModelRecipe lists. Each
 * instance opens a writable connection in its constructor, and every public instance method closes
 * that connection before returning, so an instance serves one call and callers take a fresh one
 * from getInstance each time. Writes use INSERT OR REPLACE keyed on _id: insert binds every
 * column, while update keeps the stored favorite flag in aimer. Reads run a query, turn the rows
 * into models with readCursor, which also closes the cursor, and order the results by name.
 */
package com.fentetro.nastarecipe.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentetro.nastarecipe.api.response.ModelRecipe;
import com.fentetro.nastarecipe.constant.Constants;
import com.fentetro.nastarecipe.utils.CursorUtils;

import java.util.ArrayList;

public class TableRecipe {
    public static final String COL_ID = "_id";
    public static final String COL_NAME = "name";
    public static final String COL_INGREDIENTS = "ingredients";
    public static final String COL_PREPARATION = "preparation";
    public static final String COL_TIME = "time";
    public static final String COL_COST = "cost";
    public static final String COL_DIFFICULTY = "difficulty";
    public static final String COL_IMAGE = "image";
    public static final String COL_AUTHOR = "author";
    public static final String COL_AIMER = "aimer";
    public static final String COL_TIMESTAMP = "time_stamp";

    /**
     * _id is declared INTEGER PRIMARY KEY, so it is the rowid and the recipe id from the server
     * doubles as the row key; under INSERT OR REPLACE a second row with the same id replaces the
     * first.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + Constants.TABLE_NAME + "("
            + COL_ID + " INTEGER PRIMARY KEY, "
            + COL_NAME + " TEXT, "
            + COL_INGREDIENTS + " TEXT, "
            + COL_PREPARATION + " TEXT, "
            + COL_TIME + " TEXT, "
            + COL_COST + " TEXT, "
            + COL_DIFFICULTY + " TEXT, "
            + COL_IMAGE + " TEXT, "
            + COL_AUTHOR + " TEXT, "
            + COL_AIMER + " INTEGER, "
            + COL_TIMESTAMP + " INTEGER)";

    /**
     * Opened by the constructor and closed at the end of each public call, so the instance is not
     * used for a second call.
     */
    private SQLiteDatabase mSqLiteDatabase;

    private TableRecipe(Context context) {
        mSqLiteDatabase = new DatabaseHelper(context).getWritableDatabase();
    }

    /**
     * Despite being synchronized, each call builds a new instance and opens a new connection; no
     * instance is cached.
     */
    public static synchronized TableRecipe getInstance(Context context) {
        return new TableRecipe(context);
    }

    private String getInsertQuery() {
        // Parameters 1 to 11 follow the column order that executeInsert binds; an existing row
        // with the same _id is deleted and replaced, aimer included.
        return "INSERT OR REPLACE INTO " + Constants.TABLE_NAME
                + "("
                + COL_ID + ", "
                + COL_NAME + ", "
                + COL_INGREDIENTS + ", "
                + COL_PREPARATION + ", "
                + COL_TIME + ", "
                + COL_COST + ", "
                + COL_DIFFICULTY + ", "
                + COL_IMAGE + ", "
                + COL_AUTHOR + ", "
                + COL_AIMER + ", "
                + COL_TIMESTAMP
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * Get update query (the favorite column keeps its stored value)
     *
     * @return
     */
    private String getUpdateQuery() {
        // The aimer slot is a subquery that reads the stored aimer of the row whose _id equals
        // parameter ?1, so a refresh keeps the user's favorite flag. Because ?1 reuses the first
        // parameter, the final ? is numbered 10, which gives ten bind slots. If no row with that
        // id exists yet, the subquery yields NULL and the new row's aimer is NULL.
        return "INSERT OR REPLACE INTO " + Constants.TABLE_NAME
                + "("
                + COL_ID + ", "
                + COL_NAME + ", "
                + COL_INGREDIENTS + ", "
                + COL_PREPARATION + ", "
                + COL_TIME + ", "
                + COL_COST + ", "
                + COL_DIFFICULTY + ", "
                + COL_IMAGE + ", "
                + COL_AUTHOR + ", "
                + COL_AIMER + ", "
                + COL_TIMESTAMP
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, (SELECT " + COL_AIMER + " FROM "
                + Constants.TABLE_NAME + " WHERE " + COL_ID + " = ?1), ?)";
    }

    /**
     * insert recipe
     *
     * @param listRecipe
     * @param timeStamp
     */
    public void insert(ArrayList<ModelRecipe> listRecipe, long timeStamp) {
        String insertQuery = getInsertQuery();
        // The whole list is one transaction. If any row throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row. The exception is printed and thrown on
        // to the caller.
        mSqLiteDatabase.beginTransactionNonExclusive();
        try {
            // One compiled statement serves every row; each executeInsert call rebinds all slots
            // and overwrites the previous row's values.
            SQLiteStatement stmt = mSqLiteDatabase.compileStatement(insertQuery);
            for (ModelRecipe recipeInfo : listRecipe) {
                executeInsert(stmt, recipeInfo, timeStamp);
            }
            mSqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Done with all inserts
            mSqLiteDatabase.endTransaction();
            mSqLiteDatabase.close();
        }
    }

    /**
     * execute insert
     *
     * @param insertStatement
     * @param myRecipe
     * @param timeStamp
     * @return
     */
    private long executeInsert(SQLiteStatement insertStatement, ModelRecipe myRecipe, long timeStamp) {
        // Fills the eleven slots in the column order of getInsertQuery and runs the statement
        // once.
        long result = -1;
        insertStatement.bindLong(1, myRecipe.getId());
        // bindString throws IllegalArgumentException on a null value, so a recipe with any null
        // text field fails; in the list insert that rolls back the whole batch.
        insertStatement.bindString(2, myRecipe.getName());
        insertStatement.bindString(3, myRecipe.getIngredients());
        insertStatement.bindString(4, myRecipe.getPreparation());
        insertStatement.bindString(5, myRecipe.getTime());
        insertStatement.bindString(6, myRecipe.getCost());
        insertStatement.bindString(7, myRecipe.getDifficulty());
        insertStatement.bindString(8, myRecipe.getImage());
        insertStatement.bindString(9, myRecipe.getAuthor());
        // aimer comes from the model, so a row written from server data replaces any favorite flag
        // stored locally for the same id.
        insertStatement.bindLong(10, myRecipe.getAimer());
        insertStatement.bindLong(11, timeStamp);
        // Yields the written row's id, or -1 if executeInsert reports a failure; the list methods
        // ignore this value.
        result = insertStatement.executeInsert();
        return result;
    }

    /**
     * update recipe
     *
     * @param listRecipe
     * @param timeStamp
     */
    public void update(ArrayList<ModelRecipe> listRecipe, long timeStamp) {
        // Follows the same transaction, rollback and rethrow steps as the list insert, but through
        // the query that keeps each row's stored aimer.
        String insertQuery = getUpdateQuery();
        mSqLiteDatabase.beginTransactionNonExclusive();
        try {
            SQLiteStatement stmt = mSqLiteDatabase.compileStatement(insertQuery);
            for (ModelRecipe recipeInfo : listRecipe) {
                executeUpdate(stmt, recipeInfo, timeStamp);
            }
            mSqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Done with all inserts
            mSqLiteDatabase.endTransaction();
            mSqLiteDatabase.close();
        }
    }

    /**
     * execute update
     *
     * @param insertStatement
     * @param myRecipe
     * @param timeStamp
     * @return
     */
    private long executeUpdate(SQLiteStatement insertStatement, ModelRecipe myRecipe, long timeStamp) {
        long result = -1;
        insertStatement.bindLong(1, myRecipe.getId());
        insertStatement.bindString(2, myRecipe.getName());
        insertStatement.bindString(3, myRecipe.getIngredients());
        insertStatement.bindString(4, myRecipe.getPreparation());
        insertStatement.bindString(5, myRecipe.getTime());
        insertStatement.bindString(6, myRecipe.getCost());
        insertStatement.bindString(7, myRecipe.getDifficulty());
        insertStatement.bindString(8, myRecipe.getImage());
        insertStatement.bindString(9, myRecipe.getAuthor());
        // Index 10 is the timestamp here because aimer is copied from the stored row, not bound.
        insertStatement.bindLong(10, timeStamp);
        result = insertStatement.executeInsert();
        return result;
    }

    /**
     * insert only one recipe
     *
     * @param myRecipe
     * @param timeStamp
     */
    public long insert(ModelRecipe myRecipe, long timeStamp) {
        // Unlike the list methods, this one prints and swallows an exception: the transaction
        // rolls back and the method returns -1 instead of throwing.
        long result = -1;
        String insertQuery = getInsertQuery();
        mSqLiteDatabase.beginTransactionNonExclusive();
        try {
            SQLiteStatement stmt = mSqLiteDatabase.compileStatement(insertQuery);
            result = executeInsert(stmt, myRecipe, timeStamp);
            mSqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Done with all inserts
            mSqLiteDatabase.endTransaction();
            mSqLiteDatabase.close();
        }
        return result;
    }

    /**
     * @return total number of records
     */
    public int getCount() {
        int count = 0;
        // The alias lets the count be read by column name below; an empty table gives 0.
        String query = "SELECT COUNT(*) AS count FROM " + Constants.TABLE_NAME;
        Cursor cursor = mSqLiteDatabase.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        if (cursor != null) {
            cursor.close();
        }
        mSqLiteDatabase.close();
        return count;
    }

    /**
     * read cursor
     */
    private ArrayList<ModelRecipe> readCursor(Cursor c) {
        // A new cursor sits before its first row, so moveToNext visits each row once; a null
        // cursor yields an empty list, and a non-null cursor is closed here once every row is
        // read.
        ArrayList<ModelRecipe> arrRecipes = new ArrayList<>();
        if (c != null) {
            while (c.moveToNext()) {
                ModelRecipe recipeInfo = new ModelRecipe();
                recipeInfo.setId(CursorUtils.getInt(c, COL_ID));
                recipeInfo.setName(CursorUtils.getString(c, COL_NAME));
                recipeInfo.setIngredients(CursorUtils.getString(c, COL_INGREDIENTS));
                recipeInfo.setPreparation(CursorUtils.getString(c, COL_PREPARATION));
                recipeInfo.setTime(CursorUtils.getString(c, COL_TIME));
                recipeInfo.setCost(CursorUtils.getString(c, COL_COST));
                recipeInfo.setDifficulty(CursorUtils.getString(c, COL_DIFFICULTY));
                recipeInfo.setImage(CursorUtils.getString(c, COL_IMAGE));
                recipeInfo.setAuthor(CursorUtils.getString(c, COL_AUTHOR));
                recipeInfo.setAimer(CursorUtils.getInt(c, COL_AIMER));
                recipeInfo.setTimeStamp(CursorUtils.getLong(c, COL_TIMESTAMP));
                arrRecipes.add(recipeInfo);
            }
            c.close();
        }
        return arrRecipes;
    }

    /*End read cursor*/

    /**
     * get full list of recipe
     *
     * @return
     */
    public ArrayList<ModelRecipe> getRecipeList() {
        // Null columns select every column; rows are ordered by name under SQLite's default BINARY
        // collation, so uppercase names sort before lowercase ones, e.g. "Zwiebel" before "apfel".
        Cursor c = mSqLiteDatabase.query(Constants.TABLE_NAME, null, null, null, null, null, COL_NAME);
        ArrayList<ModelRecipe> arrRecipes = readCursor(c);
        mSqLiteDatabase.close();
        return arrRecipes;
    }

    /**
     * get recipe list for search
     *
     * @param strName
     * @return
     */
    public ArrayList<ModelRecipe> getRecipeList(String strName) {
        String selection = COL_NAME + " LIKE ? ";
        // The term is wrapped as %term% for a substring match; SQLite's LIKE ignores case for
        // ASCII letters, so "rost" finds "Rostbratwurst", and any % or _ in the term acts as a
        // wildcard.
        String[] selectionArgs = {"%" + strName + "%"};
        Cursor c = mSqLiteDatabase.query(Constants.TABLE_NAME, null, selection, selectionArgs, null, null, COL_NAME);
        ArrayList<ModelRecipe> arrRecipes = readCursor(c);
        mSqLiteDatabase.close();
        return arrRecipes;
    }

    /*End search recipe -------------------------*/
    public ArrayList<ModelRecipe> getRecipeFavoriteList() {
        String selection = COL_AIMER + " = ? ";
        // The argument is bound as the text "1", but aimer has INTEGER affinity, so SQLite
        // compares it as the number 1; rows whose aimer is 0 or NULL are left out.
        String[] selectionArgs = {"1"};
        Cursor c = mSqLiteDatabase.query(Constants.TABLE_NAME, null, selection, selectionArgs, null, null, COL_NAME);
        ArrayList<ModelRecipe> arrRecipes = readCursor(c);
        mSqLiteDatabase.close();
        return arrRecipes;
    }

    /**
     * get favorite list for search
     *
     * @param strQuery
     * @return
     */
    public ArrayList<ModelRecipe> getRecipeFavoriteList(String strQuery) {
        String selection = COL_AIMER + " = ? and " + COL_NAME + " LIKE ? ";
        // Both conditions must hold; the arguments bind in order, "1" to aimer and the wrapped
        // term to name.
        String[] selectionArgs = {"1", "%" + strQuery + "%"};
        Cursor c = mSqLiteDatabase.query(Constants.TABLE_NAME, null, selection, selectionArgs, null, null, COL_NAME);
        ArrayList<ModelRecipe> arrRecipes = readCursor(c);
        mSqLiteDatabase.close();
        return arrRecipes;
    }

    /**
     * new recipe list
     *
     * @param id
     * @return
     */
    public ArrayList<ModelRecipe> getNewRecipeList(int id) {
        // Returns rows whose _id is above the given id, still ordered by name rather than id;
        // since _id is an integer column, the text argument compares as a number, so id 9 matches
        // 10 and up.
        String selection = COL_ID + " > ? ";
        String[] selectionArgs = {String.valueOf(id)};
        Cursor c = mSqLiteDatabase.query(Constants.TABLE_NAME, null, selection, selectionArgs, null, null, COL_NAME);
        ArrayList<ModelRecipe> arrRecipes = readCursor(c);
        mSqLiteDatabase.close();
        return arrRecipes;
    }

    /**
     * search new recipe list
     *
     * @param id
     * @param query
     * @return
     */
    public ArrayList<ModelRecipe> getNewRecipeList(int id, String query) {
        // Combines the id threshold with the same %term% name match used by the search list.
        String selection = COL_ID + " > ? and " + COL_NAME + " LIKE ? ";
        String[] selectionArgs = {String.valueOf(id), "%" + query + "%"};
        Cursor c = mSqLiteDatabase.query(Constants.TABLE_NAME, null, selection, selectionArgs, null, null, COL_NAME);
        ArrayList<ModelRecipe> arrRecipes = readCursor(c);
        mSqLiteDatabase.close();
        return arrRecipes;
    }

    /**
     * get lastId
     *
     * @return
     */
    public int getLastId() {
        int id = 0;
        // No ORDER BY is given, so the id comes from whichever row the query returns last; an
        // empty table or a null cursor leaves the result at 0.
        Cursor c = mSqLiteDatabase.query(Constants.TABLE_NAME, null, null, null, null, null, null);
        if (c != null) {
            if (c.moveToLast()) {
                id = CursorUtils.getInt(c, COL_ID);
            }
            c.close();
        }
        mSqLiteDatabase.close();
        return id;
    }

}
