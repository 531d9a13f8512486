/*
 * Shows a route from the device's last known position to a place found by name. onCreateMethod
 * reads the intent and starts a walking or transit search. The search calls back into this
 * activity, and both kinds of result meet in showRoute. showRoute marks the first route's two
 * ends, centres the map on the end and writes the distance and time. onResume, onPause and
 * onDestroyMethod pass the activity lifecycle on to the MapView.
 */
package cn.dalrario.weinan.map;

import android.view.View;
import android.widget.TextView;

import cn.dalrario.weinan.travel.BaseActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.application.MyApplication;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import java.util.List;

/**
 * 路线规划 from my position (MyApplication's last fix) to the place "title" names in 渭南, walking
 * or by transit ("type" is "walk" or "transit"). The route's ends go on the map, its distance and
 * time above it.
 */
public class RoutePlanActivity extends BaseActivity implements OnGetRoutePlanResultListener {

	private MapView mMapView;
	private TextView mResultView;
	private RoutePlanSearch mSearch;
	/**
	 * String resource naming the travel mode. showRoute puts its text into the result line.
	 */
	private int mode;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_routeplan);
		String title = getIntent().getStringExtra("title");
		boolean walk = "walk".equals(getIntent().getStringExtra("type"));
		mode = walk ? R.string.route_walk : R.string.route_transit;
		((TextView) findViewById(R.id.title)).setText(title);
		findViewById(R.id.route_plan_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMapView = (MapView) findViewById(R.id.bmapView);
		mResultView = (TextView) findViewById(R.id.text_content);
		// A latitude or longitude that is not positive counts as no position. No search is made,
		// and mSearch stays null, which onDestroyMethod checks for.
		if (MyApplication.latitude <= 0 || MyApplication.longitude <= 0) {
			mResultView.setText(R.string.route_no_position);
			return;
		}
		PlanNode from = PlanNode.withLocation(new LatLng(MyApplication.latitude, MyApplication.longitude));
		// The destination is looked up by its name within the city, not by coordinates.
		PlanNode to = PlanNode.withCityNameAndPlaceName("渭南", title);
		mSearch = RoutePlanSearch.newInstance();
		// The listener is set before the search starts, so the result always comes back to this
		// activity.
		mSearch.setOnGetRoutePlanResultListener(this);
		if (walk) {
			mSearch.walkingSearch(new WalkingRoutePlanOption().from(from).to(to));
		} else {
			mSearch.transitSearch(new TransitRoutePlanOption().from(from).city("渭南").to(to));
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		showRoute(result, result.getRouteLines());
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		showRoute(result, result.getRouteLines());
	}

	private void showRoute(SearchResult result, List<? extends RouteLine> lines) {
		// A failed search, or one with no routes, leaves the map unchanged and only shows the
		// R.string.result text.
		if (result.error != SearchResult.ERRORNO.NO_ERROR || lines == null || lines.isEmpty()) {
			mResultView.setText(R.string.result);
			return;
		}
		// Only the first route is drawn, even when the search returns several.
		RouteLine line = lines.get(0);
		BaiduMap map = mMapView.getMap();
		// Overlays from an earlier result are removed first, so only one pair of markers is shown.
		map.clear();
		map.addOverlay(new MarkerOptions().position(line.getStarting().getLocation())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
		map.addOverlay(new MarkerOptions().position(line.getTerminal().getLocation())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.maps_marker_blue)));
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(line.getTerminal().getLocation()));
		// The distance is divided by 1000. The duration is divided by 60 and rounded. For example,
		// 2350 and 1530 give 2.35 and 26.
		mResultView.setText(getString(R.string.route_plan_result, getString(mode), line.getDistance() / 1000.0,
				Math.round(line.getDuration() / 60.0)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroyMethod() {
		// super removes this screen from MyApplication's list.
		super.onDestroyMethod();
		if (mSearch != null) {
			mSearch.destroy();
		}
		// The search object is released before the map's own teardown.
		mMapView.onDestroy();
	}
}
