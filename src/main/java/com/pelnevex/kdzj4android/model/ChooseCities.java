/*
 * Node of a province and city tree: each node holds an id, a name and its child nodes.
 */
package com.pelnevex.kdzj4android.model;

import java.util.ArrayList;

/**
 * 省市选择的节点（省份的 ChildArea 为其下的市）
 */
public class ChooseCities {

	private int ID;
	private String Name;
	private ArrayList<ChooseCities> ChildArea;

	public int getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	/** 下级地区，没有时为空列表 */
	public ArrayList<ChooseCities> getChildArea() {
		// Creates and keeps an empty list on first use, so callers never get null and can add to
		// the result.
		if (ChildArea == null) {
			ChildArea = new ArrayList<ChooseCities>();
		}
		return ChildArea;
	}

}
