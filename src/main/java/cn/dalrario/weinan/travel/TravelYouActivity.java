/*
 * Shows a travel listing screen: a header with a search box, category shortcuts, an auto-scrolling
 * banner pager and a grid of column buttons, above a paged list of items fetched from the server.
 * setButton loads the column buttons through GridButtonBiz. Tapping a button sets flag (the
 * typeid) and starts a TravelYouTask for page 1. Pull-down reloads page 1 and pull-up fetches the
 * next page. Each TravelYouTask posts cityid, typeid and page, parses the JSON reply off the main
 * thread, hands the items to the adapter in onPostExecute, then reports its result code to the
 * pullHandler installed by the latest pull. The city comes from saved preferences or from the city
 * picker's result, which resets paging and reloads the column buttons.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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

public class TravelYouActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView view;
	private MyViewPager viewPager;
	private LineAdapter adapter;
	private BannerAdapter bannerAdapter;
	private MyListView listView;
	private ImageView mImageView;
	/**
	 * Passed to LineAdapter when it is created and read by the item click handler. Task results
	 * reach the adapter through setTravels, not through this list.
	 */
	private ArrayList<Travel> lists = new ArrayList<Travel>();
	private Intent intent;
	private List<NameValuePair> nvps;
	private String url;
	/**
	 * Typeid of the chosen column button. It stays null until a button is tapped or isFlag fills
	 * it from the cache, and it is cleared again after a city change.
	 */
	private String flag;
	private ImageView searchBtn;
	private String cityid = "0";// 城市id,默认为0,如果不为0那么网络请求数据时的城市就是那个城市id为cityid的城市
	private int page = 1;// 数据加载的第几页数据
	private ArrayList<Travel> lb = null;
	private ArrayList<NameValuePair> nvps1;
	private ScrollView scroolview;
	private LinearLayout selectCity;
	private TextView textCity,logo;
	private String city;
	private GridView gridButton;
	private GridViewAdapter gridAdapter;
	private String colUrl;
	/**
	 * Typeid sent to the column endpoint by data1. The same 91 is passed as int_type when
	 * searching.
	 */
	private String itemid = "91";
	private RelativeLayout eat;
	private RelativeLayout bus;
	private RelativeLayout hotel;
	private RelativeLayout gouwu;
	private RelativeLayout curture;
	/**
	 * Replaced by each header or footer refresh and never cleared. Every later TravelYouTask,
	 * including one started by a grid tap, sends its result code to the handler set by the last
	 * pull.
	 */
	private Handler pullHandler;
	private EditText keyword;
	private ImageView share;
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Written by the scheduler thread in ScrollTask and by onPageSelected on the main thread.
	 */
	private int currentItem = 0; // 前一个图片页卡位置
	private int scrollState;  // 由onPageScrollStateChanged更新：滑动状态，不是页码
	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_travel_you);
		initView();
		
	}
	
	protected void onStart() {
		// A new executor is made on each start because onStop shuts the old one down, and a
		// shut-down executor cannot take new tasks. The first tick comes after 1 s, then one every
		// 6 s.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 6,
				TimeUnit.SECONDS);
		super.onStart();
	}

	protected void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (viewPager) {
				// No upper bound here; PageChangeListener wraps the pager at both ends and
				// onPageSelected writes the real index back.
				currentItem = currentItem + 1; // 默认是循环滚动
				// setCurrentItem must run on the main thread, so the scheduler thread only posts a
				// message and handler moves the pager.
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 在startActivityForResult后如果有返回值，调用onActivityResult
		// Result code 20 means the picker returned a city, with "city" and "cityid" extras. Any
		// other result, such as backing out of the picker, keeps the city already shown.
		if (resultCode == 20) {
			city = data.getExtras().getString("city");
			cityid = data.getExtras().getString("cityid");
		} else {
			city = (String) textCity.getText();
		}
		adapter.setonTag(true);
		textCity.setText(city);
		// Paging restarts and flag is cleared so that isFlag falls back to the cached first
		// typeid. setButton then reloads the columns for the new cityid.
		page = 1;
		flag = null;
		setButton();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 点击退出返回主界面
	 */
	public void onBackPressed() {
		intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	/**
	 * 加载栏目按钮
	 */
	private void setButton() {
		// data1 must run first because nvps1 and colUrl are read when GridButtonBiz is built just
		// below. A fresh GridViewAdapter is made on each call, so any earlier selection is
		// dropped.
		data1();
		gridAdapter = new GridViewAdapter(getApplicationContext());
		gridButton.setAdapter(gridAdapter);
		view.onFooterRefreshComplete("");
		new GridButtonBiz(getApplicationContext(), nvps1, colUrl, gridAdapter, adapter, 0, itemid, viewPager, cityid, bannerAdapter).execute();
		gridButton.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
				view.onFooterRefreshComplete("");
				gridAdapter.clearSelection(position);
				gridAdapter.notifyDataSetChanged();
				// The cast needs getTravels to return an ArrayList; any other List type throws
				// ClassCastException here.
				lb = (ArrayList<Travel>) gridAdapter.getTravels();
				Travel trav = lb.get(position);

				flag = trav.getId();
				adapter.setonTag(true);
				isFlag();
				// data reads flag and cityid, so it has to run after flag is set above. The page
				// pair is added later by the task itself.
				data();
				page = 1;
				// STATE 5 makes the task request page 1 whatever page it is given.
				new TravelYouTask(TravelYouActivity.this, nvps, url, flag, cityid, page, 5).execute();
			}
		});

	}

	private void data() {
		// A new list is built on every call because TravelYouTask appends a "page" pair to the
		// list it receives. Reusing one list would pile up page entries across requests.
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("cityid", cityid));
		nvps.add(new BasicNameValuePair("typeid", flag));
		url = Const.getPath(TravelYouActivity.this, "Publics", "walk");
	}

	private void data1() {
		nvps1 = new ArrayList<NameValuePair>();
		nvps1.add(new BasicNameValuePair("typeid", itemid));
		colUrl = Const.getPath(TravelYouActivity.this, "Publics", "column");
	}

	private void initView() {
		view = (PullToRefreshView) findViewById(R.id.view);
		view.setOnHeaderRefreshListener(this);
		view.setOnFooterRefreshListener(this);
		listView = (MyListView) findViewById(R.id.details_list);
		// The header is inflated with no parent, so its views are looked up through mHeard, while
		// toolbar views come from the activity layout.
		View mHeard = getLayoutInflater().inflate(R.layout.travelhead, null);
		logo = (TextView) findViewById(R.id.logo);
		keyword = (EditText) mHeard.findViewById(R.id.sousu);
		searchBtn = (ImageView) mHeard.findViewById(R.id.search_button);
		searchBtn.setOnClickListener(this);
		mImageView = (ImageView) findViewById(R.id.travel_back);
		// 自定义的轮播图片的轮播
		viewPager = (MyViewPager) mHeard.findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		bannerAdapter = new BannerAdapter(getApplicationContext());
		viewPager.setAdapter(bannerAdapter);
		viewPager.setOnSingleTouchListener(new TouchListener());
		//分享按钮
		share = (ImageView)findViewById(R.id.btn_share);
		// 选择城市和地址
		selectCity = (LinearLayout) findViewById(R.id.select_city);


		eat = (RelativeLayout) mHeard.findViewById(R.id.travel_eat);
		hotel = (RelativeLayout) mHeard.findViewById(R.id.travel_hotel);
		bus = (RelativeLayout) mHeard.findViewById(R.id.travel_bus);
		gouwu = (RelativeLayout) mHeard.findViewById(R.id.travel_scenic_spots);
		curture = (RelativeLayout) mHeard.findViewById(R.id.travel_curture);

		textCity = (TextView) findViewById(R.id.text_city);
		setcity();
		selectCity.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		eat.setOnClickListener(this);
		hotel.setOnClickListener(this);
		bus.setOnClickListener(this);
		gouwu.setOnClickListener(this);
		curture.setOnClickListener(this);
		share.setOnClickListener(this);
		gridButton = (GridView) mHeard.findViewById(R.id.many_button);
		// The header is added only once. List positions then count it as row 0, which is why the
		// item click subtracts one.
		if(listView.getHeaderViewsCount() <= 0)
		listView.addHeaderView(mHeard, null, false);
		getLayoutInflater().inflate(R.layout.textdata, null);
		// Pauses image loading while the list scrolls or flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		adapter = new LineAdapter(getApplicationContext(), lists);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Intent intent;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so tapping the first data row (position 1) reads
				// lists.get(0).
				Travel travel = lists.get(position - 1);
				ArrayList<String> data = new ArrayList<String>();
				data.add(travel.getId());
				// The id is saved in preferences under "id" and is also passed in the intent
				// extra.
				ShardUtils.setPrefString(TravelYouActivity.this.getApplicationContext(), "id", travel.getId());
				intent = new Intent(TravelYouActivity.this, SecnicDetailsActivity.class);
				intent.putStringArrayListExtra(TravelYouActivity.class.getName() + ".String", data);
				startActivity(intent);
			}
		});
		// Runs last because setButton uses adapter, viewPager, bannerAdapter and gridButton, all
		// assigned above.
		setButton();
	}

	private void setcity() {
		// Only a saved "city_position" replaces the defaults. It is an index into R.array.city, so
		// "2" picks the third entry. A non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		if (!ShardUtils.getPrefString(getApplicationContext(), "city_position", "").equals("")) {
			int cp = Integer.valueOf(ShardUtils.getPrefString(getApplicationContext(), "city_position", ""));
			city = getResources().getStringArray(R.array.city)[cp];
			// The city id is read from preferences separately and becomes "" if it was never
			// saved.
			cityid = ShardUtils.getPrefString(getApplicationContext(), "cityid", "");
			textCity.setText(city);
		}
	}

	/**
	 * The field is created while the activity is constructed on the main thread, so messages from
	 * ScrollTask are handled on the main looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(currentItem, true); // 切换当前显示的图片
		};
	};

	private void isFlag() {
		// Before any button is tapped, refreshes use the first typeid cached under
		// "firstTypeidCache". flag stays null if that cache holds nothing.
		if (flag == null) {
			flag = CacheUtil.firstTypeidCache.get("firstTypeidCache");
		}
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		isFlag();
		// The page is advanced before the request, and stepped back if the load fails.
		page++;
		data();
		// Footer loads call setonTag(false), while grid taps, city changes and header refreshes
		// call setonTag(true).
		adapter.setonTag(false);
		pullHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				Integer code = (Integer) msg.obj;
				// Code 8 only ends the footer animation. Any other code also calls isRefreshView
				// with the current row count and shows a load-failed toast.
				if (code.intValue() == 8) {
					view.onFooterRefreshComplete();
				} else {
					view.onFooterRefreshComplete();
					view.isRefreshView(adapter.getCount(), 4);
					CustomToast.showShortToast(getApplicationContext(), R.string.load_fail);
				}
			};
		};
		new TravelYouTask(this, nvps, url, flag, cityid, page, 7).execute();
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		page = 1;
		isFlag();
		data();
		view.onFooterRefreshComplete("");
		adapter.setonTag(true);
		pullHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// The header animation ends whatever result code arrives.
				view.onHeaderRefreshComplete();
			};
		};
		new TravelYouTask(this, nvps, url, flag, cityid, page, 6).execute();
	}

	/**
	 * 加载线程
	 * 
	 */
	class TravelYouTask extends AsyncTask<Integer, Void, Integer> {
		private String fl, cityid, result, url;
		private Context context;
		private Travel travel;
		/**
		 * 5 means a grid tap, 6 a pull-down and 7 a pull-up. onPostExecute uses it to choose what
		 * to do with the result.
		 */
		private int STATE;
		private ArrayList<Travel> lists;
		private List<NameValuePair> nvps;
		/**
		 * A copy of the activity's page taken at construction. onPostExecute compares it with the
		 * activity's current page.
		 */
		private int page;
		private int r;

		public TravelYouTask(Context context, List<NameValuePair> nvps, String url, String fl, String cityid, int page, int STATE) {
			super();
			this.context = context;
			// The same list object that data() built. doInBackground appends the page pair to it.
			this.nvps = nvps;
			this.url = url;
			this.fl = fl;
			this.cityid = cityid;
			this.page = page;
			this.STATE = STATE;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Each run starts with an empty list. Result codes are 1 for no network, 3 for a
			// failed request or unreadable reply, 4 when the server code is not 1, 8 for success,
			// and 0 for any other exception.
			lists = new ArrayList<Travel>();
			try {
				// 如果网络连接正常
				if (HttpUtils_2.isConnect(context)) {
					switch (STATE) {
					case 5:
						// STATE 5 always asks for the first page. Cases 6 and 7 send the page
						// passed to the constructor.
						page = 1;
						nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
						r = getData();
						if (r == 3)
							return 3;
						r = parseJSON(result);
						if (r != 0)
							return r;
						break;
					case 6:// 下拉
						nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
						r = getData();
						if (r == 3)
							return 3;
						r = parseJSON(result);
						if (r != 0)
							return r;
						break;
					case 7: // 上拉
						nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
						r = getData();
						if (r == 3)
							return 3;
						r = parseJSON(result);
						if (r != 0)
							return r;
						break;
					}
					// getData and parseJSON return 3 for a failed request or reply, so 8 means the
					// page was read whole.
					return 8;
				} else {
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			// A next page that failed to load is asked for again by the next pull, unless a newer
			// load has set the page since.
			if (STATE == 7 && result != 8 && TravelYouActivity.this.page == page) {
				TravelYouActivity.this.page--;
			}
			switch (result) {
			case 1:
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, R.string.request_data, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// On code 4 parseJSON has added nothing, so only a grid tap hands the empty list
				// to the adapter. A pull that gets code 4 leaves the rows as they were.
				if (STATE == 5) {
					adapter.setTravels(lists);
					view.isRefreshView(adapter.getCount(), 4);
					adapter.notifyDataSetChanged();
				}
				break;
			case 8:
				adapter.setTravels(lists);
				view.isRefreshView(adapter.getCount(), 4);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

			// A result of 0 matches no case above and is only passed on here.
			if (pullHandler != null) {
				Message message = Message.obtain();
				message.obj = result;
				pullHandler.sendMessage(message);
			}

		}

		private Integer getData() {
			try {
				// Logs the full parameter list, including cityid, typeid and page.
				Log.i("eat-->nvps", nvps.toString());
				HttpResponse resp = HttpUtils_2.send(1, url, nvps);
				Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");
				// On 200 the body is kept in result and 0 is returned. An exception returns 3.
				if (resp.getStatusLine().getStatusCode() != 200) {
					return 3;
				} else {
					// The body is decoded as UTF-8 into the result field, which parseJSON reads
					// next.
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 3;
			}
			return 0;
		}

		private Integer parseJSON(String res) {
			String id, title, description, litpic;
			try {
				JSONObject jsb = new JSONObject(res);
				Log.i("result", jsb.toString());
				int code = jsb.getInt("code");
				// Code 1 means "body" holds the item array. Each item needs id, title, description
				// and litpic. A missing key throws, which gives 3: a failure, not a partial list.
				if (code == 1) {
					JSONArray array = jsb.getJSONArray("body");
					// Items are added in the order the server sends them.
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						id = object.getString("id");
						title = object.getString("title");
						Log.i("title", title);
						description = object.getString("description");
						litpic = object.getString("litpic");
						travel = new Travel(); // travel个人JavaBean
						travel.setTitle(title);
						travel.setDescription(description);
						travel.setId(id);
						travel.setLitpic(litpic);
						lists.add(travel); // 添加数据到集合中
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.travel_back:// 返回主界面
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.select_city:// 点击选择城市
			intent = new Intent(this, SelectedCity.class);
			// onActivityResult does not check request code 100; it acts on resultCode alone.
			startActivityForResult(intent, 100);
			break;
		case R.id.btn_share://分享按钮
			// Shares the picture URL cached under "litpic".
			ShardSdk.share(this, CacheUtil.class_litpic.get("litpic"));
			break;
		case R.id.travel_eat: // 点击美食

			// Each category shortcut opens its screen and finishes this one, while search below
			// leaves this screen on the back stack.
			intent = new Intent(this, TravelEatActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.travel_hotel: // 点击住宿

			intent = new Intent(this, HotelActivity.class);
			startActivity(intent);
			finish();

			break;
		case R.id.travel_bus: // 点击交通
			intent = new Intent(this, TravelBusActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.travel_scenic_spots: // 点击购物

			intent = new Intent(this, TravelBuyActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.search_button:
			String keywords = keyword.getText().toString();
			if (keywords.equals("") || keywords == null) {
				Toast.makeText(this, R.string.keywords, Toast.LENGTH_LONG).show();

			} else {
				intent = new Intent(this, SearchListActivity.class);
				intent.putExtra("keywords", keywords);
				intent.putExtra("int_type", 91);
				startActivity(intent);
			}
			break;
		case R.id.travel_curture:
			intent = new Intent(this, TravelCultureActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	class TouchListener implements MyViewPager.OnSingleTouchListener {

		@Override
		public void onSingleTouch() {
				Log.i("被点击了", ":"+scrollState);
				List<Travel> imagesList = bannerAdapter.getImages();
				//防止无数据的时候崩溃
				if (imagesList.size()>0) {
					// getCurrentItem is used directly as the index into the banner's image list.
					String aid = imagesList.get(viewPager.getCurrentItem()).getId();
					ArrayList<String> data = new ArrayList<String>();
					data.add(aid);
					intent = new Intent(TravelYouActivity.this, SecnicDetailsActivity.class);
					intent.putStringArrayListExtra(TravelYouActivity.class.getName() + ".String", data);
					startActivity(intent);
				}	
		}
		
	}
	
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState =state;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int imagesize = bannerAdapter.getImages().size();
			// An offset of 0 means the pager has settled on a page. Landing on the first page
			// jumps without animation to imagesize - 2, and landing on the last jumps to 1. With 5
			// images, page 0 jumps to 3 and page 4 jumps to 1.
			if (positionOffset == 0) {
				if (position == 0) {
					viewPager.setCurrentItem(imagesize - 2, false);
				} else if (position == imagesize - 1) {
					viewPager.setCurrentItem(1, false);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The next ScrollTask tick advances from the page actually shown, including after a
			// swipe or one of the jumps above.
			currentItem = position;
		}

	}


}
