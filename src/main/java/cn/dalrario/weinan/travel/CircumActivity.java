/*
 * Shows a pull-to-refresh list of nearby items of one category and opens a detail screen for a
 * tapped item. The category is the type id held in flag: data() sets it from the launching intent,
 * header taps change it, and getTab() then highlights the matching strip, rebuilds the request
 * parameters with seta() and starts a CircleBiz task for page 1. CircleBiz takes a page from the
 * cache or the server, parses it into Travel items and hands them to the shared LineAdapter.
 * Pull-down and pull-up run the same task with states 6 and 7 and install pullHandler, which each
 * finished task notifies with its result code.
 */
package cn.dalrario.weinan.travel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.dalrario.weinan.travel.adapter.LineAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.shardsdk.ShardSdk;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.BaseTools;
import cn.dalrario.weinan.travel.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：周边类Activity
 */
public class CircumActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private ListView circumList;
	private LineAdapter mAdapter;
	/**
	 * Holds the one-element id list last built for a tapped item.
	 */
	private ArrayList<String> data;
	/**
	 * Starts empty and is the list the adapter is created with; loaded pages reach the adapter
	 * later through setTravels.
	 */
	private List<Travel> lists = new ArrayList<Travel>();
	LinearLayout.LayoutParams linearParams;
	private View eat;
	private RelativeLayout hotel, bus, scenic, gouwu;
	private View strip_tab5;
	private ImageView mImageView, strip_tab1, strip_tab2, strip_tab3,
			strip_tab4, share;
	/**
	 * Rebuilt by seta() before each load; CircleBiz appends the page parameter to it.
	 */
	private ArrayList<NameValuePair> nvps;
	private int mItemWidth, mScreenWidth;
	private String url, aid;
	/**
	 * flag is the current type id as a string ("91", "83", "140", "75" or "78"), which getTab
	 * parses as an int.
	 */
	private String flag, id;
	private Intent intent;
	/**
	 * Reset to 1 by tab loads and pull-down, incremented by pull-up.
	 */
	private int page = 1;
	private PullToRefreshView view;
	/**
	 * Set by the first pull gesture and then kept, so every later task, tab loads included, posts
	 * its result code to the last installed handler.
	 */
	private Handler pullHandler;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_circum);

		// Read from the same preference key as aid in initView; here it is only logged.
		id = ShardUtils.getPrefString(this, "id", "");
		Log.i("iiddididididi", id);

		// 初始化View
		initView();
		// 初始化数据
		data();
	}

	private void data() {
		// Only visibly 1 through 6 assign flag, each to "91"; any other value leaves flag null,
		// and getTab needs a number it can parse.
		int visibly = getIntent().getIntExtra("visibly", 0);
		switch (visibly) {
		case 1:
			flag = "91";
			break;
		case 2:
			flag = "91";
			break;
		case 3:
			flag = "91";
			break;
		case 4:
			flag = "91";
			break;
		case 5:
			flag = "91";
			break;
		case 6:
			flag = "91";
		}
		getTab();
	}

	/**
	 * Must run before data(), because getTab uses the strips, the adapter and aid set here.
	 */
	private void initView() {
		// 刷新布局
		view = (PullToRefreshView) findViewById(R.id.view);
		view.setOnHeaderRefreshListener(this);
		view.setOnFooterRefreshListener(this);

		aid = ShardUtils.getPrefString(this, "id", "");

		// 返回键
		mImageView = (ImageView) findViewById(R.id.travel_back);

		// 分享按钮
		share = (ImageView) findViewById(R.id.btn_share_location);
		share.setOnClickListener(this);

		// 标签指示条
		strip_tab1 = (ImageView) findViewById(R.id.strip_tab1);
		strip_tab2 = (ImageView) findViewById(R.id.strip_tab2);
		strip_tab3 = (ImageView) findViewById(R.id.strip_tab3);
		strip_tab4 = (ImageView) findViewById(R.id.strip_tab4);
		strip_tab5 = (ImageView) findViewById(R.id.strip_tab5);

		// 列表项
		circumList = (ListView) findViewById(R.id.circum_listView);
		circumList.setOnItemClickListener(this);

		mAdapter = new LineAdapter(this, lists);
		circumList.setAdapter(mAdapter);

		// 头部按钮
		eat = (RelativeLayout) findViewById(R.id.travel_eat);
		hotel = (RelativeLayout) findViewById(R.id.travel_hotel);
		bus = (RelativeLayout) findViewById(R.id.travel_bus);
		scenic = (RelativeLayout) findViewById(R.id.travel_scenic_spots);
		gouwu = (RelativeLayout) findViewById(R.id.hotel_gouwu);

		// 注册监听
		mImageView.setOnClickListener(this);
		eat.setOnClickListener(this);
		hotel.setOnClickListener(this);
		bus.setOnClickListener(this);
		scenic.setOnClickListener(this);
		gouwu.setOnClickListener(this);

		// 设置按钮宽度
		mScreenWidth = BaseTools.getWindowsWidth(this);
		// Each of the five header buttons gets a quarter of the screen width, e.g. a 1080 px
		// screen gives 270 px each, 1350 px in total.
		mItemWidth = mScreenWidth / 4;
		linearParams = (LinearLayout.LayoutParams) eat.getLayoutParams();
		linearParams.width = mItemWidth;
		eat.setLayoutParams(linearParams);

		linearParams = (LinearLayout.LayoutParams) hotel.getLayoutParams();
		linearParams.width = mItemWidth;
		hotel.setLayoutParams(linearParams);

		linearParams = (LinearLayout.LayoutParams) bus.getLayoutParams();
		linearParams.width = mItemWidth;
		bus.setLayoutParams(linearParams);

		linearParams = (LinearLayout.LayoutParams) scenic.getLayoutParams();
		linearParams.width = mItemWidth;
		scenic.setLayoutParams(linearParams);

		linearParams = (LinearLayout.LayoutParams) gouwu.getLayoutParams();
		linearParams.width = mItemWidth;
		gouwu.setLayoutParams(linearParams);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.travel_back:
			this.finish();
			break;
		// Shares using the value stored under "litpic" in CacheUtil.litpicCache.
		case R.id.btn_share_location:
			ShardSdk.share(this, CacheUtil.litpicCache.get("litpic"));
			break;
		// Each header button selects a type id; the getTab call after the switch then reloads page
		// 1 for it.
		case R.id.travel_eat:
			flag = "91";
			break;
		case R.id.travel_hotel:
			flag = "83";
			break;
		case R.id.travel_bus:
			flag = "140";
			break;
		case R.id.travel_scenic_spots:
			flag = "75";
			break;
		case R.id.hotel_gouwu:
			flag = "78";
			break;
		default:
			break;
		}
		getTab();
	}

	/**
	 * 根据当前类型显示对应的标签指示条并加载第一页
	 */
	private void getTab() {
		// All strips are hidden first so that one of the five known ids leaves exactly one
		// visible, e.g. "140" shows strip_tab3.
		strip_tab1.setVisibility(View.INVISIBLE);
		strip_tab2.setVisibility(View.INVISIBLE);
		strip_tab3.setVisibility(View.INVISIBLE);
		strip_tab4.setVisibility(View.INVISIBLE);
		strip_tab5.setVisibility(View.INVISIBLE);
		switch (Integer.parseInt(flag)) {
		case 75:
			strip_tab4.setVisibility(View.VISIBLE);
			break;
		case 78:
			strip_tab5.setVisibility(View.VISIBLE);
			break;
		case 83:
			strip_tab2.setVisibility(View.VISIBLE);
			break;
		case 91:
			strip_tab1.setVisibility(View.VISIBLE);
			break;
		case 140:
			strip_tab3.setVisibility(View.VISIBLE);
			break;
		}
		// seta runs first so the task gets a fresh parameter list with the current flag; page and
		// the adapter tag are reset because this is always a first-page load (state 5).
		seta();
		page = 1;
		mAdapter.setonTag(true);
		new CircleBiz(this, nvps, url, flag, aid, page, 5).execute();
	}

	/**
	 * 封装nvp、url、cityid
	 */
	private void seta() {
		String cityid = getIntent().getStringExtra("cityid");

		// A new list each time matters: CircleBiz adds a page entry to the list it is given, so
		// reusing one would stack several page parameters.
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("aid", aid));
		nvps.add(new BasicNameValuePair("typeid", flag));
		nvps.add(new BasicNameValuePair("cityid", cityid));

		// The same endpoint serves every type; typeid in the parameters selects the category.
		url = Const.getPath(getApplicationContext(),
				"Publics", "around");

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the adapter's current items, not the activity's lists field.
		String itemId = mAdapter.getTravels().get(position).getId();

		data = tiaozhuan(itemId);
		Log.i("shujushishenme", data.toString());
		// The target screen and its extra key depend on the current type id; each target gets a
		// one-element list holding only the item id.
		switch (Integer.valueOf(flag)) {
		case 83:
			intent = new Intent(this, EatDetailsActivity.class);

			intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelEatActivity.String", data);
			break;

		case 140:
			intent = new Intent(this, HotelDetailsActivity.class);

			intent.putStringArrayListExtra("cn.dalrario.weinan.travel.HotelActivity.String", data);
			break;

		case 91:
			intent = new Intent(this, SecnicDetailsActivity.class);
			Log.i("fjakjfkajfkajfkajfkajfkajaj", data.toString());
			intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelYouActivity.String", data);
			break;

		case 78:
			intent = new Intent(this, BuyDetailsActivity.class);

			intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelBuyActivity.String", data);
			break;

		case 75:
			intent = new Intent(this, BusDetailsActivity.class);

			intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelBusActivity.String", data);
			break;
		}
		startActivity(intent);
	}

	/**
	 * @function： 跳转传递参数
	 * @param id
	 * @return 只含 id 的列表
	 */
	private ArrayList<String> tiaozhuan(String id) {
		ArrayList<String> data = new ArrayList<String>();
		data.add(id);
		return data;
	}

	/**
	 * Loads one page. Result codes: 0 exception, 1 no network, 3 non-200 status or bad JSON, 4
	 * server code not 1, 8 success.
	 */
	class CircleBiz extends AsyncTask<Void, Void, Integer> {

		private Context context;
		private ArrayList<NameValuePair> nvps;
		private String url, flag, aidCity;
		private int page;
		/**
		 * Filled by parseJSON with this page's items only; onPostExecute gives it to the adapter.
		 */
		private List<Travel> tasklists;
		private Travel travel;
		/**
		 * Raw response text from the server or the cache, not the Integer code that onPostExecute
		 * receives under the same name.
		 */
		private String result;
		/**
		 * STATE selects the load mode: 5 first load, 6 pull-down refresh, 7 next page.
		 */
		private int STATE, r;

		public CircleBiz(Context context, ArrayList<NameValuePair> nvps,
				String url, String flag, String aid, int page, int STATE) {
			this.context = context;
			this.nvps = nvps;
			this.url = url;
			this.flag = flag;
			// Callers pass aid here and the screen's city is added, so the cache key is type + aid
			// + city + page, e.g. "83" + "12" + "161" + 2 gives "83121612".
			this.aidCity = aid + getIntent().getStringExtra("cityid");
			this.page = page;
			this.STATE = STATE;
			Log.i("cir-->nvps", nvps.toString());
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// A new list per run, so a task only reports the items of its own page.
			tasklists = new ArrayList<Travel>();
			try {
				// Without a connection the task returns 1 before touching cache or server.
				if (HttpUtils_2.isConnect(context)) {
					switch (STATE) {
					case 5:// 第一次加载
						nvps.add(new BasicNameValuePair("page", String
								.valueOf(page)));

						Log.i("第一次加载", String.valueOf(page));
						// 缓存键：类型 + id + 页码
						String res = CacheUtil.circumCache.get(flag + aidCity
								+ page);
						if (res != null) {
							result = res;
						} else {
							// getData reports only a non-200 status as 3; when it returns 0,
							// parsing goes on with whatever result holds.
							r = getData();
							if (r == 3) {
								return 3;
							}
						}
						// parseJSON returns 0, 3 or 4; any nonzero code ends the task with that
						// code.
						r = parseJSON(result);

						if (r != 0) {
							return r;
						}
						break;
					case 6:// 刷新
						nvps.add(new BasicNameValuePair("page", String
								.valueOf(page)));
						Log.i("刷新", String.valueOf(page));
						// Refresh always goes to the server, ignoring any cached page.
						r = getData();
						if (r == 3) {
							return 3;
						}
						r = parseJSON(result);

						if (r != 0) {
							return r;
						}
						// Reached only after a successful parse; it empties the cache for every
						// type and page, and onPostExecute then caches the new page 1 again.
						CacheUtil.circumCache.clear();
						break;
					case 7:// 加载
						nvps.add(new BasicNameValuePair("page", String
								.valueOf(page)));
						Log.i("加载", String.valueOf(page));
						// Same lookup as the first load, keyed with the incremented page.
						res = CacheUtil.circumCache.get(flag + aidCity + page);
						if (res != null) {
							result = res;
						} else {
							r = getData();
							if (r == 3) {
								return 3;
							}
						}
						r = parseJSON(result);
						if (r != 0) {
							return r;
						}
						break;
					}

					// A STATE other than 5, 6 or 7 also reaches here and reports 8 with an empty
					// list.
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
			switch (result) {
			case 1:
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				Toast.makeText(context, R.string.request_data,
						Toast.LENGTH_SHORT).show();
				break;
			case 4:// 返回的 code 不为 1
				// Only a first load replaces the list, here with the empty tasklists, since
				// parseJSON stops before adding items when code is not 1; refresh and next page
				// keep the shown items.
				if (STATE == 5) {
					mAdapter.setTravels(tasklists);
					mAdapter.notifyDataSetChanged();
				}
				view.isRefreshView(mAdapter.getCount(), 7);
				break;
			case 8:// 一切ok
				// Only non-empty pages are cached, so an empty body is fetched again next time;
				// this.result is the response text, while the parameter result is the code.
				if (tasklists.size() > 0) {
					CacheUtil.circumCache.put(flag + aidCity + page, this.result);
				}
				mAdapter.setTravels(tasklists);
				mAdapter.notifyDataSetChanged();
				view.isRefreshView(mAdapter.getCount(), 7);
				break;
			case 0:
				break;
			}
			// Runs for every code, so a pull gesture's handler always learns that the task ended.
			if (pullHandler != null) {
				Message message = Message.obtain();
				message.obj = result;
				pullHandler.sendMessage(message);
			}
		}

		private Integer getData() {
			try {
				Log.i("eat-->nvps", nvps.toString());
				HttpResponse resp = HttpUtils_2.send(1, url, nvps);
				Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");
				// Only status 200 stores the body in the result field; exceptions are logged and
				// still give 0, leaving result as it was.
				if (resp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(resp.getEntity(),
							"UTF-8");
					Log.i("result-->", result);
				} else
					return 3;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		/**
		 * @function：解析服务器传递JSON数据
		 * @param result
		 * @return code 不为 1 时返回 4，JSON 出错或不完整时返回 3，否则返回 0
		 */
		private Integer parseJSON(String result) {
			try {
				// Expects an object with an integer code and, when code is 1, a body array whose
				// elements each carry id, title, description and litpic.
				JSONObject jsb = new JSONObject(result);
				Log.i("result", jsb.toString());
				int code = jsb.getInt("code");
				if (code != 1) {
					return 4;
				}
				JSONArray body = jsb.getJSONArray("body");
				// An empty array returns 0 with no items; a missing key in any element gives 3,
				// and the items added before it are not shown because the task then returns 3.
				for (int i = 0; i < body.length(); i++) {
					JSONObject j = body.getJSONObject(i);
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
					tasklists.add(travel);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return 3;
			}
			return 0;
		}
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// page advances before the request and stays advanced whatever the result.
		page = page + 1;
		seta();
		// false marks a later page, as opposed to the true set before page-1 loads.
		mAdapter.setonTag(false);
		// A new handler per pull replaces the previous one; code 8 completes the footer without a
		// message, any other code, such as 4 for a server code other than 1, completes it with the
		// all-loaded text.
		pullHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Integer code = (Integer) msg.obj;
				if (code == 8) {
					view.onFooterRefreshComplete();
				} else {
					view.onFooterRefreshComplete("数据已加载完成");
				}
			}
		};
		new CircleBiz(this, nvps, url, flag, aid, page, 7).execute();
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// Pull-down always restarts at page 1 and uses state 6, which skips the cache.
		page = 1;
		Log.i("onRefresh", flag);
		seta();
		mAdapter.setonTag(true);
		view.onFooterRefreshComplete("");
		// The header is completed whatever code the task returns.
		pullHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				view.onHeaderRefreshComplete();
			}
		};
		new CircleBiz(this, nvps, url, flag, aid, page, 6).execute();
	}
}
