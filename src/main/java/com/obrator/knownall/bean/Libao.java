/*
 * Carries one gift pack's title, content, district, validity dates, game, channel, icon, rating
 * and link as plain fields, with no checking.
 */
package com.obrator.knownall.bean;

/**
 * A gift pack (礼包).
 */
public class Libao {
	/**
	 * The id is a String, unlike the int game and channel ids.
	 */
	private String id;
	private String title;
	private String content;
	/**
	 * District is free text; it is the one field Huodong lacks.
	 */
	private String district;
	/**
	 * Dates are kept as text as received; nothing here parses or orders them.
	 */
	private String startDate;
	private String endDate;
	/**
	 * Game id and game name are set separately, so nothing keeps them in step.
	 */
	private int gameId;
	private String gameName;
	private int channelId;
	private String channelName;
	private String icon;
	/**
	 * The rating is a plain int; no range is enforced.
	 */
	private int rate;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
