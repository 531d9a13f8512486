/*
 * Shows a culture list screen: a header with a search box, shortcut icons, an auto-scrolling
 * looped banner and a tab grid sits above a pull-to-refresh list. initView builds the header and
 * list, and setButton starts GridButtonBiz with the column request and the adapters. Tapping a tab
 * or child tab, or pulling, rebuilds the request parameters with addData and runs a CultureTask,
 * which sends the "walk" request off the main thread and parses its JSON into Travel items. The
 * fields flag, page, cityid and nvps are shared state that each load reads when it starts. A
 * scheduled task, started in onStart and stopped in onStop, advances the banner every six seconds
 * through a main-thread Handler.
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

/**
 * The activity handles its own view clicks and both pull directions of the PullToRefreshView.
 */
public class TravelCultureActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private EditText keyword;
	private ImageView searchBtn;
	private ImageView eat;
	private ImageView hotel;
	private ImageView jingdian;
	private ImageView bus;
	private ImageView buy;
	private ImageView back;
	private ImageView share;
	private GridView gridButton;
	private GridView childgrid;
	private GridViewAdapter gridAdapter;
	private GridViewAdapter childgridAdapter;
	private MyListView listView;
	private LineAdapter adapter;
	private ArrayList<Travel> lists;
	private PullToRefreshView view;
	private String url;
	/**
	 * Sent as cityid in every request; nothing in this class changes it from "0".
	 */
	private String cityid = "0";
	/**
	 * Type id sent as typeid in list requests; it stays null until a tab, a child tab, a header
	 * pull or a footer pull sets it.
	 */
	private String flag;
	/**
	 * Page of the list last asked for; it is reset to 1 by tabs and header pulls and raised by
	 * footer pulls.
	 */
	private int page = 1;
	private ArrayList<Travel> lb = null;
	private Travel trav = null;
	private ArrayList<NameValuePair> nvps;
	private ArrayList<NameValuePair> nvps1;
	/**
	 * Replaced on each pull and kept afterwards, so later tasks started by tab clicks also report
	 * to the last pull's handler.
	 */
	private Handler pullHandler;
	private String colUrl;
	private String itemid = "89";
	private Intent intent;
	/**
	 * Set by the last tab tapped; the list click reads it to pick the detail screen.
	 */
	private boolean isIntent = false;
	private MyViewPager viewPager;
	private BannerAdapter bannerAdapter;
	/**
	 * Banner page last selected, used to index the image list when the banner is tapped.
	 */
	private int currentPosition;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_curture);
		// initView must run before addListener, which registers clicks on the views initView looks
		// up; before that those fields are still null.
		initView();
		addListener();

	}

	@Override
	protected void onStart() {

		// A new executor is made each time because onStop shuts the previous one down, and a
		// shut-down executor takes no more tasks. The first tick comes after one second, then one
		// every six.
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		// 当Activity显示出来后，每六秒钟切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 6,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// 当Activity不可见的时候停止切换
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/** 组装列表请求的网络参数 */
	private void addData() {
		// A fresh list each time: CultureTask appends its page pair to the list it is given, so
		// reusing one list would pile up page pairs from earlier loads.
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("typeid", flag));
		nvps.add(new BasicNameValuePair("cityid", cityid));
		url = Const.getPath(this, "Publics", "walk");

	}

	/** 网络属性 */
	private void data() {
		// Parameters for the column request; typeid is itemid, which starts at "89" and then
		// follows the tapped tab.
		nvps1 = new ArrayList<NameValuePair>();
		nvps1.add(new BasicNameValuePair("typeid", itemid));
		colUrl = Const.getPath(this, "Publics", "column");
	}

	private void addListener() {
		eat.setOnClickListener(this);
		hotel.setOnClickListener(this);
		bus.setOnClickListener(this);
		buy.setOnClickListener(this);
		jingdian.setOnClickListener(this);
		back.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	private void initView() {

		listView = (MyListView) findViewById(R.id.curture_list);
		// The header is inflated from its own layout, so its views are found through mHeard, while
		// back, share, the list and the pull view come from the activity layout.
		View mHeard = getLayoutInflater().inflate(R.layout.curturehead, null);
		view = (PullToRefreshView) findViewById(R.id.view);
		view.setOnHeaderRefreshListener(this);
		view.setOnFooterRefreshListener(this);
		keyword = (EditText) mHeard.findViewById(R.id.home_curture_search);
		searchBtn = (ImageView) mHeard
				.findViewById(R.id.home_curture_search_button);
		searchBtn.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.curture_back);
		eat = (ImageView) mHeard.findViewById(R.id.home_curture_pic);
		hotel = (ImageView) mHeard.findViewById(R.id.home_hotel_pic);
		jingdian = (ImageView) mHeard.findViewById(R.id.home_scinence_pic);
		bus = (ImageView) mHeard.findViewById(R.id.home_bus_pic);
		buy = (ImageView) mHeard.findViewById(R.id.home_gouwu_pic);
		share = (ImageView) findViewById(R.id.curture_share);
//		配置banner广告
		viewPager = (MyViewPager) mHeard.findViewById(R.id.viewpagerww);
		bannerAdapter = new BannerAdapter(TravelCultureActivity.this);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setOnSingleTouchListener(new TouchListener());
		
		gridButton = (GridView) mHeard.findViewById(R.id.many_button);
		/** 添加头部：不可点选，点到它不打开条目 */
		if (listView.getHeaderViewsCount() <= 0) {
			listView.addHeaderView(mHeard, null, false);
		}

		lists = new ArrayList<Travel>();
		adapter = new LineAdapter(this, lists);
		listView.setAdapter(adapter);
		childgridAdapter = new GridViewAdapter(TravelCultureActivity.this);
		setButton();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Log.i("jlfsajl", ":"+isIntent);
				lists = (ArrayList<Travel>) adapter.getTravels();
				// Minus one because the header holds list position 0, so the first row is position
				// 1 but index 0.
				Travel t = lists.get(position - 1);
				ArrayList<String> data = new ArrayList<String>();
				data.add(t.getId());
				// The id is saved with ShardUtils under the key "id" as well as being sent in the
				// intent extra.
				ShardUtils.setPrefString(TravelCultureActivity.this, "id",
						t.getId());
				// The tab titled 旅游资讯 opens TravelMessage; any other tab, or no tab yet, opens
				// CultureDetailsActivity.
				if (isIntent) {
					intent = new Intent(getApplicationContext(), TravelMessage.class);
				} else {
					intent = new Intent(getApplicationContext(), CultureDetailsActivity.class);
					}

				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.TravelCulture.String", data);
				startActivity(intent);
			}
		});
	}

	private void setButton() {

		// data() must run first so that nvps1 and colUrl are set before they are handed to
		// GridButtonBiz below; at this point itemid is still "89".
		data();

		gridAdapter = new GridViewAdapter(getApplicationContext());
		gridButton.setAdapter(gridAdapter);
		view.onFooterRefreshComplete("");
		// 为第一列表项设置数据
		new GridButtonBiz(getApplicationContext(), nvps1, colUrl, gridAdapter,
				adapter, 0, itemid, viewPager, cityid, bannerAdapter).execute();

		gridButton.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				view.onFooterRefreshComplete("");
				String buttonName = gridAdapter.getTravels()
						.get(position).getTitle();
				Log.i("buttonName", buttonName);
				// This title check is the only place isIntent changes.
				if (buttonName.equals("旅游资讯")) {
					Log.i("jlfsajl", ":"+position);
					isIntent = true;
				}else{
					isIntent = false;
				}
				gridAdapter.clearSelection(position);
				gridAdapter.notifyDataSetChanged();
				// 点击后取出该项的类别id
				lb = (ArrayList<Travel>) gridAdapter.getTravels();
				trav = lb.get(position);
				flag = trav.getId();
				// Every tab starts again at page 1. setonTag(true) marks a first-page load, while
				// footer pulls pass false.
				page = 1;
				adapter.setonTag(true);
				// itemid follows the tab, so the column parameters rebuilt by data() carry the
				// tab's id.
				itemid = flag;
				addData(); // 重新组装网络数据
				data();
				/* 重设置GRIDVIEWADAPTER */
				setChildGridViewAdapter();
				// 点击后查找数据,页码为1
				new CultureTask(getApplicationContext(), nvps, url, flag, cityid, page, 5, 1).execute();
			}
		});

	}

	private void setChildGridViewAdapter() {
		// The child grid is looked up in the activity layout and rewired on every tab tap; its
		// adapter is the one made in initView.
		childgrid = (GridView) findViewById(R.id.child_many_button);
		childgrid.setAdapter(childgridAdapter);
		childgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				childgridAdapter.clearSelection(position);
				childgridAdapter.notifyDataSetChanged();
				// The child tab's id is taken from CacheUtil.chidButtonIdCache by the tapped
				// position, not from the adapter's items.
				flag = CacheUtil.chidButtonIdCache.get(position);
				page = 1;// 新的子栏目从第一页查起
				adapter.setonTag(true);
				addData(); // 重新组装网络数据
				// 点击后查找数据
				new CultureTask(getApplicationContext(), nvps, url, flag,
						cityid, page, 5, 100)
						.execute();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back always leads to MainActivity, whichever screen opened this one.
		intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		this.finish();
		super.onBackPressed();
	}



	@Override
	public void onClick(View v) {

		// Each shortcut icon and the back icon start their own activity and finish this one, while
		// share and search leave it open.
		switch (v.getId()) {

		case R.id.curture_back:
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.home_curture_pic:
			intent = new Intent(this, TravelEatActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.home_scinence_pic:
			intent = new Intent(this, TravelYouActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.home_hotel_pic:
			intent = new Intent(this, HotelActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.home_bus_pic:
			intent = new Intent(this, TravelBusActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.home_gouwu_pic:
			intent = new Intent(this, TravelBuyActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.curture_share:
			// Sharing uses the image stored in CacheUtil.class_litpic under "litpic".
			ShardSdk.share(this, CacheUtil.class_litpic.get("litpic"));

			break;
		/** 搜索程序 */
		case R.id.home_curture_search_button:
			String keywords1 = keyword.getText().toString();

			// An empty keyword only shows a toast. Otherwise the search screen gets the keyword
			// and int_type 89, the same value itemid starts with.
			if (keywords1.equals("") || keywords1 == null) {
				Toast.makeText(this, R.string.keywords, Toast.LENGTH_LONG)
						.show();
			} else {
				intent = new Intent(this, SearchListActivity.class);
				intent.putExtra("keywords", keywords1);
				intent.putExtra("int_type", 89);
				startActivity(intent);
			}

			break;
		}
	}

	/**
	 * Called before a next-page load: if no tab, child tab or pull has set flag, the cached first
	 * type id is used.
	 */
	private void isFlag() {
		if (flag == null) {
			flag = CacheUtil.firstTypeidCache.get("firstTypeidCache");
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		isFlag();
		// Example: on page 2 a pull asks for page 3, and if that load fails, onPostExecute moves
		// page back to 2.
		page++;
		addData();
		adapter.setonTag(false);

		pullHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Integer code = (Integer) msg.obj;
				// Code 8 means the load finished. Any other code also ends the footer spinner, but
				// then it passes the row count to isRefreshView and shows load_fail.
				if (code.intValue() == 8) {
					view.onFooterRefreshComplete();
				} else {
					view.onFooterRefreshComplete();
					view.isRefreshView(adapter.getCount(), 4);
					CustomToast.showShortToast(getApplicationContext(),
							R.string.load_fail);
				}

			}

		};
		new CultureTask(this, nvps, url, flag, cityid, page, 7, 100)
				.execute();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		view.onFooterRefreshComplete("");
		// With no type chosen yet, the first entry's id becomes the flag: the child grid's when it
		// has items, else the tab grid's; when lb stays null the flag stays null.
		if (flag == null) {
			if (childgridAdapter.getTravels() != null) {
				lb = (ArrayList<Travel>) childgridAdapter.getTravels();
			} else {
				lb = (ArrayList<Travel>) gridAdapter.getTravels();
			}

			if (lb != null) {
				Travel trav = lb.get(0);
				flag = trav.getId();
			}
		}
		addData();
		adapter.setonTag(true);
		// The header spinner ends whatever the result code is.
		pullHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				view.onHeaderRefreshComplete();

			}
		};
		new CultureTask(this, nvps, url, flag, cityid, page, 6, 100)
				.execute();
	}

	/**
	 * One load of the list: the constructor fixes the parameters, doInBackground sends and parses
	 * into its own list off the main thread, and onPostExecute hands that list to the activity's
	 * adapter on the main thread. STATE records the source of the load: 5 for a tab or child tab,
	 * 6 for a header pull and 7 for a footer pull.
	 */
	public class CultureTask extends AsyncTask<Integer, Void, Integer> {
		private String url;
		private List<NameValuePair> nvps;
		private String result;
		private Context context;
		private Travel travel;
		private ArrayList<Travel> lists;
		private int r;
		private String cityid;
		private int page;
		private String fl;
		private int STATE;

		public CultureTask(Context context, List<NameValuePair> nvps,
				String url, String flag, String cityid, int page, int STATE,
				int key) {
			this.nvps = nvps;
			this.url = url;
			Log.i("cul-->nvps", nvps.toString());
			this.fl = flag;
			this.context = context;
			this.cityid = cityid;
			this.page = page;
			this.STATE = STATE;
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			// This is a new list for each run, and parseJSON fills it.
			lists = new ArrayList<Travel>();
			try {
				/** 网络连接 */
				if (HttpUtils_2.isConnect(context)) {
					// All three states do the same work: add the page pair, fetch, then parse. A
					// state outside 5 to 7 skips the request and still returns 8 with an empty
					// list.
					switch (STATE) {

					case 5:
						nvps.add(new BasicNameValuePair("page", String
								.valueOf(page)));
						// getData stores the body in result; a 3 here stops before parsing a body
						// that was never read.
						r = getData();
						if (r == 3) {
							return 3;
						}

						/** 解析 **/
						r = parseJSON(result);
						if (r != 0) {
							return r;
						}
						break;
					case 6:
						nvps.add(new BasicNameValuePair("page", String
								.valueOf(page)));
						r = getData();
						if (r == 3) {
							return 3;
						}

						/** 解析 **/
						r = parseJSON(result);
						if (r != 0) {
							return r;
						}
						break;
					case 7:
						nvps.add(new BasicNameValuePair("page", String
								.valueOf(page)));
						r = getData();
						if (r == 3) {
							return 3;
						}

						/** 解析 **/
						r = parseJSON(result);
						if (r != 0) {
							return r;
						}
						break;

					}
					// Result codes: 1 no network, 3 non-200 reply or failed request or reply, 4 server
					// code other than 1, 8 finished, 0 when an exception escaped.
					return 8;
				} else {
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A next page that failed to load is asked for again by the next pull, unless a newer
			// load has set the page since.
			if (STATE == 7 && result != 8 && TravelCultureActivity.this.page == page) {
				TravelCultureActivity.this.page--;
			}

			// Codes 1 and 3 only show a toast. Code 8 gives the parsed rows to the adapter. Code 4
			// does so only for state 5, and then lists is empty because parseJSON stopped at the
			// code check. Code 0 changes nothing here.
			switch (result) {
			case 1:

				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:

				Toast.makeText(context, R.string.request_data,
						Toast.LENGTH_SHORT).show();
				break;
			case 8:
				adapter.setTravels(lists);
				adapter.notifyDataSetChanged();
				break;
			case 4:
				if (STATE == 5) {
					adapter.setTravels(lists);
					adapter.notifyDataSetChanged();
				}

				break;
			}
			// The pull handler, if one is set, gets the same code after the list has been updated.
			if (pullHandler != null) {
				Message message = Message.obtain();
				message.obj = result;
				pullHandler.sendMessage(message);

			}
		}

		/** 服务器获取数据 */
		private Integer getData() {

			try {
				Log.i("eat-->nvps", nvps.toString());
				// Any exception here, such as one from a null response, ends as 3, the same result
				// as a non-200 status.
				HttpResponse resp = HttpUtils_2.send(1, url, nvps);
				Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");
				if (resp.getStatusLine().getStatusCode() == 200) {
					// The body is read as UTF-8 and kept in result for parseJSON.
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					return 0;
				}
				return 3;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 3;
		}

		/** 解析服务器返回的数据 */
		private Integer parseJSON(String res) {
			try {
				JSONObject jsb = new JSONObject(res);
				Log.i("result", jsb.toString());
				// Any code other than 1 rejects the whole reply (4). A JSONException gives 3, a
				// failure, not a partial list.
				if (jsb.getInt("code") != 1) {
					return 4;
				}
				// A missing key makes getString throw, so one bad entry fails the whole reply.
				JSONArray body = jsb.getJSONArray("body");

				for (int i1 = 0; i1 < body.length(); i1++) {
					JSONObject j = body.getJSONObject(i1);

					String id = j.getString("id");
					String title = j.getString("title");
					Log.i("title", title);

					String description = j.getString("description");
					String litpic = j.getString("litpic");

					travel = new Travel();
					travel.setTitle(title);
					travel.setDescription(description);
					travel.setId(id);
					travel.setLitpic(litpic);
					// Each entry overwrites the stored litpic, so after the loop it holds the last
					// entry's image.
					ShardUtils.setPrefString(context, "litpic", litpic);

					lists.add(travel);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				return 3;
			}
			return 0;
		}
	}

	/**
	 * Keeps the banner endless: when the pager settles on the first or the last page, it jumps
	 * without animation to the matching inner page.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		/**
		 * 偏移量为0时页面切换完成，根据索引判断是否到达首尾页，
		 * 到达时跳转到对应的内容页，使页面内容呈循环状
		 */
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Example: with five pages, settling on 0 jumps to 3 and settling on 4 jumps to 1.
			int imgsize = bannerAdapter.getImages().size();
			// An offset of 0.0 means the page has settled, so the jump happens only after a scroll
			// ends.
			if (positionOffset == 0.0) {
				if (position == 0) {
					// 将当前页面切换到倒数第二个页面
					viewPager.setCurrentItem(imgsize - 2,false);
					System.out.println("ok");
				} else if (position == imgsize - 1) {
					// 将当前页面切换到第二个页面
					viewPager.setCurrentItem(1,false);
				}

			}

		}

		@Override
		public void onPageSelected(int position) {
			// Both indexes follow the shown page: currentItem lets the timer go on from a page the
			// user swiped to, and currentPosition serves banner taps.
			currentItem = position;
			currentPosition = position;
		}

	}

	class TouchListener implements MyViewPager.OnSingleTouchListener {

		@Override
		public void onSingleTouch() {
			Log.i("被点击了", ":"+currentPosition);
			List<Travel> imagesList = bannerAdapter.getImages();
			// An empty image list means the banner has no pages yet, so a tap does nothing.
			if (imagesList.size() > 0) {
				// The image list holds every pager page, wrap-around ends included, so the page
				// position indexes it directly.
				String aid = imagesList.get(currentPosition).getId();
				ArrayList<String> data = new ArrayList<String>();
				data.add(aid);
				// Banner taps always open CultureDetailsActivity, whatever isIntent holds, with
				// the same extra key that list taps use.
				intent = new Intent(TravelCultureActivity.this,
						CultureDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.TravelCulture.String", data);
				startActivity(intent);
			}
		}

	}
	
	

	/**
	 * ViewPager 启用的线程池和消息
	 */

	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Written both by ScrollTask on the executor thread and by onPageSelected on the main thread.
	 */
	private int currentItem = 0;// 当前图片的索引号

	// 切换当前显示的图片
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This runs on the main thread, because the handler is created along with the
			// activity, so the pager is only changed there.
			viewPager.setCurrentItem(currentItem, true);// 切换当前显示的图片
		};
	};


	/**
	 * 图片自动切换任务
	 */
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// Each tick adds one to currentItem and asks the handler to show that page;
			// PageChangeListener then jumps back once an end page is reached.
			synchronized (viewPager) {
				currentItem = currentItem + 1;
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}

	}

}
