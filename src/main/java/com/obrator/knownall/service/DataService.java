/*
 * Wraps the app's calls to the ngrss server. Each method joins BASE_HOST with a path template,
 * fetches the body as a string through JHttpUtil, and turns the JSON into beans or a status pair.
 * The game, channel, favorite and server-list parsers read fields with opt getters, so missing
 * keys become empty strings or 0 and non-object entries are skipped. An unparsable body yields an
 * empty list. Gift, activity and server-opening bodies are passed to CacheDao for
 * SharedPreferences before parsing is delegated to JsonDataService. The four action methods return
 * a two-element Object[] holding a Boolean success flag and a String of comma-joined ids the
 * server confirmed. The class holds no instance state.
 */
package com.obrator.knownall.service;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrator.knownall.bean.FavoriteInfo;
import com.obrator.knownall.bean.GameChannel;
import com.obrator.knownall.bean.Huodong;
import com.obrator.knownall.bean.Kaifu;
import com.obrator.knownall.bean.KaifuItem;
import com.obrator.knownall.bean.Libao;
import com.obrator.knownall.bean.ObraTor;
import com.obrator.knownall.util.CacheDao;
import com.obrator.knownall.util.JHttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataService {

	/**
	 * When true, JSON parse failures print their stack trace. Otherwise they pass silently, and
	 * the caller only sees an empty or partial result.
	 */
	final private static boolean DEBUG = true;

	private static final String TAG = "DataService";
	/**
	 * Prefix for every URL below. The ngrss.host system property overrides the built-in default.
	 * Paths start with a slash and are appended directly, so a trailing slash here would double
	 * the separator.
	 */
	public static final String BASE_HOST = System.getProperty("ngrss.host", "http://203.0.113.10:7001");
	public static final String URL_GAME_LIST = "/ngrss/obrator";
	/**
	 * Unlike the %s templates, this path and URL_FAVORITE_LIST take the imei by plain
	 * concatenation.
	 */
	public static final String URL_FOLLOW_GAME_LIST = "/ngrss/obrator?imei=";
	public static final String URL_CHANNEL_LIST = "/ngrss/channel";
	/**
	 * These templates are filled by String.format in argument order. Values are inserted without
	 * URL encoding, so ids and imei must already be URL-safe.
	 */
	public static final String URL_KAIFU_LIST = "/ngrss/server?imei=%s";
	public static final String URL_LIBAO_LIST = "/ngrss/gift?ngid=%s&imei=%s";
	public static final String URL_LIBAO_NEXTPAGE_LIST = "/ngrss/gift?ngid=%s&imei=%s&lastid=%s";
	public static final String URL_DETAIL_LIBAO = "/ngrss/gift?ngid=%s&imei=%s&id=%s";
	public static final String URL_HUODONG_LIST = "/ngrss/activity?ngid=%s&imei=%s";
	public static final String URL_HUODONG_NEXTPAGE_LIST = "/ngrss/activity?ngid=%s&imei=%s&lastid=%s";
	public static final String URL_DETAIL_HUODONG = "/ngrss/activity?ngid=%s&imei=%s&id=%s";
	public static final String URL_FAVORITE_LIST = "/ngrss/favorite?imei=";
	/**
	 * The id parameters are passed through as one string. addFollow and unFollow may echo that
	 * same string back as their ids result.
	 */
	public static final String URL_ACTION_FOLLOW_GAME = "/ngrss/addfollow?imei=%s&ngids=%s&channelids=%s";
	public static final String URL_ACTION_ADD_FAVORITE = "/ngrss/addfavorite?imei=%s&newstypeid=%s&newsids=%s";
	public static final String URL_ACTION_UNFOLLOW_GAME = "/ngrss/unfollow?imei=%s&ngids=%s";
	public static final String URL_ACTION_DELETE_FAVORITE = "/ngrss/unfavorite?imei=%s&newstypeid=%s&newsids=%s";

	public static final String TAG_OBRATOR_NAME = "OBRATOR_NAME";
	public static final String TAG_OBRATOR_ID = "OBRATOR_ID";
	public static final String TAG_CONTACT_INFO = "CONTACT_INFO";
	public static final String TAG_APK_SIZE = "APK_SIZE";
	public static final String TAG_DESCRIPTION = "DESCRIPTION";
	public static final String TAG_ICON = "ICON";
	public static final String TAG_RATING = "RATING";
	public static final String TAG_TYPE = "TYPE";
	public static final String TAG_PACKAGE = "PACKAGE";

	public static final String TAG_CHANNEL_ID = "CHANNEL_ID";
	public static final String TAG_CHANNEL_NAME = "CHANNEL_NAME";
	public static final String TAG_WEB_SITE = "WEB_SITE";
	public static final String TAG_PACK_KEYWORDS = "PACK_KEYWORDS";

	public static final String TAG_NEWS_ID = "NEWS_ID";
	public static final String TAG_NEWS_TITLE = "NEWS_TITLE";
	public static final String TAG_CREATED_DATE = "CREATED_DATE";
	public static final String TAG_END_DATE = "END_DATE";
	public static final String TAG_CONTENT = "CONTENT";
	public static final String TAG_GIFTS = "GIFTS";
	public static final String TAG_NEWS_TYPE_ID = "NEWS_TYPE_ID";
	public static final String TAG_GIFT_ID = "GIFT_ID";
	public static final String TAG_GIFT_URL = "GIFT_URL";
	public static final String TAG_GIFT_NAME = "GIFT_NAME";
	public static final String TAG_ACTIVITYS = "ACTIVITYS";
	public static final String TAG_ACTIVITY_ID = "ACTIVITY_ID";
	public static final String TAG_ACTIVITY_URL = "ACTIVITY_URL";
	public static final String TAG_FAVORITE_ID = "FAVORITE_ID";
	public static final String TAG_IMEI = "IMEI";
	public static final String TAG_CHANNEL_ICON = "CHANNEL_ICON";

	/**
	 * Each action response entry carries RESULT. HAD_FOLLOW is also accepted by addFollow and
	 * unFollow, and HAD_FAVORITE by addFavorite. deleteFavorite accepts only SUCCESS.
	 */
	public static final String TAG_RESULT = "RESULT";
	public static final String RESULT_SUCCESS = "SUCCESS";
	public static final String RESULT_HAD_FOLLOW = "HAD_FOLLOW";
	public static final String RESULT_HAD_FAVORITE = "HAD_FAVORITE";

	public static final String TAG_SERVER_LISTS = "SERVER_LISTS";
	public static final String TAG_NAME = "NAME";
	public static final String TAG_START_DATE = "START_DATE";
	public static final String TAG_SERVER = "SERVER";
	public static final String TAG_DISTRICT = "DISTRICT";
	public static final String TAG_SERVER_ID = "SERVER_ID";
	public static final String TAG_REMAIN_TOTAL = "REMAIN_TOTAL";
	public static final String TAG_TITLE = "TITLE";

	public DataService() {
	}

	/**
	 * Downloads the game catalogue as a JSON array of objects and maps each one to an ObraTor. The
	 * name comes from TAG_NAME, not TAG_OBRATOR_NAME.
	 */
	public ArrayList<ObraTor> getGameLists() {
		final ArrayList<ObraTor> result = new ArrayList<ObraTor>();
		final StringBuilder requestBuilder = new StringBuilder(BASE_HOST);
		requestBuilder.append(URL_GAME_LIST);
		final String url = requestBuilder.toString();
		final String response = JHttpUtil.getResponseFromGet(url);
		if (!TextUtils.isEmpty(response)) {
			try {
				// A body that is not a JSON array throws here, and the catch lets the method
				// return the still-empty list.
				final JSONArray jsonArray = new JSONArray(response);
				if (jsonArray != null) {
					final int size = jsonArray.length();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							// optJSONObject gives null for non-object elements, so those are
							// skipped rather than failing the whole list.
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							if (jsonObject != null) {
								ObraTor item = new ObraTor();
								item.setContactInfo(jsonObject
										.optString(TAG_CONTACT_INFO));
								item.setDescription(jsonObject
										.optString(TAG_DESCRIPTION));
								item.setIcon(jsonObject.optString(TAG_ICON));
								// optInt yields 0 when the key is missing or cannot be converted,
								// so an id of 0 means the server gave none.
								item.setId(jsonObject.optInt(TAG_OBRATOR_ID));
								item.setName(jsonObject.optString(TAG_NAME));
								item.setRate(jsonObject.optInt(TAG_RATING));
								item.setSize(jsonObject.optString(TAG_APK_SIZE));
								item.setType(jsonObject.optString(TAG_TYPE));
								item.setOfficialPackageName(jsonObject
										.optString(TAG_PACKAGE));
								// Every parsed game is flagged as server-sourced and carries no
								// channel.
								item.setCloud(true);
								item.setChannel(null);
								result.add(item);
							}
						}
					}
				}
			} catch (JSONException e) {
				if (DEBUG) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Parses the channel catalogue the same way as getGameLists. PACK_KEYWORDS is stored as one
	 * raw string.
	 */
	public ArrayList<GameChannel> getChannelLists() {
		final ArrayList<GameChannel> result = new ArrayList<GameChannel>();
		final StringBuilder requestBuilder = new StringBuilder(BASE_HOST);
		requestBuilder.append(URL_CHANNEL_LIST);
		final String url = requestBuilder.toString();
		final String response = JHttpUtil.getResponseFromGet(url);
		if (!TextUtils.isEmpty(response)) {
			try {
				final JSONArray jsonArray = new JSONArray(response);
				if (jsonArray != null) {
					final int size = jsonArray.length();
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							if (jsonObject != null) {
								GameChannel channel = new GameChannel();
								channel.setIcon(jsonObject.optString(TAG_ICON));
								channel.setId(jsonObject.optInt(TAG_CHANNEL_ID));
								channel.setName(jsonObject
										.optString(TAG_CHANNEL_NAME));
								channel.setUrl(jsonObject
										.optString(TAG_WEB_SITE));
								channel.setKeywords(jsonObject
										.optString(TAG_PACK_KEYWORDS));
								result.add(channel);
							}
						}
					}
				}
			} catch (JSONException e) {
				if (DEBUG) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Fetches a single gift entry by game, imei and id. Parsing, including empty or null
	 * responses, is left entirely to JsonDataService.parseDetailLibao, and nothing is cached.
	 */
	public Libao getDetailLibao(String gameId, String imei, String id) {
		final StringBuilder requestBuilder = new StringBuilder(BASE_HOST);
		requestBuilder.append(String.format(URL_DETAIL_LIBAO, gameId, imei, id));
		final String url = requestBuilder.toString();
		final String response = JHttpUtil.getResponseFromGet(url);
		return JsonDataService.parseDetailLibao(response);
	}

	/**
	 * Converts gameId with String.valueOf (for example, 42 becomes "42") and delegates to the
	 * String overload.
	 */
	public Object[] getLibaoLists(SharedPreferences sharedPreferences,
			int gameId, String imei, String lastId, boolean changeGame) {
		return getLibaoLists(sharedPreferences, String.valueOf(gameId), imei,
				lastId, changeGame);
	}

	/**
	 * Pages through gifts. An empty or null lastId requests the first page; otherwise the
	 * next-page URL continues after lastId. The layout of the returned Object[] is whatever
	 * JsonDataService.parseLibaoList builds.
	 */
	public Object[] getLibaoLists(SharedPreferences sharedPreferences,
			String gameId, String imei, String lastId, boolean changeGame) {
		String url;
		String response;
		if (TextUtils.isEmpty(lastId)) {
			url = new StringBuilder(BASE_HOST).append(
					String.format(URL_LIBAO_LIST, gameId, imei)).toString();
			response = JHttpUtil.getResponseFromGet(url);
		} else {
			url = new StringBuilder(BASE_HOST).append(
					String.format(URL_LIBAO_NEXTPAGE_LIST, gameId, imei, lastId))
					.toString();
			response = JHttpUtil.getResponseFromGet(url);
		}
		// 保存到本地缓存
		if (!TextUtils.isEmpty(response) || changeGame) {
			// saveLibaoCache is called when the body is non-empty. With changeGame true it is also
			// called when the body is empty or null. A next-page body goes through the same call
			// as a first page.
			CacheDao.saveLibaoCache(sharedPreferences, response);
		}
		return JsonDataService.parseLibaoList(response);
	}

	public Object[] getHuodongLists(SharedPreferences sharedPreferences,
			int gameId, String imei, String lastId, boolean changeGame) {
		return getHuodongLists(sharedPreferences, String.valueOf(gameId), imei,
				lastId, changeGame);
	}

	/**
	 * Activity counterpart of getLibaoLists, with the same first-page or next-page choice based on
	 * lastId.
	 */
	public Object[] getHuodongLists(SharedPreferences sharedPreferences,
			String gameId, String imei, String lastId, boolean changeGame) {
		String url;
		String response;
		if (TextUtils.isEmpty(lastId)) {
			url = new StringBuilder(BASE_HOST).append(
					String.format(URL_HUODONG_LIST, gameId, imei)).toString();
			response = JHttpUtil.getResponseFromGet(url);
		} else {
			url = new StringBuilder(BASE_HOST).append(
					String.format(URL_HUODONG_NEXTPAGE_LIST, gameId, imei,
							lastId)).toString();
			response = JHttpUtil.getResponseFromGet(url);
		}
		// Same caching rule as the gift list: the cache call is skipped only when the body is
		// empty and changeGame is false.
		if (!TextUtils.isEmpty(response) || changeGame) {
			CacheDao.saveHuodongCache(sharedPreferences, response);
		}
		return JsonDataService.parseHuodongList(response);
	}

	public Huodong getDetailHuodong(String gameId, String imei, String id) {
		final StringBuilder requestBuilder = new StringBuilder(BASE_HOST);
		requestBuilder.append(String
				.format(URL_DETAIL_HUODONG, gameId, imei, id));
		final String url = requestBuilder.toString();
		final String response = JHttpUtil.getResponseFromGet(url);
		return JsonDataService.parseDetailHuodong(response);
	}

	/**
	 * Fetches the server-opening list for this imei. An empty or null body returns a new empty
	 * list without calling CacheDao, so this method leaves the cached data as it was.
	 */
	public ArrayList<Kaifu> getKaifuLists(SharedPreferences sharedPreferences,
			String imei) {
		final StringBuilder requestBuilder = new StringBuilder(BASE_HOST);
		requestBuilder.append(String.format(URL_KAIFU_LIST, imei));
		final String url = requestBuilder.toString();
		final String response = JHttpUtil.getResponseFromGet(url);
		if (TextUtils.isEmpty(response)) {
			return new ArrayList<Kaifu>();
		} else {
			CacheDao.saveKaifuCache(sharedPreferences, response);
			return JsonDataService.parseKaifuList(response);
		}
	}

	/**
	 * Turns an array of server objects into KaifuItem rows, and a null array gives an empty list.
	 * SERVER_ID is kept as a string, while CHANNEL_ID is read as an int that defaults to 0.
	 */
	public static ArrayList<KaifuItem> getKaifuServerList(JSONArray jsonArray) {
		final ArrayList<KaifuItem> result = new ArrayList<KaifuItem>();
		if (jsonArray != null) {
			final int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				JSONObject jsonItem = jsonArray.optJSONObject(i);
				if (jsonItem != null) {
					KaifuItem serverItem = new KaifuItem();
					serverItem.setChannelId(jsonItem.optInt(TAG_CHANNEL_ID));
					serverItem.setChannelName(jsonItem
							.optString(TAG_CHANNEL_NAME));
					serverItem.setDistrict(jsonItem.optString(TAG_DISTRICT));
					serverItem.setId(jsonItem.optString(TAG_SERVER_ID));
					serverItem.setDate(jsonItem.optString(TAG_START_DATE));
					result.add(serverItem);
				}
			}
			return result;
		} else {
			return result;
		}
	}

	/**
	 * Fetches the server-side favorites for this imei. The imei is trimmed before concatenation,
	 * and a null imei throws NullPointerException before any request is made.
	 */
	public ArrayList<FavoriteInfo> getFavoriteList(String imei) {
		final ArrayList<FavoriteInfo> result = new ArrayList<FavoriteInfo>();
		final StringBuilder requestBuilder = new StringBuilder(BASE_HOST);
		requestBuilder.append(URL_FAVORITE_LIST);
		requestBuilder.append(imei.trim());
		final String url = requestBuilder.toString();
		final String response = JHttpUtil.getResponseFromGet(url);
		if (!TextUtils.isEmpty(response)) {
			try {
				final JSONArray jsonArray = new JSONArray(response);
				if (jsonArray != null) {
					final int size = jsonArray.length();
					for (int i = 0; i < size; i++) {

						JSONObject jsonObject = jsonArray.optJSONObject(i);
						if (jsonObject != null) {
							FavoriteInfo item = new FavoriteInfo();
							item.setChannelName(jsonObject
									.optString(TAG_CHANNEL_NAME));
							item.setDate(jsonObject.optString(TAG_CREATED_DATE));
							item.setGameName(jsonObject
									.optString(TAG_OBRATOR_NAME));
							item.setIcon(jsonObject.optString(TAG_CHANNEL_ICON));
							// NEWS_ID becomes the favorite's id and NEWS_TYPE_ID its type. Both
							// default to 0 when absent.
							item.setId(jsonObject.optInt(TAG_NEWS_ID));
							item.setGameId(jsonObject.optInt(TAG_OBRATOR_ID));
							item.setImei(jsonObject.optString(TAG_IMEI));
							item.setTitle(jsonObject.optString(TAG_NEWS_TITLE));
							item.setType(jsonObject.optInt(TAG_NEWS_TYPE_ID));
							// New entries start unmarked for deletion and flagged as
							// server-sourced.
							item.setDelete(false);
							item.setCloud(true);
							result.add(item);
						}
					}
				}

			} catch (JSONException e) {
				if (DEBUG) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Follows the given games. Success is true only if the array is non-empty and every object
	 * entry with a RESULT reports SUCCESS or HAD_FOLLOW. The ids string joins the OBRATOR_ID of
	 * accepted entries. For example,
	 * [{RESULT:SUCCESS,OBRATOR_ID:3},{RESULT:HAD_FOLLOW,OBRATOR_ID:5}] gives {true, "3,5"}, and
	 * changing the second RESULT to FAIL gives {false, "3"}.
	 */
	public Object[] addFollow(String imei, String obraTorIds, String channelIds) {
		boolean result = false;
		String ids = "";
		final StringBuilder requestBuilder = new StringBuilder(BASE_HOST);
		requestBuilder.append(String.format(URL_ACTION_FOLLOW_GAME, imei,
				obraTorIds, channelIds));
		final String url = requestBuilder.toString();
		final String response = JHttpUtil.getResponseFromGet(url);
		try {
			if (!TextUtils.isEmpty(response)) {
				final JSONArray jsonArray = new JSONArray(response);
				// An empty array counts as unconfirmed: success stays false, but the requested ids
				// are echoed back unchanged.
				if (jsonArray == null || jsonArray.length() == 0) {
					ids = obraTorIds;
				} else {
					final int size = jsonArray.length();
					result = true;
					for (int i = 0; i < size; i++) {
						// getJSONObject throws on a non-object element. The catch then returns
						// success and ids as they stood, with any trailing comma still present.
						final JSONObject jsonObject = jsonArray.getJSONObject(i);
						if (jsonObject != null) {
							final String resultString = jsonObject
									.optString(TAG_RESULT);
							// Entries without RESULT are skipped; they neither add an id nor clear
							// success.
							if (!TextUtils.isEmpty(resultString)) {
								boolean flag = (RESULT_SUCCESS).equals(resultString
										.trim());
								if (!flag
										&& (RESULT_HAD_FOLLOW)
												.equals(resultString.trim())) {
									flag = true;
								}
								if (flag) {
									ids += jsonObject.optInt(TAG_OBRATOR_ID) + ",";
								} else {
									result = false;
								}
							}
						} else {
							result = false;
						}
					}
					// Drops the single trailing comma left by the loop, so "3,5," becomes "3,5".
					if (ids.length() > 0 && ids.endsWith(",")) {
						ids = ids.substring(0, ids.length() - 1);
					}
				}
			}
		} catch (JSONException e) {
			if (DEBUG) {
				e.printStackTrace();
			}
		}
		// An empty or null body skips all parsing and gives {false, ""}.
		final Object[] result_data = new Object[2];
		result_data[0] = result;
		result_data[1] = ids;
		return result_data;
	}

	/**
	 * Handles the response the same way as addFollow, but accepts HAD_FAVORITE as the alternate
	 * result and collects FAVORITE_ID. Unlike addFollow, an empty array returns {false, ""} rather
	 * than echoing the requested ids.
	 */
	public Object[] addFavorite(String imei, String typeId, String favoriteIds) {
		boolean result = false;
		String ids = "";
		final StringBuilder requestBuilder = new StringBuilder(BASE_HOST);
		requestBuilder.append(String.format(URL_ACTION_ADD_FAVORITE, imei,
				typeId, favoriteIds));
		final String url = requestBuilder.toString();
		final String response = JHttpUtil.getResponseFromGet(url);
		try {
			if (!TextUtils.isEmpty(response)) {
				final JSONArray jsonArray = new JSONArray(response);
				if (jsonArray != null && jsonArray.length() != 0) {
					final int size = jsonArray.length();
					result = true;
					for (int i = 0; i < size; i++) {
						final JSONObject jsonObject = jsonArray.getJSONObject(i);
						if (jsonObject != null) {
							String resultString = jsonObject
									.optString(TAG_RESULT);
							if (!TextUtils.isEmpty(resultString)) {
								boolean flag = (RESULT_SUCCESS).equals(resultString
										.trim());
								if (!flag
										&& (RESULT_HAD_FAVORITE)
												.equals(resultString.trim())) {
									flag = true;
								}
								if (flag) {
									ids += String.valueOf(jsonObject
											.optInt(TAG_FAVORITE_ID))
											+ ",";
								} else {
									result = false;
								}
							}
						} else {
							result = false;
						}
					}
					if (ids.length() > 0 && ids.endsWith(",")) {
						ids = ids.substring(0, ids.length() - 1);
					}
				}
			}
		} catch (JSONException e) {
			if (DEBUG) {
				e.printStackTrace();
			}
		}
		final Object[] result_data = new Object[2];
		result_data[0] = result;
		result_data[1] = ids;
		return result_data;
	}

	/**
	 * Mirrors addFavorite against the unfavorite endpoint, but accepts only SUCCESS. Any other
	 * non-empty RESULT clears success, while ids confirmed earlier stay in the list.
	 */
	public Object[] deleteFavorite(String imei, String typeId, String favoriteIds) {
		boolean result = false;
		String ids = "";
		final StringBuilder requestBuilder = new StringBuilder(BASE_HOST);
		requestBuilder.append(String.format(URL_ACTION_DELETE_FAVORITE, imei,
				typeId, favoriteIds));
		final String url = requestBuilder.toString();
		final String response = JHttpUtil.getResponseFromGet(url);
		try {
			if (!TextUtils.isEmpty(response)) {
				final JSONArray jsonArray = new JSONArray(response);
				if (jsonArray != null && jsonArray.length() != 0) {

					final int size = jsonArray.length();
					result = true;
					for (int i = 0; i < size; i++) {
						final JSONObject jsonObject = jsonArray.getJSONObject(i);
						if (jsonObject != null) {
							final String resultString = jsonObject
									.optString(TAG_RESULT);
							if (!TextUtils.isEmpty(resultString)) {
								boolean flag = (RESULT_SUCCESS).equals(resultString
										.trim());
								if (flag) {
									ids += String.valueOf(jsonObject
											.optInt(TAG_FAVORITE_ID))
											+ ",";

								} else {
									result = false;
								}
							}
						} else {
							result = false;
						}
					}
					// Same trailing-comma trim as the other action methods. A single-entry result
					// such as "7," becomes "7".
					if (ids.length() > 0 && ids.endsWith(",")) {
						ids = ids.substring(0, ids.length() - 1);
					}
				}
			}
		} catch (JSONException e) {
			if (DEBUG) {
				e.printStackTrace();
			}
		}
		final Object[] result_data = new Object[2];
		result_data[0] = result;
		result_data[1] = ids;
		return result_data;
	}

	/**
	 * Applies addFollow's rules to the unfollow endpoint: HAD_FOLLOW counts as success and
	 * OBRATOR_ID is collected.
	 */
	public Object[] unFollow(String imei, String obraTorIds) {
		boolean result = false;
		String ids = "";
		final StringBuilder requestBuilder = new StringBuilder(BASE_HOST);
		requestBuilder.append(String.format(URL_ACTION_UNFOLLOW_GAME, imei,
				obraTorIds));
		final String url = requestBuilder.toString();
		final String response = JHttpUtil.getResponseFromGet(url);
		try {
			if (!TextUtils.isEmpty(response)) {
				final JSONArray jsonArray = new JSONArray(response);
				// As in addFollow, an empty array echoes obraTorIds back with success false.
				if (jsonArray == null || jsonArray.length() == 0) {
					ids = obraTorIds;
				} else {
					final int size = jsonArray.length();
					result = true;
					for (int i = 0; i < size; i++) {
						final JSONObject jsonObject = jsonArray
								.getJSONObject(i);
						if (jsonObject != null) {
							String resultString = jsonObject
									.optString(TAG_RESULT);
							if (!TextUtils.isEmpty(resultString)) {
								boolean flag = (RESULT_SUCCESS).equals(resultString
										.trim());
								if (!flag
										&& (RESULT_HAD_FOLLOW)
												.equals(resultString.trim())) {
									flag = true;
								}
								if (flag) {
									ids += jsonObject.optInt(TAG_OBRATOR_ID) + ",";
								} else {
									result = false;
								}
							}
						} else {
							result = false;
						}
					}
					if (ids.length() > 0 && ids.endsWith(",")) {
						ids = ids.substring(0, ids.length() - 1);
					}
				}
			}
		} catch (JSONException e) {
			if (DEBUG) {
				e.printStackTrace();
			}
		}
		final Object[] result_data = new Object[2];
		result_data[0] = result;
		result_data[1] = ids;
		return result_data;
	}

}
