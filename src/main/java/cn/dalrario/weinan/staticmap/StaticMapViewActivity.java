/*
 * Shows the overview map as a tiled TileView of fixed size, built from relative tile and preview
 * image paths. It then downloads a list of spots and puts a marker on each one. Tapping a marker
 * centres the map on it and opens a SpotCallout. Tapping that callout opens
 * StaticDetailMapViewActivity with the spot's title and data URL, and the detail screen posts to
 * that URL instead of its default address.
 */
package cn.dalrario.weinan.staticmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.dalrario.weinan.staticmap.tileview.TileView;
import cn.dalrario.weinan.travel.util.Const;

import com.baidu.navisdk.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaticMapViewActivity extends Activity {

	private TileView tileView;
	private int mapWidth = 0;
	private int mapHeight = 0;
	private ArrayList<JSONObject> points = new ArrayList<JSONObject>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate( savedInstanceState );		
		tileView = new TileView(this);	
		this.setContentView(tileView);
		init_Map();
	}

	
	private void init_Map() {
		// The map's pixel size is fixed, and the tile grid and relative bounds are built from it,
		// so these numbers must match the map image.
		this.mapWidth = 2136;
		this.mapHeight = 2813;
		
		final TileView tileView = getTileView();
		tileView.setSize(mapWidth, mapHeight);

		// 添加地图，并按照此大小进行分块来显示地图（低精度）。
		tileView.addDetailLevel(1f, "tiles/weinan/%col%_%row%.jpg", "samples/weinan_map.jpg", 512, 512);
		tileView.setScaleToFit(true);
										
		tileView.setMarkerAnchorPoints(-0.5f, -1.0f);
		tileView.setScaleLimits(0, 2);
		tileView.setTransitionsEnabled(false);
		// 设置地图缩放尺寸
		tileView.setScale(0);
		// 设置地图的相对坐标范围
		tileView.defineRelativeBounds(0, 0, this.mapWidth, this.mapHeight);
		
		// Centres on (1068, 1406), half of 2136 by 2813, once the view has been laid out.
		frameTo(this.mapWidth/2,this.mapHeight/2);
		// load markers
		 
		// 获取所有点坐标
		AsyncHttpClient client = new AsyncHttpClient();
		// The spot list comes from a fixed path under the server prefix that Const.prePath
		// returns.
		client.get(Const.prePath(this) + "/weinan/weinan.json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody != null) {
							String jsonStr = new String(responseBody);
							try {
								JSONObject json = new JSONObject(jsonStr);
								if (json != null) {
									JSONArray arr = json.optJSONArray("spots");
									for (int i = 0; i < arr.length(); i++) {
										JSONObject item = arr.optJSONObject(i);
										if (item != null) {
											// optDouble gives NaN when x or y is missing.
											double item_x = item
													.optDouble("x");
											double item_y = item
													.optDouble("y");
											points.add(item);
											ImageView marker = new ImageView(
													StaticMapViewActivity.this);
											marker.setTag(item);
											marker.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_branch_left_straight_s);
											marker.setOnClickListener(markerClickListener);
											tileView.addMarker(marker, item_x, item_y);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					// A failed download is ignored, and the map stays on screen without markers.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {
					}
				});
	}

	private View.OnClickListener markerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			JSONObject item = (JSONObject) view.getTag();
			final double item_x = item.optDouble("x");
			final double item_y = item.optDouble("y");
			final String item_title = item.optString("title");
			// optString gives an empty string when data is missing. The detail screen treats an
			// empty dataUrl as absent and falls back to its default address.
			final String item_data = item.optString("data");
			final TileView tileView = getTileView();
			tileView.slideToAndCenter(item_x, item_y);
			SpotCallout callout = new SpotCallout(view.getContext());
			callout.setTitle(item_title);
			tileView.addCallout(callout, item_x, item_y, -0.5f, -1.5f);
			callout.transitionIn();
			
			callout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No item_aid is sent, so the detail screen's aid is null and it posts to the
					// passed dataUrl.
					Intent intent = new Intent(StaticMapViewActivity.this, StaticDetailMapViewActivity.class);
					intent.putExtra("title", item_title);
					intent.putExtra("dataUrl", item_data);
					startActivity(intent);
				}
			});
		}
	};

	@Override public void onPause() {
		super.onPause();	
		// Tiles are cleared while paused and restored by resume in onResume.
		tileView.clear();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		tileView.resume();
	}	
	@Override
	public void onDestroy() {
		super.onDestroy();
		tileView.destroy();		
		tileView = null;
	}
	
	public TileView getTileView() {
		return tileView;
	}	
	

	
	public void frameTo(final double x, final double y) {
		// Posting delays the centring until the tile view's queue runs it, after the first layout.
		getTileView().post(new Runnable() {
			public void run() {
				getTileView().moveToAndCenter(x, y);
			}
		});
	}
	
	
	
}
