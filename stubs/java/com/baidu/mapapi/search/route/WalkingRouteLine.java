package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

/**
 * Stand-in for the Baidu Map SDK's WalkingRouteLine: a walking route that RoutePlanSearch planned.
 */
public class WalkingRouteLine extends RouteLine {

	WalkingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration) {
		super(starting, terminal, distance, duration);
	}
}
