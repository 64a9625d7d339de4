/*
 * Static helpers map beans to rows of a local SQLite database and back, covering the game,
 * favorite, channel and alarm tables. Most writes first try an update keyed on the row's id and
 * insert only when no row changed. The list forms run those per-item writes inside one transaction
 * that commits only if every item succeeds. Game rows store a channel id, or -1 for none, and
 * readers turn it back into a GameChannel using a channel list passed in by the caller, which
 * getChannelList can supply. Favorites carry cloud and deleteNative flags, so unsynced additions
 * and deletions can be collected for syncing.
 */
package com.obrator.knownall.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrator.knownall.bean.FavoriteInfo;
import com.obrator.knownall.bean.GameChannel;
import com.obrator.knownall.bean.Huodong;
import com.obrator.knownall.bean.Libao;
import com.obrator.knownall.bean.ObraTor;

import java.util.ArrayList;

/**
 * All members are static and the constructor is private, so the class is never instantiated. Every
 * method works on an open SQLiteDatabase supplied by the caller and leaves it open.
 */
public class GameDatabaseUtil {
	private static final boolean DEBUG = true;
	private static final String TAG = "GameDatabaseUtil";
	private GameDatabaseUtil() {
		
	}

	/**
	 * Writes each game through insertGameWithOutFollow inside one transaction, so stored follow
	 * flags survive a refresh of the list. The loop stops at the first failing item. Without
	 * setTransactionSuccessful, endTransaction then rolls back every row written so far. A null or
	 * empty list returns false without opening a transaction.
	 */
	public static boolean insertOrUpdateGame(SQLiteDatabase db,
			ArrayList<ObraTor> gameList) {
		boolean result = false;
		if (gameList != null && gameList.size() != 0) {
			int size = gameList.size();
			db.beginTransaction();
			boolean success = true;
			for (int i = 0; i < size; i++) {
				ObraTor obraTor = gameList.get(i);
				if (!insertGameWithOutFollow(db, obraTor)) {
					success = false;
					break;
				}
			}
			if (success) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();
			result = success;
		}
		return result;
	}

	// Updates an existing game keeping its follow flag; new rows start unfollowed.
	private static boolean insertGameWithOutFollow(SQLiteDatabase db,
			ObraTor obraTor) {
		if (obraTor == null) {
			return false;
		}
		boolean result = false;
		// The id is turned into a string once, so the same value goes into the row and into the
		// where argument.
		String gameId = String.valueOf(obraTor.getId());
		ContentValues values = new ContentValues();
		values.put("gameId", gameId);
		values.put("name", obraTor.getName());
		values.put("rate", obraTor.getRate());
		values.put("size", obraTor.getSize());
		values.put("icon", obraTor.getIcon());
		values.put("description",
				obraTor.getDescription());
		values.put("contact",
				obraTor.getContactInfo());
		values.put("type", obraTor.getType());
		values.put("officialpackagename",
				obraTor.getOfficialPackageName());
		values.put("cloud",
				obraTor.isCloud() ? 1 : 0);
		// A game without a channel is stored as -1, the value getChannelById treats as no channel.
		if (obraTor.getChannel() == null) {
			values.put("channel", -1);
		} else {
			values.put("channel", obraTor
					.getChannel().getId());
		}
		String where = "gameId = ? ";
		String[] whereArgs = new String[] { gameId };
		// Follow is not in values at this point, so the update leaves the stored follow column as
		// it was.
		int affectRows = db.update("game", values, where,
				whereArgs);
		result = affectRows > 0;
		if (!result) {
			values.put("follow", 0);
			result = db.insert("game", null, values) > 0;
		}
		return result;
	}

	/**
	 * All-or-nothing batch form of insertGame(db, ObraTor). A null or empty list returns false.
	 */
	public static boolean insertGame(SQLiteDatabase db,
			ArrayList<ObraTor> gameList) {
		boolean result = false;
		if (gameList != null && gameList.size() != 0) {
			int size = gameList.size();
			db.beginTransaction();
			boolean success = true;
			for (int i = 0; i < size; i++) {
				ObraTor obraTor = gameList.get(i);
				// Each item goes through insertGame, which writes the follow flag from the bean
				// and so replaces any stored follow state, unlike insertOrUpdateGame.
				if (!insertGame(db, obraTor)) {
					success = false;
					break;
				}
			}
			if (success) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();
			result = success;
		}
		return result;
	}
	
