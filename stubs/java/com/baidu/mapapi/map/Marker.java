package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK's Marker: a pin at a position with an icon, kept in memory by
 * BaiduMap; tapping the map on its icon reports it to the map's marker click listener.
 */
public class Marker extends Overlay {

	private final LatLng position;
	private final BitmapDescriptor icon;

	Marker(LatLng position, BitmapDescriptor icon) {
		this.position = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	BitmapDescriptor getIcon() {
		return icon;
	}
}
