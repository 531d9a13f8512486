/*
 * Shows one item's hand-drawn tiled map and plays an audio clip for each spot on it.
 * onCreateMethod picks a request URL and init_Map posts aid to it. The asynchronous reply either
 * sets up the TileView and adds one marker per spot, or shows a dialog that closes the activity.
 * Tapping a marker opens a SpotDetailCallout, and tapping that callout toggles one shared
 * MediaPlayer. playingDataSource records the current audio URL so that onPrepared, onCompletion
 * and later callouts show the right state. The player is created on first play and released in
 * onDestroy.
 */
package cn.dalrario.weinan.staticmap;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalrario.weinan.map.CommonDialog;
import cn.dalrario.weinan.staticmap.tileview.TileView;
import cn.dalrario.weinan.staticmap.tileview.graphics.BitmapDecoderHttp;
import cn.dalrario.weinan.travel.BaseActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.TileDialog;
import cn.dalrario.weinan.travel.util.Const;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

public class StaticDetailMapViewActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener,View.OnClickListener {
	private TextView mTitleView;		//标题
	private ImageView mImageView;
	private LinearLayout mapLayout;
	/**
	 * Latest callout opened; only this one has its icon reset by onCompletion.
	 */
	private SpotDetailCallout callout;
	/**
	 * One player shared by every callout; null until the first play and released again in
	 * onDestroy.
	 */
	private MediaPlayer mp;
	/**
	 * Audio URL that is playing or preparing, or null when nothing is. Each callout compares it
	 * with its own audio to choose the play or stop icon.
	 */
	private String playingDataSource = null;
	private String aid;
	private TileView tileView;
	private TileDialog build;
	private ArrayList<JSONObject> points = new ArrayList<JSONObject>();
	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_staticdetail_map);
		mImageView = (ImageView) findViewById(R.id.travel_back);
		mImageView.setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.textView1);
		mapLayout = (LinearLayout) findViewById(R.id.maplayout);
		tileView =new TileView(this);
		mapLayout.addView(tileView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		Intent intent=getIntent();
		String titleStr=intent.getStringExtra("title");
		mTitleView.setText(titleStr);
		String url= Const.getPath(getApplicationContext(),"Publics", "freehand");
		aid=intent.getStringExtra("item_aid");
		// A spot of the overview map hands on the address of its own map instead of an aid.
		String dataUrl=intent.getStringExtra("dataUrl");
		// The default address stays in use when an aid is given or when dataUrl is missing or
		// empty. For example, a launch with only dataUrl posts to that address with no aid value.
		if(aid==null&&dataUrl!=null&&!dataUrl.equals("")){
			url=dataUrl;
		}
		init_Map(url);
	}
	//获取二次手绘地图数据
	private void init_Map(final String url) {
		final TileView tileView = getTileView();
		tileView.setDecoder(new BitmapDecoderHttp());		
        RequestParams getParams = new RequestParams();  
        getParams.add("aid", aid);
        AsyncHttpClient client = new AsyncHttpClient(); 
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.post(url, getParams, new AsyncHttpResponseHandler() {

			@Override 
           public void onStart() {
           }
            @Override 
          public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
               // A null tile view means onDestroy has already run, so a reply that arrives late is
               // dropped.
               if(responseBody!=null&&getTileView()!=null){ 
            	   // The bytes are decoded with the platform's default charset.
            	   String jsonStr = new String(responseBody);  
            	   Log.e("jsonStr", jsonStr);
            	try {
            		JSONObject json=JSONObject.parseObject(jsonStr, JSONObject.class);
           			if(json!=null){	// 数据有数据
           				Log.e("手绘地图json", json.toJSONString());
           				String message = json.getString("message");
        				if(message.equals("success")){
        					JSONObject body = json.getJSONObject("body");
        				if(body!=null){	// 数据有数据
        					String width_str = body.getString("width");
        					String height_str = body.getString("height");
        					String map = body.getString("map");
        					String tiles = body.getString("tiles");
        					// When both width and height are missing or empty, the item has no
        					// map, so set() shows the closing dialog.
        					if((width_str==null||width_str.equals(""))&&(height_str==null||height_str.equals(""))){
        						set();
        					}
        					if(width_str!=null&&!width_str.equals("")&&height_str!=null){
        						JSONArray arr=body.getJSONArray("spots");
        						// A map without spots is not shown; instead a non-cancelable
        						// CommonDialog offers one button that dismisses it and finishes
        						// the activity.
        						if(arr.size()==0){
        							String function=getResources().getString(R.string.function);
        							String tishi=getResources().getString(R.string.tishi);
        							String queding=getResources().getString(R.string.queding);
        							CommonDialog.Builder builder=new CommonDialog.Builder(StaticDetailMapViewActivity.this);
        							builder.setMessage(function);
        							builder.setTitle(tishi);
        							builder.setPositiveButton(queding, new DialogInterface.OnClickListener() {
        												@Override
        												public void onClick(DialogInterface dialog, int which) {
        													dialog.dismiss();
															finish();
        												}
        											});
        							Dialog b=builder.create();
									b.setCancelable(false);//设置点击空白处不消失
        							b.show();
        						}
        						else{
        							int width = Integer.parseInt(width_str);
        							int height = Integer.parseInt(height_str);
        							
        							tileView.setSize(width, height);
        							// 添加地图，并按照此大小进行分块来显示地图（低精度）。
        							tileView.addDetailLevel(1f, tiles, map, 512, 512);
        							
        							tileView.setScaleToFit(true);
        													
        							// The offsets are fractions of the marker's size: half its
        							// width left and its full height up, so the bottom centre of
        							// each marker sits on its spot.
        							tileView.setMarkerAnchorPoints(-0.5f, -1.0f);
        							tileView.setScaleLimits(0, 2);
        							tileView.setTransitionsEnabled(false);
        							// 设置地图缩放尺寸
        							tileView.setScale(0);
        							// 设置地图的相对坐标范围
        							tileView.defineRelativeBounds(0, 0, width, height);
        							
        							// For a 2000 by 1000 map this centres on (1000, 500). frameTo
        							// posts the move so that it runs after layout.
        							frameTo(width/2,height/2);
        							
        				         	Log.e("jsonjiajia", body.toString());
        				            Log.e("jsolengge", arr.size()+"");
        				         	for (int i=0;i<arr.size();i++) {
        				        		 JSONObject item = arr.getJSONObject(i);
        				        		if(item!=null){ 
        				        			double item_x = item.getDouble("x");
        					        		double item_y = item.getDouble("y");
        					        		points.add(item);
        					        		ImageView marker = new ImageView(StaticDetailMapViewActivity.this);
        					        		// The tag carries the spot's JSON, so the one shared
        					        		// listener can read its coordinates, title and audio
        					        		// URL on tap.
        					        		marker.setTag(item);
        					        		marker.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_branch_left_straight_s);
        					        		marker.setOnClickListener(markerClickListener);
        					        		tileView.addMarker(marker, item_x, item_y);
        				        		}
        				        	}
        						}
        					}
        				}} else{
            				set();
            			}
           			}
           			} catch (JSONException e1) {
           				e1.printStackTrace();
           			}
            	                	}
                }
			@Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] errorResponse, Throwable e) {
				Log.i("发送失败", "f发送失败"+statusCode+e.toString());
            }
        });  
	}		
	/**
	 * Shows a non-cancelable TileDialog whose OK closes it and finishes the activity. It is used
	 * when the reply has no size or its message is not success.
	 */
	protected void set() {
			build=new TileDialog(this, com.baidu.navisdk.R.style.LocationProgressStyle);
        	build.setOnDialogClickListener(new TileDialog.onDialogClickListener() {
				
				@Override
				public void doOk() {
					build.cancel();
					finish();
				}
			});
        	build.setCancelable(false);//设置点击空白处不消失
			build.show();
	}
	private View.OnClickListener markerClickListener  = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			JSONObject item = (JSONObject)view.getTag();
			final double item_x = item.getDouble("x");
			final double item_y = item.getDouble("y");
			final String item_title = item.getString("title");
			final String item_data = item.getString("audio");
			final TileView tileView = getTileView();
			tileView.slideToAndCenter(item_x, item_y);
			final SpotDetailCallout callout = new SpotDetailCallout(view.getContext());
			callout.setTitle(item_title);
			// Anchors the callout by half its width left and one and a half times its height up,
			// so it floats centred above the marker rather than covering it.
			tileView.addCallout(callout, item_x, item_y, -0.5f, -1.5f);
			callout.transitionIn();
			// When a spot's callout is reopened while its audio is still on, it shows the stop
			// icon.
			if(playingDataSource != null && playingDataSource.equals(item_data)){
				callout.getPlayView().setBackgroundResource(R.drawable.spot_control_stop);
			}
			callout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Tapping the callout of the spot that is already playing stops the player
						// and clears the current source, so the next tap starts it again.
						if(playingDataSource != null && playingDataSource.equals(item_data)){
							if(mp!=null){
								mp.stop();
								callout.getPlayView().setBackgroundResource(R.drawable.spot_control_play);
							}
							playingDataSource = null;
						}else{
							if(mp!=null) {
								mp.stop();
								callout.getPlayView().setBackgroundResource(R.drawable.spot_control_play);	
							}
							if(mp == null) {
								mp = new MediaPlayer();
								mp.setOnCompletionListener(StaticDetailMapViewActivity.this);
								mp.setOnPreparedListener(StaticDetailMapViewActivity.this);
							}
							// reset returns the player to its idle state, the only state in which
							// setDataSource is allowed, whether it was just created or just
							// stopped.
							mp.reset();
							mp.setDataSource(item_data);
							// The source is prepared in the background; onPrepared starts it.
							mp.prepareAsync();
							callout.getPlayView().setBackgroundResource(R.drawable.spot_control_stop);
							// The source is recorded before preparing ends, so onPrepared finds it
							// set and starts playback.
							playingDataSource = item_data;
						}	
					}catch(Exception e){
						e.printStackTrace();
					}						
				}
			});
			// Kept so that onCompletion can reset this callout's icon when its clip ends.
			StaticDetailMapViewActivity.this.callout = callout;
		}
	};
	@Override public void onPause() {
		super.onPause();	
		// Tiles are cleared while the activity is paused and restored by resume in onResume.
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
		// With the field null, the posted frameTo runnable and the HTTP reply handler both see
		// null and skip their work.
		tileView = null;
		if(mp!=null){
			mp.release();
			mp = null;
		}
	}
	
	public TileView getTileView() {
		return tileView;
	}	
	
	public void frameTo(final double x, final double y) {
		getTileView().post(new Runnable() {
			public void run() {
				// The runnable may run after onDestroy, so the tile view is checked again here.
				if(getTileView()!=null){
					getTileView().moveToAndCenter(x, y);
				}
			}
		});
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// A tap that stopped the spot while it was preparing leaves it stopped.
		if(playingDataSource != null){
			mp.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// When the clip ends, the latest callout's icon goes back to play and the source is
		// cleared, so tapping any spot starts fresh.
		if(callout != null){
			callout.getPlayView().setBackgroundResource(R.drawable.spot_control_play);
		}
		playingDataSource = null;
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.travel_back:
			finish();
			break;

		default:
			break;
		}
	}
}
