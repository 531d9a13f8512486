package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

/**
 * Stand-in for the Baidu Navi SDK's BaiduNaviManager. There is no navigation engine: initEngine
 * reports the start, a passed key check (status 0) and the engine's success; launchNavigator hands
 * the trip (start and end coordinates and names) to the listener's onJumpToNavigator in a Bundle
 * under the KEY_* names, for the app's navigation screen to show.
 */
public class BaiduNaviManager {

	public static final String KEY_START_LATITUDE = "start_latitude";
	public static final String KEY_START_LONGITUDE = "start_longitude";
	public static final String KEY_START_NAME = "start_name";
	public static final String KEY_END_LATITUDE = "end_latitude";
	public static final String KEY_END_LONGITUDE = "end_longitude";
	public static final String KEY_END_NAME = "end_name";

	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	private BaiduNaviManager() {
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Ignores the activity and the directory and never calls engineInitFail; the SDK's engine
	 * start can fail, for example when its key check does not pass.
	 */
	public void initEngine(Activity activity, String sdcardDir, BNaviEngineManager.NaviEngineInitListener initListener,
			LBSAuthManagerListener authListener) {
		initListener.engineInitStart();
		authListener.onAuthResult(0, "");
		initListener.engineInitSuccess();
	}

	/** The route options (calculation mode, real GPS, strategy) are not used: there is no route. */
	public boolean launchNavigator(Activity activity, double startLatitude, double startLongitude, String startName,
			double endLatitude, double endLongitude, String endName, int calcMode, boolean realGps, int strategy,
			OnStartNavigationListener listener) {
		Bundle bundle = new Bundle();
		bundle.putDouble(KEY_START_LATITUDE, startLatitude);
		bundle.putDouble(KEY_START_LONGITUDE, startLongitude);
		bundle.putString(KEY_START_NAME, startName);
		bundle.putDouble(KEY_END_LATITUDE, endLatitude);
		bundle.putDouble(KEY_END_LONGITUDE, endLongitude);
		bundle.putString(KEY_END_NAME, endName);
		listener.onJumpToNavigator(bundle);
		return true;
	}
}
