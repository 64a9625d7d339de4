/*
 * Holds one opening's id, channel, district and date as plain fields. Dates stay text, and the
 * channel id and name are set separately with no check between them.
 */
package com.obrator.knownall.bean;

/**
 * One server opening of a game.
 */
public class KaifuItem {
	/**
	 * A text id, unlike the int channel id.
	 */
	private String id;
	private int channelId;
	private String channelName;
	private String district;
	private String date;

	public void setId(String id) {
		this.id = id;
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

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
