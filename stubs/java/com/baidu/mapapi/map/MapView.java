package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;

/**
 * Stand-in for the Baidu Map SDK's MapView: a view for layouts that draws nothing of its own. It
 * holds a BaiduMap, passes taps to it (for marker clicks) and shows the map's info window view as
 * its child, with the view's bottom centre at the window's position.
 */
public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
		SDKInitializer.initialize(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SDKInitializer.initialize(context);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty body in this stub; the Baidu SDK's MapView resumes rendering in this call.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any release counts as a tap; drags never pan the map, unlike the Baidu SDK's.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			map.onTap(new Point((int) event.getX(), (int) event.getY()));
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = map.getInfoWindow();
		if (window != null) {
			View view = window.view;
			Point p = map.getProjection().toScreenLocation(window.position);
			int x = p.x - view.getMeasuredWidth() / 2;
			int y = p.y - window.yOffset - view.getMeasuredHeight();
			view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
		}
	}
}
