/*
 * Shows the signed-in member's photos in a grid that can be pulled down to reload and pulled up
 * for the next page. onCreate reads mid from preferences, builds the request parameters and runs
 * PhotoTask for page 1 behind a loading dialog. PhotoTask posts the parameters plus a page number,
 * turns each returned image into a Travel item and ends with a status code: 1 no network, 3
 * failure, 4 no data, 8 success. onPostExecute shows a toast or swaps the grid's data, then passes
 * the code to pullHandler so the pull layout can end its animation. Opening a photo starts
 * BigPicActivity for a result, and RESULT_OK removes that photo from the grid. The task shares
 * nvps, list, page and pullHandler with the activity.
 */
package cn.dalrario.weinan.travel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.LoadingDialog;
import cn.dalrario.weinan.travel.view.PullToRefreshLayout;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PicActivity extends BaseActivity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener{
	private ImageView back;
	private Intent intent;
	private ImageView delect;
	private TextView select;
	private GridView mGridView;
	private StickyGridAdapter adapter;
	private LoadingDialog dialog;
	private ArrayList<Travel> list;
	/**
	 * Rebuilt by data() before every request; PhotoTask appends the page pair, so data() must run
	 * before each task for the list to hold exactly one page.
	 */
	private ArrayList<NameValuePair> nvps;
	private String url;
	private String mid;
	boolean flag=false;
	/**
	 * The page most recently asked for by a pull-up; refresh resets it to 1.
	 */
	private int page=1;
	/**
	 * Stays null until the first pull, so the load started from onCreate signals no layout; after
	 * that, each pull installs a handler bound to its own layout.
	 */
	private Handler pullHandler;
	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.myphoto);
		// initView must run first: it reads mid, which data() puts into the request parameters.
		initView();
		data();
		dialog = new LoadingDialog(this, "");
		dialog.show();
		new PhotoTask(this,mid,5,url,page).execute();
		addListener();
	}

	@Override
	protected void onStart() {
		Log.i("start+=====", "onstart方法又执行了");
		super.onStart();
		
	}
	/**
	 * 获得数据传给服务器
	 */
	private void data() {
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mid", mid));
		url=Const.getPath(this, "Zone", "mypic");

	}

	private void addListener() {
		back.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.photo_back);
		select = (TextView) findViewById(R.id.photo_select);
		delect = (ImageView) findViewById(R.id.deletekuang);
		//获得当前个人中心的id
		mid = ShardUtils.getPrefString(this, "mid", "");
		mGridView = (GridView) findViewById(R.id.asset_grid);
		adapter = new StickyGridAdapter(this,mGridView, select, delect);//实例化适配器
		mGridView.setAdapter(adapter);
		
		PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		mPullToRefreshLayout.setOnRefreshListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_back://返回个人中心
			intent=new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		intent=new Intent(this,MainActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		//重新获取网络数据，填充页面
		data();
		page = 1;// load-more goes on from the first page again
		adapter.setonTag(true);
		pullHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Integer code = (Integer) msg.obj;
				// msg.obj is the status code from onPostExecute; only 8 counts as success, and
				// every other code ends the refresh with 1.
				if (code == 8) {//刷新成功
					pullToRefreshLayout.refreshFinish(0);
				}  
				else {
					pullToRefreshLayout.refreshFinish(1);
				}
			}

		};
		new PhotoTask(this,mid,6,url,page).execute();
		
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		//加载下一页数据
    	data();
    	// Advanced before the request, so the first pull-up asks for page 2; PhotoTask steps it
    	// back when the page fails to load.
    	page=page+1;
    	Log.i("2222222222", page+"");
    	adapter.setonTag(false);
		
		pullHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Integer code = (Integer) msg.obj;
				if (code == 8) {//加载成功
					pullToRefreshLayout.loadmoreFinish(0);
				}  
				else {
					pullToRefreshLayout.loadmoreFinish(1);
				}
			}

		};
		// page is passed by value, so the task remembers which page it asked for even if another
		// pull changes the field meanwhile.
		new PhotoTask(this,mid,7,url,page).execute();
    	
	}

	/**
	 * 编辑上一个页面返回来的数据，
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			Log.i("nizoulemeiha   ", "requestCode");
			// The returned extras must hold "position", and it must index the grid's current items
			// or remove throws.
			int position=data.getExtras().getInt("position");
			Log.i("positiom会所是",position+"是多少");
			Log.i("jfoijaiofjaifjapoi", list.size()+"");

			// position is an int, so this removes by index from all the photos the grid shows.
			list = new ArrayList<Travel>(adapter.getTravels());
			list.remove(position);
			adapter.setonTag(true);
			adapter.setTravels(list);
			Log.i("去你妹的", list.size()+"");
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	/**
	 * 进入大图预览页
	 */
	public void openBigPic(String travelId,String path,int position,String headid){
		Intent intent=new Intent(PicActivity.this,BigPicActivity.class);
		intent.putExtra("id", travelId);
		intent.putExtra("path", path);
		intent.putExtra("position", position);
		intent.putExtra("title", headid);
		// onActivityResult switches on the result code only, so this request code is not checked
		// there.
		startActivityForResult(intent, 1);
	}


	/**
	 * 加载网络数据
	 */
	class PhotoTask extends AsyncTask<Integer, Void, Integer> {

		private Context context;
		/**
		 * 5 is the first load, 6 a refresh, 7 a load-more.
		 */
		private int STATE;
		private String result;
		private String url;		
		private int page;
		private int r;
		private Travel travel;
		private ArrayList<Travel> found;
		public PhotoTask(Context context, String mid,int STATE,String url,int page) {
			this.context = context;
			this.STATE = STATE;
			this.url=url;
			this.page=page;
		}

		public PhotoTask() {

		}
		@Override
		protected Integer doInBackground(Integer... params) {
			int code = 0;
			// Replaced on every run, so on success the adapter gets only this run's items, kept in
			// found in case the next run replaces list before onPostExecute.
			found = list = new ArrayList<Travel>();
			try {
				
				if (HttpUtils_2.isConnect(context)) {
					// Cases 5 and 6 do the same work with page forced to 1; a STATE outside 5 to 7
					// sends nothing and still ends with code 8.
					switch (STATE) {
					case 5:
						page=1;
						nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
						r = getData();
						if (r == 3)// 请求失败
						{
							return 3;
						}
						// parseJSON can also return 0, which is neither 4 nor 3, so that case goes
						// on to code 8 with whatever items were parsed.
						r = parseJSON(result);
						if (r == 4 || r == 3) {//没有数据，或请求、解析失败
							return r;
						}
						break;
					case 6://刷新
						page=1;
						nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
						r = getData();
						if (r == 3)// 请求失败
						{
							return 3;
						}
						r = parseJSON(result);
						if (r == 4 || r == 3) {//没有数据，或请求、解析失败
							return r;
						}
						break;
					case 7://加载更多
						nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
						Log.i("dijiyene", page+"");
						r = getData();
						if (r == 3)// 请求失败
						{
							return 3;
						}
						r = parseJSON(result);
						if (r == 4 || r == 3) {//没有数据，或请求、解析失败
							return r;
						}
						break;

					}
					code = 8;
				} else {
					code = 1;
				}

			} catch (Exception e) {
				e.printStackTrace();
				code = 3;
			}
			return code;
		}

		/**
		 * 解析json数据
		 */
		private int parseJSON(String result) {
			// 3 if anything below throws; 0 only for a non-200 reply to the second send.
			int data=0;

			try {
				// Only the status of this request gates parsing; the body parsed is the one
				// getData stored in result.
				HttpResponse resp = HttpUtils_2.send(1, url, nvps);
				Log.i("nvps", nvps.toString());
				Log.i("info", resp.getStatusLine().getStatusCode()+"\u05f4\u032c\ufffd\ufffd");
				if (resp.getStatusLine().getStatusCode() == 200) {// 服务器成功反馈
					Log.i("result========>", result);
					JSONObject jsb = new JSONObject(result);
					// A reply whose code field is not 1 counts as no data (4).
					if (jsb.getInt("code") == 1) {
						JSONArray body = jsb.getJSONArray("body");
						for (int i = 0; i < body.length(); i++) {
							JSONObject jo=body.getJSONObject(i);
							 String title=jo.getString("title");
							 Long id=jo.getLong("id");
							 String imgsa=jo.getString("image");
			                 // The image field holds a JSON array encoded as a string, so it is
			                 // parsed a second time.
			                 JSONArray imgs=new JSONArray(imgsa);
							 // One Travel per image: an entry with three images adds three items
							 // that share its title and headid and differ in their aid.
							 for (int j = 0; j <imgs.length(); j++) {
								 travel=new Travel();
								 JSONObject imageJson=imgs.getJSONObject(j);
								 String id1=imageJson.getString("aid");
							 String path=Const.prePath(context)+imageJson.getString("url");
							 Log.i("path",path);
							 travel.setTitle(title);
							 travel.setImages(path);
							 travel.setHeadid(id);
							 travel.setId(id1);
								 
								 list.add(travel);
							}
							
						}
						data=8;
					} else {
						data = 4;
					}
				}
			} catch (Exception e) {
				data = 3;
			}
			return data;
		}

		/**
		 * Returns 3 for a non-200 status or a failed request.
		 */
		private Integer getData() {
			// Stays 0 on success, with the body left in the result field for parseJSON.
			int r = 0;
			try {
				Log.i("eat-->nvps", nvps.toString());
				HttpResponse resp = HttpUtils_2.send(1, url,nvps);

				Log.i("info", resp.getStatusLine().getStatusCode() + "");

				if (resp.getStatusLine().getStatusCode() == 200) {

					result = EntityUtils.toString(resp.getEntity(),
							"UTF-8");

				} else
					return 3;

			} catch (Exception e) {
				e.printStackTrace();
				r = 3;
			}
			return r;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog is shown only in onCreate, but it is cancelled after every run.
			dialog.cancel();
			// A next page that failed to load is asked for again by the next pull, unless a newer
			// load has set the page since.
			if (STATE == 7 && result != 8 && PicActivity.this.page == page) {
				// E.g. a pull-up for page 3 fails, page drops back to 2, and the next pull-up asks
				// for 3 again.
				PicActivity.this.page--;
			}
			switch (result) {
			case 1:// 网络不可用
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
				.show();
				break;
			case 3:// 后台与服务器交互中出现异常
				Toast.makeText(context, R.string.request_data,
						Toast.LENGTH_SHORT).show();
				break;
			case 4://没有数据
				// Only the first load clears the grid when there is no data; on refresh or
				// load-more the current items stay.
				if(STATE==5){
					adapter.setTravels(found);
					adapter.notifyDataSetChanged();
				}
				break;
			case 8:
				// 更新数据
				adapter.setTravels(found);
				adapter.notifyDataSetChanged();

				break;

			}
			// The code is posted as an Integer object, which the handler casts back and compares
			// with 8.
			if (pullHandler != null) {
				Message message = Message.obtain();
				message.obj = result;
				pullHandler.sendMessage(message);
			}
		}
	}

}
