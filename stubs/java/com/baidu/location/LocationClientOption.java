package com.baidu.location;

/**
 * Stand-in for the Baidu Location SDK's LocationClientOption: whether GPS is used, the coordinate
 * type asked for and the time between fixes in milliseconds.
 */
public class LocationClientOption {

	boolean openGps;
	String coorType;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
