/*
 * Shows a paged grid of pictures from the "Travel"/"allpic" endpoint, with pull-down refresh and
 * pull-up loading. onCreateView builds the request parameters through data() and starts a
 * LoadingTask for page 1. The refresh listeners reset or advance the page field, rebuild the
 * parameters and start another task. Each task fetches and parses JSON on a background thread.
 * Back on the main thread it hands the pictures to the adapter and posts its result code to
 * whichever pullHandler the last refresh installed, which ends the pull gesture. Tapping a picture
 * copies the adapter's data into CacheUtil.PhotoDetailsCache and opens PhotoDetailsActivity.
 */
package cn.dalrario.weinan.travel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.PhotoDetailsActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.adapter.PhotoGridViewAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.util.UserUtil;
import cn.dalrario.weinan.travel.view.CustomToast;
import cn.dalrario.weinan.travel.view.PullToRefreshView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片
 */
public class DefaultPhoto extends Fragment implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{

	/**
	 * Read from CacheUtil.bookCache under "aid_title" in init() and sent as the "aid" parameter,
	 * so init() must run before the first data() call.
	 */
	private String aid;//接口地址标志
	private GridView mGridView;//GridView
	private PhotoGridViewAdapter adapter;
	private View view;
	private String url;//请求接口的地址
	private ArrayList<NameValuePair> nvps;
	/**
	 * Stays null during the first load, so that task posts no message; each refresh replaces it,
	 * and later tasks post to the latest one.
	 */
	private Handler pullHandler;
	
