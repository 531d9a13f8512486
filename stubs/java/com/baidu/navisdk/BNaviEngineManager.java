package com.baidu.navisdk;

/**
 * Stand-in for the Baidu Navi SDK's BNaviEngineManager: only the engine start callbacks that
 * BaiduNaviManager.initEngine reports to.
 */
public class BNaviEngineManager {

	public interface NaviEngineInitListener {
		void engineInitStart();

		void engineInitSuccess();

		void engineInitFail();
	}
}
