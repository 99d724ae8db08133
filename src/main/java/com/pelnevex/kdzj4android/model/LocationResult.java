/*
 * Holder for a city name and coordinates. App fills it after a location fix, leaving the city name
 * as an empty string when the geocoder finds none.
 */
package com.pelnevex.kdzj4android.model;

/**
 * 定位结果（或选中的城市）：城市名和坐标
 */
public class LocationResult {

	private String CityName;
	private double Latitude;
	private double Longitude;

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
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
