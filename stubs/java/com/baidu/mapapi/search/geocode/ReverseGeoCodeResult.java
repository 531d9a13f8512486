package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu Map SDK's ReverseGeoCodeResult. The stand-in geocoder only looks up
 * addresses, so none is ever made; the type exists for the listener's signature.
 */
public class ReverseGeoCodeResult extends SearchResult {
}
