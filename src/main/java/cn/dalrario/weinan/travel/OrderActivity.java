/*
 * Lists the user's orders, starting with the single order passed in the intent. Pull-to-refresh
 * and load-more fetch pages of orders through an AsyncTask. Each gesture rebuilds the request
 * parameters in data(), installs a Handler that finishes the pull layout, and then runs LookOrder.
 * LookOrder adds the page number, checks the connection, requests and parses the order array, and
 * returns a result code. onPostExecute updates the adapter or shows a toast for that code, then
 * hands the code to the Handler. The page counter is kept on the activity and shared with the
 * task.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.adapter.OrderAdapter;
import cn.dalrario.weinan.travel.bean.Order;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.PullToRefreshLayout;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {

	private ArrayList<Order> list;
	private OrderAdapter adapter;
	private ListView listView;
	private ArrayList<NameValuePair> nvps;
	private String url;
	private ImageView back;
	/**
	 * Current page: refresh resets it to 1, and load-more increments it before the request and
	 * restores it on failure.
	 */
	private int page = 1;
	private Order order;
	/**
	 * While true, the back button just closes the screen. setTag sets it false and stores number,
	 * after which back returns result code 5.
	 */
	private boolean flag = true;
	private int number;
	private Handler pullHandler;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.myorder);
		initView();
	}

	private void data() {
		// A new list is built for each gesture because LookOrder adds a "page" pair to it. Reusing
		// the old list would send one page pair for every earlier request.
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mid", ShardUtils.getPrefString(this,
				"mid", "")));
		nvps.add(new BasicNameValuePair("tel", ShardUtils.getPrefString(this,
				"tel", "")));
		url = Const.getPath(this, "Zone", "myorder");
	}

	/**
	 * Checks only the status of a request built from the activity's nvps and url, which are the
	 * same objects LookOrder holds. A non-200 status gives 3, while a 200 status or an exception
	 * gives 0, so an exception here still lets the task go on to parseJSON.
	 */
	public Integer getData() {
		try {
			Log.i("eat-->nvps", nvps.toString());
			HttpResponse resp = HttpUtils_2.send(1, url, nvps);
			Log.i("info", resp.getStatusLine().getStatusCode() + "");
			if (resp.getStatusLine().getStatusCode() == 200) {
			} else {
				return 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.order_back);
		back.setOnClickListener(this);
		Intent intent = getIntent();
		order = (Order) intent.getSerializableExtra("order");
		list = new ArrayList<Order>();
		list.add(order);
		listView = (ListView) findViewById(R.id.loist);
		// The position extra, default 1, is passed to the adapter.
		int num = intent.getIntExtra("position", 1);
		adapter = new OrderAdapter(this, listView, num);
		listView.setAdapter(adapter);
		adapter.setTravels(list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_back:
			if (flag) {
				this.finish();
			} else {
				Intent intent = new Intent(OrderActivity.this,
						OrderDetails.class);
				// The result intent carries "data" = "3" and number as a string, returned under
				// result code 5.
				intent.putExtra("data", "3");
				Log.i("www", number + "");
				intent.putExtra("number", number + "");
				setResult(5, intent);
				this.finish();
			}
			break;

		}
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		data();
		adapter.setonTag(true);
		// The task's result code arrives here: 8 finishes the refresh with 0, and any other code
		// finishes it with 1.
		pullHandler = new Handler() {
			public void handleMessage(Message msg) {
				Integer code = (Integer) msg.obj;
				if (code == 8) {
					pullToRefreshLayout.refreshFinish(0);
				} else {
					pullToRefreshLayout.refreshFinish(1);
				}

			};
		};
		// State 6 makes the task reset page to 1 before adding the page parameter.
		LookOrder look = new LookOrder(this, nvps, url, listView, 6);
		look.execute();
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		data();
		page++;
		Log.i("2222222222", page + "");
		adapter.setonTag(false);
		pullHandler = new Handler() {
			public void handleMessage(Message msg) {
				Integer code = (Integer) msg.obj;
				if (code == 8) {
					pullToRefreshLayout.loadmoreFinish(0);
				} else {
					// The page that failed is asked for again by the next attempt.
					page--;
					pullToRefreshLayout.loadmoreFinish(1);
				}

			};
		};
		LookOrder look = new LookOrder(this, nvps, url, listView, 7);
		look.execute();
	}

	/**
	 * Result codes are 8 for success, 1 for no network, 3 for a failed request or exception, and 4
	 * when the server's code field is not 1. The list is new for each run, so it holds only the
	 * requested page.
	 */
	class LookOrder extends AsyncTask<Void, Void, Integer> {

		private ArrayList<NameValuePair> nvps;
		private String url;
		private int STATE;
		private String result;
		private Integer r;
		private ArrayList<Order> list;
		private OrderActivity orderActivity;

		public LookOrder(OrderActivity orderActivity,ArrayList<NameValuePair> nvps, String url,
				final ListView lv, int state) {
			this.orderActivity = orderActivity;
			this.nvps = nvps;
			this.url = url;
			this.STATE = state;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			list = new ArrayList<Order>();
			try {
				if (HttpUtils_2.isConnect(orderActivity)) {
					switch (STATE) {
					case 5:
						page = 1;
						nvps.add(new BasicNameValuePair("page", page + ""));
						// Each load makes two requests. getData checks only the status, and
						// parseJSON sends the same parameters again and parses that response
						// instead of its argument.
						r = getData();
						if (r == 3) {
							return 3;
						}
						r = parseJSON(result);
						if (r != 0) {
							return r;
						}
						break;
					case 6:
						page = 1;
						nvps.add(new BasicNameValuePair("page", page + ""));
						r = getData();
						if (r == 3) {
							return 3;
						}
						r = parseJSON(result);
						if (r != 0) {
							return r;
						}
						break;
					case 7:
						nvps.add(new BasicNameValuePair("page", page + ""));
						Log.i("66666666666666666666666", page+"");
						r = getData();
						if (r == 3) {
							return 3;
						}
						r = parseJSON(result);
						if (r != 0) {
							return r;
						}
						break;

					}
					// Also reached when STATE matches no case, in which case no request is sent.
					return 8;
				} else {
					return 1;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return 3;
			}
		}

		/**
		 * This sends its own request. A non-200 status or an exception returns 3, which the caller
		 * reports as a failed request.
		 */
		public Integer parseJSON(String result) {

			try {
				HttpResponse resp = HttpUtils_2.send(1, url, nvps);
				Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");
				if (resp.getStatusLine().getStatusCode() == 200) {
					String jsonText = EntityUtils.toString(resp.getEntity(),
							"UTF-8");
					Log.i("login result", jsonText);
					JSONObject jsb = new JSONObject(jsonText);
					int code = jsb.getInt("code");
					String body = jsb.getString("body");
					if (code == 1) {
						// The body is a string holding a JSON array. Every field read below must
						// be present, or getString throws and the page gives 3.
						JSONArray ary = new JSONArray(body);
						for (int i = 0; i < ary.length(); i++) {
							JSONObject item = ary.getJSONObject(i);
							String dpname = item.getString("dpname");
							String tcname = item.getString("tcname");
							String tcinfo = item.getString("tcinfo");
							String price = item.getString("price");
							String tel = item.getString("tel");
							String orderDate = item.getString("stime");
							String username = item.getString("username");
							String cartcount = item.getString("cartcount");
							String firsttime = item.getString("firsttime");
							String lasttime = item.getString("lasttime");
							String totletypeid = item.getString("totaltypeid");
							String idcard = item.getString("cardid");
							String state = item.getString("state");
							String id = item.getString("id");
							String oid = item.getString("oid");
							
							Order newOrder = new Order();
							newOrder.setTypeid(totletypeid);
							newOrder.setDname(dpname);
							newOrder.setTcname(tcname);
							newOrder.setXprice(price);
							newOrder.setRoomsort(tcinfo);
							newOrder.setGoDate(firsttime);
							// firsttime fills both the go date and the hotel date.
							newOrder.setHotelDate(firsttime);
							newOrder.setLastDate(lasttime);
							newOrder.setNum(cartcount);
							newOrder.setOrderDate(orderDate);
							newOrder.setOrderperson(username);
							newOrder.setIdcard(idcard);
							newOrder.setPhonenumber(tel);
							newOrder.setId(id);
							newOrder.setState(state);
							newOrder.setOid(oid);
							list.add(newOrder);
							Log.i("sssssssssssssssssss", list.size()+"");
						}
						return 0;
					}
					return 4;
				} else {
					return 3;
				}
			} catch (Exception e) {

				return 3;
			}
		}

		protected void onPostExecute(Integer result) {
			switch (result) {
			case 8:
				// The adapter receives only this run's page list and is told to redraw.
				adapter.setTravels(list);
				Log.i("jfoijaiofjaifjapoi", list.size()+"");
				adapter.notifyDataSetChanged();
				break;
			case 1:
				Toast.makeText(orderActivity, R.string.no_network,
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// A code-4 response updates the adapter only for state 5, so refresh and load-more
				// keep the rows already shown.
				if (STATE == 5) {
					adapter.setTravels(list);
					adapter.notifyDataSetChanged();
				}
				break;
			case 3:
				Toast.makeText(orderActivity, R.string.request_data,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// onRefresh and onLoadMore set pullHandler before starting the task, so each gesture's
			// pull layout learns the outcome.
			if (pullHandler != null) {
				Message message = Message.obtain();
				message.obj = result;
				pullHandler.sendMessage(message);
			}
		}
	}

	public void setTag(boolean flag, int number) {
		this.flag = flag;
		this.number = number;
		Log.i("aaa", number + "");
	}

}
