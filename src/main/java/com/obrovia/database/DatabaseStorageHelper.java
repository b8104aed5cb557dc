/*
 * Caches the catalog fetched from the API in an SQLite database: a list of issues, a list of news
 * items and a single store record, each in its own table. The issue and news writers drop and
 * recreate their table before inserting, so each call replaces the whole cached list instead of
 * merging into it. The store writer instead upserts one row under a fixed key. The readers map
 * columns back by position, so the column order in the CREATE statements and the indices in
 * getIssues, getNews and getStore must change together.
 */
package com.obrovia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.b.a.b_2;
import com.obrovia.api.Issue;
import com.obrovia.api.News;
import com.obrovia.api.Store;
import com.obrovia.api.Variables;

public class DatabaseStorageHelper extends SQLiteOpenHelper {

	private static final String TAG = "DB";
    private static final String DATABASE_NAME = "obrovia.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops all three tables and so
     * discards every cached row.
     */
    private static final int DATABASE_VERSION = 1;
    
    // Table names
    private static final String TABLE_ISSUES = "issues";
    private static final String TABLE_NEWS = "news";
    private static final String TABLE_STORE = "store";
    
    // Common column names
    private static final String COLUMN_KEY = "key";
    
    // Issues table column names
    private static final String COLUMN_ID = "id";
    /**
     * In the issues table the columns are created in the order key, id, title, productId, flags,
     * publish date, cover URLs, cover paths; getIssues depends on that order, not on these
     * declaration lines.
     */
    private static final String COLUMN_PID = "productId";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_FREE = "isFree";
    private static final String COLUMN_DEMO = "hasDemo";
    private static final String COLUMN_BOUGHT = "hasBought";
    private static final String COLUMN_HOT = "isHot";
    private static final String COLUMN_PUBLISHED = "publishedAt";
    private static final String COLUMN_LRG_URL = "largeCoverUrl";
    private static final String COLUMN_MED_URL = "mediumCoverUrl";
    private static final String COLUMN_LRG_PATH = "largeCoverPath";
    private static final String COLUMN_MED_PATH = "mediumCoverPath";
    
    // News table column names
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TEXT = "text";
    private static final String COLUMN_URL = "url";
    
    // Store table column names
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_ACTIVE = "is_active";
    private static final String COLUMN_ADS = "ads_enabled";
    private static final String COLUMN_FB = "facebook_id";
    private static final String COLUMN_TWITTER = "twitter_id";
    private static final String COLUMN_FB_LIKES = "facebook_likes";
    private static final String COLUMN_FOLLOWERS = "twitter_folowers";
    private static final String COLUMN_PROMO = "promo_codes_enabled";
    private static final String COLUMN_READING_ZONE = "reading_zone_active";
    private static final String COLUMN_RICH_CONTENT = "rich_content_enabled";
    
    // CREATE TABLE QUERIES ISSUES
    String CREATE_TABLE_ISSUES = "CREATE TABLE IF NOT EXISTS "+TABLE_ISSUES+"("
	 		    + COLUMN_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	 		    + COLUMN_ID + " TEXT,"
	 		    + COLUMN_TITLE + " TEXT,"
	 		    + COLUMN_PID + " TEXT,"
	 		    + COLUMN_FREE + " TEXT,"
	 		    + COLUMN_DEMO + " TEXT,"
	 		    + COLUMN_BOUGHT + " TEXT,"
	 		    + COLUMN_HOT + " TEXT,"
	 		    + COLUMN_PUBLISHED + " TEXT,"
	 		    + COLUMN_LRG_URL + " TEXT,"
	 		    + COLUMN_MED_URL + " TEXT,"
	 		    + COLUMN_LRG_PATH + " TEXT,"
	 		    + COLUMN_MED_PATH + " TEXT"
	 		    + ")";
    
    // CREATE TABLE QUERIES NEWS
    String CREATE_TABLE_NEWS = "CREATE TABLE IF NOT EXISTS "+TABLE_NEWS+"("
	 		    + COLUMN_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT,"
	 		    + COLUMN_TYPE + " TEXT,"
	 		    + COLUMN_ID + " TEXT,"
	 		    + COLUMN_DATE + " TEXT,"
	 		    + COLUMN_TEXT + " TEXT,"
	 		    + COLUMN_URL + " TEXT"
	 		    + ")";
    
