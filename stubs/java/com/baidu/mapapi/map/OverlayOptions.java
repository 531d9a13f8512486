package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu Map SDK's OverlayOptions: the description of an overlay that
 * BaiduMap.addOverlay turns into the overlay itself.
 */
public abstract class OverlayOptions {

	abstract Overlay newOverlay();
}
