/*
 * Shows a paged list of sale items under a header with a banner pager, a search box and a
 * countdown, and keeps them in step with the server. Each load rebuilds the query in nvps through
 * data() and starts a Purchaselist task. That task's background step resets purchaselist, posts
 * the query and lets parseJSON fill the rows and the shared status, start and clocktime fields.
 * onPostExecute then feeds the adapter and builds the banner and header countdown once, guarded by
 * flag and tag. It also passes its result code to pullHandler once a pull gesture has set one.
 */
package cn.dalrario.weinan.travel.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.PurchaseDetails;
import cn.dalrario.weinan.travel.PurchaseSearch;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.adapter.PurAdapter;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.CustomToast;
import cn.dalrario.weinan.travel.view.PullToRefreshLayout;
import cn.dalrario.weinan.travel.view.SplashView;
import cn.dalrario.weinan.travel.view.TimeDownView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//抢购的Fragment
public class TodayFrag extends Fragment implements PullToRefreshLayout.OnRefreshListener,
		TimeDownView.ClockListener, AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Root of the inflated layout; initwidget finds the list and the pull layout in it, so it must
	 * be set before initwidget runs.
	 */
	private View view;// 主view
	private ListView listview;
	private PullToRefreshLayout viewfresh;// 刷新

	private String Courl;

	private PurAdapter adapter;

	private ArrayList<HashMap<String, String>> purchaselist;
	/**
	 * Page number sent as the "page" parameter. Refresh, timeEnd and setData reset it to 1; load
	 * more raises it and may lower it back when that page fails.
	 */
	private int page = 1;
	private HashMap hashmap;

	/**
	 * status holds the "state" field of the last parse that reached it; the value "即将开抢" selects
	 * the before-start header.
	 */
	private String status, state;

	/**
	 * Set by the first pull gesture and never cleared. Every later task, including those from
	 * timeEnd or setData, also reports its code to the last handler.
	 */
	private Handler pullHandler;

	private ViewPager viewpager;
	private String adress_id;

	private TimeDownView digtial;
	private Intent intent;

	private TextView forecase, time_text;
	private TextView time;
	private ImageView search_bt;
	private EditText search_et;

	/**
	 * Server clock as hour, minute and second strings, taken from the last eight characters of
	 * "currenttime".
	 */
	private String[] clocktime;
	private String[] clockstart;
	private String currenttime;
	private int minute;
	private int hour;
	private int second;
	private SplashView splash;
	private ArrayList<Integer> listee;
	private ArrayList<String> list;
	private ArrayList<NameValuePair> nvps;
	/**
	 * Banner image paths from the "grub" array, collected only while flag is true.
	 */
	private ArrayList<String> listpath = new ArrayList<String>();
	/**
	 * True until the header labels and countdown are first set from a load; after that only
	 * timeEnd changes them.
	 */
	private boolean tag = true;
	/**
	 * True until the banner is built; while true, parseJSON also reads banner paths.
	 */
	private boolean flag = true;
	/**
	 * Raw "starttime" value; only its first two characters are used, as the start hour.
	 */
	private String start;
	private int remindtime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.purchaseto, null);
		initwidget();
		return view;
	}

	// 初始化控件
	private void initwidget() {
		listview = (ListView) view.findViewById(R.id.todaypurchase);
		listview.setOnItemClickListener(this);
		viewfresh = (PullToRefreshLayout) view.findViewById(R.id.view);
		viewfresh.setOnRefreshListener(this);

		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		// 添加头
		View mHeard = getActivity().getLayoutInflater().inflate(
				R.layout.purchase_head, null);

		// 头部广告
		listee = new ArrayList<Integer>();
		listee.add(R.drawable.tmh_1);
		listee.add(R.drawable.tmh_2);
		listee.add(R.drawable.tmh_3);
		listee.add(R.drawable.tmh_4);

		// Header widgets are looked up only when the header is added here, so forecase, digtial,
		// search_et and the rest are assigned only on this path.
		if (listview.getHeaderViewsCount() == 0) {
			listview.addHeaderView(mHeard);
			forecase = (TextView) mHeard.findViewById(R.id.start_head);
			time_text = (TextView) mHeard.findViewById(R.id.end_head);
			viewpager = (ViewPager) mHeard.findViewById(R.id.head_imag);
			search_et = (EditText) mHeard.findViewById(R.id.sousu);
			search_bt = (ImageView) mHeard.findViewById(R.id.search_button);
			search_bt.setOnClickListener(this);
			digtial = (TimeDownView) mHeard.findViewById(R.id.remainTime);
			digtial.setClockListener(this);
		}
		adapter = new PurAdapter(getActivity(), list);
		listview.setAdapter(adapter);
		// The city id is read before data(), which copies it into the "address_id" parameter.
		adress_id = ShardUtils.getPrefString(getActivity(), "cityid", "");
		data();
		Courl = Const.getDetailsList(getActivity());
		// First load; pullHandler is still null here, so no gesture is finished by it.
		new Purchaselist(getActivity(), Courl, nvps, 5)
				.execute();

	}

	private void data() {
		// Each call makes a new list, so a task already running keeps the parameters it was given;
		// "day" is always 1.
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("day", "1"));
		nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
		nvps.add(new BasicNameValuePair("address_id", adress_id));
	}

	private void initphoto(ViewPager viewPager) {
		splash = new SplashView(getActivity(), listpath, viewPager);
		splash.setFlag(true);
	}

	// 刷新加载更多
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {// 刷新
		// setonTag(true) goes to the adapter for a refresh and false for load more.
		page = 1;
		data();
		adapter.setonTag(true);
		pullHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				Integer code = (Integer) msg.obj;
				// Only code 8 counts as success; codes 1, 3 and 4 all finish the gesture with
				// state 1.
				if (code == 8) {
					pullToRefreshLayout.refreshFinish(0);
				} else {
					pullToRefreshLayout.refreshFinish(1);
				}
			};
		};
		new Purchaselist(getActivity(), Courl, nvps, 5)
				.execute();

	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {// 加载更多
		page++;
		// asked records the page this gesture requests, e.g. page 3 becomes 4 and asked is 4.
		final int asked = page;
		data();
		adapter.setonTag(false);
		pullHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				Integer code = (Integer) msg.obj;
				if (code == 8) {
					pullToRefreshLayout.loadmoreFinish(0);
				} else {
					Log.i("gggggg", "000000");
					if (page == asked) {// 没加载到的页下次再请求
						// If page 4 fails and no refresh has reset page meanwhile, page drops back
						// to 3, so the next pull asks for 4 again.
						page--;
					}
					pullToRefreshLayout.loadmoreFinish(1);
				}
			};
		};
		new Purchaselist(getActivity(), Courl, nvps, 5)
				.execute();

	}

	// 倒计时的接口回调

	@Override
	public void timeEnd() {
		// When the countdown ends, the labels flip between "starting soon" and "in progress". Page
		// 1 is then reloaded so the rows and status come from the server again. clocktime still
		// holds the time from the last parse; a sale that has just begun counts from its start.
		if (status.equals("即将开抢")) {
			digtial.setRun(false);
			forecase.setText("抢购进行中");
			time_text.setText("距离结束：");
			// Passing the start hour as the clock makes the count run from that hour to midnight.
			// For example, a start beginning "20" gives 86400 - 72000 = 14400 s, or 4 hours.
			remaindtimes("24", new String[] { start.substring(0, 2), "0", "0" });
		} else {
			digtial.setRun(false);
			forecase.setText("即将抢购");
			time_text.setText("距离开始");
			// The count to midnight uses the server time from the last parse, not the device
			// clock.
			remaindtimes("24", clocktime);
		}
		// The reload goes through the normal path, but tag is already false, so the header it just
		// set is not overwritten.
		page = 1;
		data();
		adapter.setonTag(true);
		new Purchaselist(getActivity(), Courl, nvps, 5)
				.execute();
	}

	private void remaind(String currentime, String startValue) {
		String StringcurrentTime = startValue.substring(0, 2);
		hour = Integer.parseInt(currentime);

		remindtime = Integer.parseInt(currentime) * 60 * 60 - hour * 60 * 60 + 0
				* 60 + 0;
		long hours = remindtime % (24 * 3600) / (3600);
		long minutes = remindtime % (24 * 3600) % 3600 / 60;
		long seconds = remindtime % (24 * 3600) % 3600 % 60;
		long day = 0;
		long[] times = { day, hours, minutes, seconds };
		digtial.setTimes(times);
		if (!digtial.isRun()) {
			digtial.run();
			digtial.setRun(true);
		}

	}

	// 倒计时的5分钟接口
	@Override
	public void remainFiveMinutes() {
	}

	/**
	 * 解析器
	 * 
	 * @param result
	 *            result是返回的json字符串
	 * @return 4 表示无数据或失败，否则 0
	 */
	public Integer parseJSON(String result) {
		try {
			// A null body comes from getData when the request threw before reading a response.
			if (result == null) {
				return 4;
			}
			JSONObject jsonobject = new JSONObject(result);
			String message = jsonobject.getString("message");
			String body = jsonobject.getString("body");
			// Any message other than "success" returns 4 with no rows added.
			if (message.equals("success")) {
				JSONObject asg = new JSONObject(body);
				currenttime = asg.getString("timeinfo");
				JSONObject clock = new JSONObject(currenttime);
				String clockcurrent = clock.getString("currenttime");
				start = clock.getString("starttime");

				// Keeps only the trailing "HH:MM:SS", e.g. a value ending in "18:30:15" splits
				// into "18", "30" and "15".
				clockcurrent = clockcurrent.substring(
						clockcurrent.length() - 8, clockcurrent.length());
				clocktime = clockcurrent.split(":");
				Log.i("time", clockcurrent);
				status = asg.getString("state");

				Log.i("uuuuuuuuuuuuu", status + "------");
				// Banner paths are appended on every successful parse until onPostExecute first
				// clears flag.
				if (flag) {
					String bode = asg.getString("grub");

					JSONArray arh = new JSONArray(bode);
					for (int i = 0; i < arh.length(); i++) {
						String path = arh.getString(i);
						Log.i("tag", path);
						listpath.add(path);
					}
				}

				String bodu = asg.getString("list");
				JSONArray ary = new JSONArray(bodu);

				// An empty list returns 4 after status, start and clocktime were already updated,
				// so onPostExecute can still set the header for STATE 5.
				if (ary.length() == 0) {
					return 4;
				}
				for (int i = 0; i < ary.length(); i++) {
					JSONObject obj = ary.getJSONObject(i);
					// Each row is a new map of string fields; getString throws if any key is
					// absent, ending the loop at that row.
					hashmap = new HashMap<String, String>();
					// 图片
					hashmap.put("litpic", obj.getString("litpic"));
					// 标题
					hashmap.put("title", obj.getString("title"));
					Log.i("eeeeeeeeeeeeeeee", obj.getString("title"));

					// 描述
					hashmap.put("description", obj.getString("description"));
					// 限购
					hashmap.put("number", obj.getString("number"));
					// 原价
					hashmap.put("market_price",
							obj.getString("market_price_formated"));
					// 现价
					hashmap.put("price", obj.getString("price_formated"));

					// 开始时间
					hashmap.put("starttime", obj.getString("starttime"));
					// 结束时间
					hashmap.put("endtime", obj.getString("endtime"));

					// 最大购买
					hashmap.put("max_buy", obj.getString("max_buy"));
					// 参加人数
					hashmap.put("join_number", obj.getString("join_number"));
					// 左上角文字
					hashmap.put("site", obj.getString("site"));
					// 类型
					hashmap.put("typeid", obj.getString("typeid"));

					// 时间文字
					hashmap.put("time_formated",
							obj.getString("time_formated"));
					// 已经购买
					hashmap.put("seller_number",
							obj.getString("seller_number"));
					// 判断状态
					hashmap.put("status", obj.getString("status"));
					// id
					hashmap.put("id", obj.getString("id"));
					// purchaselist is the list created by the running task's doInBackground.
					purchaselist.add(hashmap);
				}

			} else {
				return 4;
			}
		} catch (JSONException e) {
			// The exception is printed and the method falls through to 0. Rows added before it
			// stay, and the task reports 8.
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Counts seconds from the clock to the hour in the first two characters of clockStartValue.
	 * For example, clock 18:30:15 and start "20" give 72000 - 66615 = 5385 s, shown as 1 h 29 min
	 * 45 s; "24" counts to midnight. If the clock is past that hour, the value is negative and
	 * Java's % keeps the sign. The countdown view is started only if it is not already running.
	 */
	public void remaindtimes(String clockStartValue, String[] clockTimeValue) {

		String StringcurrentTime = clockStartValue.substring(0, 2);
		hour = Integer.parseInt(clockTimeValue[0]);
		minute = Integer.parseInt(clockTimeValue[1]);
		second = Integer.parseInt(clockTimeValue[2]);

		remindtime = Integer.parseInt(StringcurrentTime) * 60 * 60 - hour * 60
		* 60 - minute * 60 - second;
		long hours = remindtime % (24 * 3600) / (3600);
		long minutes = remindtime % (24 * 3600) % 3600 / 60;
		long seconds = remindtime % (24 * 3600) % 3600 % 60;
		long day = 0;
		long[] times = { day, hours, minutes, seconds };
		digtial.setTimes(times);
		if (!digtial.isRun()) {
			digtial.run();
			digtial.setRun(true);
		}

	}

	public void remaindtime(String clockStartValue, String[] clockTimeValue) {
		String StringcurrentTime = clockStartValue.substring(0, 2);
		hour = Integer.parseInt(clockTimeValue[0]);
		minute = Integer.parseInt(clockTimeValue[1]);
		second = Integer.parseInt(clockTimeValue[2]);

		remindtime = Integer.parseInt(StringcurrentTime) * 60 * 60 - hour * 60
				* 60 - minute * 60 - second;
		long hours = remindtime % (24 * 3600) / (3600);
		long minutes = remindtime % (24 * 3600) % 3600 / 60;
		long seconds = remindtime % (24 * 3600) % 3600 % 60;
		long day = 0;
		long[] times = new long[4];
		times[0] = day;
		times[3] = 8;
		digtial.setTimes(times);
		if (!digtial.isRun()) {
			digtial.run();
			digtial.setRun(true);
		}

	}

	/**
	 * 请求网络
	 */
	class Purchaselist extends AsyncTask<Void, Void, Integer> {
		private FragmentActivity activity;
		private String url;
		private ArrayList<NameValuePair> nvps1;
		/**
		 * Every call in this class passes 5; cases 6 and 7 take the same path.
		 */
		private int STATE;
		/**
		 * Response body; it stays null if the request throws before it is read.
		 */
		private String result;
		private int r;
		private int inta;
		private int num;

		private HashMap hashmap;

		public Purchaselist(FragmentActivity activity, String url,
				ArrayList<NameValuePair> nvps, int STATE) {
			this.activity = activity;
			this.url = url;
			this.nvps1 = nvps;
			this.STATE = STATE;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Each task makes a fresh list on the background thread, replacing the one parseJSON
			// fills and onPostExecute hands to the adapter.
			purchaselist = new ArrayList<HashMap<String, String>>();
			if (HttpUtils_2.isConnect(activity)) {
				switch (STATE) {
				case 5:
					r = getData();
					if (r == 3) {
						return 3;
					}
					inta = parseJSON(result);
					if (inta == 4) {
						return 4;
					}
					break;
				case 6:
					r = getData();
					if (r == 3) {
						return 3;
					}
					inta = parseJSON(result);
					if (inta == 4) {
						return 4;
					}
					break;
				case 7:
					r = getData();
					if (r == 3) {
						return 3;
					}
					inta = parseJSON(result);
					if (inta == 4) {
						return 4;
					}
					break;
				}

				// 8 means the request and parse both succeeded; 1 means no connection, 3 a non-200
				// status and 4 no data.
				return 8;

			} else {
				return 1;
			}
		}


		private int getData() {
			try {
				Log.i("eat-->nvps",nvps1.toString());
				Log.i("ddddddddddddddddd", url);
				HttpResponse resp = HttpUtils_2.send(1, url, nvps1);
				Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");
				if (resp.getStatusLine().getStatusCode() != 200) {

					// Any status other than 200 returns 3, and no body is read.
					return 3;
				}
				result = EntityUtils.toString(resp.getEntity(), "UTF-8");
				Log.i("123", result);
			} catch (Exception e) {
				// After an exception the method still returns 0 with result unset, so parseJSON
				// then returns 4.
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// 1 and 3 show a toast. 8 loads the data, and 4 is handled the same way only for STATE
			// 5.
			switch (result) {
			case 1:
				Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(activity, R.string.request_data, Toast.LENGTH_SHORT).show();
				break;
			case 8:
				if (flag) {
					Log.i("ssssssss", "sssssssss");
					initphoto(viewpager);
					flag = false;
				}
				if (tag) {
					// status stays null until a parse reaches "state". Returning here also skips
					// the adapter update and the pullHandler message, so the gesture is not
					// finished.
					if(status == null){
						return;
					}
					if (status.equals("即将开抢")) {
						forecase.setText("即将抢购");
						time_text.setText("距离开始");
						// Before the sale, the count runs to the start hour; during the sale, it
						// runs to midnight.
						remaindtimes(start, clocktime);
					} else {
						forecase.setText("抢购进行中");
						time_text.setText("距离结束：");
						remaindtimes("24", clocktime);
					}
					tag = false;
				}
				// Runs on every successful load, unlike the one-time header setup above it.
				adapter.setTravels(purchaselist);
				adapter.notifyDataSetChanged();
				break;
			case 4:
				if (STATE == 5) {
					if (flag) {
						Log.i("ssssssss", "sssssssss");
						initphoto(viewpager);
						flag = false;
					}
					if (tag) {
						if(status == null){
							return;
						}
						if (status.equals("即将开抢")) {
							forecase.setText("即将抢购");
							time_text.setText("距离开始");
							remaindtimes(start, clocktime);
						} else {
							forecase.setText("抢购进行中");
							time_text.setText("距离结束：");
							remaindtimes("24", clocktime);
						}
						tag = false;
					}
					adapter.setTravels(purchaselist);
					adapter.notifyDataSetChanged();
				}
				break;

			}

			// The result code is wrapped in a Message for whichever handler the last gesture
			// installed.
			if (pullHandler != null) {
				Message message = Message.obtain();
				message.obj = result;
				Log.i("222111", "222111");
				pullHandler.sendMessage(message);
			}
		}
	}

	// listview的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header, so rows are shifted by one in the adapter's list.
		if (position < 1) {
			return;
		}
		String artical_id = (String) adapter.getTravel().get(position - 1).get(
				"id");
		String state = (String) adapter.getTravel().get(position - 1).get(
				"status");
		// 限制数量
		String number = (String) adapter.getTravel().get(position - 1).get(
				"number");
		// 已参与数量
		String sellernumber = (String) adapter.getTravel().get(position - 1)
				.get("seller_number");
		// For example, limit "50" and sold "12" leave 38; parseInt throws NumberFormatException if
		// either is not an integer string.
		int remaining = Integer.parseInt(number) - Integer.parseInt(sellernumber);

		tiao(artical_id, state, remaining);

	}

	private void tiao(String artical_id, String state, int remaining) {

		intent = new Intent(getActivity(), PurchaseDetails.class);
		intent.putExtra("artical", artical_id);
		intent.putExtra("status", state);
		// The detail screen receives "day" as "0", while the list query sends "1".
		intent.putExtra("day", "0");
		intent.putExtra("number", remaining);

		Log.i("artical_id", artical_id);
		startActivity(intent);

	}

	@Override
	public void onDestroy() {
		// Banner paths are filled before initphoto builds the banner, so the banner is stopped
		// only when paths were loaded.
		if (listpath.size() > 0) {
			splash.setFlag(false);
		}
		super.onDestroy();
	}

	/**
	 * Reloads page 1 after a city change; the id is read again from the saved "cityid" preference.
	 */
	public void setData(String cityid) {
		clear();
		page = 1;
		adress_id = ShardUtils.getPrefString(getActivity(), "cityid", "");
		data();
		adapter.setonTag(true);
		new Purchaselist(getActivity(), Courl, nvps, 5)
				.execute();
	}

	private void clear() {
		adapter.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button:
			// An empty keyword shows a toast instead of opening the search screen.
			if (!search_et.getText().toString().equals("")) {
				String keywords = search_et.getText().toString();
				intent = new Intent(getActivity(), PurchaseSearch.class);
				intent.putExtra("keywords", keywords);
				getActivity().startActivity(intent);

			} else {
				CustomToast.showShortToast(getActivity(), R.string.keywords);
			}
			break;

		default:
			break;
		}

	}

}
