/*
 * Plain data holder that ties a member id to a line: ids, display text, an image reference, two
 * prices and two counters. Every field is private and is reached only through a matching getter
 * and setter, with no validation or derived values. Any file that also imports
 * java.util.Collection must qualify one of the two names.
 */
package com.pelnevex.kdzj4android.model;

public class Collection {

	/**
	 * The field names are capitalized while the accessors follow bean naming, so the property seen
	 * through getId is id, not Id; code that reads the fields directly sees the capitalized names.
	 */
	private String Id;
	private String LineID;
	private String LineImage;
	private String LineName;
	private String MemberID;
	/**
	 * Prices are doubles, so sums can show binary rounding; for example 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private double TotalPrice;
	private double SalePrice;
	private String LineSubTitle;
	private String LineTitle;
	/**
	 * Both counters are primitive ints, so an unset count reads 0 rather than null.
	 */
	private int PageView;
	private int mothQuantity;
	private String LineDescriptionId;
	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getLineID() {
		return LineID;
	}

	public void setLineID(String lineID) {
		LineID = lineID;
	}

	public String getLineImage() {
		return LineImage;
	}

	public void setLineImage(String lineImage) {
		LineImage = lineImage;
	}

	public String getLineName() {
		return LineName;
	}

	public void setLineName(String lineName) {
		LineName = lineName;
	}

	public String getMemberID() {
		return MemberID;
	}

	public void setMemberID(String memberID) {
		MemberID = memberID;
	}

	public double getTotalPrice() {
		return TotalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		TotalPrice = totalPrice;
	}

	public double getSalePrice() {
		return SalePrice;
	}

	public void setSalePrice(double salePrice) {
		SalePrice = salePrice;
	}

	public String getLineSubTitle() {
		return LineSubTitle;
	}

	public void setLineSubTitle(String lineSubTitle) {
		LineSubTitle = lineSubTitle;
	}

	public String getLineTitle() {
		return LineTitle;
	}

	public void setLineTitle(String lineTitle) {
		LineTitle = lineTitle;
	}

	public int getPageView() {
		return PageView;
	}

	public void setPageView(int pageView) {
		PageView = pageView;
	}

	public int getMothQuantity() {
		return mothQuantity;
	}

	public void setMothQuantity(int mothQuantity) {
		this.mothQuantity = mothQuantity;
	}

	public String getLineDescriptionId() {
		return LineDescriptionId;
	}

	public void setLineDescriptionId(String lineDescriptionId) {
		LineDescriptionId = lineDescriptionId;
	}	
}