	/**
	 * Starts at 1; a header refresh resets it to 1 and each footer load adds 1 before the request,
	 * which a failed footer load takes back.
	 */
	private int page = 1; //当前页数
	private PullToRefreshView pullToRefreshView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.default_photo, container,false);
		init();
		data();
		
		adapter.setOnTag(true);
		// The first load uses state 6, the same path as a pull-down refresh, so back-end pictures
		// are parsed ahead of user pictures.
		new LoadingTask(getActivity(), nvps, url, page, 6).execute(0);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * 请求接口时需要用到标志参数
	 */
	private void data() {
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("aid", aid));
		url = Const.getPath(getActivity(), "Travel", "allpic");
	}

	
	/**
	 * 初始化
	 */
	private void init() {
		//下拉刷新
		pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.view);//刷新view
		pullToRefreshView.setOnHeaderRefreshListener(this);//刷新监听
		pullToRefreshView.setOnFooterRefreshListener(this);
		
		aid = CacheUtil.bookCache.get("aid_title");
		mGridView = (GridView) view.findViewById(R.id.id_gridview);
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		adapter = new PhotoGridViewAdapter(getActivity());
		mGridView.setAdapter(adapter);
		
		//添加点击事件
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private Intent intent;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemid) {
				// 添加数据到缓存 在展示大图时候用到
				if (CacheUtil.PhotoDetailsCache.size() > 0) {
					CacheUtil.PhotoDetailsCache.clear();
				}
				// Because the cache was cleared first, it mirrors the adapter's list in order, so
				// the position extra matches an index in the cache.
				CacheUtil.PhotoDetailsCache.addAll(adapter.getDatas());
				intent = new Intent(getActivity(), PhotoDetailsActivity.class);
				//传递当前点击的图片所在的位置信息
				intent.putExtra("DefaultPhoto_position", position);
				getActivity().startActivity(intent);
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// Example: with pages 1 and 2 shown, this requests page 3; a failed result sets page back
		// to 2, so the next pull-up asks for 3 again.
		page++;     //页数加1
		data();
		adapter.setOnTag(false);
		pullHandler = new Handler() { //加载数据完成初始
			public void handleMessage(android.os.Message msg) {
				Integer code = (Integer) msg.obj;
				// 8 is the task's success code; 1, 3 and 4 all roll the page back and show the
				// load-failure toast.
				if (code == 8) {
					view.onFooterRefreshComplete();
				} else {
					page--;
					view.onFooterRefreshComplete();
					view.isRefreshView(adapter.getCount(), 14);
					CustomToast.showShortToast(getActivity(), R.string.load_fail);
				}
			};
		};
		new LoadingTask(getActivity(), nvps, url, page, 7).execute(0);
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// Restarts from the first page; the task in state 6 parses the back-end pictures again,
		// ahead of user pictures.
		page = 1;
		data();
		adapter.setOnTag(true);
		view.onFooterRefreshComplete("");
		// Unlike the footer handler, this one ends the header gesture whatever the result code,
		// and page stays at 1.
		pullHandler = new Handler() { //加载数据完成初始
			public void handleMessage(android.os.Message msg) {
				view.onHeaderRefreshComplete();
			};
		};
		new LoadingTask(getActivity(), nvps, url, page, 6).execute(0);
	}

	/**
	 * 开启线程加载图片数据
	 *
	 */
	class LoadingTask extends AsyncTask<Integer, Void, Integer>{
		
		private Context context;
		private ArrayList<NameValuePair> nvps;
		private String url;
		/**
		 * 6 requests a page including back-end pictures; 7 requests one without them; any other
		 * value skips the request but still reports 8.
		 */
		private int STATE;  //状态标记
		private int page;
		private Travel travel;
		private List<Travel> lists;
		private String result;
		private int code; //接口code码
		private int len;
		
		public LoadingTask(Context context, ArrayList<NameValuePair> nvps, String url, int page, int STATE) {
			this.context = context;
			this.nvps = nvps;
			this.url = url;
			this.STATE = STATE;
			this.page = page;
		}

		/**
		 * Returns 1 when HttpUtils_2.isConnect reports no connection, 3 when the request fails, 4
		 * when the JSON code is not 1, and 8 when request and parse pass. It fills lists for
		 * onPostExecute.
		 */
		@Override
		protected Integer doInBackground(Integer... params) {
			lists = new ArrayList<Travel>();
			try {
				 if (HttpUtils_2.isConnect(context)) {
					switch (STATE) {
					case 6: //下拉刷新
						// The page goes into the list this task was given, which data() created
						// fresh, so each request carries a single "page" pair.
						nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
						Log.i("刷新", String.valueOf(page));
						code = getData();
						if(code == 3){
							return 3;  //返回失败
						}
						code = parseJSON(result, false);
						if(code == 4){
							return 4;  //返回数据异常
						}
						break;
					case 7:
						nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
						Log.i("加载", String.valueOf(page));
						code = getData();
						if(code == 3){
							return 3;  //请求数据失败
						}
						code = parseJSON(result, true);
						if(code == 4){
							return 4;  //返回数据异常
						}
						break;
					default:
						break;
					}
					//判断是否登录
					String mid = ShardUtils.getPrefString(context, "mid", "");
					// A stored "mid" is checked with UserUtil.isOnline and removed from
					// preferences when not online; this runs on the background thread and leaves
					// the result code unchanged.
					if(!mid.equals("")){
						//验证登录
						boolean isOnline = UserUtil.isOnline(context, mid);
						if(!isOnline){
							ShardUtils.removePreference(context, "mid");
						}
					}
					return 8;
				 }else{
					 return 1; //没有网络
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			Log.i("加载结果", ":"+result);
			Log.i("图片集合长度", ":"+lists.size());
			// Results 1 and 3 only show a toast and leave the grid as it was. Results 4 and 8 both
			// call isRefreshView, but only 8 passes lists to the adapter.
			switch (result) {
			case 1:
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();//没有网络
				break;
			case 3:
				Toast.makeText(context, R.string.request_data, Toast.LENGTH_SHORT).show();//请求数据失败，请求码为3
				break;
			case 4:
				pullToRefreshView.isRefreshView(adapter.getCount(), 14);
				break;
			case 8:
				adapter.setData(lists);
				adapter.notifyDataSetChanged();
				pullToRefreshView.isRefreshView(adapter.getCount(), 14);
				break;
			}
			
			// Posting here lets the listener that started this load end its gesture after the grid
			// has been updated.
			if(pullHandler != null  ){
				Message message = Message.obtain();
				message.obj = result;
				pullHandler.sendMessage(message);  
			}
		}
		
		/**
		 * 请求接口并保存返回数据
		 */
		private Integer getData() {
			try {
				Log.i("eat-->nvps", nvps.toString());
				//发送请求接口  请求图片数据
				HttpResponse resp = HttpUtils_2.send(1, url, nvps);
				Log.i("info", resp.getStatusLine().getStatusCode()+"");
				//判断请求是否成功
				int code = resp.getStatusLine().getStatusCode();
				// A non-200 status or a failed request gives 3.
				if(code != 200){  //请求数据失败
					return 3; 
				}else{
					//返回的数据 是JSON字符串类型
					result = EntityUtils.toString(resp.getEntity(),"UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 3;
			}
			// 0 tells doInBackground that the body is stored in result and parsing may proceed.
			return 0;
		}
		
		/**
		 * 解析返回的json数据 封装成travel对象集合
		 */
		private Integer parseJSON(String res, boolean isload) {
			try {
				String path;
				String fax;
				String name;
				JSONObject j;
				JSONObject jsb = new JSONObject(result);
				Log.i("pic-->result", jsb.toString());
				//判断jsb是否成功  接口返回的数据code==1 说明数据正常 可以使用
				int code = jsb.getInt("code");
				if(code != 1){
					return 4;
				}
				JSONObject body = jsb.getJSONObject("body");
				int houtai_count = body.getInt("houtai_count");
				// Back-end pictures are read only when isload is false and come first, each with
				// just a thumbnail path. Example: 2 back-end and 3 user pictures give 5 entries,
				// back-end at indexes 0 and 1.
				if(!isload && houtai_count != 0){
					//先将系统后台参与的图片数据添加到集合中 放在前面！！！！
					JSONArray houtai = body.getJSONArray("houtai");
					len = houtai.length();
					for (int i = 0; i < len; i++) {
						path = Const.prePath(context) + houtai.getString(i);
						travel = new Travel();
						travel.setLitpic(path);
						lists.add(travel);
					}
				}
				int user_pic_count = body.getInt("user_pic_count");
				if(user_pic_count != 0){
					//在将用户上传的图片数据
					JSONArray user_pics = body.getJSONArray("user_pic");
					len = user_pics.length();
					for (int i = 0; i < len; i++) {
						j = user_pics.getJSONObject(i);
						path = Const.prePath(context) + j.getString("url");
						Log.i("userdefaultPhoto", path);
						fax = j.getString("fax");
						// An empty fax is stored as is. A value whose first four characters are
						// not "http" gets the Const.prePath prefix; one starting with "http" is
						// kept unchanged.
						if(fax.length() > 0){
							//相对地址时补全前缀
							if(!fax.substring(0, 4).equals("http")){
								fax =Const.prePath(context) + j.getString("fax");
							}
						}
						name = j.getString("name");
						travel = new Travel();
						travel.setLitpic(path);
						travel.setTitle(name);
						travel.setImages(fax);
						lists.add(travel);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

}
