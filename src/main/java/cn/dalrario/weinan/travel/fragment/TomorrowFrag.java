/*
 * Shows a pull-to-refresh list of purchase items under a header that holds a banner pager, a
 * search box and a countdown to the start time. Every load (first display, pull down, pull up,
 * countdown end, city change) rebuilds the shared request parameters through data() and runs a
 * Purchaselist task. That task fetches and parses in the background into purchaselist, then passes
 * the items to the adapter on the UI thread. The banner and countdown are set up only after the
 * first usable response, guarded by flag and tag. Pull gestures install a Handler that the task
 * messages with its result code so the spinner can close.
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

public class TomorrowFrag extends Fragment implements PullToRefreshLayout.OnRefreshListener,
		TimeDownView.ClockListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshLayout viewfresh;
	private ListView listview;
	private View view;
	private String currenttime;
	/**
	 * Server clock as hour, minute and second strings, cut from the end of timeinfo.currenttime in
	 * parseJSON and read by remaindtime.
	 */
	private String[] clocktime;
	/**
	 * Rebuilt by data() before each task, so page and adress_id must already hold the wanted
	 * values when data() runs.
	 */
	private ArrayList<NameValuePair> nvps;
	private String statu;
	private String Courl;
	private String adress_id;
	/**
	 * While true, the next usable response sets the header labels and restarts the countdown; it
	 * is cleared after that and set again by timeEnd.
	 */
	private boolean tag = true;
	/**
	 * Null until the first pull gesture; after that it stays installed, so results of later tasks
	 * from timeEnd or setData are also sent to the most recent one.
	 */
	private Handler pullHandler;
	private PurAdapter adapter;
	/**
	 * Reassigned by each task's doInBackground and filled by parseJSON on the worker thread, then
	 * passed to the adapter in onPostExecute.
	 */
	private ArrayList<HashMap<String, String>> purchaselist;
	private HashMap hashmap;
	private TimeDownView digtial;
	private String start;
	private int hour;
	private int minute;
	private int second;
	private int remindtime;
	/**
	 * True until the banner pager is built; while true, parseJSON also appends banner paths from
	 * "grub" to listpath.
	 */
	private boolean flag = true;
	private ArrayList<String> listpath = new ArrayList<String>();
	private ViewPager viewpager;
	/**
	 * 1-based page sent with each request; reset to 1 on refresh, countdown end and city change.
	 */
	private int page = 1;
	private SplashView splash;
	private ArrayList<Integer> listee;
	private ArrayList<String> list;
	private TextView forecase;
	private TextView time;
	private EditText search_et;
	private ImageView search_bt;
	private Intent intent;
	private int days;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.purchaseto, null);
		initwidget();
		return view;
	}

	private void initwidget() {
		listview = (ListView) view.findViewById(R.id.todaypurchase);
		listview.setOnItemClickListener(this);
		viewfresh = (PullToRefreshLayout) view.findViewById(R.id.view);
		viewfresh.setOnRefreshListener(this);
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		View mHeard = getActivity().getLayoutInflater().inflate(
				R.layout.purchase_head, null);
		listee = new ArrayList<Integer>();
		listee.add(R.drawable.tmh_1);
		listee.add(R.drawable.tmh_2);
		listee.add(R.drawable.tmh_3);
		listee.add(R.drawable.tmh_4);
		// Adds the header only once, and looks up its views only when it is added.
		if (listview.getHeaderViewsCount() == 0) {
			listview.addHeaderView(mHeard);
			forecase = (TextView) mHeard.findViewById(R.id.start_head);
			time = (TextView) mHeard.findViewById(R.id.end_head);
			viewpager = (ViewPager) mHeard.findViewById(R.id.head_imag);
			search_et = (EditText) mHeard.findViewById(R.id.sousu);
			search_bt = (ImageView) mHeard.findViewById(R.id.search_button);
			search_bt.setOnClickListener(this);
			digtial = (TimeDownView) mHeard.findViewById(R.id.remainTime);
			digtial.setClockListener(this);
		}
		adapter = new PurAdapter(getActivity(), list);
		listview.setAdapter(adapter);
		// Empty string when no city has been stored yet; it is sent as address_id as is.
		adress_id = ShardUtils.getPrefString(getActivity(), "cityid", "");
		data();
		Courl = Const.getDetailsList(getActivity());
		// First load of page 1; the banner and countdown wait for its result.
		new Purchaselist(getActivity(), Courl, nvps, 5).execute();
	}

	private void data() {
		// 请求数据
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("day", "2"));
		nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
		nvps.add(new BasicNameValuePair("address_id", adress_id));
	}

	private void initphoto(ViewPager viewpager2) {
		splash = new SplashView(getActivity(), listpath, viewpager2);
		splash.setFlag(true);
	}

	/**
	 * Runs one fetch and parse off the UI thread. The result codes are 1 for no network, 3 for a
	 * non-200 response, 4 for nothing usable and 8 for success.
	 */
	final class Purchaselist extends AsyncTask<Void, Void, Integer> {
		private int requestResult;
		private String result;
		private ArrayList<NameValuePair> nvpList;
		private FragmentActivity activity;
		private String url;
		private int parseResult;
		private int STATE;

		public Purchaselist(FragmentActivity activity, String url,
				ArrayList<NameValuePair> nvpList, int STATE) {
			super();
			this.activity = activity;
			this.url = url;
			this.nvpList = nvpList;
			this.STATE = STATE;
		}

		// 1: no network, 3: request failed, 4: nothing parsed, 8: success
		@Override
		protected Integer doInBackground(Void... params) {
			// Each run starts from an empty list, so a failed run passes no items from an earlier
			// one.
			purchaselist = new ArrayList<HashMap<String, String>>();
			if (HttpUtils_2.isConnect(activity)) {
				// All three STATE branches fetch then parse the same way, and every caller here
				// passes 5.
				switch (STATE) {
				case 5:
					requestResult = getData();
					if (requestResult == 3) {
						return 3;
					}
					// getData also returns 0 when it throws, leaving result null, which parseJSON
					// turns into 4.
					parseResult = parseJSON(result);
					if (parseResult == 4) {
						return 4;
					}
					break;
				case 6:
					requestResult = getData();
					if (requestResult == 3) {
						return 3;
					}
					parseResult = parseJSON(result);
					if (parseResult == 4) {
						return 4;
					}
					break;
				case 7:
					requestResult = getData();
					if (requestResult == 3) {
						return 3;
					}
					parseResult = parseJSON(result);
					if (parseResult == 4) {
						return 4;
					}
					break;
				}
				return 8;
			} else {
				return 1;
			}
		}

		/**
		 * Posts nvpList to url and keeps the UTF-8 body in result when the status is 200. It
		 * returns 3 for any other status, and 0 otherwise, including after an exception.
		 */
		private int getData() {
			try {
				Log.i("eat-->nvps", nvpList.toString());
				Log.i("ddddddddddddddddd", url);
				HttpResponse resp = HttpUtils_2.send(1, url, nvpList);
				Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");
				if (resp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					Log.i("456", result);
				} else {
					return 3;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 1:
				Toast.makeText(activity, R.string.no_network,
						Toast.LENGTH_SHORT).show();
				break;
			case 8:
				adapter.setTravels(purchaselist);
				adapter.notifyDataSetChanged();
				if (flag) {
					initphoto(viewpager);
					flag = false;
				}
				if (tag) {
					forecase.setText("即将抢购");
					time.setText("距离开始");
					remaindtime(start, clocktime);
					tag = false;
				}
				break;
			// Every caller uses STATE 5, so this branch always runs. It still passes the possibly
			// empty list to the adapter and sets up the banner and countdown if they are pending.
			// The countdown starts only if start was parsed.
			case 4:
				if (STATE == 5) {
					if (flag) {
						initphoto(viewpager);
						flag = false;
					}
					if (tag) {
						forecase.setText("即将抢购");
						time.setText("距离开始");
						remaindtime(start, clocktime);
						tag = false;
					}
					adapter.setTravels(purchaselist);
					adapter.notifyDataSetChanged();
				}
				break;
			case 3:
				Toast.makeText(activity, R.string.request_data,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Sends the raw code to the pull handler. That handler treats only 8 as success, so 4
			// ends the spinner as a failure.
			if (pullHandler != null) {
				Message message = Message.obtain();
				message.obj = result;
				Log.i("msg", result + "");
				pullHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// Pull down reloads page 1. The new handler closes the refresh spinner with 0 on code 8
		// and 1 otherwise.
		page = 1;
		data();
		adapter.setonTag(true);
		pullHandler = new Handler() {
			public void handleMessage(Message msg) {
				Integer code = (Integer) msg.obj;
				if (code == 8) {
					pullToRefreshLayout
							.refreshFinish(0);
				} else {
					pullToRefreshLayout.refreshFinish(1);
				}
			};
		};
		new Purchaselist(getActivity(), Courl, nvps, 5).execute();

	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		page++;
		// Holds the page this request asked for, so a failure rolls page back only if nothing
		// reset it in the meantime. For example, a refresh setting it to 1 is not undone.
		final int asked = page;
		data();
		adapter.setonTag(false);
		pullHandler = new Handler() {
			public void handleMessage(Message msg) {
				Integer code = (Integer) msg.obj;
				if (code == 8) {
					pullToRefreshLayout
							.loadmoreFinish(0);
				} else {
					if (page == asked) {// 没加载到的页下次再请求
						page--;
					}
					pullToRefreshLayout.loadmoreFinish(1);
				}
			};
		};
		new Purchaselist(getActivity(), Courl, nvps, 5).execute();
	}

	@Override
	public void timeEnd() {
		// When the countdown ends, it reloads page 1 and sets tag again, so the next usable
		// response restarts the countdown from the new times.
		adapter.setonTag(true);
		page = 1;
		data();
		tag = true;
		new Purchaselist(getActivity(), Courl, nvps, 5).execute();
	}

	@Override
	public void remainFiveMinutes() {

	}

	// JSON解析
	public Integer parseJSON(String result) {
		// Returns 4 for a null body, a message other than "success", or an empty list. Otherwise
		// it returns 0 after appending one map per item to purchaselist.
		try {
			if (result == null) {
				return 4;
			}
			JSONObject jsonObject = new JSONObject(result);
			String message = jsonObject.getString("message");
			String body = jsonObject.getString("body");
			if (!message.equals("success")) {
				return 4;
			}
			JSONObject bodyJson = new JSONObject(body);
			currenttime = bodyJson.getString("timeinfo");
			JSONObject timeinfo = new JSONObject(currenttime);
			String now = timeinfo.getString("currenttime");
			start = timeinfo.getString("starttime");
			// Takes the last eight characters as HH:mm:ss, so a value ending in 22:30:05 gives
			// clocktime 22, 30 and 05. A value shorter than eight characters throws from
			// substring.
			String nowClock = now.substring(now.length() - 8,
					now.length());
			clocktime = nowClock.split(":");
			Log.i("time", nowClock);
			statu = bodyJson.getString("state");
			// Banner paths are collected only until the pager is built, so later pages do not add
			// to listpath.
			if (flag) {
				String grub = bodyJson.getString("grub");
				JSONArray banners = new JSONArray(grub);
				for (int i = 0; i < banners.length(); i++) {
					String path = banners.getString(i);
					listpath.add(path);
				}
			}
			String listText = bodyJson.getString("list");
			JSONArray items = new JSONArray(listText);
			// An empty list counts as no data, though the time fields above have already been
			// updated.
			if (items.length() == 0) {
				return 4;
			}
			for (int i = 0; i < items.length(); i++) {
				JSONObject jsonOb = items.getJSONObject(i);
				hashmap = new HashMap<String, String>();
				hashmap.put("litpic", jsonOb.getString("litpic"));
				hashmap.put("title", jsonOb.getString("title"));
				Log.i("eeeeeeeeeeeeeeee", jsonOb.getString("title"));
				hashmap.put("description", jsonOb.getString("description"));
				hashmap.put("number", jsonOb.getString("number"));
				hashmap.put("market_price",
						jsonOb.getString("market_price_formated"));
				hashmap.put("price", jsonOb.getString("price_formated"));
				hashmap.put("starttime", jsonOb.getString("starttime"));
				hashmap.put("endtime", jsonOb.getString("endtime"));
				hashmap.put("max_buy", jsonOb.getString("max_buy"));
				hashmap.put("join_number", jsonOb.getString("join_number"));
				hashmap.put("site", jsonOb.getString("site"));
				hashmap.put("typeid", jsonOb.getString("typeid"));
				hashmap.put("time_formated",
						jsonOb.getString("time_formated"));
				hashmap.put("seller_number",
						jsonOb.getString("seller_number"));
				hashmap.put("status", jsonOb.getString("status"));
				hashmap.put("id", jsonOb.getString("id"));
				purchaselist.add(hashmap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException also reaches here and returns 0, so the task reports 8 with whatever
		// items were added before the failure.
		return 0;
	}

	/**
	 * Does nothing when start is null. Only the first two characters of start are used, as the
	 * hour of the start.
	 */
	public void remaindtime(String start, String[] clocktime) {
		if (start != null) {
			String currtimehour = start.substring(0, 2);
			hour = Integer.parseInt(clocktime[0]);
			minute = Integer.parseInt(clocktime[1]);
			second = Integer.parseInt(clocktime[2]);
			// Seconds left today plus the start hour in seconds. With the clock at 22:30:00 and a
			// start of 10, that is 86400 - 81000 + 36000 = 41400, or 0 days, 11 hours, 30 minutes
			// and 0 seconds.
			remindtime = 24 * 3600 - hour * 3600 - minute * 60 - second
					+ Integer.parseInt(currtimehour) * 3600;
			// Integer division already truncates, so round has no effect. days is 1 only when the
			// total reaches 86400, for example at 00:00:10 with a start of 10: 122390 seconds
			// gives 1 day, 9 hours, 59 minutes and 50 seconds.
			days = Math.round(remindtime / (24 * 3600));
			Log.i("秒", days + "");
			long hours = remindtime % (24 * 3600) / 3600;
			Log.i("小时", hours + "");
			long minutes = remindtime % (24 * 3600) % 3600 / 60;
			Log.i("分钟", minutes + "");
			long seconds = remindtime % (24 * 3600) % 3600 % 60;
			long[] times = { days, hours, minutes,
					seconds };
			digtial.setTimes(times);
			// New times always replace the old ones, but the clock is started only once.
			if (!digtial.isRun()) {
				digtial.run();
				digtial.setRun(true);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position 0 is the list header
		if (position < 1) {
			return;
		}
		// Shifts by one for the header row to index the adapter's items.
		String artical_id = (String) ((HashMap) adapter.getTravel().get(position - 1))
				.get("id");
		String state = (String) ((HashMap) adapter.getTravel().get(position - 1))
				.get("status");
		tiao(artical_id, state);
	}

	/**
	 * Opens the detail screen with the item id, its status and a fixed day of "1".
	 */
	private void tiao(String artical_id, String state) {
		intent = new Intent(getActivity(), PurchaseDetails.class);
		intent.putExtra("artical", artical_id);
		intent.putExtra("day", "1");
		intent.putExtra("status", state);
		Log.i("artical_id", artical_id);
		startActivity(intent);
	}

	/**
	 * Clears the adapter first, then reloads page 1 for the city stored under the cityid
	 * preference.
	 */
	public void setData(String cityid) {
		clear();
		page = 1;
		adress_id = ShardUtils.getPrefString(getActivity(), "cityid", "");
		data();
		adapter.setonTag(true);
		new Purchaselist(getActivity(), Courl, nvps, 5).execute();
	}

	private void clear() {
		adapter.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button:
			// An empty keyword only shows a hint; otherwise the text is passed to the search
			// screen as "keywords".
			if (search_et.getText().toString().equals("")) {
				CustomToast.showShortToast(getActivity(), R.string.keywords);
			} else {
				String keywords = search_et.getText().toString();
				intent = new Intent(getActivity(), PurchaseSearch.class);
				intent.putExtra("keywords", keywords);
				getActivity().startActivity(intent);
			}
			break;
		}
	}

}
