/*
 * One row of a menu list: a title, an icon resource id, whether it starts a group, and a group id
 * that can be set but has no getter.
 */
package com.pelnevex.kdzj4android.model;

/**
 * “我的”页面菜单的一行
 */
public class ListItem {

	private String Title;
	/**
	 * 图标的资源 id，也用来区分点击的是哪一行
	 */
	private int Icon;
	/**
	 * 是否为一组的第一行
	 */
	private boolean GroupFirst;
	private int GroupId;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public int getIcon() {
		return Icon;
	}

	public void setIcon(int icon) {
		Icon = icon;
	}

	public boolean isGroupFirst() {
		return GroupFirst;
	}

	public void setGroupFirst(boolean groupFirst) {
		GroupFirst = groupFirst;
	}

	public void setGroupId(int groupId) {
		GroupId = groupId;
	}

}
