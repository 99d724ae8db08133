/*
 * Plain holder for a selectable city's name, latitude and longitude, each with a getter and setter
 * that do no checks.
 */
package com.pelnevex.kdzj4android.model;

/**
 * 首页可选的城市及其坐标
 */
public class City {

	private String Name;
	private double Latitude;
	private double Longitude;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

}
