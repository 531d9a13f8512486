package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

/**
 * Stand-in for the Baidu Map SDK's TransitRouteLine: a transit route that RoutePlanSearch planned.
 */
public class TransitRouteLine extends RouteLine {

	TransitRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration) {
		super(starting, terminal, distance, duration);
	}
}
