package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu Map SDK's RouteLine: a planned route's ends, its length in metres and its
 * time in seconds.
 */
public class RouteLine {

	private final RouteNode starting;
	private final RouteNode terminal;
	private final int distance;
	private final int duration;

	protected RouteLine(RouteNode starting, RouteNode terminal, int distance, int duration) {
		this.starting = starting;
		this.terminal = terminal;
		this.distance = distance;
		this.duration = duration;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}
}
