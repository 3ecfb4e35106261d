package com.elbeto.makook.controller.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.elbeto.makook.model.vos.ViewModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The Class DatabaseHelper is responsable for storing and retrieving
 * the serialized views.
 */
public class DatabaseHelper {

    /**
     * The Class KiwiOpenHelper is responsable for opening the database.
     */
    private class KiwiOpenHelper extends SQLiteOpenHelper {

        /**
         * Instantiates a new kiwi open helper.
         *
         * @param context the context
         */
        public KiwiOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSON);
        }

        /* (non-Javadoc)
         * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "CREATE TABLE views (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "data BLOB)";
            db.execSQL(sql);
        }

        /* (non-Javadoc)
         * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS views");
            onCreate(db);
        }

    }

    /** The database name. */
    private static final String DATABASE_NAME = "beecellappsLauncher.db";

    /** The database verson. */
    private static final int DATABASE_VERSON = 1;

    /** The database. */
    private SQLiteDatabase database;

    /** The helper. */
    private KiwiOpenHelper openHelper;

    /**
     * Instantiates a new database helper.
     *
     * @param context the context
     */
    public DatabaseHelper(Context context) {
        this.openHelper = new KiwiOpenHelper(context);
    }

    /**
     * Deletes the specified view.
     *
     * @param id the id
     */
    public void deleteView(long id) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        String whereClause = "id = ?";
        db.delete("views", whereClause, new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Returns a list of all stored views.
     *
     * @return the views
     */
    public ArrayList<ViewModel> getViews() {

        SQLiteDatabase db = openHelper.getWritableDatabase();
        String query = "SELECT id,data FROM views";
        ArrayList<ViewModel> currentViews = new ArrayList<>();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    ByteArrayInputStream serialObj = new ByteArrayInputStream(cursor.getBlob(1));
                    ObjectInputStream objStream = new ObjectInputStream(serialObj);
                    ViewModel viewModel = (ViewModel) objStream.readObject();
                    viewModel.id = cursor.getInt(0);
                    currentViews.add(viewModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return currentViews;
    }

    /**
     * Insert view.
     *
     * @param viewModel the view model
     * @return the id of inserted view, or -1 on failure
     */
    public long insertView(ViewModel viewModel) {
        try {
            ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
            ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
            objStream.writeObject(viewModel);
            objStream.close();
            SQLiteDatabase db = openHelper.getWritableDatabase();
            String sql = "INSERT INTO views (data) VALUES(?)";
            SQLiteStatement insertStmt = db.compileStatement(sql);
            insertStmt.clearBindings();
            insertStmt.bindBlob(1, serialObj.toByteArray());
            long id = insertStmt.executeInsert();
            insertStmt.close();
            db.close();

            return id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Gets the database.
     *
     * @return the database
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Sets the database.
     *
     * @param database the new database
     */
    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

}
