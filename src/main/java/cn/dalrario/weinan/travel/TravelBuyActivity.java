/*
 * Shows a shopping screen: a header with a search box, shortcut icons to other screens, a grid of
 * category buttons and an auto-scrolling banner, above a pull-to-refresh list of items. Creation
 * builds the views, loads the category grid through GridButtonBiz and fills the request
 * parameters. A grid tap, a pull down or a pull up each rebuilds those parameters and starts a
 * BuyTask with state 5, 6 or 7. BuyTask fetches one page in the background, parses it into Travel
 * items, hands them to the list adapter, then reports its result code to whichever pullHandler was
 * set last. Banner paging runs on a single-thread scheduler that exists only between onStart and
 * onStop.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import cn.dalrario.weinan.travel.view.MyTextView;
import cn.dalrario.weinan.travel.view.MyViewPager;
import cn.dalrario.weinan.travel.view.MyViewPager.OnSingleTouchListener;
import cn.dalrario.weinan.travel.view.PullToRefreshView;
import cn.dalrario.weinan.travel.view.PullToRefreshView.OnFooterRefreshListener;
import cn.dalrario.weinan.travel.view.PullToRefreshView.OnHeaderRefreshListener;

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

/***
 * 购物
 *
 */
public class TravelBuyActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnHeaderRefreshListener,
		OnFooterRefreshListener {
	private GridView gridButton;
	private TextView title;
	private ArrayList<Travel> lists = new ArrayList<Travel>();
	private LineAdapter adapter;
	private PullToRefreshView view;
	/**
	 * Parameters for the item list request. addData replaces this list, so every BuyTask starts
	 * from a fresh list and appends only its own page entry.
	 */
	private ArrayList<NameValuePair> nvps;
	/**
	 * Parameters for the category grid request, rebuilt by data on each setButton call with itemid
	 * as the type id.
	 */
	private ArrayList<NameValuePair> nvps1;
	private String url;
	private EditText keyword;
	private LinearLayout selectCity;
	private TextView textCity;
	private Intent intent;
	private ImageView searchBtn;
	private ImageView share;
	private MyListView listView;
	// 首页按钮请求MAP
	private String colUrl;
	private GridViewAdapter gridAdapter;
	// 第几页
	private int page = 1;
	// 首页按钮的id
	private String itemid = "78";

	/**
	 * Category items held by the grid adapter, read on a grid tap to map the tapped position to a
	 * type id.
	 */
	private ArrayList<Travel> lb = null;

	// 轮询用
	private ScheduledExecutorService scheduledExecutorService;

	private String city;
	private String cityid;
	/**
	 * Set only by the pull handlers and never cleared, so a task started by a grid tap also posts
	 * its result to the handler of the last pull.
	 */
	private Handler pullHandler;
	// 类标识符
	private String flag;
	// 轮播图
	private MyViewPager viewPager;
	private BannerAdapter bannerAdapter;
	// 当前页
	private int scrollState;
	/**
	 * Banner position, written on the main thread when a page is selected and raised on the
	 * scheduler thread by ScrollTask.
	 */
	private int currentItem = 0;
	/**
	 * Built during field initialisation on the main thread, so messages sent by ScrollTask are
	 * handled there and the page change runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(android.os.Message msg) {
			// Animates to the position ScrollTask has just raised; e.g. with currentItem raised
			// from 2 to 3, the banner slides to slot 3.
			viewPager.setCurrentItem(currentItem, true);
			return;
		};
	};

	@Override
	protected void onCreateMethod() {
		// Order matters: initView looks up the views and creates the adapters that addData,
		// setButton and any loading task rely on.
		setContentView(R.layout.activity_buy);
		initView();
		addListener();
		addData();

	}

	@Override
	protected void onStart() {
		// 新建一个只包含单个线程的线程池
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 当Activity显示出来后，每六秒切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 6,
				TimeUnit.SECONDS);
		// A new executor is made on each start because the one shut down at the last stop cannot
		// take new tasks.
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Stops further ScrollTask runs while the screen is hidden.
		scheduledExecutorService.shutdown();
		super.onStop();
	}


	private void addListener() {


	}


	

	/**
	 * Rebuilds the list request from the current flag and cityid, either of which may still be
	 * null; BuyTask adds the page entry later.
	 */
	private void addData() {
		lists = new ArrayList<Travel>();
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("typeid", flag));
		nvps.add(new BasicNameValuePair("cityid", cityid));
		url = Const.getPath(TravelBuyActivity.this, "Publics", "walk");

	}

	private void data() {
		nvps1 = new ArrayList<NameValuePair>();
		nvps1.add(new BasicNameValuePair("typeid", itemid));
		colUrl = Const.getPath(TravelBuyActivity.this, "Publics",
				"column");
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 carries the chosen city name and id from the city picker; any other
		// result keeps the shown name and the old cityid.
		if (resultCode == 20) {
			city = data.getExtras().getString("city");
			cityid = data.getExtras().getString("cityid");
		} else {
			city = (String)textCity.getText();
		}

		Log.i("city", city);
		Log.i("cityid", cityid+"");
		// Paging restarts at page 1, and with flag cleared the next pull falls back to the cached
		// first type id through isFlag.
		adapter.setonTag(true);
		textCity.setText(city);
		page = 1;
		flag = null;
		setButton();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initView() {
		view = (PullToRefreshView) findViewById(R.id.view);
		view.setOnHeaderRefreshListener(this);
		view.setOnFooterRefreshListener(this);
		listView = (MyListView) findViewById(R.id.buy_list);
		// 顶部
		View mHeard = getLayoutInflater().inflate(R.layout.buyhead, null);
		title = (TextView) findViewById(R.id.buy_title);
		MyTextView.setMargins(title);

		keyword = (EditText) mHeard.findViewById(R.id.buy_search);
		searchBtn = (ImageView) mHeard.findViewById(R.id.buy_search_button);
		searchBtn.setOnClickListener(this);
		mHeard.findViewById(R.id.buy_delecious_pic).setOnClickListener(this);
		mHeard.findViewById(R.id.buy_hotel_pic).setOnClickListener(this);
		mHeard.findViewById(R.id.buy_sport_pic).setOnClickListener(this);
		mHeard.findViewById(R.id.buy_bus_pic).setOnClickListener(this);
		mHeard.findViewById(R.id.buy_curture_pic).setOnClickListener(this);
		selectCity = (LinearLayout) findViewById(R.id.select_city);
		selectCity.setOnClickListener(this);
		textCity = (TextView) findViewById(R.id.text_city);
		setcity();
		// 轮播图
		viewPager = (MyViewPager) mHeard.findViewById(R.id.viewpagerbuy);
		bannerAdapter = new BannerAdapter(this);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setOnSingleTouchListener(new TouchListener());

		share = (ImageView) findViewById(R.id.buy_share_m);
		findViewById(R.id.buy_back).setOnClickListener(this);
		// 首页按钮的GRIDVIEW

		gridButton = (GridView) mHeard.findViewById(R.id.many_button);
		// Adds the header only once, which keeps the list offset at exactly one for onItemClick.
		if (listView.getHeaderViewsCount() <= 0)
			listView.addHeaderView(mHeard, null, false);
		// Pauses image loading while the list scrolls or flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		listView.setOnItemClickListener(this);
		adapter = new LineAdapter(TravelBuyActivity.this, lists);
		listView.setAdapter(adapter);
		setButton();
	}

	private void setcity() {
		// The stored city position is an index into the city string array; with nothing stored,
		// city and cityid stay unset and the layout's own label is kept.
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

	//首页按钮
	private void setButton() {
		// data must run first so nvps1 and colUrl are ready for GridButtonBiz below.
		data();
		gridAdapter = new GridViewAdapter(getApplicationContext());
		gridButton.setAdapter(gridAdapter);
		view.onFooterRefreshComplete("");
		// 获取首页按钮数据

		new GridButtonBiz(getApplicationContext(), nvps1, colUrl, gridAdapter,
				adapter, 0, itemid, viewPager, cityid, bannerAdapter).execute();

//--------------------首页按钮监听
		gridButton.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TravelBuyActivity.this.view.onFooterRefreshComplete("");
				// Marks the tapped button as selected and redraws the grid.
				gridAdapter.clearSelection(position);
				gridAdapter.notifyDataSetChanged();
				lb = (ArrayList<Travel>) gridAdapter.getTravels();
				Travel trav = lb.get(position);
				// The tapped category's id becomes the type id for this request and for later
				// pulls.
				flag = trav.getId();
				page = 1;
				adapter.setonTag(true);
				addData();

				// State 5 loads page 1; if the server reports a code other than 1, onPostExecute
				// shows the empty result, clearing the list.
				new BuyTask(getApplicationContext(), nvps, url, flag, cityid,
						page, 5).execute();

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	//-----------------------侧滑
		case R.id.select_city:
			intent = new Intent(this, SelectedCity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.buy_back:
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
	
		case R.id.buy_share_m:
			ShardSdk.share(this, CacheUtil.class_litpic.get("litpic"));
			break;

	//---------------------搜索按钮
		case R.id.buy_search_button:
			String keywords = keyword.getText().toString();
			// Empty keywords show a toast; otherwise the search screen opens with the keywords and
			// type 78, the same value as the default itemid.
			if (keywords.equals("") || keywords == null) {
				Toast.makeText(this, R.string.keywords, Toast.LENGTH_LONG)
						.show();
			} else {
				intent = new Intent(this, SearchListActivity.class);
				intent.putExtra("keywords", keywords);
				intent.putExtra("int_type", 78);
				startActivity(intent);
			}
			break;
	//-------------------美食点击
		case R.id.buy_delecious_pic:
			// Each shortcut icon opens another screen and finishes this one, so this screen is not
			// left below the opened one.
			intent = new Intent(this, TravelEatActivity.class);
			startActivity(intent);
			finish();

			break;
	//------------------酒店点击
		case R.id.buy_hotel_pic:
			 intent = new Intent(this, HotelActivity.class);
			 startActivity(intent);
				finish();
			break;
	//------------------游乐
		case R.id.buy_sport_pic:
			intent = new Intent(this, TravelYouActivity.class);
			startActivity(intent);
			finish();

			break;
		case R.id.buy_bus_pic:
			intent = new Intent(this, TravelBusActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.buy_curture_pic:
			intent = new Intent(this, TravelCultureActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}

	}

	/***
	 * 返回按钮
	 */

	public void onBackPressed() {
		// Back opens the main screen and finishes this one, rather than returning to whatever was
		// below it.
		intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	/****
	 * 详情页
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the adapter's current items, so the index matches what is displayed.
		lists = (ArrayList<Travel>) adapter.getTravels();
		Travel travel = lists.get(position - 1); // position 0 is the header
		ArrayList<String> data = new ArrayList<String>();
		data.add(travel.getId());

		// The id is stored in preferences as well as passed in the intent's string list extra.
		ShardUtils.setPrefString(this, "id", travel.getId());
		intent = new Intent(this, BuyDetailsActivity.class);
		intent.putExtra("cityid", cityid);
		intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelBuyActivity.String", data);
		startActivity(intent);
	}

	/***
	 * 判断flag
	 */
	private void isFlag() {
		// With no category chosen yet, the first type id held in CacheUtil is used.
		if (flag == null) {
			flag = CacheUtil.firstTypeidCache.get("firstTypeidCache");
		}
	}

	/*****
	 * 上拉加载更多
	 * */

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		isFlag();
		// page is raised before addData so that the new page number goes out with this request;
		// BuyTask steps it back if the page fails to load.
		page++;
		addData();
		// Pull-up passes false to setonTag, while refresh and grid taps pass true, before each
		// load.
		adapter.setonTag(false);
		pullHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// Result 8 only finishes the footer; any other code, including 0, 1, 3 or 4, also
				// calls isRefreshView with the item count and shows the load failure toast.
				Integer code = (Integer) msg.obj;
				if (code == 8) {
					view.onFooterRefreshComplete();
				} else {
					view.onFooterRefreshComplete();
					view.isRefreshView(adapter.getCount(), 4);
					CustomToast.showShortToast(getApplicationContext(),
							R.string.load_fail);
				}
			}
		};
		new BuyTask(TravelBuyActivity.this, nvps, url, flag, cityid, page,
				7).execute();

	}

	/*****
	 * 下拉刷新
	 * */
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// Refresh always restarts from page 1, so the next pull-up asks for page 2.
		page = 1;
		isFlag();
		addData();
		view.onFooterRefreshComplete("");
		adapter.setonTag(true);
		pullHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				view.onHeaderRefreshComplete();

			}
		};
		new BuyTask(TravelBuyActivity.this, nvps, url, flag, cityid, page,
				6).execute();

	}

	/**
	 * viewPage
	 **/

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			int imgsize = bannerAdapter.getImages().size();
			if (positionOffset == 0) {
				if (position == 0) {// 第一张
					// When the pager settles on the first or last slot it jumps without animation
					// to an inner slot; e.g. with 5 images, slot 0 jumps to 3 and slot 4 jumps to
					// 1, so those two slots are never rested on.
					viewPager.setCurrentItem(imgsize - 2, false);
					System.out.println("ok");
				} else if (position == imgsize - 1) {// 最后一张
					viewPager.setCurrentItem(1, false);
				}
			}
		}
		@Override
		public void onPageSelected(int position) {
			// Keeps currentItem in step with manual swipes, so the next automatic step continues
			// from the page the user chose.
			currentItem = position;
		}

	}
	//自动轮播
	private class ScrollTask implements Runnable {
		public void run() {
			// Raises the shared position under a lock on the pager; the page change itself is
			// posted to handler because views must change on the main thread.
			synchronized (viewPager) {
				currentItem++;
				handler.obtainMessage().sendToTarget();
			}
		}

	}
	//轮播图单击
	class TouchListener implements OnSingleTouchListener {

		@Override
		public void onSingleTouch() {
			Log.i("被点击了", ":" + scrollState);
			List<Travel> imagesList = bannerAdapter.getImages();
			if (imagesList.size() > 0) {
				// The pager's current slot is used directly as the index into the image list, and
				// only when the list has images.
				String aid = imagesList.get(viewPager.getCurrentItem()).getId();
				ArrayList<String> data = new ArrayList<String>();
				data.add(aid);
				intent = new Intent(TravelBuyActivity.this,
						BuyDetailsActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelBuyActivity.String", data);
				startActivity(intent);
			}
		}

	}

	//加载购物数据
	class BuyTask extends AsyncTask<Integer, Void, Integer> {
		/**
		 * doInBackground appends the page entry to this same list object.
		 */
		private List<NameValuePair> nvps;
		private String url;
		private String result;
		private int r;
		private String fl;
		private Travel travel;
		private Context context;
		private String cityid;
		private int page;
		private ArrayList<Travel> lists;
		// 判断状态；
		private int STATE;

		public BuyTask(Context context, List<NameValuePair> nvps, String url,
				String fl, String cityid, int page, int STATE) {
			this.context = context;
			this.nvps = nvps;
			this.url = url;
			Log.i("nvps", nvps.toString());
			this.fl = fl;
			this.cityid = cityid;
			this.page = page;
			this.STATE = STATE;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// A fresh list for each run, so the adapter receives only this page's items.
			lists = new ArrayList<Travel>();
			Integer integer;
			try {
				if (HttpUtils_2.isConnect(context)) {
					// All three states send the same request; they differ only in how
					// onPostExecute treats the result.
					switch (STATE) {
					// 点击请求
					case 5:
						Log.i("\ufffd\u05f4\u03bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
								"\ufffd\u05f4\u03bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
						nvps.add(new BasicNameValuePair("page", String
								.valueOf(page)));
						r = getData();
						if (r == 3)
							return 3;

						r = parseJSON(result);
						if (r != 0)
							return r;
						break;
					// 下拉刷新请求
					case 6:
						nvps.add(new BasicNameValuePair("page", String
								.valueOf(page)));
						r = getData();
						if (r == 3)
							return 3;

						r = parseJSON(result);
						if (r != 0)
							return r;
						break;
					// 上拉加载请求
					case 7:
						nvps.add(new BasicNameValuePair("page", String
								.valueOf(page)));
						r = getData();
						if (r == 3)
							return 3;

						r = parseJSON(result);
						if (r != 0)
							return r;
						break;
					}
					// Reached only when both fetch and parse return 0. Result codes are 1 no
					// network, 3 request or parse failure, 4 server code other than 1, 0 any other
					// exception, 8 success.
					integer = 8;

				} else {
					integer = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				integer = 0;
			}
			return integer;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A next page that failed to load is asked for again by the next pull, unless a newer
			// load has set the page since.
			if (STATE == 7 && result != 8 && TravelBuyActivity.this.page == page) {
				TravelBuyActivity.this.page--;
			}
			Log.i("fl", fl);
			Log.i("\u05b4\ufffd\u043d\ufffd\ufffd\ufffd\u05f4\u032c\ufffd\ufffd", ":" + result);
			// Code 0 shows no toast but is still passed on to pullHandler.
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
				// For a grid tap, code 4 shows the empty list so the previous category's items
				// disappear; for pulls the list is left as it was.
				if (STATE == 5) {
					adapter.setTravels(lists);
					adapter.notifyDataSetChanged();
				}
				break;
			case 8:
				// The adapter gets just this page's items; e.g. a pull-up for page 3 passes only
				// page 3's items.
				adapter.setTravels(lists);
				adapter.notifyDataSetChanged();

				break;
			}
			// The message object carries the result code; pullHandler is null only until the first
			// pull.
			if (pullHandler != null) {
				Message message = Message.obtain();
				message.obj = result;
				pullHandler.sendMessage(message);
			}
		}

		private Integer getData() {
			try {

				Log.i("eat-->nvps", nvps.toString());
				// Posts the request with the page entry already appended to nvps.
				HttpResponse resp = HttpUtils_2.send(1, url, nvps);
				Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");
				// Any status other than 200 gives 3, and so does an exception.
				if (resp.getStatusLine().getStatusCode() == 200) {
					// The body is kept in result for parseJSON; returning 0 lets the caller go on
					// to parse it.
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
				} else {
					return 3;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 3;
			}
			return 0;
		}

		// 解析
		private Integer parseJSON(String res) {
			try {
				JSONObject jsb = new JSONObject(res);
				Log.i("result", jsb.toString());
				// Only server code 1 is parsed; any other code returns 4 with an empty list. A
				// missing id, title, description or litpic throws JSONException, which gives 3, a
				// failure, not a partial list.
				int resultcode = jsb.getInt("code");
				if (resultcode == 1) {
					JSONArray body = jsb.getJSONArray("body");
					for (int i = 0; i < body.length(); i++) {
						JSONObject j = body.getJSONObject(i);
						String id = j.getString("id");// 文章ID
						String title = j.getString("title");// 标题
						Log.i("title", title);
						String description = j.getString("description");// 内容
						String litpic = j.getString("litpic");
						travel = new Travel();
						travel.setTitle(title);
						travel.setDescription(description);
						travel.setId(id);
						travel.setLitpic(litpic);

						// 保存缓存数据
						ShardUtils.setPrefString(context, "litpic", litpic);
						lists.add(travel);
					}
				} else {
					return 4;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return 3;
			}
			return 0;
		}

	}

}
