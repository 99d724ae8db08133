/*
 * Push message stored in a local database table whose columns carry the field names. id and
 * MessageTitle have setters but no getters.
 */
package com.pelnevex.kdzj4android.model;

/**
 * 推送消息，保存在本地数据库（列名即字段名，查询用到 isRead 和 MessageTime）
 */
public class PushMessage {

	/**
	 * 推送编号，本地表的主键
	 */
	private String id;
	private String MessageTitle;
	private String MessageContent;
	/**
	 * 收到的时间，毫秒数的字符串
	 */
	private String MessageTime;
	/**
	 * Starts as false, so a new message counts as unread until setIsRead(true).
	 */
	private boolean isRead;
	/**
	 * 消息类型 001~007，空串表示没有类型
	 */
	private String ExtrasType = "";
	private String ExtrasUrl;

	public void setId(String id) {
		this.id = id;
	}

	public void setMessageTitle(String messageTitle) {
		MessageTitle = messageTitle;
	}

	public String getMessageContent() {
		return MessageContent;
	}

	public void setMessageContent(String messageContent) {
		MessageContent = messageContent;
	}

	public String getMessageTime() {
		return MessageTime;
	}

	public void setMessageTime(String messageTime) {
		MessageTime = messageTime;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getExtrasType() {
		return ExtrasType;
	}

	public void setExtrasType(String extrasType) {
		ExtrasType = extrasType;
	}

	public String getExtrasUrl() {
		return ExtrasUrl;
	}

	public void setExtrasUrl(String extrasUrl) {
		ExtrasUrl = extrasUrl;
	}

}