	/**
	 * Overwrites every column of the matching row, follow included, from the bean. Returns true
	 * only if a row with that gameId already exists, and false for a null bean.
	 */
	public static boolean updateGame(SQLiteDatabase db,
			ObraTor obraTor) {
		if (obraTor == null) {
			return false;
		}
		boolean result = false;
		ContentValues values = getGameContentValues(obraTor);
		String where = "gameId = ? ";
		String[] whereArgs = new String[] { String.valueOf(obraTor.getId()) };
		int affectRows = db.update("game", values, where,
				whereArgs);
		result = affectRows > 0;
		return result;
	}

	/**
	 * Tries updateGame first and inserts only when no row matched, so calling it twice with the
	 * same id still leaves one row. db.insert returns -1 on failure, which the > 0 test turns into
	 * false.
	 */
	public static boolean insertGame(SQLiteDatabase db,
			ObraTor obraTor) {
		if (obraTor == null) {
			return false;
		}
		boolean result = false;
		result = updateGame(db, obraTor);
		if (!result) {
			ContentValues values = getGameContentValues(obraTor);
			result = db.insert("game", null, values) > 0;
		}
		return result;
	}

	/**
	 * Builds the full column set for a game row: follow and cloud are stored as 1 or 0, and
	 * channel holds the channel's id or -1 when the bean has none.
	 */
	private static ContentValues getGameContentValues(ObraTor obraTor) {
		ContentValues values = new ContentValues();
		values.put("gameId", obraTor.getId());
		values.put("name", obraTor.getName());
		values.put("rate", obraTor.getRate());
		values.put("size", obraTor.getSize());
		values.put("icon", obraTor.getIcon());
		values.put("description",
				obraTor.getDescription());
		values.put("contact",
				obraTor.getContactInfo());
		values.put("type", obraTor.getType());
		values.put("follow",
				obraTor.isFollowed() ? 1 : 0);
		values.put("officialpackagename",
				obraTor.getOfficialPackageName());
		values.put("cloud",
				obraTor.isCloud() ? 1 : 0);
		if (obraTor.getChannel() == null) {
			values.put("channel", -1);
		} else {
			values.put("channel", obraTor
					.getChannel().getId());
		}
		return values;
	}
	
	/**
	 * Reads the row at the cursor's current position, so the cursor must already sit on a row; the
	 * callers query with GameDatabase.COLUMNS_GAME. Flags are compared with 1, so any other stored
	 * value reads as false.
	 */
	private static ObraTor getGameByCursor(Cursor cursor, ArrayList<GameChannel> channelList) {
		ObraTor obraTor = new ObraTor();
		obraTor.setId(cursor.getInt(cursor
				.getColumnIndex("gameId")));
		obraTor.setName(cursor.getString(cursor
				.getColumnIndex("name")));
		obraTor.setRate(cursor.getInt(cursor
				.getColumnIndex("rate")));
		obraTor.setSize(cursor.getString(cursor
				.getColumnIndex("size")));
		obraTor.setIcon(cursor.getString(cursor
				.getColumnIndex("icon")));
		obraTor.setDescription(cursor.getString(cursor
				.getColumnIndex("description")));
		obraTor.setContactInfo(cursor.getString(cursor
				.getColumnIndex("contact")));
		obraTor.setType(cursor.getString(cursor
				.getColumnIndex("type")));
		int follow = cursor.getInt(cursor
				.getColumnIndex("follow"));
		obraTor.setFollowed(follow == 1);
		int cloud = cursor.getInt(cursor
				.getColumnIndex("cloud"));
		obraTor.setCloud(cloud == 1);
		obraTor.setOfficialPackageName(cursor
				.getString(cursor
						.getColumnIndex("officialpackagename")));
		// The channel is looked up in the list passed in, not in the channel table. An id missing
		// from that list, or -1, gives a null channel.
		int channelId = cursor.getInt(cursor
				.getColumnIndex("channel"));
		obraTor.setChannel(getChannelById(channelList, channelId));
		return obraTor;
	}

