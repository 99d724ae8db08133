/*
 * Serializable record of a saved traveller: id, name, phone, card number and an int card type,
 * each with a getter and setter that do no checks. CardType stays 0 when unset, which is below the
 * numbering that starts at 1.
 */
package com.pelnevex.kdzj4android.model;

import java.io.Serializable;

/**
 * 常用游客
 */
public class Tourists implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ID;
	private String Name;
	private String MobileNumber;
	private String CardNumber;
	/**
	 * 证件类型，从 1 开始：身份证、回乡证、台胞证、护照、军官证、其他
	 */
	private int CardType;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getMobileNumber() {
		return MobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		MobileNumber = mobileNumber;
	}

	public String getCardNumber() {
		return CardNumber;
	}

	public void setCardNumber(String cardNumber) {
		CardNumber = cardNumber;
	}

	public int getCardType() {
		return CardType;
	}

	public void setCardType(int cardType) {
		CardType = cardType;
	}

}