    // CREATE STORE TABLE QUERY
    String CREATE_TABLE_STORE = "CREATE TABLE IF NOT EXISTS "+TABLE_STORE+ "("
    					+ COLUMN_KEY + " INTEGER PRIMARY KEY, "
    					+ COLUMN_NAME + " TEXT,"
    					+ COLUMN_ACTIVE + " TEXT,"
    					+ COLUMN_ADS + " TEXT,"
	    			    + COLUMN_FB + " TEXT,"
	    			    + COLUMN_TWITTER + " TEXT,"
	    			    + COLUMN_FB_LIKES + " TEXT,"
	    			    + COLUMN_FOLLOWERS + " TEXT,"
	    			    + COLUMN_PROMO + " TEXT,"
	    			    + COLUMN_READING_ZONE + " TEXT,"
	    			    + COLUMN_RICH_CONTENT + " TEXT"
	    				+")";

    /**
     * Private, so helpers are obtained through getInstance.
     */
    private DatabaseStorageHelper(Context context) {
         super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * Returns the helper already held in Variables.db when there is one; otherwise builds a new
     * helper on the application context, so a passed Activity is not kept by it, and the new
     * helper is not stored in Variables.db.
     */
    public static DatabaseStorageHelper getInstance(Context context) {
    	return (Variables.db == null) ? new DatabaseStorageHelper(context.getApplicationContext()) : Variables.db;
    }

    /**
     * Runs when the database file has no schema yet, and again from onUpgrade; the IF NOT EXISTS
     * clauses make it a no-op for tables that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
         db.execSQL(CREATE_TABLE_ISSUES);
         db.execSQL(CREATE_TABLE_NEWS);
         db.execSQL(CREATE_TABLE_STORE);
         Log.i(TAG, "Database created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // The drops run only on a real version increase, but onCreate runs either way, recreating
	    // whatever was dropped.
	    if (newVersion > oldVersion) {
	      db.execSQL("DROP TABLE IF EXISTS "+TABLE_ISSUES);
	      db.execSQL("DROP TABLE IF EXISTS "+TABLE_NEWS);
	      db.execSQL("DROP TABLE IF EXISTS "+TABLE_STORE);
	      Log.i(TAG, "Database upgraded from "+Integer.toString(oldVersion)+" to "+Integer.toString(newVersion));
	    }
	    onCreate(db);
    }
    
    /**
     * Writes one issue row into a database that the batch overload has opened and will close; a
     * null issue or db is only logged.
     */
    private synchronized void addReplaceIssue(Issue issue, SQLiteDatabase db) {
        if (issue != null && db != null)  {
        	ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_ID, issue.id);
            contentValues.put(COLUMN_PID, issue.product_id);
            contentValues.put(COLUMN_TITLE, issue.title);
            contentValues.put(COLUMN_PID, issue.product_id);
            contentValues.put(COLUMN_FREE, issue.is_free);
            contentValues.put(COLUMN_DEMO, issue.has_demo);
            contentValues.put(COLUMN_BOUGHT, issue.has_bought);
            contentValues.put(COLUMN_HOT, issue.is_hot);
            contentValues.put(COLUMN_PUBLISHED, issue.published_at);
            contentValues.put(COLUMN_LRG_URL, issue.large_cover_url);
            contentValues.put(COLUMN_MED_URL, issue.medium_cover_url);
            contentValues.put(COLUMN_LRG_PATH, issue.getLargeImagePath());
            contentValues.put(COLUMN_MED_PATH, issue.getMediumImagePath());
            
            try {
                // The key column is not supplied, so AUTOINCREMENT assigns a fresh one and
                // CONFLICT_REPLACE finds nothing to collide with; each call adds a row.
                db.insertWithOnConflict(TABLE_ISSUES, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLiteException e) {
                e.printStackTrace();
                Log.e(TAG,"COULD NOT INSERT ISSUES. TRYING TO RECREATE TABLE");
                db.execSQL("DROP TABLE IF EXISTS "+TABLE_ISSUES);
                db.execSQL(CREATE_TABLE_ISSUES);
                db.insertWithOnConflict(TABLE_ISSUES, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } else {
            Log.e(TAG,"addReplaceIssue: issue == null || db == null");
        }
    }
    
    /**
     * Writes one news row into a database opened by the batch overload; a null item is skipped
     * without a log.
     */
    private void addReplaceNews(News news, SQLiteDatabase db) {
        if (news != null)  {
        	ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_TYPE, news.type);
            contentValues.put(COLUMN_ID, news.id);
            contentValues.put(COLUMN_DATE, news.date);
            contentValues.put(COLUMN_TEXT, news.text);
            contentValues.put(COLUMN_URL, news.url);
            db.insertWithOnConflict(TABLE_NEWS, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
   
    /**
     * Replaces the cached issue list: the table is dropped and recreated, then each element is
     * inserted in array order. An empty array leaves an empty table, null elements are only
     * logged, and a null array leaves the table as it was.
     */
    public synchronized void addReplaceIssue(Issue[] issues) {
    	Log.i(TAG,"Adding issues..");
    	if (issues != null) {
	        SQLiteDatabase db = this.getWritableDatabase();
	        if (db != null) {
	            db.execSQL("DROP TABLE IF EXISTS "+TABLE_ISSUES);
	            db.execSQL(CREATE_TABLE_ISSUES);
	            for (int i=0;i<issues.length;i++) {
	            	addReplaceIssue(issues[i],db);
	            }
	            // Closing here means the next read reopens the database through
	            // getWritableDatabase.
	            db.close();
	        } else {
	        	Log.e(TAG, "DATABASE IS NULL.");
	        }
    	} else {
        	Log.e(TAG, "ISSUES ARE NULL.");
        }
    }

    /**
     * Same replace-all flow as the issue batch, and a null array leaves the news table untouched.
     * Here no SQLiteException from the drop, create or inserts is caught.
     */
    public void addReplaceNews(News[] news) {
    	Log.i(TAG,"Adding news..");
    	if (news != null) {
	        SQLiteDatabase db = this.getWritableDatabase();
	        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NEWS);
            db.execSQL(CREATE_TABLE_NEWS);
	        for (int i=0;i<news.length;i++) {
	        	addReplaceNews(news[i],db);
	        }
	        db.close();
    	}
    	else
    		Log.e(TAG,"News = null. Aborting.");
    }
    
    /**
     * Saves the store as the single row with key 1: CONFLICT_REPLACE deletes any existing row with
     * that key before inserting, so repeated calls overwrite instead of adding. A null store is
     * ignored, and the database is left open.
     */
    public void addReplaceStore(Store store) {
        if (store != null) {
        	SQLiteDatabase db = this.getWritableDatabase();
        	ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_KEY, 1);
            contentValues.put(COLUMN_NAME, store.name);
            contentValues.put(COLUMN_ACTIVE, store.is_active);
            contentValues.put(COLUMN_ADS, store.ads_enabled);
            contentValues.put(COLUMN_FB, store.facebook_id);
            contentValues.put(COLUMN_TWITTER, store.twitter_id);
            contentValues.put(COLUMN_FB_LIKES, store.facebook_likes);
            contentValues.put(COLUMN_FOLLOWERS, store.twitter_followers);
            contentValues.put(COLUMN_PROMO, store.promo_codes_enabled);
            contentValues.put(COLUMN_READING_ZONE, store.reading_zone_active);
            contentValues.put(COLUMN_RICH_CONTENT, store.rich_content_enabled);
            
            // If the insert fails, the table is recreated from CREATE_TABLE_STORE and the insert
            // is tried once more.
            try {
            	db.insertWithOnConflict(TABLE_STORE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLiteException e) {
            	b_2.a(e);
            	db.execSQL("DROP TABLE IF EXISTS "+TABLE_STORE);
                db.execSQL(CREATE_TABLE_STORE);
                db.insertWithOnConflict(TABLE_STORE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }
    
    /**
     * Builds one Issue per row, reading columns by position: 1 id, 2 title, 3 productId, 4 to 7
     * the four flags, 8 publish date, 9 and 10 the large and medium cover URLs.
     */
    public Issue[] getIssues() {
    	// If the query throws SQLiteException, this one-slot array with a null slot is what gets
    	// returned. A failure while reading rows returns the sized array with its unfilled slots
    	// null.
    	Issue[] toReturn = new Issue[1];
    	SQLiteDatabase db = this.getWritableDatabase();
    	Cursor cursor = null;
    	try {
		     cursor = db.rawQuery("SELECT ".concat(" * FROM ").concat(TABLE_ISSUES), null);
		     toReturn = new Issue[cursor.getCount()];
		     int i = 0;
		     if (cursor.moveToFirst()) {
		     	 do {
		     		toReturn[i] = new Issue();
		     		// pos is the row's index in the returned array, so the third row read gets pos
		     		// 2.
		     		toReturn[i].pos = i;
		     		toReturn[i].id = cursor.getString(1);
		     		toReturn[i].title = cursor.getString(2);
		     		toReturn[i].product_id = cursor.getString(3);
		     		// A flag is true for any stored value above zero, so a stored 1 reads as true
		     		// and 0 as false.
		     		toReturn[i].is_free = cursor.getInt(4) > 0 ? true : false;
		     		toReturn[i].has_demo = cursor.getInt(5) > 0 ? true : false;
		     		toReturn[i].has_bought = cursor.getInt(6) > 0 ? true : false;
		     		toReturn[i].is_hot = cursor.getInt(7) > 0 ? true : false;
		     		toReturn[i].published_at = cursor.getString(8);
		     		toReturn[i].large_cover_url = cursor.getString(9);
		     		toReturn[i].medium_cover_url = cursor.getString(10);
		     		i++;
		     	} while (cursor.moveToNext()); 
		     }
		     cursor.close();
		     Log.i(TAG,"Got all "+toReturn.length+" issues.");
    	} catch (SQLiteException e) {
    		
    		Log.e(TAG, "SQLiteException while getting issues.");
    	}
	    return toReturn;
    }
    
    /**
     * Reads news by position: 1 type, 2 id, 3 date, 4 text, 5 url. If the query throws, cursor
     * stays null and the else branch returns a one-element array holding a blank News instead of
     * an empty array.
     */
    public News[] getNews() {
    	News[] toReturn;
    	SQLiteDatabase db = this.getWritableDatabase();
    	Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT ".concat(" * FROM ").concat(TABLE_NEWS), null);
		} catch (SQLiteException e) {
			Log.e(TAG, "Error getting news.");
			e.printStackTrace();
		}
		if (cursor != null) {
			toReturn = new News[cursor.getCount()];
			 int i = 0;
			 if (cursor.moveToFirst()) {
			 	 do {
			 		toReturn[i] = new News();
			 		toReturn[i].type = cursor.getString(1);
			 		toReturn[i].id = cursor.getString(2);
			 		toReturn[i].date = cursor.getString(3);
			 		toReturn[i].text = cursor.getString(4);
			 		toReturn[i].url = cursor.getString(5);
			 		i++;
			 	} while (cursor.moveToNext()); 
			 }
			 cursor.close();
			 Log.i(TAG,"Got all "+toReturn.length+" news.");
		} else {
			toReturn = new News[1];
	    	toReturn[0] = new News();
		}
	    return toReturn;
    }
    
    /**
     * Reads the first store row into a Store, converting flag columns with the above-zero rule. An
     * empty table yields a default new Store, so a returned value is never null. An
     * IllegalStateException partway through keeps the fields already filled.
     */
    public Store getStore() {
    	Store toReturn = null;
    	SQLiteDatabase db = this.getWritableDatabase();
    	Cursor cursor = db.rawQuery("SELECT ".concat(" * FROM ").concat(TABLE_STORE), null);
    	if (cursor.moveToFirst()) {
	    	try {
	    		toReturn = new Store();
	    		
	    		toReturn.name = cursor.getString(1);
		     	toReturn.is_active = cursor.getInt(2) > 0 ? true : false;
		     	toReturn.ads_enabled = cursor.getInt(3) > 0 ? true : false;
		     	toReturn.facebook_id = cursor.getString(4);
		     	toReturn.twitter_id = cursor.getString(5);
		     	toReturn.facebook_likes = cursor.getString(6);
		     	toReturn.twitter_followers = cursor.getString(7);
		     	toReturn.promo_codes_enabled = cursor.getInt(8) > 0 ? true : false;
		     	toReturn.reading_zone_active = cursor.getInt(9) > 0 ? true : false;
		     	toReturn.rich_content_enabled = cursor.getInt(10) > 0 ? true : false;
	    	} catch (IllegalStateException e) {
	    		b_2.a(e);
	    		Log.e(TAG,"SOMETHING WRONG WITH CURSOR.");
	    		e.printStackTrace();
	    	}
    	}
    	cursor.close();
    	if(toReturn == null) 
    		toReturn = new Store();
	    return toReturn;
    }
}
