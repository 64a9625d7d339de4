/*
 * Holds one game's listing details, its followed and cloud flags, and the channel chosen for it,
 * as plain fields with no checks. GroupAdapter filters on the followed flag, and the first-use
 * scan toggles it. The tests read cloud as meaning that the server has the follow.
 */
package com.obrator.knownall.bean;

/**
 * A followed or followable game, as ngrss lists it and the game table stores it.
 */
public class ObraTor {
	private int id;
	private String name;
	private int rate;
	private String size;
	private String icon;
	private String description;
	private String contactInfo;
	private String type;
	private String officialPackageName;
	/**
	 * Changed in place by the scan list and by followGames in the tests, so every holder of the
	 * same object sees the change.
	 */
	private boolean followed;
	private boolean cloud;
	/**
	 * May be null; the scan test reads the name of the channel attached to the installed game.
	 */
	private GameChannel channel;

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

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOfficialPackageName() {
		return officialPackageName;
	}

	public void setOfficialPackageName(String officialPackageName) {
		this.officialPackageName = officialPackageName;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public boolean isCloud() {
		return cloud;
	}

	public void setCloud(boolean cloud) {
		this.cloud = cloud;
	}

	public GameChannel getChannel() {
		return channel;
	}

	public void setChannel(GameChannel channel) {
		this.channel = channel;
	}
}
