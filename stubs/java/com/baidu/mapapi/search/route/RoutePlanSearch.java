package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.Collections;

/**
 * Stand-in for the Baidu Map SDK's RoutePlanSearch. An end given by a place's name is found with the
 * GeoCoder stand-in (android.location.Geocoder). The route runs straight between the two ends: its
 * length is their great-circle distance, its time that length at walking pace (4.5 km/h) or at a
 * city bus's average speed with its stops (18 km/h). The answer reaches the listener on the main
 * thread: NO_ERROR with one route line, or the geocoder's error and no lines.
 */
public class RoutePlanSearch {

	private static final double EARTH_RADIUS = 6371000;
	private static final double WALKING_SPEED = 1.25;
	private static final double TRANSIT_SPEED = 5;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		return plan(option.from, option.to, null, true);
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		return plan(option.from, option.to, option.city, false);
	}

	/**
	 * Only forgets the listener, so an answer that is still on its way is dropped in run; the
	 * SDK's destroy also releases the search object's own resources.
	 */
	public void destroy() {
		listener = null;
	}

	/** Finds both ends, then answers with the route between them. */
	private boolean plan(PlanNode from, final PlanNode to, final String city, final boolean walking) {
		return locate(from, city, new Located() {
			@Override
			public void at(SearchResult.ERRORNO error, final LatLng start) {
				if (start == null) {
					answer(error, null, null, walking);
				} else if (!locate(to, city, new Located() {
					@Override
					public void at(SearchResult.ERRORNO error, LatLng end) {
						answer(error, start, end, walking);
					}
				})) {
					answer(SearchResult.ERRORNO.NETWORK_ERROR, null, null, walking);
				}
			}
		});
	}

	private interface Located {
		void at(SearchResult.ERRORNO error, LatLng location);
	}

	/** Hands the node's position to found, geocoding its place name when it has no position. */
	private boolean locate(PlanNode node, String city, final Located found) {
		if (node.location != null) {
			found.at(SearchResult.ERRORNO.NO_ERROR, node.location);
			return true;
		}
		GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				found.at(result.error, result.getLocation());
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			}
		});
		return geoCoder.geocode(new GeoCodeOption().city(node.city != null ? node.city : city).address(node.name));
	}

	private void answer(final SearchResult.ERRORNO error, LatLng start, LatLng end, final boolean walking) {
		final RouteNode starting = start == null ? null : new RouteNode(start);
		final RouteNode terminal = end == null ? null : new RouteNode(end);
		final int distance = start == null || end == null ? 0 : (int) Math.round(distance(start, end));
		final int duration = (int) Math.round(distance / (walking ? WALKING_SPEED : TRANSIT_SPEED));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				boolean found = error == SearchResult.ERRORNO.NO_ERROR;
				if (walking) {
					listener.onGetWalkingRouteResult(new WalkingRouteResult(error, found ? Collections
							.singletonList(new WalkingRouteLine(starting, terminal, distance, duration)) : null));
				} else {
					listener.onGetTransitRouteResult(new TransitRouteResult(error, found ? Collections
							.singletonList(new TransitRouteLine(starting, terminal, distance, duration)) : null));
				}
			}
		});
	}

	/** Great-circle distance in metres (haversine). */
	private static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}
}
