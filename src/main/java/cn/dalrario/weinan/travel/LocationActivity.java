/*
 * Shows one destination on a Baidu map and offers driving navigation or route planning to it. The
 * place comes from intent extras: with "x" (longitude) and "y" (latitude) a marker is placed
 * directly, otherwise the title is geocoded and onGetGeoCodeResult fills the same fields p, x and
 * y. A LocationClient feeds fixes to MyLocationListener, which updates the map's location dot and
 * the static position in MyApplication. startNavigation reads either of these as its starting
 * point, and it only launches once the navigation engine started by initNav has reported success.
 */
package cn.dalrario.weinan.travel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.map.RoutePlanActivity;
import cn.dalrario.weinan.staticmap.BNavigatorActivity;
import cn.dalrario.weinan.travel.application.MyApplication;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;

public class LocationActivity extends Activity implements View.OnClickListener,OnGetGeoCoderResultListener {

	private BaiduMap mBaiduMap;
	/**
	 * Started in initView and stopped in onDestroy; it delivers fixes to myListener.
	 */
	LocationClient mLocClient; 
	private Button mdriveButton;
	private Button mtransitButton;
	private Button mwalkButton;
	private TextView mTitleView;
	private MapView mMapView;
	private String address;
	private String title;
	/**
	 * Destination point. It stays null until the extras or a successful geocode supply it, and the
	 * drive button checks for that.
	 */
	private LatLng p;
	BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    public    MyLocationListener myListener = new MyLocationListener();
    /**
     * x holds longitude and y latitude, the order the extras and startNavigation use.
     * Bundle.getDouble yields 0 for a missing key, so both stay 0 until geocoding fills them.
     */
    private double x = 0,y = 0; 
    /**
     * Created only on the geocoding path, so markByAddress must not run before initGeoCoder.
     */
    GeoCoder mSearch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		initView(); 
	}

	private void initView() {
		findViewById(R.id.travel_back).setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.textView1);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();  
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMyLocationEnabled(true);
		// Location setup turns GPS on and asks for bd09ll coordinates so fixes line up with the
		// map. It requests a fix every 1000 ms.
		mLocClient = new LocationClient( this );
        mLocClient.registerLocationListener( myListener );  
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
		// Tapping the marker opens an info window with the title in large text above the address;
		// tapping the window closes it again.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				LinearLayout temp = new LinearLayout(LocationActivity.this);
				temp.setBackgroundResource(R.drawable.location_tips);
				temp.setPadding(30, 20, 30, 50);
				temp.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				TextView view = new TextView(getApplicationContext());
				view.setPadding(0, 5, 0, 5);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				view.setText(title);
				temp.addView(view, params);
				TextView v2=new TextView(getApplicationContext());
				v2.setPadding(0, 5, 0, 5);
				v2.setText(address);
				temp.addView(v2, params);
				temp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mBaiduMap.hideInfoWindow();
					}
				});
				// The local p shadows the destination field. The window anchor is moved 47 screen
				// pixels up from the marker and converted back to a LatLng, so the window sits
				// above the icon. For example, a marker drawn at screen (200, 500) anchors the
				// window at (200, 453).
				LatLng ll = marker.getPosition();
				Point p = mBaiduMap.getProjection().toScreenLocation(ll);
				p.y -= 47;
				LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
				InfoWindow mInfoWindow = new InfoWindow(temp, llInfo, 0);
				mBaiduMap.showInfoWindow(mInfoWindow); 
				return true;
			}
		});
	    Intent intent = getIntent(); 
	    Bundle b = intent.getExtras();
	    title = b.getString("title");
	    address = b.getString("address");
	    x = b.getDouble("x");
	    y = b.getDouble("y");
		if (intent.hasExtra("x") && intent.hasExtra("y")){
			// LatLng takes latitude first, hence y before x.
			p = new LatLng(b.getDouble("y"), b.getDouble("x")) ;
			// Clearing first leaves only the destination marker on the map.
			mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions().position(p).icon(BitmapDescriptorFactory.fromResource(R.drawable.maps_marker_blue)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(p));
		} else {
			// Without coordinates, the title is searched as an address within a fixed city. The
			// answer arrives asynchronously in onGetGeoCodeResult.
			initGeoCoder();
			markByAddress("渭南", title);

		}
		
		mdriveButton = (Button) findViewById(R.id.map_drive);
		mdriveButton.setOnClickListener(this);
		mtransitButton = (Button) findViewById(R.id.map_transit);
		mtransitButton.setOnClickListener(this);
		mwalkButton = (Button) findViewById(R.id.map_walk);
		mwalkButton.setOnClickListener(this);
		// Engine start-up reports through mNaviEngineInitListener, whose success flag gates
		// startNavigation.
		initNav();
		mTitleView.setText(title);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.travel_back:
			this.finish();

			break;
		case R.id.map_drive:
			Log.i("驾车xy", "x=" + x + "Y=" + y + "title=" + title);
			// p is set once the place is known, from the extras or the geocode answer.
			if (p == null) {
				Toast.makeText(this, R.string.result, Toast.LENGTH_SHORT).show();
				break;
			}
			// Latitude goes first, so y comes before x.
			startNavigation(y, x, title);
			break;
		// Transit and walk both hand off to RoutePlanActivity, each with its own "type".
		case R.id.map_transit:
		case R.id.map_walk:
			Log.i("map_search_button", "map_search_button");
			SearchButtonProcess(v);

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The location client is stopped before the map view is destroyed. mMapView is then set to
		// null so MyLocationListener ignores any fix that still arrives.
		if (mLocClient != null) {  
	        mLocClient.stop();  
		}  
		if (mBaiduMap != null) {  
	        mBaiduMap.setMyLocationEnabled(false);  
	    }  
		super.onDestroy();
		mMapView.onDestroy();
		bdB.recycle();
		mMapView = null;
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
	/**
	 * Sends the title from the original extras, or "" when absent, so RoutePlanActivity gets the
	 * same name whether or not geocoding ran.
	 */
	public void SearchButtonProcess(View v) {
		
		Bundle b = getIntent().getExtras();  
		String title = b.getString("title","");
		Intent intent = new Intent(this,RoutePlanActivity.class);
		intent.putExtra("title", title);
		if (v.getId() == R.id.map_drive) {
			intent.putExtra("type", "drive");
			startActivity(intent);
		} else if (v.getId() == R.id.map_transit) {
			intent.putExtra("type", "transit");
			startActivity(intent);
		} else if (v.getId() == R.id.map_walk) {
			intent.putExtra("type", "walk");
			startActivity(intent);
		}
	}
	private void initGeoCoder() {
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	} 
    public void markByAddress(String city,String address) {        
		mSearch.geocode(new GeoCodeOption().city(city).address(address));
	}
	/**
	 * On failure p stays null and the drive button keeps showing the same message. On success the
	 * destination fields are replaced and the map is recentred on a single marker.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(LocationActivity.this, R.string.result, Toast.LENGTH_LONG).show();
			return;
		} else {
			p = result.getLocation();
			x = result.getLocation().longitude;
			y = result.getLocation().latitude;
			Log.i("result==>xy", "x=" + x + "Y=" + y + "title=" + title);
			mBaiduMap.clear();              
			mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(BitmapDescriptorFactory.fromResource(R.drawable.maps_marker_blue)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
		
	}
	/**
	 * Engine data goes under the external storage root, or null when storage isn't mounted. A
	 * nonzero auth status is shown to the user as a toast.
	 */
	private void initNav() {
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(),
				mNaviEngineInitListener, new LBSAuthManagerListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						if (0 != status) {
							String msgTxt = "key校验失败, " + msg;
							Toast.makeText(LocationActivity.this, msgTxt, Toast.LENGTH_LONG).show();
						}
					}
				});
		Log.i("MyLocationData", "initNav:" + title);
	}
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		public void engineInitSuccess() {
			// Kept static in MyApplication so startNavigation can check it.
			MyApplication.mIsBaiduNavEngineInitSuccess = true; 
			Log.i("MyLocationData", "engineInitSuccess:" + title);
		}
		public void engineInitStart() {
			Log.i("MyLocationData", "engineInitStart:" + title);
		}
		public void engineInitFail() {
			Log.i("MyLocationData", "engineInitFail:" + title);
		}
	};
	/**
	 * Returns the external storage path when its state is MEDIA_MOUNTED, otherwise null.
	 */
	private String getSdcardDir() {
		 String sdcardPath;
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			Log.i("MyLocationData", "MEDIA_MOUNTED:" + title);
			sdcardPath =Environment.getExternalStorageDirectory().toString();
		} else {
			Log.i("MyLocationData", "MEDIA_MOUNTED error:" + title);
			sdcardPath = null;  
		}
		return sdcardPath;
		
	}
	/**
	 * The start is the map's latest location data, else the last fix saved in MyApplication; a
	 * value of 0 or below counts as missing. For example, before the first fix getLocationData is
	 * null, both starts are 0 and the saved values are used instead. If those are still 0 as well,
	 * a message is shown and nothing launches.
	 */
	private void startNavigation(double latitude, double longitude, String title) {
		/*
		 * 获取导航控制类 引擎初始化偿试
		 */
		if (!MyApplication.mIsBaiduNavEngineInitSuccess) {
			Toast.makeText(this, R.string.init, Toast.LENGTH_SHORT).show();
			return;
		}
		// 获取起点，如果起点为0，则返回其他值
		double start_latitude = 0;
		double start_longitude = 0;
		MyLocationData myLocationData = mBaiduMap.getLocationData();
		if (myLocationData != null) {
			start_latitude = myLocationData.latitude;
			start_longitude = myLocationData.longitude;
		}
		if (start_latitude <= 0 || start_longitude <= 0) {
			start_latitude = MyApplication.latitude;
			start_longitude = MyApplication.longitude;
		}
		Log.i("MyLocationData","latitude="+latitude+"  longitude="+longitude+"start_latitude="+start_latitude+"  start_longitude="+start_longitude+"  title="+title);
		if (start_latitude <= 0 || start_longitude <= 0) {
			Toast.makeText(this, R.string.function, Toast.LENGTH_SHORT).show();
			return;
		}
			// On success the SDK passes its config to onJumpToNavigator, which forwards it
			// unchanged to BNavigatorActivity.
			BaiduNaviManager.getInstance().launchNavigator(this,
					start_latitude, start_longitude, "我的位置",
					latitude, longitude, title, 2,
					true, 1,
					new BaiduNaviManager.OnStartNavigationListener() {
						@Override
						public void onJumpToNavigator(Bundle configParams) {
							Intent intent = new Intent(LocationActivity.this, BNavigatorActivity.class);
							intent.putExtras(configParams);
							startActivity(intent);
						}
						@Override
						public void onJumpToDownloader() {
						}
					});
			return;
		}
	/**
	 * Receives each fix from mLocClient, about once a second given the scan span.
	 */
	public class MyLocationListener implements BDLocationListener { 
		   @Override  
			public void onReceiveLocation(BDLocation location) { 
			   // mMapView is null after onDestroy, so fixes that arrive late are dropped here.
			   if (location == null || mMapView == null) return; 
			   MyLocationData locData = new MyLocationData.Builder() 
			   .accuracy(location.getRadius()) 
			   .direction(100).latitude(location.getLatitude()) 
			   .longitude(location.getLongitude()) 
			   .build();   
			   mBaiduMap.setMyLocationData(locData); 
			   // Saved in MyApplication so startNavigation has a fallback start when the map holds
			   // no location data.
			   MyApplication.latitude = location.getLatitude();
			   MyApplication.longitude = location.getLongitude();
		   }
		   public void onReceivePoi(BDLocation poiLocation) {   
		   }  
	}
}
