/*
 * Stand-in for the app's ngrss web server, which cannot be had here: a small working server on
 * 127.0.0.1 that serves the channels, games, server openings, gift packs and events of a JSON data
 * file (data.json beside it is a sample) and keeps follows and favourites per device id (imei)
 * while it runs. Every answer is computed from the data and the request.
 */
package com.obrator.ngrss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves JSON read once from a data file over HTTP on the loopback address, choosing each answer
 * by the path after /ngrss/ and the URL query arguments. Game follows (game id to channel id) and
 * favourites are kept only in memory, one map per imei query value. Server lists, gift packs and
 * events carry their game and channel names, and gift and event lists come in pages of the file's
 * pageSize, or 3 when it is absent. The synchronized handler answers 404 with an empty body for an
 * unknown path, and 400 with the exception message when parsing or lookup fails.
 */
public class NgrssServer {
	private final HttpServer server;
	private final JSONObject data;
	private final int pageSize;
	/** imei -> (game id -> channel id) */
	private final Map<String, Map<Integer, Integer>> follows = new HashMap<>();
	/** imei -> ("type:id" -> favourite row) */
	private final Map<String, Map<String, JSONObject>> favorites = new HashMap<>();

	/**
	 * Starts a server on 127.0.0.1:port serving the given data file.
	 */
	public static NgrssServer start(int port, String dataFile) throws IOException, JSONException {
		return new NgrssServer(port, dataFile);
	}

