/*
 * Keeps per-issue download state in its own issues.db, separate from the catalog cache, so
 * dropping the catalog tables does not affect it. addDownload upserts a row for an issue id, and
 * getDownload copies stored state onto matching Issue objects by product id. removeDownload
 * deletes a row matching both id and product id. addDownload and removeDownload close the database
 * when done, so later calls reopen it.
 */
package com.obrovia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obrovia.api.Issue;
import com.obrovia.api.Variables;

public class IssuesStorageHelper extends SQLiteOpenHelper {

    private static final String TAG = "DB_ISSUE";
    private static final String DATABASE_NAME = "issues.db";
    private static final int DATABASE_VERSION = 1;

    // Database table
    private static final String TABLE_ISSUES = "issues";
    /**
     * id is UNIQUE, which lets CONFLICT_REPLACE in addDownload replace the earlier row for the
     * same issue instead of adding a second one.
     */
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_PID = "productId";
    private static final String COLUMN_DOWN = "isDownloaded";
    private static final String COLUMN_DOWN_PDF = "pdf";
    private static final String COLUMN_SDOWN = "sampleDownloaded";
    private static final String COLUMN_SPDF = "samplePdf";
    // Database creation sql statement
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ISSUES + "(" +
            COLUMN_ID + " TEXT UNIQUE," +
            COLUMN_PID + " TEXT," +
            COLUMN_DOWN + " TEXT," +
            COLUMN_DOWN_PDF + " TEXT," +
            COLUMN_SDOWN + " TEXT," +
            COLUMN_SPDF + " TEXT"
            + ")";

    private IssuesStorageHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns Variables.dbIssues when it is set; otherwise builds a new helper on the application
     * context without storing it there.
     */
    public static IssuesStorageHelper getInstance(Context context) {
        return (Variables.dbIssues == null) ? new IssuesStorageHelper(context.getApplicationContext()) : Variables.dbIssues;
    }

    /**
     * A second call with the same id deletes the old row and writes the new values. item must be
     * non-null, since its fields are read directly.
     */
    public void addDownload(Issue item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ID, item.id);
        contentValues.put(COLUMN_PID, item.product_id);
        contentValues.put(COLUMN_DOWN, item.is_downloaded);
        contentValues.put(COLUMN_DOWN_PDF, item.pdf_path);
        contentValues.put(COLUMN_SDOWN, item.sample_is_downloaded);
        contentValues.put(COLUMN_SPDF, item.sample_pdf_path);
        db.insertWithOnConflict(TABLE_ISSUES, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        Log.i("DOWNLOAD", "Download added: " + item.title);
        db.close();
    }

    /**
     * For each stored row, every Issue whose product_id equals the row's productId (column 1) has
     * its download flags and PDF paths overwritten. The array is changed in place and also
     * returned, and issues with no row keep their values.
     */
    public Issue[] getDownload(Issue[] issues) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db != null) {
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("SELECT ".concat(" * FROM ").concat(TABLE_ISSUES), null);
                } catch (SQLiteException e) {
                    Log.e(TAG, "Error getting downloads.");
                    e.printStackTrace();
                }
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            for (Issue issue : issues) {
                                // A null array, null issue or null product_id throws
                                // NullPointerException, caught below; the scan stops there, and
                                // matches applied before it remain.
                                if (issue.product_id.equals(cursor.getString(1))) {
                                    issue.is_downloaded = cursor.getInt(2) > 0 ? true : false;
                                    issue.pdf_path = cursor.getString(3);
                                    issue.sample_is_downloaded = cursor.getInt(4) > 0 ? true : false;
                                    issue.sample_pdf_path = cursor.getString(5);
                                    Log.i("DOWNLOAD", "Found issue: " + cursor.getString(1));
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
        } catch (IllegalStateException e) {
            Log.e("DB", "Error getting downloads..");
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.e("DB", "Error getting downloads..");
            e.printStackTrace();
        }
        return issues;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Any version change drops the table, so every recorded download row is lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(IssuesStorageHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ISSUES);
        onCreate(db);
    }

    /**
     * Deletes only rows whose id and productId both match the given issue; the logged count is 0
     * when nothing matched.
     */
    public void removeDownload(Issue currentIssue) {
        SQLiteDatabase db = getWritableDatabase();
        String selection = COLUMN_ID + "=? AND " + COLUMN_PID + "=?";
        String[] selectionArgs = {currentIssue.id, currentIssue.product_id};
        int count = db.delete(TABLE_ISSUES, selection, selectionArgs);
        Log.e("DB", "DELETED: " + count);
        db.close();
    }
}
