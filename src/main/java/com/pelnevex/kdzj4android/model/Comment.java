/*
 * Holds one comment entry: a member nickname and head-portrait reference, the content and an
 * answer text, image fields, a travel date, and ids and titles that tie it to a line description.
 * All fields are strings except IsHasOrder, and each is reached only through a plain getter and
 * setter.
 */
package com.pelnevex.kdzj4android.model;

public class Comment {
	private String ID;
	private String HeadPortrait;
	private String MemberNickName;
	private String TicketGroupName;
	private String Starting;
	private String Content;
	/**
	 * picList and Images are both single strings; any list of pictures inside them is not split
	 * here.
	 */
	private String picList;
	/**
	 * IsHasOrder is read through isHasOrder and written through setHasOrder, so its bean property
	 * name is hasOrder; it is false until set.
	 */
	private boolean IsHasOrder;
	private String Name;
	private String Images;
	
	private String LineDescriptionId;
	private String LineTitle;
	/**
	 * TravelDate is kept as unparsed text, and no date format is checked here.
	 */
	private String TravelDate;
	private String AnswerContent;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTravelDate() {
		return TravelDate;
	}

	public void setTravelDate(String travelDate) {
		TravelDate = travelDate;
	}

	public String getHeadPortrait() {
		return HeadPortrait;
	}

	public void setHeadPortrait(String headPortrait) {
		HeadPortrait = headPortrait;
	}

	public String getMemberNickName() {
		return MemberNickName;
	}

	public void setMemberNickName(String memberNickName) {
		MemberNickName = memberNickName;
	}

	public String getTicketGroupName() {
		return TicketGroupName;
	}

	public void setTicketGroupName(String ticketGroupName) {
		TicketGroupName = ticketGroupName;
	}

	public String getStarting() {
		return Starting;
	}

	public void setStarting(String starting) {
		Starting = starting;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getPicList() {
		return picList;
	}

	public void setPicList(String picList) {
		this.picList = picList;
	}

	public boolean isHasOrder() {
		return IsHasOrder;
	}

	public void setHasOrder(boolean isHasOrder) {
		IsHasOrder = isHasOrder;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getImages() {
		return Images;
	}

	public void setImages(String images) {
		Images = images;
	}

	public String getLineDescriptionId() {
		return LineDescriptionId;
	}

	public void setLineDescriptionId(String lineDescriptionId) {
		LineDescriptionId = lineDescriptionId;
	}

	public String getLineTitle() {
		return LineTitle;
	}

	public void setLineTitle(String lineTitle) {
		LineTitle = lineTitle;
	}

	public String getAnswerContent() {
		return AnswerContent;
	}

	public void setAnswerContent(String answerContent) {
		AnswerContent = answerContent;
	}

	
}
