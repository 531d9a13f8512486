/*
 * Shows the signed-in user's saved items of one category in a swipeable list. Tapping a row opens
 * that item's detail screen, and swiping a row away deletes it both from the list and on the
 * server. On creation the activity reads a "typeid" extra, sets the swipe offsets from the screen
 * width and starts ListTask for page 1. ListTask posts mid, typeid and page to the Zone/mycollect
 * path and, on success, fills the adapter and replaces the CacheUtil collect list that matches
 * typeid. Taps and dismissals look rows up by position in that same cache list, and DelTask then
 * posts mid and aid to Zone/delcollect while the loading dialog is showing.
 */
package cn.dalrario.weinan.travel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.adapter.CollectionAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.swipelistview.BaseSwipeListViewListener;
import cn.dalrario.weinan.travel.swipelistview.SwipeListView;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.util.UserUtil;
import cn.dalrario.weinan.travel.view.LoadingDialog;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionListActivity extends BaseActivity implements
		View.OnClickListener {

	private SwipeListView listview;
	private CollectionAdapter adapter;
	private ImageView back;
	private String typeid;
	private LoadingDialog dialog;
	/**
	 * Screen width in pixels, set in initView and read by reload to size the swipe offsets.
	 */
	public static int deviceWidth;
	private String aid;
	private Intent intent;
	/**
	 * Page sent with the list request; nothing here changes it from 1.
	 */
	private int page = 1;
	/**
	 * Index of the row most recently reported as opened, so onOpened can close it when another row
	 * opens; starts at row 0.
	 */
	private int pos = 0;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.collection_list);
		initView();
	}

	private void initView() {
		String load = getResources().getString(R.string.loading);
		dialog = new LoadingDialog(this, load);
		listview = (SwipeListView) findViewById(R.id.collectionlist_list);
		listview.setSwipeListViewListener(new RowSwipeListener());
		// Must be set before reload, because reload derives both offsets from it.
		deviceWidth = getDeviceWidth();
		reload();
		back = (ImageView) findViewById(R.id.collectionlist_back);
		back.setOnClickListener(this);
		// Must be set before ListTask runs, since doInBackground sends it and both swipe handlers
		// and onPostExecute parse it with Integer.parseInt.
		typeid = getIntent().getExtras().getString("typeid");
		adapter = new CollectionAdapter(CollectionListActivity.this, listview);
		listview.setAdapter(adapter);
		adapter.setOnTag(true);
		// State 5 only picks the switch case that adds the page parameter; cases 5, 6 and 7 all
		// add the same value.
		new ListTask(this, 5, page)
				.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collectionlist_back:
			finish();
			break;
		}
	}

	private int getDeviceWidth() {
		return this.getResources().getDisplayMetrics().widthPixels;
	}
	private void reload() {
		// Both offsets are two thirds of the width plus 70, using integer division: a 1080-pixel
		// screen gives 2160 / 3 = 720, plus 70 = 790.
		listview.setOffsetLeft(deviceWidth * 2 / 3 + 70);
		listview.setOffsetRight(deviceWidth * 2 / 3 + 70);
		listview.setAnimationTime(0);
		listview.setSwipeOpenOnLongPress(false);
	}

	/**
	 * Swipe callbacks for the list; row taps and dismissals use the list position as an index into
	 * the CacheUtil list chosen by typeid.
	 */
	class RowSwipeListener extends BaseSwipeListViewListener {

		@Override
		public void onListChanged() {
			Log.i("jlaj", "tag");

		}

		@Override
		public void onOpened(int position, boolean toRight) {
			Log.i("onOpened", position + ":" + toRight);
			// Opening a different row closes the row recorded in pos and records the new one. For
			// example, with pos 2, opening row 5 closes row 2 and sets pos to 5. Reopening the
			// same row changes nothing.
			if(pos != position){
				listview.closeAnimate(pos);
				pos = position;
			}
		}

		@Override
		public void onClosed(int position, boolean fromRight) {
			Log.i("close", String.valueOf(position) + fromRight);
		}

		@Override
		public void onClickFrontView(int position) {
			super.onClickFrontView(position);
			Log.i("listview", position + "");
			ArrayList<String> data = new ArrayList<String>();
			// Each category code picks its cache list, detail activity and extra key. The detail
			// screen receives a one-element list holding the tapped item's id.
			switch (Integer.parseInt(typeid)) {
			case 140:
				aid = CacheUtil.hotelCollectCache.get(position).getId();
				data.add(aid);
				intent = new Intent(CollectionListActivity.this,
						HotelDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.HotelActivity.String", data);
				break;
			case 91:
				aid = CacheUtil.travelCollectCache.get(position).getId();
				data.add(aid);
				intent = new Intent(CollectionListActivity.this,
						SecnicDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.TravelYouActivity.String", data);
				break;
			case 78:
				aid = CacheUtil.buyCollectCache.get(position).getId();
				data.add(aid);
				intent = new Intent(CollectionListActivity.this,
						BuyDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.TravelBuyActivity.String", data);
				break;
			case 75:
				aid = CacheUtil.busCollectCache.get(position).getId();
				data.add(aid);
				intent = new Intent(CollectionListActivity.this,
						BusDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.TravelBusActivity.String", data);
				break;
			case 89:
				aid = CacheUtil.cultureCollectCache.get(position).getId();
				data.add(aid);
				intent = new Intent(CollectionListActivity.this,
						CultureDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.TravelCulture.String", data);
				break;
			case 83:
				aid = CacheUtil.eatCollectCache.get(position).getId();
				data.add(aid);
				intent = new Intent(CollectionListActivity.this,
						EatDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.TravelEatActivity.String", data);
				break;
			}
			startActivity(intent);
		}

		@Override
		public void onDismiss(int[] reverseSortedPositions) {
			// Overwritten on each pass of the loop, so the single DelTask below gets the id from
			// the last position in the array.
			String id = "0";
			// The member id comes from shared preferences, with an empty string when none is
			// stored.
			String mid = ShardUtils.getPrefString(
					CollectionListActivity.this.getApplicationContext(), "mid",
					"");
			for (int position : reverseSortedPositions) {
				Log.i("position", "reverseSortedPositions:" + position);
				adapter.setOnTag(true);
				Travel t;
				switch (Integer.parseInt(typeid)) {
				case 140:
					t = CacheUtil.hotelCollectCache.get(position);
					id = t.getId();
					CacheUtil.hotelCollectCache.remove(position);
					// The adapter is repointed at the shrunken cache list after every removal.
					adapter.setLists(CacheUtil.hotelCollectCache);
					break;
				case 78:
					t = CacheUtil.buyCollectCache.get(position);
					id = t.getId();
					CacheUtil.buyCollectCache.remove(position);
					adapter.setLists(CacheUtil.buyCollectCache);
					break;
				case 91:
					t = CacheUtil.travelCollectCache.get(position);
					id = t.getId();
					CacheUtil.travelCollectCache.remove(position);
					adapter.setLists(CacheUtil.travelCollectCache);
					break;
				case 75:
					t = CacheUtil.busCollectCache.get(position);
					id = t.getId();
					CacheUtil.busCollectCache.remove(position);
					adapter.setLists(CacheUtil.busCollectCache);
					break;
				case 89:
					t = CacheUtil.cultureCollectCache.get(position);
					id = t.getId();
					CacheUtil.cultureCollectCache.remove(position);
					adapter.setLists(CacheUtil.cultureCollectCache);
					break;
				case 83:
					t = CacheUtil.eatCollectCache.get(position);
					id = t.getId();
					CacheUtil.eatCollectCache.remove(position);
					adapter.setLists(CacheUtil.eatCollectCache);
					break;
				}
			}
			// Refreshes the list once, after all removals are done.
			adapter.notifyDataSetChanged();
			new DelTask(getApplicationContext(), id, mid)
					.execute();
		}

	}

	/**
	 * Fetches one page of the current category's collected items. It reports the outcome as one of
	 * the codes below, or as null when an exception is caught.
	 */
	class ListTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Distinct values, so onPostExecute can tell each outcome apart; isLoaded is the only
		 * success code.
		 */
		private final static int isLoaded = 8;
		private final static int isConnect = 1;
		private final static int isOnline = 2;
		private final static int isRequest = 3;
		private final static int isData = 4;

		private Context context;
		private int STATE = 0;
		private int page;
		private ArrayList<Travel> lists;
		Travel travel;

		/**
		 * Calls reload, so creating a task reapplies the swipe offsets on the creating thread.
		 */
		public ListTask(Context context, int STATE, int page) {
			this.context = context;
			this.STATE = STATE;
			this.page = page;
			reload();
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			// A fresh list for each run; it is filled in the background and read by onPostExecute
			// only after isLoaded.
			lists = new ArrayList<Travel>();
			JSONArray body;

			try {
				// The checks run in order (network, online status of mid, HTTP 200, then JSON code
				// 1), and the first one that fails decides the return code.
				if (HttpUtils_2.isConnect(context)) {
					String mid = ShardUtils.getPrefString(
							context, "mid", "");
					if (UserUtil.isOnline(context, mid)) {
						String url = Const.getPath(getApplicationContext(),
								"Zone", "mycollect");
						ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("mid",
								ShardUtils.getPrefString(context, "mid", "")));
						nvps.add(new BasicNameValuePair("typeid", typeid));
						switch (STATE) {
						case 5:
							nvps.add(new BasicNameValuePair("page", String
									.valueOf(page)));
							break;
						case 6:
							nvps.add(new BasicNameValuePair("page", String
									.valueOf(page)));
							break;
						case 7:
							nvps.add(new BasicNameValuePair("page", String
									.valueOf(page)));
							Log.i("这是第几页", String.valueOf(page));
							break;
						}
						HttpResponse resp = HttpUtils_2.send(
								1, url, nvps);
						Log.i("nvps", nvps.toString());
						Log.i("info", resp.getStatusLine().getStatusCode()
								+ "\u05f4\u032c\ufffd\ufffd");
						if (200 == resp.getStatusLine().getStatusCode()) {
							String result = EntityUtils.toString(
									resp.getEntity(), "UTF-8");
							Log.i("result========>", result);

							JSONObject jsb = new JSONObject(result);
							int code = jsb.getInt("code");
							if (code == 1) {
								body = jsb.getJSONArray("body");

								Log.i("body", body.toString());
								// Each body element must carry aid, title, litpic and description.
								// JSONObject.getString throws if a key is missing, and the catch
								// below then returns null.
								for (int i = 0; i < body.length(); i++) {
									JSONObject j = body.getJSONObject(i);

									String id = j.getString("aid");
									String title = j.getString("title");
									Log.i("title", title);
									String litpic = j.getString("litpic");
									Log.i("litpic", litpic);
									String description = j
											.getString("description");
									travel = new Travel();
									travel.setTitle(title);
									travel.setDescription(description);
									travel.setLitpic(litpic);
									travel.setId(id);
									lists.add(travel);
								}

								// Only this path hands lists to the adapter and the cache.
								return isLoaded;
							} else {
								return isData;
							}
						} else {
							return isRequest;
						}
					} else {
						return isOnline;
					}
				} else {
					return isConnect;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A null result makes onPostExecute return with no toast, leaving the adapter
				// untouched.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == null) {
				return;
			}
			switch (result) {
			case isConnect:
				Toast.makeText(context, R.string.no_network,
						Toast.LENGTH_SHORT).show();
				break;
			case isOnline:
				Toast.makeText(context, R.string.logoff, Toast.LENGTH_SHORT)
						.show();
				// Drops the stored mid, so later preference reads fall back to the empty default.
				ShardUtils.removePreference(context, "mid");
				break;
			case isRequest:
				Toast.makeText(context, R.string.request_data,
						Toast.LENGTH_SHORT).show();
				break;
			case isData:
				Toast.makeText(context, R.string.no_data, Toast.LENGTH_SHORT)
						.show();
				break;
			case isLoaded:
				// The adapter keeps this task's list object, while the static cache is cleared and
				// refilled with the same elements. A reload therefore replaces the cached items
				// instead of adding to them.
				adapter.setLists(lists);
				adapter.notifyDataSetChanged();
				// This local variable shadows the field; it is parsed from the activity's string
				// field.
				int typeid = Integer.parseInt(CollectionListActivity.this.typeid);
				switch (typeid) {
				case 140:
					CacheUtil.hotelCollectCache.clear();
					CacheUtil.hotelCollectCache.addAll(lists);
					break;
				case 78:
					CacheUtil.buyCollectCache.clear();
					CacheUtil.buyCollectCache.addAll(lists);
					break;
				case 91:
					CacheUtil.travelCollectCache.clear();
					CacheUtil.travelCollectCache.addAll(lists);
					break;
				case 75:
					CacheUtil.busCollectCache.clear();
					CacheUtil.busCollectCache.addAll(lists);
					break;
				case 89:
					CacheUtil.cultureCollectCache.clear();
					CacheUtil.cultureCollectCache.addAll(lists);
					break;
				case 83:
					CacheUtil.eatCollectCache.clear();
					CacheUtil.eatCollectCache.addAll(lists);
					break;
				}
				break;
			}
		}
	}
	/**
	 * Deletes one collected item on the server, showing the loading dialog until onPostExecute
	 * finishes.
	 */
	class DelTask extends AsyncTask<Void, Void, Integer> {

		private Context context;
		private String mid, aid;

		/**
		 * Result codes read by onPostExecute; isConnect is returned when there is no network.
		 */
		private final int isConnect = 1;
		private final int isFalse = 2;
		private final int isSuccess = 3;
		private final int service_false = 4;

		/**
		 * The parameter order is aid then mid; onDismiss passes the item id first.
		 */
		public DelTask(Context context, String aid, String mid) {
			this.context = context;
			this.mid = mid;
			this.aid = aid;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request starts; onPostExecute dismisses the dialog
			// on every path.
			dialog.show();
		};

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// When there is no connection, the try block is skipped and execution falls
				// through to return isConnect.
				if (HttpUtils_2.isConnect(context)) {
					String url = Const.getPath(
							CollectionListActivity.this.getApplicationContext(), "Zone",
							"delcollect");
					ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("mid", mid));
					nvps.add(new BasicNameValuePair("aid", aid));
					HttpResponse resp = HttpUtils_2.send(1,
							url, nvps);
					Log.i("nvps", nvps.toString());
					Log.i("info", resp.getStatusLine().getStatusCode() + "\u05f4\u032c\ufffd\ufffd");
					if (200 == resp.getStatusLine().getStatusCode()) {
						String result = EntityUtils.toString(resp.getEntity(),
								"UTF-8");
						Log.i("result========>", result);
						JSONObject js = new JSONObject(result);
						int code = js.getInt("code");
						if (code == 1) {
							return isSuccess;
						} else {
							return isFalse;
						}
					} else {
						return service_false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				dialog.dismiss();
				return null;
			}
			return isConnect;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A null result comes from the catch block and ends without a toast.
			if (result == null) {
				dialog.dismiss();
				return;
			}
			switch (result) {
			case isConnect:
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT)
						.show();
				break;
			case isSuccess:
				Toast.makeText(context, R.string.delete_success,
						Toast.LENGTH_SHORT).show();
				break;
			case isFalse:
				Toast.makeText(context, R.string.delete_failure,
						Toast.LENGTH_SHORT).show();
				break;
			case service_false:
				Toast.makeText(context, R.string.server_busy, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Closes the dialog after whichever toast was shown for a non-null result.
			dialog.dismiss();
		}
	}

}
