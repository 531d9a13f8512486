package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu Map SDK's OnGetRoutePlanResultListener: receives RoutePlanSearch's answers
 * on the main thread.
 */
public interface OnGetRoutePlanResultListener {

	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);
}
