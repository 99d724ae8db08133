/*
 * Holds one payment record for an order: payment number, amount, time, mode, bank, channel and
 * status, plus the order id, line name, ordering time and order state. Every field is a String,
 * amounts and statuses included, so nothing is parsed or validated here.
 */
package com.pelnevex.kdzj4android.model;

public class OrderPay {

	private String ID;
	private String PaymentNumber;
	/**
	 * PayMoney is text, so sums or comparisons need parsing first; for example "9.00" sorts after
	 * "12.50" as text, even though it is the smaller amount.
	 */
	private String PayMoney;
	private String PayTime;
	private String PayMode;
	private String BankName;
	private String Channel;
	private String PayStatus;
	/**
	 * listNum and lineName start lowercase, yet their accessors follow the same getX/setX form as
	 * the rest.
	 */
	private String listNum;
	private String OrderID;
	private String lineName;
	private String OrderingTime;
	/**
	 * OrderState here is a String while Order.State is an int, so the two cannot be compared
	 * directly without conversion.
	 */
	private String OrderState;
	
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getPaymentNumber() {
		return PaymentNumber;
	}

	public void setPaymentNumber(String paymentNumber) {
		PaymentNumber = paymentNumber;
	}

	public String getPayMoney() {
		return PayMoney;
	}

	public void setPayMoney(String payMoney) {
		PayMoney = payMoney;
	}

	public String getPayTime() {
		return PayTime;
	}

	public void setPayTime(String payTime) {
		PayTime = payTime;
	}

	public String getPayMode() {
		return PayMode;
	}

	public void setPayMode(String payMode) {
		PayMode = payMode;
	}

	public String getBankName() {
		return BankName;
	}

	public void setBankName(String bankName) {
		BankName = bankName;
	}

	public String getChannel() {
		return Channel;
	}

	public void setChannel(String channel) {
		Channel = channel;
	}


	public String getPayStatus() {
		return PayStatus;
	}

	public void setPayStatus(String payStatus) {
		PayStatus = payStatus;
	}

	public String getListNum() {
		return listNum;
	}

	public void setListNum(String listNum) {
		this.listNum = listNum;
	}

	public String getOrderID() {
		return OrderID;
	}

	public void setOrderID(String orderID) {
		OrderID = orderID;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getOrderingTime() {
		return OrderingTime;
	}

	public void setOrderingTime(String orderingTime) {
		OrderingTime = orderingTime;
	}

	public String getOrderState() {
		return OrderState;
	}

	public void setOrderState(String orderState) {
		OrderState = orderState;
	}

	
}
