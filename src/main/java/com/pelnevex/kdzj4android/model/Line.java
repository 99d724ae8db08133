/*
 * Holds one line's descriptive data: its id, full, short and sub titles, a name, a main image
 * reference, remarks, and a nested LineImageName object. Each field has a plain getter and setter
 * with no checks.
 */
package com.pelnevex.kdzj4android.model;

public class Line {

	private String LineID;
	private String LineTitle;
	// 简短的标题
	private String LineShortTitle;
	private String LineSubTitle;
	/**
	 * Unlike the other fields, this one starts lowercase and holds an object rather than a string;
	 * it is null until set, so check it before reading through it.
	 */
	private LineImageName lineImageName;
	private String Name;
	private String MainImage;
	private String Remarks;

	public String getLineID() {
		return LineID;
	}

	public void setLineID(String lineID) {
		LineID = lineID;
	}

	public String getLineTitle() {
		return LineTitle;
	}

	public void setLineTitle(String lineTitle) {
		LineTitle = lineTitle;
	}

	public String getLineSubTitle() {
		return LineSubTitle;
	}

	public void setLineSubTitle(String lineSubTitle) {
		LineSubTitle = lineSubTitle;
	}

	public String getLineShortTitle() {
		return LineShortTitle;
	}

	public void setLineShortTitle(String lineShortTitle) {
		LineShortTitle = lineShortTitle;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getMainImage() {
		return MainImage;
	}

	public void setMainImage(String mainImage) {
		MainImage = mainImage;
	}

	public LineImageName getLineImageName() {
		return lineImageName;
	}

	public void setLineImageName(LineImageName lineImageName) {
		this.lineImageName = lineImageName;
	}

	public String getRemarks() {
		return Remarks;
	}

	public void setRemarks(String remarks) {
		Remarks = remarks;
	}

	
}
