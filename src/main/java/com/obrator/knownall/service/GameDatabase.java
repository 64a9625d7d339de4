/*
 * Opens the local SQLite database that holds four tables: games, channels, favorites and alarms.
 * It defines the table and column names that other classes use for queries and as data keys.
 * onCreate builds all four tables, each with an auto-increment _id key. The COLUMNS_ arrays list
 * each table's other columns for use as projections.
 */
package com.obrator.knownall.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameDatabase extends SQLiteOpenHelper {

	/**
	 * Also the name of the database file in the app's private storage.
	 */
	public static final String DATABASE_NAME = "obrator";
	public static final int DATABASE_VERTION = 1;
	public static final String TABLE_GAME = "game";
	public static final String TABLE_FAVORITE = "favorite";
	public static final String TABLE_CHANNEL = "channel";
	public static final String TABLE_ALARM = "alarm";
	/**
	 * Beyond the shared primary key, FavoriteService reuses this name and COLUMN_TYPE as intent
	 * and bundle keys that carry a comma-separated id list and its type.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_GAMEID = "gameId";
	public static final String COLUMN_ALARMID = "alarmId";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_RATE = "rate";
	public static final String COLUMN_SIZE = "size";
	public static final String COLUMN_ICON = "icon";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_CONTACT = "contact";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_FOLLOW = "follow";
	public static final String COLUMN_OFFICIALPACKAGENAME = "officialpackagename";
	public static final String COLUMN_CHANNEL = "channel";
	public static final String COLUMN_CLOUD = "cloud";
	public static final String COLUMN_FAVORITEID = "favoriteId";
	public static final String COLUMN_GAMENAME = "gameName";
	// 本地删除标记
	public static final String COLUMN_DELETE = "deleteNative";
	// 频道ID
	public static final String COLUMN_CHANNELID = "channelId";
	// 频道名称
	public static final String COLUMN_CHANNELNAME = "channelName";
	// 关键词
	public static final String COLUMN_KEYWORDS = "keywords";

	/**
	 * 频道主页网址
	 */
	public static final String COLUMN_WEB_SITE = "web_site";

	public static final String COLUMN_DATE = "date";

	public static final String COLUMN_IMEI = "imei";

	public static final String COLUMN_TITLE = "title";

	/**
	 * The array holds the same twelve columns as the game table, without _id, in the order they
	 * are created.
	 */
	public static final String[] COLUMNS_GAME = { COLUMN_GAMEID, COLUMN_NAME, COLUMN_RATE, COLUMN_SIZE, COLUMN_ICON,
			COLUMN_DESCRIPTION, COLUMN_CONTACT, COLUMN_TYPE, COLUMN_FOLLOW, COLUMN_OFFICIALPACKAGENAME, COLUMN_CHANNEL,
			COLUMN_CLOUD };

	/**
	 * The array covers all eleven favorite columns except _id, but it lists date before cloud and
	 * deleteNative, unlike the create statement.
	 */
	public static final String[] COLUMNS_FAVORITE = { COLUMN_FAVORITEID, COLUMN_GAMEID, COLUMN_TYPE, COLUMN_TITLE,
			COLUMN_ICON, COLUMN_IMEI, COLUMN_GAMENAME, COLUMN_CHANNELNAME, COLUMN_DATE, COLUMN_CLOUD, COLUMN_DELETE };

	public static final String[] COLUMNS_CHANNEL = { COLUMN_CHANNELID, COLUMN_NAME, COLUMN_ICON, COLUMN_KEYWORDS,
			COLUMN_WEB_SITE };

	public static final String[] COLUMNS_ALARM = { COLUMN_ALARMID, COLUMN_TYPE, COLUMN_TITLE, COLUMN_ICON,
			COLUMN_DATE };
	
	// cloud用于标记该数据是否已经保存到网络收藏夹中，1表示已经保存过，其它值说明要同步到网络收藏夹中去了
	public GameDatabase(Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERTION);
	}

	/**
	 * A null factory gives the default cursors. The database file is created or opened only on the
	 * first getReadableDatabase or getWritableDatabase call.
	 */
	public GameDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		/**
		 * game <gameId,name,rate,size,icon,description,contact,type,
		 * follow,officialpackagename,channel,cloud>
		 */
		String sql = "CREATE TABLE " + TABLE_GAME + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMN_GAMEID + " INTEGER NOT NULL," + COLUMN_NAME + " TEXT NOT NULL," + COLUMN_RATE + " INTEGER,"
				+ COLUMN_SIZE + " TEXT," + COLUMN_ICON + " TEXT," + COLUMN_DESCRIPTION + " TEXT," + COLUMN_CONTACT
				+ " TEXT," + COLUMN_TYPE + " TEXT," + COLUMN_FOLLOW + " integer NOT NULL," + COLUMN_OFFICIALPACKAGENAME
				+ " TEXT," + COLUMN_CHANNEL + " integer," + COLUMN_CLOUD + " integer not null);";
		// The game table stores type as TEXT, whereas favorite and alarm store it as INTEGER.
		// Every insert must supply gameId, name, follow and cloud.
		db.execSQL(sql);

		/**
		 * channel<channelId,name,icon,keywords,web_site>
		 */

		sql = "CREATE TABLE " + TABLE_CHANNEL + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMN_CHANNELID + " INTEGER NOT NULL," + COLUMN_NAME + " TEXT NOT NULL," + COLUMN_ICON + " TEXT,"
				+ COLUMN_KEYWORDS + " TEXT," + COLUMN_WEB_SITE + " TEXT);";
		// Only channelId and name are required here. keywords and web_site may be null.
		db.execSQL(sql);

		/**
		 * favorite<favoriteId,gameId,type,title,icon,imei,gameName,channelName,cloud,deleteNative,date>
		 */
		sql = "CREATE TABLE " + TABLE_FAVORITE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_FAVORITEID + " INTEGER NOT NULL," + COLUMN_GAMEID + " INTEGER NOT NULL," + COLUMN_TYPE
				+ " INTEGER NOT NULL," + COLUMN_TITLE + " TEXT NOT NULL," + COLUMN_ICON + " TEXT NOT NULL, "
				+ COLUMN_IMEI + " TEXT NOT NULL ," + COLUMN_GAMENAME + " TEXT NOT NULL, " + COLUMN_CHANNELNAME
				+ " TEXT NOT NULL," + COLUMN_CLOUD + " integer not null," + COLUMN_DELETE + " integer not null,"
				+ COLUMN_DATE + " TEXT NOT NULL);";
		// Every favorite column is NOT NULL, so each insert must supply all eleven values besides
		// _id. The type strings such as "1" that FavoriteService passes are stored as integers
		// because of the column's INTEGER affinity.
		db.execSQL(sql);

		/**
		 * alarm <alarmId,type,title,icon,date>
		 */
		sql = "CREATE TABLE " + TABLE_ALARM + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_ALARMID + " INTEGER NOT NULL," + COLUMN_TYPE + " INTEGER NOT NULL," + COLUMN_TITLE
				+ " TEXT NOT NULL," + COLUMN_ICON + " TEXT NOT NULL, " + COLUMN_DATE + " TEXT NOT NULL);";
		// Alarms need every column, including date, which is stored as TEXT.
		db.execSQL(sql);

	}

	/**
	 * The body is empty, so raising the version number leaves existing tables and their data
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
