/*
 * Shows a list of travel routes under an auto-advancing banner and a grid of category buttons,
 * loading routes page by page from the server. Every load first calls data() to build the request
 * parameters from the current category id (flag) and city id, then starts a BusTask. Its state
 * code picks the mode: 5 is the first load, 6 a pull-down refresh, 7 the next page. BusTask
 * fetches and parses in the background, hands the parsed list to the adapter on the UI thread, and
 * passes its result code to pullHandler so the pull view can finish. A scheduled executor started
 * in onStart moves the banner every six seconds through a Handler, and onStop shuts it down.
 */
package cn.dalrario.weinan.travel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.Biz.GridButtonBiz;
import cn.dalrario.weinan.travel.adapter.BannerAdapter;
import cn.dalrario.weinan.travel.adapter.GridViewAdapter;
import cn.dalrario.weinan.travel.adapter.LineAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.shardsdk.ShardSdk;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.CustomToast;
import cn.dalrario.weinan.travel.view.MyListView;
import cn.dalrario.weinan.travel.view.MyViewPager;
import cn.dalrario.weinan.travel.view.PullToRefreshView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelBusActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private Intent intent;
	private MyListView listView;// 线路列表
	private PullToRefreshView view;// 刷新
	private GridView gridButton;
	private LineAdapter adapter;// 适配器
	private ImageView searchBtn;// 搜索按钮
	private EditText keyword;// 搜索框
	/**
	 * Given to LineAdapter at creation and indexed by onItemClick; each BusTask builds its own
	 * list and passes that to the adapter through setTravels.
	 */
	private ArrayList<Travel> lists = new ArrayList<Travel>();
	/**
	 * Rebuilt by data() before every BusTask, because the task appends a page pair to the list it
	 * is given.
	 */
	private ArrayList<NameValuePair> nvps;
	/**
	 * Set only by the two pull callbacks and null until the first pull; after that every finished
	 * BusTask, including ones started by a grid click or a city change, reports to whichever
	 * handler was set last.
	 */
	private Handler pullHandler;
	private TextView title;
	private LinearLayout selectCity;// 选择城市
	private TextView textCity;// 城市
	private String city;// 城市名
	/**
	 * Stays "0" until setcity finds a saved city or onActivityResult returns one.
	 */
	private String cityid = "0";// 城市id
	/**
	 * Sent as typeid for the column request in setButton and also given to GridButtonBiz.
	 */
	private String itemid = "75";// 二级栏目id
	private String url;
	/**
	 * Category id sent as typeid; null means none has been chosen, and data() then falls back to
	 * "76".
	 */
	private String flag;
	/**
	 * Footer pulls increment it, while header refresh, grid clicks and city changes reset it to 1.
	 */
	private int page = 1;
	private GridViewAdapter gridAdapter;// GridView适配器
	private BannerAdapter bannerAdapter;
	private MyViewPager viewPager;
	/**
	 * Written by onPageSelected on the UI thread and incremented by ScrollTask on the executor
	 * thread.
	 */
	private int currentItem = 0;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Only logged, by TouchListener.
	 */
	private int scrollState;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_bus);
		initView();
	}

	// 开启轮播
	@Override
	protected void onStart() {
		// A fresh executor is needed on each start because the one from onStop has been shut down
		// and no longer accepts tasks; the first tick comes after one second.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 当Activity显示出来后，每6秒切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 6,
				TimeUnit.SECONDS);
		super.onStart();
	}

	// 退出时停止线程
	@Override
	protected void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	private void initView() {
		view = (PullToRefreshView) findViewById(R.id.view);
		view.setOnHeaderRefreshListener(this);
		view.setOnFooterRefreshListener(this);
		listView = (MyListView) findViewById(R.id.bus_list);
		// The header is inflated without a parent, so the search box, banner and grid inside it
		// are found through mHeard, not the activity.
		View mHeard = getLayoutInflater().inflate(R.layout.bushead, null);
		title = (TextView) findViewById(R.id.bus_title);
		viewPager = (MyViewPager) mHeard.findViewById(R.id.viewpagerbuy);
		bannerAdapter = new BannerAdapter(this);
		viewPager.setAdapter(bannerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setOnSingleTouchListener(new TouchListener());
		findViewById(R.id.bus_share).setOnClickListener(this);
		findViewById(R.id.bus_back).setOnClickListener(this);
		keyword = (EditText) mHeard.findViewById(R.id.buy_search);
		searchBtn = (ImageView) mHeard.findViewById(R.id.buy_search_button);
		searchBtn.setOnClickListener(this);
		selectCity = (LinearLayout) findViewById(R.id.select_city);
		selectCity.setOnClickListener(this);
		textCity = (TextView) findViewById(R.id.text_city);
		// setcity must run before data() so that a saved city id goes into the first request.
		setcity();
		data();
		gridButton = (GridView) mHeard.findViewById(R.id.many_button);
		// The check keeps the header from being added a second time.
		if (listView.getHeaderViewsCount() <= 0) {
			listView.addHeaderView(mHeard, null, false);
		}
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		listView.setOnItemClickListener(this);
		adapter = new LineAdapter(this, lists);
		listView.setAdapter(adapter);
		adapter.setonTag(true);
		// State 5 makes BusTask request page 1 whatever page is passed.
		new BusTask(this, nvps, url, flag, cityid, page, 5).execute();// 线路业务数据加载
		setButton();
	}

	// 设置当前城市
	private void setcity() {
		// The saved position is a string index into R.array.city; an empty string means no city
		// was saved, so the defaults stay.
		if (!ShardUtils.getPrefString(getApplicationContext(), "city_position",
				"").equals("")) {
			int cp = Integer.valueOf(ShardUtils.getPrefString(
					getApplicationContext(), "city_position", ""));
			city = getResources().getStringArray(R.array.city)[cp];
			cityid = ShardUtils.getPrefString(getApplicationContext(), "cityid",
					"");
			textCity.setText(city);
		}
	}

	private void setButton() {// 加载栏目 并且绑定监听

		ArrayList<NameValuePair> nvps1 = new ArrayList<NameValuePair>();
		nvps1.add(new BasicNameValuePair("typeid", itemid));
		// GridButtonBiz also receives the list and banner adapters, the pager and the city id,
		// along with the grid adapter.
		String colUrl = Const.getPath(this, "Publics", "column");// 拼接栏目功能链接
		view.onFooterRefreshComplete("");
		gridAdapter = new GridViewAdapter(getApplicationContext());
		gridButton.setAdapter(gridAdapter);
		new GridButtonBiz(getApplicationContext(), nvps1, colUrl, gridAdapter,
				adapter, 0, itemid, viewPager, cityid, bannerAdapter).execute();// 栏目加载业务类

		gridButton.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The field must be qualified here because the callback parameter named view hides
				// it.
				TravelBusActivity.this.view.onFooterRefreshComplete("");
				gridAdapter.clearSelection(position);
				gridAdapter.notifyDataSetChanged();
				// The grid position indexes the grid adapter's Travel list, and the id of the
				// clicked item becomes the new category.
				lb = (ArrayList<Travel>) gridAdapter.getTravels();
				Travel trav = lb.get(position);
				flag = trav.getId();
				adapter.setonTag(true);
				isFlag();
				data();
				// Resetting page after data() is harmless because data() does not read page; the
				// page is passed to BusTask directly.
				page = 1;
				new BusTask(getApplicationContext(), nvps, url, flag, cityid,
						page, 5).execute();// 网络请求业务类
			}
		});

	}

	/**
	 * If the cache holds no id either, flag stays null and the next data() call uses "76".
	 */
	protected void isFlag() {
		/** 判断二级栏目id是否为空，防止数据丢失。为空时取缓存的首个二级栏目id */
		if (flag == null) {
			flag = CacheUtil.firstTypeidCache.get("firstTypeidCache");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bus_back:
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.bus_share:
			ShardSdk.share(this, CacheUtil.class_litpic.get("litpic"));
			break;
		case R.id.select_city:// 选择城市
			intent = new Intent(this, SelectedCity.class);
			// onActivityResult checks only the result code, not this request code 100.
			startActivityForResult(intent, 100);
			break;
		case R.id.buy_search_button:
			String keywords = keyword.getText().toString();
			if (keywords.equals("") || keywords == null) {
				Toast.makeText(this, R.string.keywords, Toast.LENGTH_LONG)
						.show();
			} else {
				intent = new Intent(this, SearchListActivity.class);
				intent.putExtra("keywords", keywords);
				// The search is sent with the fixed type 75, the same value as the default itemid.
				intent.putExtra("int_type", 75);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result code 20 means a city was picked; any other result keeps the label's current text.
		if (resultCode == 20) {
			city = data.getExtras().getString("city");
			cityid = data.getExtras().getString("cityid");
		} else {
			city = (String) textCity.getText();
		}
		textCity.setText(city);
		data();
		adapter.setonTag(true);
		page = 1;// 当前页默认为1
		// The cleared flag only affects later loads: data() above has already built nvps with the
		// previous category, and BusTask only stores the flag it is given.
		flag = null;// 当城市改变后，设置默认二级栏目id 为null
		new BusTask(TravelBusActivity.this, nvps, url, flag, cityid,
				page, 5).execute();// 线路业务数据加载
		setButton();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * For example, with flag "80" and cityid "3" the parameters become typeid=80 and cityid=3;
	 * BusTask later adds the page pair.
	 */
	private void data() {
		if (flag == null) {// 判断二级栏目id是否为空，防止数据丢失。 itemid=当前二级id，如果首次加载无二级id则 默认为 76
			flag = "76";
		}
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("typeid", flag));
		nvps.add(new BasicNameValuePair("cityid", cityid));
		url = Const.getPath(this, "Publics", "walk");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Travel travel = lists.get(position - 1); // position 0 is the header
		ArrayList<String> data = new ArrayList<String>();
		data.add(travel.getId());
		// The id is also saved in preferences under "id" before the details screen opens.
		ShardUtils.setPrefString(this, "id", travel.getId());
		intent = new Intent(this, BusDetailsActivity.class);
		intent.putExtra("cityid", cityid);
		intent.putStringArrayListExtra(
				"cn.dalrario.weinan.travel.TravelBusActivity.String", data);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		isFlag();
		// The page is advanced before data() so that the new number goes to BusTask. A failed load
		// steps it back in BusTask.onPostExecute.
		page++;
		data();
		// false marks this as a next-page load; every page-1 load sets true.
		adapter.setonTag(false);
		// Created on the UI thread, so handleMessage runs there when onPostExecute sends the
		// task's result code.
		pullHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Integer code = (Integer) msg.obj;
				if (code == 8) {// 如果请求服务器成功
					view.onFooterRefreshComplete();
				} else {
					view.onFooterRefreshComplete();
					view.isRefreshView(adapter.getCount(), 4);
					CustomToast.showShortToast(getApplicationContext(),
							R.string.load_fail);
				}
			}
		};
		new BusTask(getApplicationContext(), nvps, url, flag, cityid,
				page, 7).execute();// 网络请求业务类
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		page = 1;
		isFlag();
		data();
		adapter.setonTag(true);
		view.onFooterRefreshComplete("");
		// The header spinner is closed whatever result code the task reports.
		pullHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				view.onHeaderRefreshComplete();
			}
		};
		new BusTask(getApplicationContext(), nvps, url, flag, cityid,
				page, 6).execute();// 网络请求业务类
	}

	private ArrayList<Travel> lb = null;

	/**
	 * Result codes: 1 no network, 3 request or parse failure, 4 server code other than 1, 8
	 * success, 0 an unexpected exception. The constructor copies the activity's values, so later
	 * changes to those fields do not affect a running task.
	 */
	class BusTask extends AsyncTask<Integer, Void, Integer> {
		private int r;
		private int page;
		private String cityid;
		private Travel travel;
		private Context context;
		private int STATE;
		private ArrayList<Travel> lists;
		/**
		 * Response body stored by getData and read by parseJSON.
		 */
		private String result;
		private String fl;
		private List<NameValuePair> nvps;
		private String url;

		public BusTask(Context context, List<NameValuePair> nvps, String url,
				String flag, String cityid, int page, int STATE) {
			super();
			this.context = context;
			this.nvps = nvps;
			this.url = url;
			Log.i("nvps", nvps.toString());
			this.fl = flag;
			this.cityid = cityid;
			this.page = page;
			this.STATE = STATE;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer result = 0;
			// A new list for each run, so a failed or partial load never adds to an earlier
			// result.
			lists = new ArrayList<Travel>();
			try {
				// Without a connection the task returns 1 before any request is sent.
				if (!HttpUtils_2.isConnect(context))
					return 1;
				else {
					switch (STATE) {
					case 5:
						page = 1;
						// For the first load this gives, for example, typeid=76, cityid=0, page=1.
						nvps.add(new BasicNameValuePair("page", String
								.valueOf(page)));
						r = getData();
						if (r == 3)
							return 3;
						r = parseJSON(this.result);
						if (r != 0)
							return r;
						break;
					case 6:
						nvps.add(new BasicNameValuePair("page", String
								.valueOf(page)));
						r = getData();
						if (r == 3)
							return 3;
						r = parseJSON(this.result);
						if (r != 0)
							return r;
						break;
					case 7:
						nvps.add(new BasicNameValuePair("page", String
								.valueOf(page)));
						r = getData();
						if (r == 3)
							return 3;
						r = parseJSON(this.result);
						if (r != 0)
							return r;
						break;
					// An unknown state sends no request and still reports 8 with an empty list.
					default:
						break;
					}
				}
				result = 8;
			} catch (Exception e) {
				e.printStackTrace();
				result = 0;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {// 表示doInBacground运行完毕，回到UI线程进行后续操作
			// A next page that failed to load is asked for again by the next pull, unless a newer
			// load has set the page since.
			if (STATE == 7 && result != 8 && TravelBusActivity.this.page == page) {
				// For example, a footer pull from page 2 asks for page 3; if it fails, page goes
				// back to 2 and the next pull asks for 3 again.
				TravelBusActivity.this.page--;
			}
			Log.i("jieguo:", ":" + result);
			switch (result) {
			case 1:
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				Toast.makeText(context, R.string.request_data,
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// Only the first load shows the empty result of a server-side failure; refreshes
				// and next pages keep the current list.
				if (STATE == 5) {
					adapter.setTravels(lists);
					adapter.notifyDataSetChanged();
				}

				break;
			case 8:
				// Success with an empty body array also goes through here and gives the adapter an
				// empty list.
				adapter.setTravels(lists);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			if (pullHandler != null) {
				Message message = Message.obtain();
				message.obj = result;
				pullHandler.sendMessage(message);
			}
		}

		private Integer getData() {
			int code = 0;
			try {
				Log.i("eat-->nvps", nvps.toString());
				HttpResponse resp = HttpUtils_2.send(1, url, nvps);
				Log.i("info", resp.getStatusLine().getStatusCode()
						+ "\u05f4\u032c\ufffd\ufffd");
				code = resp.getStatusLine().getStatusCode();
				if (code != 200)
					return 3;
				// The body is decoded as UTF-8 and kept in the result field for parseJSON.
				result = EntityUtils.toString(resp.getEntity(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				return 3;
			}
			// Returns 0 once result holds the body; 3 for a non-200 status or a failed request.
			return 0;
		}

		/**
		 * A JSONException midway returns 3, so the task reports a failure, not a partial list.
		 */
		private Integer parseJSON(String res) {
			// A code of 1 means success; every element of body must contain string fields id,
			// title, description and litpic, or getString throws and the method returns 3.
			try {
				JSONObject jsb = new JSONObject(res);
				Log.i("result", jsb.toString());
				int code = jsb.getInt("code");
				if (code == 1) {
					JSONArray body = jsb.getJSONArray("body");
					for (int i = 0; i < body.length(); i++) {
						JSONObject j = body.getJSONObject(i);
						String id = j.getString("id");
						String title = j.getString("title");
						Log.i("title", title);
						String description = j.getString("description");
						String litpic = j.getString("litpic");
						// The key is overwritten for each item, so after the loop it holds the
						// last item's picture.
						ShardUtils.setPrefString(context, "litpic", litpic);
						travel = new Travel();
						travel.setTitle(title);
						travel.setDescription(description);
						travel.setId(id);
						travel.setLitpic(litpic);
						ShardUtils.setPrefString(context, "litpic", litpic);
						lists.add(travel);
					}
				} else
					return 4;
			} catch (JSONException e) {
				e.printStackTrace();
				return 3;
			}

			return 0;
		}
	}

	/**
	 * Created as a field of the activity, so it is bound to the main thread and setCurrentItem
	 * runs there, not on the executor thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 设置当前页面
			viewPager.setCurrentItem(currentItem, true);
		}
	};

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// The argument here is the ViewPager scroll state (0 idle, 1 dragging, 2 settling),
			// stored unchanged; a tap opens the page shown, as the pager reports it.
			scrollState = state;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int imgsize = bannerAdapter.getImages().size();
			// The banner wraps around; with five images, settling on position 0 jumps to 3 and
			// settling on 4 jumps to 1, both without animation.
			if (positionOffset == 0.0) {// 判断positionOffset == 0.0为第一次就就直接跳到倒数第二张，解决卡顿现象。

				if (position == 0) {
					viewPager.setCurrentItem((imgsize - 2), false);
					System.out.println("ok");
				} else if (position == (imgsize - 1)) {
					viewPager.setCurrentItem(1, false);
				}
			}

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the timer in step with manual swipes, so the next tick moves on from the page
			// shown.
			currentItem = position;
		}

	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				// For example, currentItem 3 becomes 4, the handler shows page 4, and with five
				// images onPageScrolled then jumps to 1.
				currentItem = currentItem + 1;
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	class TouchListener implements
			cn.dalrario.weinan.travel.view.MyViewPager.OnSingleTouchListener {

		@Override
		public void onSingleTouch() {
			Log.i("被点击了", ":" + scrollState);
			List<Travel> imagesList = bannerAdapter.getImages();
			// With no banner images yet, a tap does nothing; otherwise the pager's current index
			// selects the item to open.
			if (imagesList.size() > 0) {
				Travel travel = imagesList.get(viewPager.getCurrentItem());
				String aid = travel.getId();
				ArrayList<String> data = new ArrayList<String>();
				data.add(aid);
				intent = new Intent(TravelBusActivity.this,
						BusDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.TravelBusActivity.String", data);
				startActivity(intent);
			}
		}
	}

}
