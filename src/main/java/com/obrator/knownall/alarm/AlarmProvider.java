/*
 * Exposes a one-table SQLite store of alarms through a content provider, with each row addressed
 * by its id as the last path segment of the URI. Only query and update work. Both ignore the
 * selection and arguments passed in and match on _id from the URI, while insert and delete throw,
 * so the rows are only those the database creates. The helper is made in onCreate and opens the
 * database on the first read or write.
 */
package com.obrator.knownall.alarm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's own store of alert times: one row per alarm, alarm 1 made at 21:00 and off.
 */
public class AlarmProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.obrator.knownall.alarm/alarm");
	public static final String COLUMN_HOUR = "hour";
	public static final String COLUMN_MINUTES = "minutes";
	public static final String COLUMN_ENABLED = "enabled";
	private static final String TABLE = "alarm";
	private static final String WHERE_ID = "_id = ?";

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new AlarmDatabase(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// For example, the URI ending in /alarm/1 queries where _id = '1'. The projection is
		// honoured, but the sort order is dropped.
		return mHelper.getReadableDatabase().query(TABLE, projection, WHERE_ID,
				new String[] { uri.getLastPathSegment() }, null, null, null);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(TABLE, values, WHERE_ID, new String[] { uri.getLastPathSegment() });
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	static class AlarmDatabase extends SQLiteOpenHelper {
		AlarmDatabase(Context context) {
			// Database file "alarms", schema version 1. onUpgrade does nothing, so raising the
			// version leaves the old table as it is.
			super(context, "alarms", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, " + COLUMN_HOUR + " INTEGER NOT NULL, "
					+ COLUMN_MINUTES + " INTEGER NOT NULL, " + COLUMN_ENABLED + " INTEGER NOT NULL);");
			ContentValues values = new ContentValues();
			// Seeds row 1 so that query and update for id 1 find a row, since nothing else in the
			// provider adds rows.
			values.put("_id", 1);
			values.put(COLUMN_HOUR, 21);
			values.put(COLUMN_MINUTES, 0);
			values.put(COLUMN_ENABLED, 0);
			db.insert(TABLE, null, values);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
