package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK's Projection. There is no real map: the map's centre sits at the
 * middle of the MapView and each degree is a fixed number of pixels, longitude to the right and
 * latitude upwards.
 */
public class Projection {

	/** Pixels per degree (about one pixel for five metres). */
	static final double PIXELS_PER_DEGREE = 20000;

	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public Point toScreenLocation(LatLng latLng) {
		LatLng center = map.getCenter();
		// Scale never changes with zoom here, unlike the Baidu SDK's projection, which follows the
		// map's zoom level.
		int x = map.getWidth() / 2 + (int) Math.round((latLng.longitude - center.longitude) * PIXELS_PER_DEGREE);
		int y = map.getHeight() / 2 - (int) Math.round((latLng.latitude - center.latitude) * PIXELS_PER_DEGREE);
		return new Point(x, y);
	}

	public LatLng fromScreenLocation(Point point) {
		LatLng center = map.getCenter();
		double longitude = center.longitude + (point.x - map.getWidth() / 2) / PIXELS_PER_DEGREE;
		double latitude = center.latitude - (point.y - map.getHeight() / 2) / PIXELS_PER_DEGREE;
		return new LatLng(latitude, longitude);
	}
}