	private NgrssServer(int port, String dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		pageSize = data.optInt("pageSize", 3);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ngrss/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String body;
		int status = 200;
		try {
			Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
			String path = exchange.getRequestURI().getPath().substring("/ngrss/".length());
			String imei = q.getOrDefault("imei", "");
			switch (path) {
			case "channel":
				body = data.getJSONArray("channels").toString();
				break;
			case "obrator":
				body = games(q.containsKey("imei") ? followsOf(imei) : null).toString();
				break;
			case "server":
				body = servers(followsOf(imei)).toString();
				break;
			case "gift":
				body = news("gifts", "GIFT_ID", "GIFTS", q).toString();
				break;
			case "activity":
				body = news("activitys", "ACTIVITY_ID", "ACTIVITYS", q).toString();
				break;
			case "addfollow":
				body = follow(followsOf(imei), q.get("ngids"), q.get("channelids"), true).toString();
				break;
			case "unfollow":
				body = follow(followsOf(imei), q.get("ngids"), null, false).toString();
				break;
			case "addfavorite":
				body = favorite(favoritesOf(imei), imei, q.get("newstypeid"), q.get("newsids"), true).toString();
				break;
			case "unfavorite":
				body = favorite(favoritesOf(imei), imei, q.get("newstypeid"), q.get("newsids"), false).toString();
				break;
			case "favorite":
				body = new JSONArray(favoritesOf(imei).values()).toString();
				break;
			default:
				status = 404;
				body = "";
			}
		} catch (JSONException | RuntimeException e) {
			status = 400;
			body = String.valueOf(e.getMessage());
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> result = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return result;
	}

	private Map<Integer, Integer> followsOf(String imei) {
		return follows.computeIfAbsent(imei, k -> new LinkedHashMap<>());
	}

	private Map<String, JSONObject> favoritesOf(String imei) {
		return favorites.computeIfAbsent(imei, k -> new LinkedHashMap<>());
	}

	private JSONObject find(String table, String key, int id) throws JSONException {
		JSONArray rows = data.getJSONArray(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getInt(key) == id) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/** All games, or only those in the given follow map. */
	private JSONArray games(Map<Integer, Integer> only) throws JSONException {
		JSONArray games = data.getJSONArray("games");
		JSONArray result = new JSONArray();
		for (int i = 0; i < games.length(); i++) {
			if (only == null || only.containsKey(games.getJSONObject(i).getInt("OBRATOR_ID"))) {
				result.put(games.getJSONObject(i));
			}
		}
		return result;
	}

	/** The row with the game's and channel's names and the channel's icon filled in. */
	private JSONObject joined(JSONObject row) throws JSONException {
		JSONObject result = new JSONObject(row.toString());
		JSONObject game = find("games", "OBRATOR_ID", row.getInt("OBRATOR_ID"));
		JSONObject channel = find("channels", "CHANNEL_ID", row.getInt("CHANNEL_ID"));
		result.put("OBRATOR_NAME", game == null ? "" : game.getString("NAME"));
		result.put("CHANNEL_NAME", channel == null ? "" : channel.getString("CHANNEL_NAME"));
		result.put("CHANNEL_ICON", channel == null ? "" : channel.getString("ICON"));
		return result;
	}

	private JSONObject servers(Map<Integer, Integer> followed) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray servers = data.getJSONArray("servers");
		for (int gameId : followed.keySet()) {
			JSONObject game = find("games", "OBRATOR_ID", gameId);
			JSONArray openings = new JSONArray();
			for (int i = 0; i < servers.length(); i++) {
				if (servers.getJSONObject(i).getInt("OBRATOR_ID") == gameId) {
					openings.put(joined(servers.getJSONObject(i)));
				}
			}
			list.put(new JSONObject().put("OBRATOR_ID", gameId).put("OBRATOR_NAME", game.getString("NAME"))
					.put("SERVER_LISTS", openings));
		}
		return new JSONObject().put("SERVER", list);
	}

	/**
	 * A game's gift packs or events: one item by id, or a page (after lastid) with REMAIN_TOTAL,
	 * the number of items left after it.
	 */
	private JSONObject news(String table, String idKey, String arrayKey, Map<String, String> q) throws JSONException {
		int gameId = Integer.parseInt(q.get("ngid"));
		JSONArray rows = data.getJSONArray(table);
		JSONArray ofGame = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getInt("OBRATOR_ID") == gameId) {
				ofGame.put(joined(rows.getJSONObject(i)));
			}
		}
		JSONArray page = new JSONArray();
		int remain = 0;
		if (q.containsKey("id")) {
			for (int i = 0; i < ofGame.length(); i++) {
				if (ofGame.getJSONObject(i).getString(idKey).equals(q.get("id"))) {
					page.put(ofGame.getJSONObject(i));
				}
			}
		} else {
			int from = 0;
			if (q.containsKey("lastid")) {
				for (int i = 0; i < ofGame.length(); i++) {
					if (ofGame.getJSONObject(i).getString(idKey).equals(q.get("lastid"))) {
						from = i + 1;
					}
				}
			}
			int to = Math.min(from + pageSize, ofGame.length());
			for (int i = from; i < to; i++) {
				page.put(ofGame.getJSONObject(i));
			}
			remain = ofGame.length() - to;
		}
		return new JSONObject().put("REMAIN_TOTAL", remain).put(arrayKey, page);
	}

	private JSONArray follow(Map<Integer, Integer> followed, String ids, String channelIds, boolean add)
			throws JSONException {
		String[] games = ids.split(",");
		String[] channels = channelIds == null ? new String[0] : channelIds.split(",");
		JSONArray result = new JSONArray();
		for (int i = 0; i < games.length; i++) {
			int gameId = Integer.parseInt(games[i].trim());
			String answer;
			if (find("games", "OBRATOR_ID", gameId) == null) {
				answer = "NOT_FOUND";
			} else if (add) {
				answer = followed.containsKey(gameId) ? "HAD_FOLLOW" : "SUCCESS";
				followed.put(gameId, i < channels.length ? Integer.parseInt(channels[i].trim()) : -1);
			} else {
				followed.remove(gameId);
				answer = "SUCCESS";
			}
			result.put(new JSONObject().put("RESULT", answer).put("OBRATOR_ID", gameId));
		}
		return result;
	}

	/** Favourite type 1 is a gift pack, type 2 an event. */
	private JSONArray favorite(Map<String, JSONObject> saved, String imei, String type, String ids, boolean add)
			throws JSONException {
		boolean gift = "1".equals(type);
		JSONArray result = new JSONArray();
		for (String id : ids.split(",")) {
			int newsId = Integer.parseInt(id.trim());
			JSONObject item = find(gift ? "gifts" : "activitys", gift ? "GIFT_ID" : "ACTIVITY_ID", newsId);
			String key = type + ":" + newsId;
			String answer;
			if (item == null || !("1".equals(type) || "2".equals(type))) {
				answer = "NOT_FOUND";
			} else if (add) {
				answer = saved.containsKey(key) ? "HAD_FAVORITE" : "SUCCESS";
				if (!saved.containsKey(key)) {
					JSONObject row = joined(item);
					saved.put(key, new JSONObject().put("NEWS_ID", newsId).put("NEWS_TYPE_ID", Integer.parseInt(type))
							.put("NEWS_TITLE", item.getString("TITLE")).put("OBRATOR_ID", item.getInt("OBRATOR_ID"))
							.put("OBRATOR_NAME", row.getString("OBRATOR_NAME"))
							.put("CHANNEL_NAME", row.getString("CHANNEL_NAME"))
							.put("CHANNEL_ICON", row.getString("CHANNEL_ICON")).put("IMEI", imei)
							.put("CREATED_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
				}
			} else {
				saved.remove(key);
				answer = "SUCCESS";
			}
			result.put(new JSONObject().put("RESULT", answer).put("FAVORITE_ID", newsId));
		}
		return result;
	}
}
