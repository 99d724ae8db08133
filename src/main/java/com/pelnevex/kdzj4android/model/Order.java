/*
 * Holds one order: its id and number, the ordering time as text, an integer state, line ids, title
 * and main image, a count, the amount paid, and three flags. The fields are plain storage behind
 * getters and setters; no state transitions or totals are computed here.
 */
package com.pelnevex.kdzj4android.model;

public class Order {
	private String ID;
	private String Number;
	private String OrderingTime;
	/**
	 * State is an int with no named values here; it reads 0 until set.
	 */
	private int State;
	private String LineId;
	private String LineDescriptionId;
	private String LineTitle;
	private String MainImage;
	private int Count;
	/**
	 * ActualPayment is a double, so amounts such as 0.1 cannot be held exactly, and arithmetic on
	 * them can print as 19.900000000000002.
	 */
	private double ActualPayment;
	private boolean IsHasTicket;
	private boolean myIsCommended;
	private boolean hasOrderTrip;
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getNumber() {
		return Number;
	}

	public void setNumber(String number) {
		Number = number;
	}

	public String getOrderingTime() {
		return OrderingTime;
	}

	public void setOrderingTime(String orderingTime) {
		OrderingTime = orderingTime;
	}

	public int getState() {
		return State;
	}

	public void setState(int state) {
		State = state;
	}

	public double getActualPayment() {
		return ActualPayment;
	}

	public void setActualPayment(double actualPayment) {
		ActualPayment = actualPayment;
	}

	public String getLineId() {
		return LineId;
	}

	public void setLineId(String lineId) {
		LineId = lineId;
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

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
	}

	/**
	 * isHasTicket and setHasTicket give the bean property hasTicket for the field IsHasTicket.
	 */
	public boolean isHasTicket() {
		return IsHasTicket;
	}

	public void setHasTicket(boolean isHasTicket) {
		this.IsHasTicket = isHasTicket;
	}

	public String getMainImage() {
		return MainImage;
	}

	public void setMainImage(String mainImage) {
		MainImage = mainImage;
	}

	/**
	 * The getter keeps the is prefix inside the field name, so the property it exposes is
	 * myIsCommended.
	 */
	public boolean isMyIsCommended() {
		return myIsCommended;
	}

	public void setMyIsCommended(boolean myIsCommended) {
		this.myIsCommended = myIsCommended;
	}

	public boolean isHasOrderTrip() {
		return hasOrderTrip;
	}

	public void setHasOrderTrip(boolean hasOrderTrip) {
		this.hasOrderTrip = hasOrderTrip;
	}

	/**
	 * Writes the same IsHasTicket field as setHasTicket, so the two setters are interchangeable
	 * and the last call wins.
	 */
	public void setIsHasTicket(boolean isHasTicket) {
		this.IsHasTicket = isHasTicket;
	}

}
