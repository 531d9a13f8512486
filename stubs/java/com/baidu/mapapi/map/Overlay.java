package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu Map SDK's Overlay: something the map holds in memory (it draws nothing).
 */
public abstract class Overlay {
}
