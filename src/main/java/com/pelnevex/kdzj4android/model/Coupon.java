/*
 * Holds one coupon record: a name and descriptions, an integer discount amount and minimum
 * consumption, a validity window as two time strings, ids for the coupon and an order, a global
 * flag, and two integer codes for status and type. Nothing here compares the amounts or checks the
 * dates; it only stores what the setters are given.
 */
package com.pelnevex.kdzj4android.model;

public class Coupon {

	private String Name;

	/**
	 * DiscountAmount and MinConsumption are ints, so a fractional value such as 9.5 cannot be
	 * stored without first being rounded or scaled.
	 */
	private int DiscountAmount;

	private boolean Global;

	/**
	 * The start and end times stay raw strings; ordering them, or testing whether a moment falls
	 * between them, happens outside this class.
	 */
	private String EffectiveStartTime;

	private String EffectiveEndTime;

	private String CouponID;

	/**
	 * CouponsNum is a String, not a number, so it keeps whatever text is set, leading zeros
	 * included.
	 */
	private String CouponsNum;

	/**
	 * Status and Type are bare ints with no named constants here; they read 0 until set.
	 */
	private int Status;

	private String OrderID;

	private int  MinConsumption;

	private String InterceptDescription;

	private String Description;

	private String EffectiveRange;

	private int Type;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getDiscountAmount() {
		return DiscountAmount;
	}

	public void setDiscountAmount(int discountAmount) {
		DiscountAmount = discountAmount;
	}

	public boolean isGlobal() {
		return Global;
	}

	public void setGlobal(boolean global) {
		Global = global;
	}

	public String getEffectiveStartTime() {
		return EffectiveStartTime;
	}

	public void setEffectiveStartTime(String effectiveStartTime) {
		EffectiveStartTime = effectiveStartTime;
	}

	public String getEffectiveEndTime() {
		return EffectiveEndTime;
	}

	public void setEffectiveEndTime(String effectiveEndTime) {
		EffectiveEndTime = effectiveEndTime;
	}

	public String getCouponID() {
		return CouponID;
	}

	public void setCouponID(String couponID) {
		CouponID = couponID;
	}

	public String getCouponsNum() {
		return CouponsNum;
	}

	public void setCouponsNum(String couponsNum) {
		CouponsNum = couponsNum;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getOrderID() {
		return OrderID;
	}

	public void setOrderID(String orderID) {
		OrderID = orderID;
	}

	public int  getMinConsumption() {
		return MinConsumption;
	}

	public void setMinConsumption(int  minConsumption) {
		MinConsumption = minConsumption;
	}

	public String getInterceptDescription() {
		return InterceptDescription;
	}

	public void setInterceptDescription(String interceptDescription) {
		InterceptDescription = interceptDescription;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getEffectiveRange() {
		return EffectiveRange;
	}

	public void setEffectiveRange(String effectiveRange) {
		EffectiveRange = effectiveRange;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}
}
