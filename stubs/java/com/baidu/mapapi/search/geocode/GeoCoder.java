package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK's GeoCoder: hands on to android.location.Geocoder. geocode looks up
 * "city + address" (one result) on a background thread and posts a GeoCodeResult to the listener on
 * the main thread: NO_ERROR with the position found, RESULT_NOT_FOUND when there is none, or
 * NETWORK_ERROR when the platform geocoder fails. It uses the context given to SDKInitializer (a
 * MapView gives its own).
 */
public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private Geocoder geocoder;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Returns false when no context is known yet, so no lookup starts. */
	public boolean geocode(GeoCodeOption option) {
		Context context = SDKInitializer.getContext();
		if (context == null) {
			return false;
		}
		if (geocoder == null) {
			geocoder = new Geocoder(context);
		}
		final String name = option.city + option.address;
		new Thread(new Runnable() {
			@Override
			public void run() {
				lookUp(name);
			}
		}).start();
		return true;
	}

	private void lookUp(String name) {
		if (Build.VERSION.SDK_INT >= 33) {
			geocoder.getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					post(toResult(addresses));
				}

				@Override
				public void onError(String errorMessage) {
					post(new GeoCodeResult(SearchResult.ERRORNO.NETWORK_ERROR, null));
				}
			});
		} else {
			try {
				post(toResult(geocoder.getFromLocationName(name, 1)));
			} catch (IOException e) {
				post(new GeoCodeResult(SearchResult.ERRORNO.NETWORK_ERROR, null));
			}
		}
	}

	private static GeoCodeResult toResult(List<Address> addresses) {
		if (addresses == null || addresses.isEmpty() || !addresses.get(0).hasLatitude()
				|| !addresses.get(0).hasLongitude()) {
			return new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		}
		Address found = addresses.get(0);
		// The platform geocoder's degrees are passed on unconverted, unlike the Baidu SDK, whose
		// results are in its own BD-09 coordinates by default.
		return new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, new LatLng(found.getLatitude(), found.getLongitude()));
	}

	private void post(final GeoCodeResult result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
	}
}
