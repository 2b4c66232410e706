/*
 * Opens the app's SQLite database through Android's open helper, creating five tables on first use
 * and rebuilding the Video and Downloading tables when the version rises. Callers get an instance
 * from getInstance, which needs a live main activity. They then use getConfig and setConfig for
 * name/value settings, or query, executeScalar and executeNonQuery for raw SQL. Each of these
 * methods opens the database, runs its work and closes it before returning, so no connection
 * outlives a call. Most errors are caught inside the method and come back as null, false, an empty
 * list or an empty string.
 */
package com.sina.videocompanion.util;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sina.videocompanion.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String CONFIG_UPLOAD_UUID = "confi_upload_uuid";
	private static final String DATABASE_NAME = "sinavideomate.db"; // 数据库名称
	/**
	 * Raising this number makes onUpgrade run one upgrade step for each version passed; for
	 * example, going from 7 to 9 runs step 8 and then step 9.
	 */
	private static final int DATABASE_VERSION = 9;
	public static final String QUEUE_TABLE = "Video";
	public static final String CACHE_TABLE = "CacheTable";
	public static final String CHANNELFILTER_TABLE = "ChannelFilterTable";

	public static final String CACHE_URL = "cacheUrl";
	public static final String CACHE_JSON_STRING = "cacheJsonString";
	public static final String CACHE_TIME = "time";

	public static final String CREATE_TIME = "createTime";
	public static final String UPDATA_INFO = "updataInfo";

	/**
	 * Returns null when there is no current main activity, because the constructor needs that
	 * activity's application context; otherwise it builds a new helper on every call, so callers
	 * must check for null.
	 */
	public static DatabaseHelper getInstance() {
		DatabaseHelper helper = null;
		if (null == MainActivity.getCurrentInstance()) {
			Utility.LogD("event", "instance is null");
			return helper;
		} else {
			return new DatabaseHelper();
		}
	}

	/**
	 * Calling this directly while there is no current main activity throws a NullPointerException.
	 */
	DatabaseHelper() {
		super(MainActivity.getCurrentInstance().getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Config holds the string name/value pairs used by getConfig, configExists and setConfig.
		db.execSQL("create table Config ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,[Name] TEXT NOT NULL,[Value] TEXT NULL )");
		db.execSQL("create table " + CACHE_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + CACHE_URL + " text,"
				+ CACHE_JSON_STRING + " BLOB," + CACHE_TIME + " INTEGER) ");
		db.execSQL("create table " + CHANNELFILTER_TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, channelType INTEGER,filterName text,filterType text,parameterName text,parameterValue text) ");
		db.execSQL("create table "
				+ QUEUE_TABLE
				+ " ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,[VideoId] INTEGER DEFAULT '0' NOT NULL,[Position] INTEGER DEFAULT '0' NOT NULL,[M3u8] TEXT NOT NULL,[Title] TEXT NOT NULL,[videoType] TEXT NOT NULL,[Description] TEXT NULL,[VideoUrl] TEXT NULL,[ViewTimes] INTEGER DEFAULT '0' NOT NULL,[CommentCount] INTEGER DEFAULT '0' NOT NULL,[ThumbnailUrl] TEXT NULL,[Duration] TEXT NULL,[ChannelType] TEXT NULL,[SourceType] TEXT NULL,[VideoCount] TEXT NULL,[ShareUrl] TEXT NULL,[VideoInfoUrl] TEXT NULL,[CommentId] TEXT NULL,[Name_fl] TEXT NULL,[VideoUid] TEXT NULL,[Type] INTEGER NOT NULL,[ScidString] TEXT)");
		db.execSQL("create table "
				+ "Downloading"
				+ " ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,[Name] TEXT,[Url] TEXT,[Referrer] TEXT,[Progress] int,[Status] int,[Size] long,[Duration] int,[MediaInfo] TEXT,[PlayPosition] int,[Priority] int,[PlayTime] int,[Thumbnail] TEXT,[DownloadVideoId] INTEGER DEFAULT '0',[DownloadVideoInfoUrl] TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// apply each version step in turn
		if(newVersion > oldVersion){
			// Walks each version from oldVersion + 1 up to newVersion inclusive, so the steps
			// apply in order; when newVersion is not greater, nothing runs.
			for(int i = oldVersion + 1; i <= newVersion; i++){
				upgrade(db, i);
			}
		}
	}

	private void upgrade(SQLiteDatabase db, int upgradeToVersion){
		// A version with no case here changes nothing. Steps 8 and 9 drop their tables and create
		// them again, so stored rows are lost, and an upgrade from 7 rebuilds Video twice.
		switch(upgradeToVersion){

		case 8:
			db.execSQL("DROP TABLE IF EXISTS "+ QUEUE_TABLE);
			db.execSQL("create table "
					+ QUEUE_TABLE
					+ " ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,[VideoId] INTEGER DEFAULT '0' NOT NULL,[Position] INTEGER DEFAULT '0' NOT NULL,[M3u8] TEXT NOT NULL,[videoType] TEXT NOT NULL,[Title] TEXT NOT NULL,[Description] TEXT NULL,[VideoUrl] TEXT NULL,[ViewTimes] INTEGER DEFAULT '0' NOT NULL,[CommentCount] INTEGER DEFAULT '0' NOT NULL,[ThumbnailUrl] TEXT NULL,[Duration] TEXT NULL,[ChannelType] TEXT NULL,[SourceType] TEXT NULL,[VideoCount] TEXT NULL,[ShareUrl] TEXT NULL,[VideoInfoUrl] TEXT NULL,[CommentId] TEXT NULL,[Name_fl] TEXT NULL,[VideoUid] TEXT NULL,[Type] INTEGER NOT NULL,[ScidString] TEXT)");

			break;
			
		case 9:
			db.execSQL("DROP TABLE IF EXISTS "+ "Downloading");
			db.execSQL("create table "
					+ "Downloading"
					+ " ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,[Name] TEXT,[Url] TEXT,[Referrer] TEXT,[Progress] int,[Status] int,[Size] long,[Duration] int,[MediaInfo] TEXT,[PlayPosition] int,[Priority] int,[PlayTime] int,[Thumbnail] TEXT,[DownloadVideoId] INTEGER DEFAULT '0',[DownloadVideoInfoUrl] TEXT)");
			
			db.execSQL("DROP TABLE IF EXISTS "+ QUEUE_TABLE);
			db.execSQL("create table "
					+ QUEUE_TABLE
					+ " ([Id] INTEGER DEFAULT '0' NOT NULL PRIMARY KEY AUTOINCREMENT,[VideoId] INTEGER DEFAULT '0' NOT NULL,[Position] INTEGER DEFAULT '0' NOT NULL,[M3u8] TEXT NOT NULL,[videoType] TEXT NOT NULL,[Title] TEXT NOT NULL,[Description] TEXT NULL,[VideoUrl] TEXT NULL,[ViewTimes] INTEGER DEFAULT '0' NOT NULL,[CommentCount] INTEGER DEFAULT '0' NOT NULL,[ThumbnailUrl] TEXT NULL,[Duration] TEXT NULL,[ChannelType] TEXT NULL,[SourceType] TEXT NULL,[VideoCount] TEXT NULL,[ShareUrl] TEXT NULL,[VideoInfoUrl] TEXT NULL,[CommentId] TEXT NULL,[Name_fl] TEXT NULL,[VideoUid] TEXT NULL,[Type] INTEGER NOT NULL,[ScidString] TEXT)");
			
			break;
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	
	/**
	 * These are String.format templates in which %1$s takes the name and %2$s takes the value.
	 */
	public final String CMD_GetConfig = "select Value from Config where Name='%1$s'";
	public final String CMD_SetConfig = "update Config set value='%2$s' where name='%1$s'";
	public final String CMD_InsertConfig = "insert into Config (name,value) values ('%1$s','%2$s')";
	
	public String getConfig(String name){
		String configValue = null;
		try{
			SQLiteDatabase db = getReadableDatabase();
			// The name is passed as a bound argument; String.valueOf turns a null name into the
			// text "null", which is then looked up as a literal name.
			Cursor cursor = db.rawQuery("select Value from Config where Name=?", new String[] { String.valueOf(name) });
			// If several rows share the name, only the first row's value is used; with no row, the
			// result stays null.
			if (cursor.moveToFirst()){
				configValue = cursor.getString(0);
			}
			cursor.close();
			db.close();
		}catch(SQLException e){
			
		}
		return configValue;
	}
	
	public boolean configExists(String name){
		try{
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.rawQuery("select Value from Config where Name=?", new String[] { String.valueOf(name) });
			// True when at least one row has this name.
			boolean exists = cursor.moveToFirst();
			cursor.close();
			db.close();
			return exists;
		}catch(SQLException e){
			
		}
		return false;
	}
	
	public boolean setConfig(String name, String value){
		String sql = null;
		try{
			// configExists opens and closes its own connection before the write below opens
			// another one.
			if (configExists(name)){
				sql = "update Config set value=? where name=?";
			}else{
				// The columns are listed value first, so both statements take the same argument
				// order: value, then name. A null value is stored as the text "null".
				sql = "insert into Config (value,name) values (?,?)";
			}
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(sql, new Object[] { String.valueOf(value), String.valueOf(name) });
			db.close();
			return true;
		}catch(SQLException e){
			e.printStackTrace();
		}
		return false;
	}

	// [{"k1":"v1","k2":"v2"},{"k1":"v1","k2":"v2"}]
	public ArrayList<HashMap<String, Object>> query(String sql) {
		// Each row becomes a map from column name to string value. If an exception occurs, the
		// rows gathered so far are still returned, and an empty list is returned when nothing was
		// read.
		ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				int count = cursor.getColumnCount();
				for (int i = 0; i < count; i++) {
					// If two columns share a name, the later one overwrites the earlier in the
					// map.
					map.put(cursor.getColumnName(i), getColumnValue(cursor, i));
				}
				result.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (db != null) {
				try {
					db.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return result;
	}

	private Object getColumnValue(Cursor cursor, int index) {
		Object result = null;
		try {
			// Every column is read as a string; if getString throws for a column, that entry is
			// stored as null.
			result = cursor.getString(index);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns the first value that iteration yields from the first row's HashMap. With several
	 * columns, which value comes first is not fixed. It returns "" when there are no rows or the
	 * query failed, and null when that value is null.
	 */
	public String executeScalar(String sql) {
		ArrayList<HashMap<String, Object>> resultArray = this.query(sql);
		if (resultArray.size() > 0) {
			HashMap<String, Object> json = resultArray.get(0);
			for (Object obj : json.values()) {
				return (String) obj;
			}
		}
		return "";
	}

	/**
	 * Runs one statement with no bound arguments and returns true once execSQL completes; any
	 * exception gives false, and the database is closed in finally either way.
	 */
	public boolean executeNonQuery(String sql) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}
}
