/*
 * Initialises the image loader once per process, with memory and disk caching on by default. It
 * also keeps a registry of live screens, which screens are added to and removed from, so that
 * exitActivity can finish them all. Location and navigation-engine state are static fields shared
 * across screens.
 */
package cn.dalrario.weinan.travel.application;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up the image loader, keeps the open screens so that exitActivity can
 * close them all, and holds the last location fix and the navigation engine state.
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate, so it is null until the Application has been created.
	 */
	private static MyApplication instance;

	/** 导航引擎是否初始化成功 */
	public static boolean mIsBaiduNavEngineInitSuccess = false;
	/** 最近一次定位的纬度 */
	public static double latitude;
	/** 最近一次定位的经度 */
	public static double longitude;

	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build();
		// Application.onCreate runs before any activity, so the ImageLoader.getInstance() calls in
		// the adapters find it already configured.
		ImageLoader.getInstance().init(config);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 退出程序：关闭所有已打开的页面
	 */
	public void exitActivity() {
		// A copy is looped over: if finishing leads to removeActivity during the loop, changing
		// the live list would throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// Clearing afterwards also drops any screen that was never removed.
		activities.clear();
	}
}
