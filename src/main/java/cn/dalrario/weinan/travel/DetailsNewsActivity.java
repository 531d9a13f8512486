/*
 * Lists news items for one category, "13" by default or "69", switched by two image buttons, with
 * cityid fixed at "0". Every load rebuilds the request parameters with data() and runs a NewsTask
 * whose state picks the page rule: 5 for the first load, 6 for a header pull, 7 for a footer pull.
 * NewsTask fetches and parses one page into Travel objects in the background, then hands them to
 * the LineAdapter on the main thread. After a pull, pullHandler ends the refresh animation once
 * the task finishes.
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
import android.widget.ListView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.adapter.LineAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.view.PullToRefreshView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsNewsActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private ListView listView;
	private ImageView back;
	private ImageView lvyou;
	private ImageView zhengce;
	private String url;
	private Intent intent;
	private ArrayList<NameValuePair> nvps;
	private String flag;
	private LineAdapter adapter;
	private ArrayList<Travel> lists = new ArrayList<>();
	private PullToRefreshView view;
	private int page = 1;
	/**
	 * Always "0" in this class, and sent with every request.
	 */
	private String cityid = "0";
	private Handler pullHandler;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_details_news);
		init();
	}

	/**
	 * Builds a fresh parameter list on every call. NewsTask appends a "page" pair to the list it
	 * receives, so reusing the old list would pile up page pairs; every load path calls data()
	 * first.
	 */
	private void data() {
		if (flag == null) {
			flag = "13";
		}
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("cityid", cityid));
		nvps.add(new BasicNameValuePair("typeid", flag));
		url = Const.getPath(this, "Publics", "walk");
	}

	private void init() {
		view = (PullToRefreshView) findViewById(R.id.view);
		view.setOnHeaderRefreshListener(this);
		view.setOnFooterRefreshListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		lvyou = (ImageView) findViewById(R.id.news_lvyou);
		lvyou.setOnClickListener(this);
		zhengce = (ImageView) findViewById(R.id.news_zhengce);
		zhengce.setOnClickListener(this);
		data();
		listView = (ListView) findViewById(R.id.news_list);

		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (lists.size() != position - 1) {
					Log.i("lists.size", lists.size() + "");
					Log.i("position", position + "");
					Travel travel = lists.get(position);
					ArrayList<String> data = new ArrayList<String>();
					// The target screen gets the item id as the single element of a string list
					// under this key.
					data.add(travel.getId());
					intent = new Intent(DetailsNewsActivity.this,
							MainContentActivity.class);
					intent.putStringArrayListExtra("cn.dalrario.weinan.travel.main.String", data);
					startActivity(intent);
				}
			}
		});
		adapter = new LineAdapter(DetailsNewsActivity.this, lists);
		listView.setAdapter(adapter);
		// State 5 is the first load, always page 1.
		new NewsTask(this, nvps, url, flag, cityid, page, 5).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.news_lvyou:
			lvyou.setImageResource(R.drawable.lvyou_2);
			zhengce.setImageResource(R.drawable.zhengce);
			flag = "13";
			page = 1;
			view.onFooterRefreshComplete("");
			// Switching category restarts paging at page 1 and sets the adapter flag used for
			// page-1 loads.
			adapter.setonTag(true);
			data();
			new NewsTask(this, nvps, url, flag, cityid, page, 5).execute();
			break;
		case R.id.news_zhengce:
			lvyou.setImageResource(R.drawable.lvyou);
			zhengce.setImageResource(R.drawable.zhengce_2);
			flag = "69";
			page = 1;
			view.onFooterRefreshComplete("");
			adapter.setonTag(true);
			data();
			new NewsTask(this, nvps, url, flag, cityid, page, 5).execute();
			break;
		}

	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {

		// page is advanced before the request and kept by state 7, so each footer pull asks for
		// the next page; it is not rolled back when the request fails.
		page++;
		data();
		adapter.setonTag(false);
		// Replaced on each pull and never cleared, so after the first pull every later load, tab
		// switches included, also signals whichever view the latest handler holds.
		pullHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				view.onFooterRefreshComplete();
			}

		};
		new NewsTask(this, nvps, url, flag, cityid, page, 7).execute();

	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		Log.i("onRefresh", flag);
		data();
		// A header pull goes back to page 1 with state 6; data() never adds the page, so setting
		// it after data() is fine.
		page = 1;
		adapter.setonTag(true);
		view.onFooterRefreshComplete("");
		pullHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				view.onHeaderRefreshComplete();
			}
		};
		new NewsTask(this, nvps, url, flag, cityid, page, 6).execute();
	}

	/**
	 * Result codes: 1 means no network, 3 a non-200 HTTP status, 4 a response code other than 1, 8
	 * success, and 0 an exception outside the helpers.
	 */
	class NewsTask extends AsyncTask<Void, Void, Integer> {
		private List<NameValuePair> nvps;
		private String result;
		private Context context;
		private String url;
		private String flag;
		private int r;
		private int page;
		private ArrayList<Travel> lists;
		private Travel travel;
		private String cityid;
		private int STATE;

		public NewsTask(Context context, List<NameValuePair> nvps, String url,
				String flag, String cityid, int page, int state) {
			this.context = context;
			this.nvps = nvps;
			this.url = url;
			Log.i("nvps", nvps.toString());
			this.flag = flag;
			this.page = page;
			this.STATE = state;
			this.cityid = cityid;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// A fresh list per run, so the adapter only ever gets this page's items from this
			// task.
			lists = new ArrayList<Travel>();
			try {
				if (HttpUtils_2.isConnect(context)) {
					switch (STATE) {
					case 5:
						// States 5 and 6 force page 1 whatever value was passed in, while state 7
						// uses it as given.
						page = 1;
						nvps.add(new BasicNameValuePair("page", String
								.valueOf(page)));
						r = getData();
						if (r == 3)
							return 3;
						r = parseJSON(result);
						if (r == 4)
							return 4;

						break;
					case 6:
						page = 1;
						nvps.add(new BasicNameValuePair("page", String
								.valueOf(page)));
						r = getData();
						if (r == 3)
							return 3;
						r = parseJSON(result);
						if (r == 4)
							return 4;

						break;
					case 7:
						nvps.add(new BasicNameValuePair("page", String
								.valueOf(page)));
						r = getData();
						if (r == 3)
							return 3;
						r = parseJSON(result);
						if (r == 4)
							return 4;

						break;
					}

					// Reached after any state, including one outside 5 to 7, which sends no
					// request and hands back an empty list.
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
			Log.i("fl", flag);
			Log.i("\u05b4\ufffd\u043d\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05f4\u032c\ufffd\ufffd", ":" + result);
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
				// On a first load with a non-success code the adapter gets the empty list, while
				// failed refreshes and paging leave the shown items alone.
				if (STATE == 5) {
					adapter.setTravels(lists);
					adapter.notifyDataSetChanged();
				}

				break;
			case 8:
				// Hands this run's items to the adapter, which was told through setonTag
				// beforehand whether this is a page-1 load.
				adapter.setTravels(lists);
				adapter.notifyDataSetChanged();
				break;

			}
			// The message carries the result code, but both pull handlers only end the refresh
			// animation.
			if (pullHandler != null) {
				Message message = Message.obtain();
				message.obj = result;
				pullHandler.sendMessage(message);
			}
		}

		/**
		 * Stores the body in result and returns 3 only for a non-200 status; a thrown exception
		 * also yields 0, leaving result unchanged.
		 */
		private Integer getData() {
			try {
				Log.i("eat-->nvps", nvps.toString());
				HttpResponse resp = HttpUtils_2.send(1, url,
						nvps);
				Log.i("info", resp.getStatusLine().getStatusCode() + "\u05f4\u032c\ufffd\ufffd");
				if (resp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					L.i("sh8uju", result);
				} else {
					return 3;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		/**
		 * Returns 4 when code is not 1. Each body element needs string id, title, description and
		 * litpic; a missing key throws JSONException, which is caught and returns 0, keeping the
		 * items parsed so far in lists.
		 */
		private Integer parseJSON(String res) {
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
						travel = new Travel();
						travel.setTitle(title);
						travel.setDescription(description);
						travel.setId(id);
						travel.setLitpic(litpic);
						lists.add(travel);

					}

				} else {
					return 4;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return 0;
		}

	}

}
