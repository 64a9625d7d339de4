/*
 * Holds one channel's id, display name, icon URL, link and keywords as plain fields with no
 * checking. ChannelAdapter shows its icon and name.
 */
package com.obrator.knownall.bean;

/**
 * A channel (market) that publishes game versions; keywords are ';'-separated package name parts.
 */
public class GameChannel {
	private int id;
	private String name;
	private String icon;
	private String url;
	/**
	 * Kept as one unsplit string; each reader does its own splitting.
	 */
	private String keywords;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
}
