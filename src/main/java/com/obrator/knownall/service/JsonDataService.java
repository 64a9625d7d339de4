/*
 * Turns JSON response text into bean objects: server-opening lists (Kaifu), gift lists and details
 * (Libao), and activity lists and details (Huodong). Each static method parses the text on its own
 * and keeps no shared state. The list parsers that read REMAIN_TOTAL return an Object[] holding
 * the list and that count. The detail parsers read only the first array element. An empty or null
 * response, or malformed JSON, yields an empty list, a zero count or a null bean instead of an
 * exception, because JSONException is caught and only printed.
 */
package com.obrator.knownall.service;

import android.text.TextUtils;

import com.obrator.knownall.bean.Huodong;
import com.obrator.knownall.bean.Kaifu;
import com.obrator.knownall.bean.Libao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataService {
	
	/**
	 * Reads the SERVER array and builds one Kaifu per entry from OBRATOR_ID and OBRATOR_NAME. The
	 * nested SERVER_LISTS array is handed to DataService to build that entry's server list. Always
	 * returns a non-null list, which may be empty.
	 */
	public static ArrayList<Kaifu> parseKaifuList(String response) {
		ArrayList<Kaifu> kaifuList = new ArrayList<Kaifu>();
		try {
			if (!TextUtils.isEmpty(response)) {
				JSONObject tJsonObject = new JSONObject(response);
				// Unlike the other parsers, this uses getJSONArray, which throws when SERVER is
				// missing or is not an array, so such input ends in the catch block with an empty
				// list.
				JSONArray tJsonArray = tJsonObject.getJSONArray("SERVER");
				if (tJsonArray != null) {
					int arrayLength = tJsonArray.length();
					if (arrayLength > 0) {
						for (int i = 0; i < arrayLength; i++) {
							// getJSONObject throws on a non-object element, which ends the loop.
							// Entries added before it stay in the returned list.
							JSONObject tJsonObjectItem = tJsonArray.getJSONObject(i);
							if (tJsonObjectItem != null) {
								Kaifu tKaifu = new Kaifu();
								tKaifu.setId(tJsonObjectItem.optInt("OBRATOR_ID"));
								tKaifu.setName(tJsonObjectItem.optString("OBRATOR_NAME"));
								// optJSONArray gives null when SERVER_LISTS is missing or not an
								// array, and that null is passed on as is.
								tKaifu.setKaifuList(DataService.getKaifuServerList(tJsonObjectItem.optJSONArray("SERVER_LISTS")));
								kaifuList.add(tKaifu);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return kaifuList;
	}
	
	/**
	 * Returns {ArrayList<Libao>, Integer}; callers must cast both slots. Index 1 is the autoboxed
	 * REMAIN_TOTAL, which is 0 when the response is empty or unparsable.
	 */
	public static Object[] parseLibaoList(String response) {
		ArrayList<Libao> libaoList = new ArrayList<Libao>();
		int totalCount = 0;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				totalCount = jsonObject.optInt("REMAIN_TOTAL");
				JSONArray tJsonArray = jsonObject.optJSONArray("GIFTS");
				if (tJsonArray != null) {
					int arrayLength = tJsonArray.length();
					if (arrayLength > 0) {
						for (int i = 0; i < arrayLength; i++) {
							// optJSONObject returns null for non-object elements, so those are
							// skipped and the loop goes on.
							JSONObject tJsonObjectItem = tJsonArray.optJSONObject(i);
							if (tJsonObjectItem != null) {
								Libao libaoItem = new Libao();
								// The opt getters fall back to 0 for missing numeric keys and ""
								// for missing string keys, so a partly filled entry still produces
								// a Libao. GIFT_ID is read as a string, not an int.
								libaoItem.setChannelId(tJsonObjectItem.optInt("CHANNEL_ID"));
								libaoItem.setChannelName(tJsonObjectItem.optString("CHANNEL_NAME"));
								libaoItem.setContent(tJsonObjectItem.optString("CONTENT"));
								libaoItem.setDistrict(tJsonObjectItem.optString("DISTRICT"));
								libaoItem.setEndDate(tJsonObjectItem.optString("END_DATE"));
								libaoItem.setGameId(tJsonObjectItem.optInt("OBRATOR_ID"));
								libaoItem.setGameName(tJsonObjectItem.optString("OBRATOR_NAME"));
								libaoItem.setIcon(tJsonObjectItem.optString("CHANNEL_ICON"));
								libaoItem.setId(tJsonObjectItem.optString("GIFT_ID"));
								libaoItem.setRate(tJsonObjectItem.optInt("RATING"));
								libaoItem.setStartDate(tJsonObjectItem.optString("START_DATE"));
								libaoItem.setTitle(tJsonObjectItem.optString("TITLE"));
								libaoItem.setUrl(tJsonObjectItem.optString("GIFT_URL"));
								libaoList.add(libaoItem);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return new Object[] { libaoList, totalCount };
	}
	
	/**
	 * Builds a Libao from the same keys as parseLibaoList, but only from GIFTS[0]. It returns null
	 * when the response is empty, the array is missing or empty, or the first element is not an
	 * object.
	 */
	public static Libao parseDetailLibao(String response) {
		Libao item = null;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray tJsonArray = jsonObject.optJSONArray("GIFTS");
				if (tJsonArray != null) {
					int arrayLength = tJsonArray.length();
					if (arrayLength > 0) {
						JSONObject tJsonObjectItem = tJsonArray.optJSONObject(0);
						if (tJsonObjectItem != null) {
							item = new Libao();
							item.setChannelId(tJsonObjectItem.optInt("CHANNEL_ID"));
							item.setChannelName(tJsonObjectItem.optString("CHANNEL_NAME"));
							item.setContent(tJsonObjectItem.optString("CONTENT"));
							item.setDistrict(tJsonObjectItem.optString("DISTRICT"));
							item.setEndDate(tJsonObjectItem.optString("END_DATE"));
							item.setGameId(tJsonObjectItem.optInt("OBRATOR_ID"));
							item.setGameName(tJsonObjectItem.optString("OBRATOR_NAME"));
							item.setIcon(tJsonObjectItem.optString("CHANNEL_ICON"));
							item.setId(tJsonObjectItem.optString("GIFT_ID"));
							item.setRate(tJsonObjectItem.optInt("RATING"));
							item.setStartDate(tJsonObjectItem.optString("START_DATE"));
							item.setTitle(tJsonObjectItem.optString("TITLE"));
							item.setUrl(tJsonObjectItem.optString("GIFT_URL"));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return item;
	}

	/**
	 * Same layout as parseLibaoList, with ACTIVITYS in place of GIFTS and ACTIVITY_ID /
	 * ACTIVITY_URL in place of the gift keys. There is no DISTRICT field.
	 */
	public static Object[] parseHuodongList(String response) {
		ArrayList<Huodong> huodongList = new ArrayList<Huodong>();
		int totalCount = 0;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				totalCount = jsonObject.optInt("REMAIN_TOTAL");
				JSONArray tJsonArray = jsonObject.optJSONArray("ACTIVITYS");
				if (tJsonArray != null) {
					int arrayLength = tJsonArray.length();
					if (arrayLength > 0) {
						for (int i = 0; i < arrayLength; i++) {
							JSONObject tJsonObjectItem = tJsonArray.optJSONObject(i);
							if (tJsonObjectItem != null) {
								Huodong huodongItem = new Huodong();
								huodongItem.setChannelId(tJsonObjectItem.optInt("CHANNEL_ID"));
								huodongItem.setChannelName(tJsonObjectItem.optString("CHANNEL_NAME"));
								huodongItem.setContent(tJsonObjectItem.optString("CONTENT"));
								huodongItem.setEndDate(tJsonObjectItem.optString("END_DATE"));
								huodongItem.setGameId(tJsonObjectItem.optInt("OBRATOR_ID"));
								huodongItem.setGameName(tJsonObjectItem.optString("OBRATOR_NAME"));
								huodongItem.setIcon(tJsonObjectItem.optString("CHANNEL_ICON"));
								huodongItem.setId(tJsonObjectItem.optString("ACTIVITY_ID"));
								huodongItem.setRate(tJsonObjectItem.optInt("RATING"));
								huodongItem.setStartDate(tJsonObjectItem.optString("START_DATE"));
								huodongItem.setTitle(tJsonObjectItem.optString("TITLE"));
								huodongItem.setUrl(tJsonObjectItem.optString("ACTIVITY_URL"));
								huodongList.add(huodongItem);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return new Object[] { huodongList, totalCount };
	}
	
	/**
	 * Reads only ACTIVITYS[0]. It returns null in the same cases as parseDetailLibao.
	 */
	public static Huodong parseDetailHuodong(String response) {
		Huodong item = null;
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray tJsonArray = jsonObject.optJSONArray("ACTIVITYS");
				if (tJsonArray != null) {
					int arrayLength = tJsonArray.length();
					if (arrayLength > 0) {
						JSONObject tJsonObjectItem = tJsonArray.optJSONObject(0);
						if (tJsonObjectItem != null) {
							item = new Huodong();
							item.setChannelId(tJsonObjectItem.optInt("CHANNEL_ID"));
							item.setChannelName(tJsonObjectItem.optString("CHANNEL_NAME"));
							item.setContent(tJsonObjectItem.optString("CONTENT"));
							item.setEndDate(tJsonObjectItem.optString("END_DATE"));
							item.setGameId(tJsonObjectItem.optInt("OBRATOR_ID"));
							item.setGameName(tJsonObjectItem.optString("OBRATOR_NAME"));
							item.setIcon(tJsonObjectItem.optString("CHANNEL_ICON"));
							item.setId(tJsonObjectItem.optString("ACTIVITY_ID"));
							item.setRate(tJsonObjectItem.optInt("RATING"));
							item.setStartDate(tJsonObjectItem.optString("START_DATE"));
							item.setTitle(tJsonObjectItem.optString("TITLE"));
							item.setUrl(tJsonObjectItem.optString("ACTIVITY_URL"));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return item;
	}
	
}
