package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu Map SDK's GeoCodeOption: the city and the address within it to look up.
 */
public class GeoCodeOption {

	String city;
	String address;

	public GeoCodeOption city(String city) {
		this.city = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}
}