	/**
	 * Returns the first row whose gameId equals id, or null when none matches. The cursor is
	 * closed before returning.
	 */
	public static ObraTor getGameById(SQLiteDatabase db, String id,
			ArrayList<GameChannel> channelList) {
		ObraTor obraTor = null;
		String selection = "gameId = ?";
		String[] selectionArgs = new String[] { id };
		Cursor cursor = db.query("game",
				GameDatabase.COLUMNS_GAME, selection, selectionArgs, null, null,
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				obraTor = getGameByCursor(cursor, channelList);
			}
			cursor.close();
		}
		return obraTor;
	}
	
	/**
	 * A linear scan that returns the first channel whose id matches. For example, id 7 against
	 * channels with ids 3, 7, 7 returns the one at index 1. A null or empty list, or the -1
	 * sentinel, returns null without scanning.
	 */
	private static GameChannel getChannelById(ArrayList<GameChannel> channelList, int id) {
		if (channelList == null || channelList.size() == 0 || id == -1) {
			return null;
		}
		GameChannel result = null;
		int size = channelList.size();
		for (int i = 0; i < size; i++) {
			GameChannel channel = channelList.get(i);
			if (channel.getId() == id) {
				return channel;
			}
		}
		return result;
	}

	/**
	 * Returns every game row, with followed rows (follow 1) ahead of unfollowed ones. The order
	 * within each group is left to SQLite. An empty table gives an empty list, never null.
	 */
	public static ArrayList<ObraTor> getGameList(SQLiteDatabase db, ArrayList<GameChannel> channelList) {
		ArrayList<ObraTor> gameList = new ArrayList<ObraTor>();
		String orderBy = "follow DESC";
		Cursor cursor = db.query("game",
				GameDatabase.COLUMNS_GAME, null, null, null, null, orderBy);
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ObraTor obraTor = getGameByCursor(cursor, channelList);
					gameList.add(obraTor);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return gameList;
	}

	/**
	 * Same read loop as getGameList, but limited to rows with follow 1 and with no requested
	 * order.
	 */
	public static ArrayList<ObraTor> getFollowedGameList(SQLiteDatabase db, ArrayList<GameChannel> channelList) {
		ArrayList<ObraTor> gameList = new ArrayList<ObraTor>();
		String selection = "follow=?";
		String[] selectionArgs = new String[] { "1" };
		Cursor cursor = db.query("game",
				GameDatabase.COLUMNS_GAME, selection, selectionArgs, null,
				null, null);
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					ObraTor obraTor = getGameByCursor(cursor, channelList);
					gameList.add(obraTor);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return gameList;
	}
	
	/**
	 * Sets only the cloud flag of the favorite identified by id and type. It returns false when no
	 * such row exists and never inserts one.
	 */
	public static boolean setFavoriteCloud(SQLiteDatabase db, String id,
			String type, boolean state) {
		boolean result = false;
		ContentValues values = new ContentValues();
		String where = "favoriteId = ? and type = ?";
		String[] whereArgs = new String[] { id, type };
		values.put("cloud", state ? 1 : 0);
		int affectRows = db.update("favorite", values,
				where, whereArgs);
		result = affectRows > 0;
		return result;
	}

	/**
	 * Sets only the cloud flag of a game row and leaves follow as it is. No row is created if the
	 * id is unknown.
	 */
	public static boolean setGameCloud(SQLiteDatabase db, String id,
			boolean state) {
		boolean result = false;
		ContentValues values = new ContentValues();
		String where = "gameId = ?";
		String[] whereArgs = new String[] { id };
		values.put("cloud", state ? 1 : 0);
		int affectRows = db.update("game", values, where,
				whereArgs);
		result = affectRows > 0;
		return result;
	}

	/**
	 * Changes only the follow flag; updateFollowState, by contrast, also overwrites cloud.
	 */
	public static boolean setFollow(SQLiteDatabase db, String id,
			boolean isFollow) {
		boolean result = false;
		ContentValues values = new ContentValues();
		String where = "gameId = ?";
		String[] whereArgs = new String[] { id };
		values.put("follow", isFollow ? 1 : 0);
		int affectRows = db.update("game", values, where,
				whereArgs);
		result = affectRows > 0;
		return result;
	}

	/**
	 * Writes each favorite through the single-item upsert and stops at its first negative result.
	 * No transaction wraps this loop, so favorites written before a failure stay in the table. A
	 * null or empty list returns false.
	 */
	public static boolean insertFavorite(SQLiteDatabase db,
			ArrayList<FavoriteInfo> favoriteList) {
		boolean result = false;
		if (favoriteList == null || favoriteList.size() == 0) {
			return result;
		}
		result = true;
		int size = favoriteList.size();
		for (int i = 0; i < size; i++) {
			FavoriteInfo info = favoriteList.get(i);
			long affectRows = insertFavorite(db, info);
			// The single-item form returns either an update count of 0 or more, or a row id from
			// db.insert, which is -1 on failure. Only a negative value therefore marks a failed
			// item.
			if (affectRows < 0) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * A favorite is keyed by the pair of favoriteId and type, both bound as strings. The bean's
	 * delete flag is written too, so re-saving a bean with isDelete false clears a soft delete on
	 * that row.
	 */
	public static long insertFavorite(SQLiteDatabase db,
			FavoriteInfo favoriteInfo) {
		ContentValues values = new ContentValues();
		String id = String.valueOf(favoriteInfo.getId());
		String type = String.valueOf(favoriteInfo.getType());
		values.put("favoriteId", id);
		values.put("type", type);
		values.put("gameId", favoriteInfo.getGameId());
		values.put("title", favoriteInfo.getTitle());
		values.put("icon", favoriteInfo.getIcon());
		values.put("imei", favoriteInfo.getImei());
		values.put("gameName", favoriteInfo.getGameName());
		values.put("channelName", favoriteInfo.getChannelName());
		values.put("date", favoriteInfo.getDate());
		values.put("cloud", favoriteInfo.isCloud() ? 1 : 0);
		values.put("deleteNative", favoriteInfo.isDelete() ? 1 : 0);
		String where = "favoriteId = ? and type = ? ";
		String[] whereArgs = new String[] { id, type };
		long affectRows = db.update("favorite", values,
				where, whereArgs);
		// An update count of 0 means no row had this id and type, so the row is inserted instead.
		// The insert's row id, or -1, becomes the return value.
		if (affectRows <= 0) {
			affectRows = db.insert("favorite", null, values);
		}
		return affectRows;
	}
	/**
	 * Converts the numeric type to its string form so it can be bound as a query argument like the
	 * id.
	 */
	public static FavoriteInfo getFavoriteInfo(SQLiteDatabase db, String id,
			int type) {
		return getFavoriteInfo(db, id, String.valueOf(type));
	}
	/**
	 * Returns the first favorite matching id and type, including rows marked deleteNative, or null
	 * if none matches.
	 */
	public static FavoriteInfo getFavoriteInfo(SQLiteDatabase db, String id,
			String type) {
		FavoriteInfo info = null;
		String selection = "favoriteId = ? and type = ? ";
		String[] selectionArgs = new String[] { id, type };
		Cursor cursor = db.query("favorite",
				GameDatabase.COLUMNS_FAVORITE, selection, selectionArgs, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				info = getFavoriteFromCursor(cursor);
			}
			cursor.close();
		}
		return info;
	}

	/**
	 * Removes matching rows outright, whatever their cloud or deleteNative flags. Returns true if
	 * at least one row was deleted.
	 */
	public static boolean deleteFavoriteHard(SQLiteDatabase db, String id,
			String type) {
		boolean result = false;
		String where = "favoriteId = ? and type = ?";
		String[] whereArgs = new String[] { id, type };
		int affectRow = db.delete("favorite", where,
				whereArgs);
		result = affectRow > 0;
		return result;
	}

	/**
	 * Converts both numbers to strings and hands over to the string form below.
	 */
	public static boolean deleteFavoriteSoft(SQLiteDatabase db, int id, int type) {
		return deleteFavoriteSoft(db, String.valueOf(id), String.valueOf(type));
	}
	// Rows never synced to the cloud are removed; otherwise they are marked as deleted locally.
	public static boolean deleteFavoriteSoft(SQLiteDatabase db, String id,
			String type) {
		boolean result = false;
		String selection = "favoriteId = ? and type = ? and cloud = 0 ";
		String[] selectionArgs = new String[] { id, type };
		Cursor cursor = db.query("favorite",
				GameDatabase.COLUMNS_FAVORITE, selection, selectionArgs, null,
				null, null);
		if (cursor != null) {
			// If the hard delete succeeds, the method closes the cursor and returns here. If it
			// fails, or no unsynced row matched, control falls through to the soft-delete update.
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				result = deleteFavoriteHard(db, id, type);
				if (result) {
					cursor.close();
					return result;
				}
			}
			cursor.close();
		}
		ContentValues values = new ContentValues();
		String where = "favoriteId = ? and type = ?";
		String[] whereArgs = new String[] { id, type };
		// Setting cloud 0 and deleteNative 1 puts the row in the deleted list of getFavoriteIds
		// and drops it from getFavoriteList. Returns false when no row matches id and type at all.
		values.put("cloud", 0);
		values.put("deleteNative", 1);
		int affectRow = db.update("favorite", values,
				where, whereArgs);
		result = affectRow > 0;
		return result;
	}

	/**
	 * Same update as setFavoriteCloud: it changes only the cloud flag and returns false if no
	 * favorite matched.
	 */
	public static boolean updateFavoriteState(SQLiteDatabase db, String id,
			String type, boolean cloud) {
		boolean result = false;
		ContentValues values = new ContentValues();
		String where = "favoriteId = ? and type = ?";
		String[] whereArgs = new String[] { id, type };
		values.put("cloud", cloud ? 1 : 0);
		result = db.update("favorite", values, where, whereArgs) > 0;
		return result;
}

	/**
	 * Returns every favorite with cloud 0, soft-deleted ones included, ordered by the date column
	 * descending. An empty result gives an empty list.
	 */
	public static ArrayList<FavoriteInfo> getUnCloudFavoriteList(SQLiteDatabase db) {
		ArrayList<FavoriteInfo> list = new ArrayList<FavoriteInfo>();
		String selection = "cloud = ? ";
		String[] selectionArgs = new String[] { "0" };
		String orderBy = "date DESC ";
		Cursor cursor = db.query("favorite",
				GameDatabase.COLUMNS_FAVORITE, selection, selectionArgs, null,
				null, orderBy);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					FavoriteInfo info = getFavoriteFromCursor(cursor);
					list.add(info);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Maps the row at the cursor's current position to a FavoriteInfo, so the cursor must already
	 * sit on a row. favoriteId, gameId and type are read as ints, and each flag is true only when
	 * its column holds 1.
	 */
	private static FavoriteInfo getFavoriteFromCursor(Cursor cursor) {
		FavoriteInfo info = new FavoriteInfo();
		info.setChannelName(cursor.getString(cursor
				.getColumnIndex("channelName")));
		info.setDate(cursor.getString(cursor.getColumnIndex("date")));
		info.setGameName(cursor.getString(cursor
				.getColumnIndex("gameName")));
		info.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
		info.setId(cursor.getInt(cursor
				.getColumnIndex("favoriteId")));
		info.setGameId(cursor.getInt(cursor
				.getColumnIndex("gameId")));
		info.setImei(cursor.getString(cursor.getColumnIndex("imei")));
		info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		info.setType(cursor.getInt(cursor
				.getColumnIndex("type")));
		info.setCloud(cursor.getInt(cursor
				.getColumnIndex("cloud")) == 1);
		info.setDelete(cursor.getInt(cursor
				.getColumnIndex("deleteNative")) == 1);
		return info;
	}

	// Returns comma-terminated id lists of unsynced favorites: [0] added, [1] deleted.
	public static String[] getFavoriteIds(SQLiteDatabase db, String type) {
		// Reads only rows of the given type with cloud 0, newest date first. Each id is followed
		// by a comma, the last one included. For ids 5 and 9 pending addition and 12 pending
		// deletion, the result is { "5,9,", "12," }. With nothing pending, both entries stay
		// empty.
		String[] result = new String[2];
		String idList = "";
		String idDeleteList = "";
		String selection = "cloud = ? and type = ? ";
		String[] selectionArgs = new String[] { "0", type };
		String[] id_Column = { "favoriteId", "deleteNative" };
		String orderBy = "date DESC ";
		Cursor cursor = db.query("favorite", id_Column,
				selection, selectionArgs, null, null, orderBy);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String id = cursor.getString(cursor
							.getColumnIndex("favoriteId"));
					int delete = cursor.getInt(cursor
							.getColumnIndex("deleteNative"));
					if (delete == 1) {
						idDeleteList += id+',';
					} else {
						idList += id+',';
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		result[0] = idList;
		result[1] = idDeleteList;
		return result;
	}

	/**
	 * Returns the favorites not marked deleteNative, whatever their cloud flag, ordered by date
	 * descending.
	 */
	public static ArrayList<FavoriteInfo> getFavoriteList(SQLiteDatabase db) {
		ArrayList<FavoriteInfo> result = new ArrayList<FavoriteInfo>();
		String selection = "deleteNative = ? ";
		String[] selectionArgs = new String[] { "0" };
		String orderBy = "date DESC ";
		Cursor cursor = db.query("favorite",
				GameDatabase.COLUMNS_FAVORITE, selection, selectionArgs, null,
				null, orderBy);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					FavoriteInfo info = getFavoriteFromCursor(cursor);
					result.add(info);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Reads every channel row in table order. An empty table gives an empty list.
	 */
	public static ArrayList<GameChannel> getChannelList(SQLiteDatabase db) {
		ArrayList<GameChannel> list = new ArrayList<GameChannel>();
		Cursor cursor = db.query("channel",
				GameDatabase.COLUMNS_CHANNEL, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					GameChannel channel = getChannelFromCursor(cursor);
					list.add(channel);
					cursor.moveToNext();
				}
				cursor.close();
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Maps channelId to the bean's id and web_site to its url, matching the column names written
	 * by getChannelValues.
	 */
	private static GameChannel getChannelFromCursor(Cursor cursor) {
		GameChannel channel = new GameChannel();
		channel.setIcon(cursor.getString(cursor
				.getColumnIndex("icon")));
		channel.setId(cursor.getInt(cursor
				.getColumnIndex("channelId")));
		channel.setKeywords(cursor.getString(cursor
				.getColumnIndex("keywords")));
		channel.setName(cursor
				.getString(cursor.getColumnIndex("name")));
		channel.setUrl(cursor.getString(cursor
				.getColumnIndex("web_site")));
		return channel;
	}

	/**
	 * Upserts each channel inside one transaction and rolls back all of them if any single write
	 * fails. A null list still opens and commits an empty transaction and returns true, whereas
	 * the game batch methods return false for null.
	 */
	public static boolean insertOrUpdateChannel(SQLiteDatabase db,
			ArrayList<GameChannel> channelList) {
		boolean result;
		db.beginTransaction();
		result = true;
		if (channelList != null) {
			int size = channelList.size();
			for (int i = 0; i < size; i++) {
				if (!insertOrUpdateGameChannel(db, channelList.get(i))) {
					result = false;
					break;
				}
			}
		}
		if (result) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		return result;
	}

	/**
	 * Plain-insert batch: no update is tried, so one failing insert rolls back every channel in
	 * the batch. A null list returns true.
	 */
	public static boolean insertGameChannel(SQLiteDatabase db,
			ArrayList<GameChannel> channelList) {
		boolean result;
		db.beginTransaction();
		result = true;
		if (channelList != null) {
			int size = channelList.size();
			for (int i = 0; i < size; i++) {
				if (!insertGameChannel(db, channelList.get(i))) {
					result = false;
					break;
				}
			}
		}
		if (result) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		return result;
	}

	/**
	 * Updates the row keyed on channelId and inserts only if no row matched. A null channel
	 * returns false, which makes the batch caller roll back.
	 */
	private static boolean insertOrUpdateGameChannel(SQLiteDatabase db,
			GameChannel channel) {
		boolean result = false;
		if (channel != null) {
			ContentValues values = getChannelValues(channel);
			String id = String.valueOf(channel.getId());
			String where = "channelId = ?";
			String[] whereArgs = new String[] { id };

			int affectRows = db.update("channel", values,
					where, whereArgs);
			result = affectRows > 0;
			if (!result) {
				long affectRowCount = db.insert("channel",
						null, values);
				result = affectRowCount > 0;
			}
		}
		return result;
	}

	private static ContentValues getChannelValues(GameChannel channel) {
		ContentValues values = new ContentValues();
		values.put("channelId", channel.getId());
		values.put("name", channel.getName());
		values.put("icon", channel.getIcon());
		values.put("keywords", channel.getKeywords());
		values.put("web_site", channel.getUrl());
		return values;
	}

	/**
	 * Inserts without checking for an existing row. db.insert returns -1 on failure, which gives
	 * false.
	 */
	public static boolean insertGameChannel(SQLiteDatabase db,
			GameChannel channel) {
		boolean result = false;
		if (channel != null) {
			ContentValues values = getChannelValues(channel);
			long affectRowCount = db.insert("channel", null, values);
			result = affectRowCount > 0;
		}
		return result;
	}

	/**
	 * Sets follow and cloud together in one update. It returns false when no game has this id and
	 * never inserts.
	 */
	public static boolean updateFollowState(SQLiteDatabase db, int gameId,
			boolean isFollow, boolean isCloud) {
		String where = "gameId = ? ";
		String[] whereArgs = new String[] { String.valueOf(gameId) };
		ContentValues values = new ContentValues();
		values.put("follow", isFollow ? 1 : 0);
		values.put("cloud", isCloud ? 1:0);
		return (db.update("game", values, where, whereArgs) > 0);
	}

	/**
	 * Libao alarms are stored with type 1 and Huodong alarms with type 2, the types the detail
	 * pages look them up and delete them by, so an alarm is identified by alarmId and type.
	 */
	public static boolean insertLibaoAlarm(SQLiteDatabase db, Libao libao) {
		// No existence check is made here, so inserting the same libao twice adds two rows.
		// isExistAlarm tests the same alarmId and type pair.
		ContentValues values = new ContentValues();
		values.put("alarmId", libao.getId());
		values.put("type", 1);
		values.put("title", libao.getTitle());
		values.put("icon", libao.getIcon());
		values.put("date", libao.getEndDate());
		return db.insert("alarm", null, values) > 0;
	}

	/**
	 * Same row layout as insertLibaoAlarm, differing only in type 2.
	 */
	public static boolean insertHuodongAlarm(SQLiteDatabase db, Huodong huodong) {
		ContentValues values = new ContentValues();
		values.put("alarmId", huodong.getId());
		values.put("type", 2);
		values.put("title", huodong.getTitle());
		values.put("icon", huodong.getIcon());
		values.put("date", huodong.getEndDate());
		return db.insert("alarm", null, values) > 0;
	}

	// Each entry holds { icon, title }.
	public static ArrayList<String[]> getAlarm(SQLiteDatabase db) {
		// Queries all columns of every alarm row, whatever its type, in table order. An empty
		// table gives an empty list.
		ArrayList<String[]> result = new ArrayList<String[]>();
		Cursor cursor = db.query("alarm", null, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String[] alarm = new String[2];
					alarm[0] = cursor.getString(cursor.getColumnIndex("icon"));
					alarm[1] = cursor.getString(cursor.getColumnIndex("title"));
					result.add(alarm);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * True when at least one alarm row has this alarmId and type. The type is passed as a string,
	 * for example "1" for a row written by insertLibaoAlarm.
	 */
	public static boolean isExistAlarm(SQLiteDatabase db, String alarmId,
			String type) {
		boolean result = false;
		String selection = "alarmId = ? "
				+ " and type = ? ";
		String[] selectionArgs = new String[] { alarmId, type };
		Cursor cursor = db.query("alarm", null, selection, selectionArgs, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Deletes every row with this alarmId and type, and reports whether any existed.
	 */
	public static boolean deleteAlarm(SQLiteDatabase db, String alarmId,
			String type) {
		String whereClause = "alarmId = ? "
				+ " and type = ? ";
		String[] whereArgs = new String[] { alarmId, type };
		return db.delete("alarm", whereClause, whereArgs) > 0;
	}

	/**
	 * A null where clause deletes every row, alarms of both types.
	 */
	public static void clearAlarmTable(SQLiteDatabase db) {
		db.delete("alarm", null, null);
	}
}
