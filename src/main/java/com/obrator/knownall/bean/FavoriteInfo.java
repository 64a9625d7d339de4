/*
 * Plain holder of one favourite's fields, filled from the database or the server and read back
 * through getters. It does no checking, so type, the date text and the two flags mean only what
 * the storing code puts in them.
 */
package com.obrator.knownall.bean;

/**
 * A favourite gift pack (type 1) or event (type 2); delete marks a local removal, cloud a state the server has.
 */
public class FavoriteInfo {
	/**
	 * The test stores 301 here and finds it again by the text "301" together with type 2, so
	 * lookups pair the id with the type.
	 */
	private int id;
	private int type;
	private int gameId;
	private String title;
	private String icon;
	/**
	 * In the tests this is the app's device id, the same value sent to the server as imei.
	 */
	private String imei;
	private String gameName;
	private String channelName;
	/**
	 * Kept as text, with no parsing here; the test writes a "yyyy-MM-dd HH:mm:ss" shaped string.
	 */
	private String date;
	private boolean cloud;
	private boolean delete;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isCloud() {
		return cloud;
	}

	public void setCloud(boolean cloud) {
		this.cloud = cloud;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}
}
