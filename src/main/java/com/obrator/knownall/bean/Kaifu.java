/*
 * Groups one game's id and name with its list of KaifuItem openings. The list is held by reference
 * and stays null until setKaifuList is called.
 */
package com.obrator.knownall.bean;

import java.util.ArrayList;

/**
 * One followed game with its server openings.
 */
public class Kaifu {
	private int id;
	private String name;
	private ArrayList<KaifuItem> kaifuList;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<KaifuItem> getKaifuList() {
		return kaifuList;
	}

	public void setKaifuList(ArrayList<KaifuItem> kaifuList) {
		this.kaifuList = kaifuList;
	}
}
