package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK's BaiduMap: keeps the overlays, the centre, the info window and the
 * user's location data in memory and draws nothing. A tap on the MapView over a marker's icon goes
 * to the marker click listener; the info window's view is shown inside the MapView.
 */
public class BaiduMap {

	/** Side of the square that a marker without a bitmap icon answers taps in, in pixels. */
	private static final int DEFAULT_ICON_SIZE = 48;

	private final MapView mapView;
	private final Projection projection = new Projection(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private LatLng center = new LatLng(0, 0);
	private OnMarkerClickListener markerClickListener;
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private MyLocationData locationData;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		if (overlay instanceof Marker && ((Marker) overlay).getIcon() != null) {
			((Marker) overlay).getIcon().getBitmap(mapView.getContext());
		}
		overlays.add(overlay);
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		overlays.clear();
		hideInfoWindow();
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.target;
		mapView.requestLayout();
	}

	public Projection getProjection() {
		return projection;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		mapView.addView(window.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	/** While the location layer is off, location data is not taken. */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		if (myLocationEnabled) {
			locationData = data;
		}
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	LatLng getCenter() {
		return center;
	}

	int getWidth() {
		return mapView.getWidth();
	}

	int getHeight() {
		return mapView.getHeight();
	}

	InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** A tap at a screen point: the topmost marker whose icon (anchored at its bottom centre) holds it. */
	void onTap(Point point) {
		if (markerClickListener == null) {
			return;
		}
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (!(overlays.get(i) instanceof Marker)) {
				continue;
			}
			Marker marker = (Marker) overlays.get(i);
			Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(mapView.getContext());
			int w = icon == null ? DEFAULT_ICON_SIZE : icon.getWidth();
			int h = icon == null ? DEFAULT_ICON_SIZE : icon.getHeight();
			Point anchor = projection.toScreenLocation(marker.getPosition());
			if (point.x >= anchor.x - w / 2 && point.x <= anchor.x + w / 2
					&& point.y >= anchor.y - h && point.y <= anchor.y) {
				if (markerClickListener.onMarkerClick(marker)) {
					return;
				}
			}
		}
	}
}
