/*
 * Loads a category list, banner pictures and the first page of detail items for those categories,
 * using two POST requests in sequence on a background thread. The first response's "body" becomes
 * lists, and its "picurl" becomes picurls unless key is 1. The ids in lists are joined into a
 * typeid for a second request to the "Publics"/"walk" path, whose body fills listDetails.
 * onPostExecute maps the returned code (8 success, 4 server code not 1, 3 non-200 status, 0
 * exception) onto the grid adapter, the line adapter and the banner ViewPager.
 */
package cn.dalrario.weinan.travel.Biz;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.Log;

import cn.dalrario.weinan.travel.adapter.BannerAdapter;
import cn.dalrario.weinan.travel.adapter.GridViewAdapter;
import cn.dalrario.weinan.travel.adapter.LineAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/** Loads the category buttons, the banner pictures and the first page of details. **/
public class GridButtonBiz extends AsyncTask<Void, Void, Integer> {

	private Context context;
	private HttpResponse resp;
	private String result;
	private String url;
	private List<NameValuePair> nvps;
	private GridViewAdapter adapter;
	private ArrayList<Travel> lists;
	private ArrayList<Travel> listDetails = new ArrayList<Travel>();
	private LineAdapter parentAdapter;
	private ViewPager viewPager;
	/**
	 * When 1, each category id is also collected in CacheUtil.chidButtonIdCache and tagged with
	 * item key 1, and the banner pictures are not parsed.
	 */
	private int key;
	private List<Travel> picurls = new ArrayList<Travel>();
	private String cityid;
	private BannerAdapter bannerAdapter;

	public GridButtonBiz(Context context, List<NameValuePair> nvps, String url,
			GridViewAdapter adapter, LineAdapter parentAdapter, int key,
			String flag, ViewPager viewPager, String cityid,
			BannerAdapter bannerAdapter) {
		this.context = context;
		this.nvps = nvps;
		this.url = url;
		this.adapter = adapter;
		this.key = key;
		this.parentAdapter = parentAdapter;
		this.viewPager = viewPager;
		this.cityid = cityid;
		this.bannerAdapter = bannerAdapter;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Cleared first so that, when key is 1, the cache holds only the ids from this response.
		CacheUtil.chidButtonIdCache.clear();
		int success = 8;
		int failure = 4;
		int response = 3;
		int exception = 0;
		lists = new ArrayList<Travel>();

		// Adds cityid to the caller's own list, so running twice with the same list sends the pair
		// twice.
		nvps.add(new BasicNameValuePair("cityid", cityid));
		Log.i("btn-->nvps", nvps.toString());
		try {
			resp = HttpUtils_2.send(1, url, nvps);
			Log.i("btn->\u8bf7\u6c42\u76f8\u5e94\u72b6\u6001", resp.getStatusLine().getStatusCode() + "\u72b6\u6001\u7801");
			if (resp.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(resp.getEntity(), "UTF-8");
				Log.i("GirdButtonBiz", result);
				Log.i("button-->result", result);
				JSONObject jsb = new JSONObject(result);
				Log.i("button-->result", jsb.toString());
				int code = jsb.getInt("code");
				if (code == 1) {
					JSONArray body = jsb.getJSONArray("body");
					for (int i = 0; i < body.length(); i++) {
						JSONObject j = body.getJSONObject(i);
						String id = j.getString("id");
						String title = j.getString("typename");
						Log.i("title", title);
						Travel travel = new Travel();
						travel.setTitle(title);
						travel.setId(id);
						if (key == 1) {
							CacheUtil.chidButtonIdCache.add(travel.getId());
							travel.setItem_key(1);
						}
						lists.add(travel);
					}
					// "picurl" is read even when key is 1, so a response without it throws and the
					// task returns 0.
					JSONArray urls = jsb.getJSONArray("picurl");
					if (key != 1) {
						for (int i = 0; i < urls.length(); i++) {
							JSONObject jsu = urls.getJSONObject(i);
							String picurl = Const.prePath(context)
									+ jsu.getString("litpic");
							String aid = jsu.getString("id");
							Travel tra = new Travel();
							tra.setId(aid);
							tra.setLitpic(picurl);
							picurls.add(tra);
						}
					}

					// Comma-separated ids of all loaded categories
					String typeid = getTypeid(lists);
					ArrayList<NameValuePair> nvps2 = new ArrayList<NameValuePair>();
					nvps2.add(new BasicNameValuePair("typeid", typeid));
					nvps2.add(new BasicNameValuePair("cityid", cityid));
					// Always asks for page 1 of details across all loaded categories; for category
					// ids 3 and 7 the typeid is "3,7".
					nvps2.add(new BasicNameValuePair("page", String.valueOf(1)));
					Log.i("first_Details->nvps2", nvps2.toString());
					resp = HttpUtils_2.send(1,
							Const.getPath(context, "Publics", "walk"), nvps2);
					Log.i("info", resp.getStatusLine().getStatusCode() + "\u72b6\u6001\u7801");
					// A failed second request does not change the outcome: success is still
					// returned with listDetails left empty.
					if (resp.getStatusLine().getStatusCode() == 200) {
						String res = EntityUtils.toString(resp.getEntity(),
								"UTF-8");
						JSONObject js = new JSONObject(res);
						code = js.getInt("code");
						if (code == 1) {
							JSONArray bodyd = js.getJSONArray("body");
							for (int i = 0; i < bodyd.length(); i++) {
								JSONObject j = bodyd.getJSONObject(i);
								String id = j.getString("id");
								String title = j.getString("title");
								Log.i("title", title);
								String description = j
										.getString("description");
								String litpic = j.getString("litpic");
								Travel t = new Travel();
								t.setTitle(title);
								t.setDescription(description);
								t.setId(id);
								t.setLitpic(litpic);
								listDetails.add(t);
							}
						}
					}
					return success;
				} else {
					return failure;
				}
			} else {
				return response;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exception;
	}

	@Override
	protected void onPostExecute(Integer result) {
		int size = lists.size();
		Log.i("btn\u05b4\u7ed3\u679c\uff1a", ":" + result);
		switch (result) {
		case 0:
			break;
		case 3:
			break;
		// A server code other than 1 leaves lists empty, so this branch gives the grid adapter an
		// empty list.
		case 4:
			adapter.setTravels(lists);
			adapter.notifyDataSetChanged();
			break;
		case 8:
			if (adapter != null) {
				adapter.setTravels(lists);
				adapter.notifyDataSetChanged();
			}
			// The first detail's picture, with the path prefix, goes into class_litpic under
			// "litpic", but only when both categories and details were loaded.
			if (parentAdapter != null && listDetails != null && lists.size() > 0
					&& listDetails.size() > 0) {
				CacheUtil.class_litpic.put("litpic", Const.prePath(context)
						+ listDetails.get(0).getLitpic());
				parentAdapter.setTravels(listDetails);
				parentAdapter.notifyDataSetChanged();
			}

			if (viewPager != null) {
				// Wrap the banners with the last and first picture for looping
				List<Travel> banners = new ArrayList<Travel>();
				// With pictures A, B and C the pager gets C, A, B, C, A, so scrolling past either
				// end shows a copy of the picture at the opposite end.
				if (picurls.size() > 0) {
					Travel startTravel = picurls.get(0);
					Travel endTravel = picurls.get(picurls.size() - 1);
					banners.add(endTravel);
					banners.addAll(picurls);
					banners.add(startTravel);
				}
				Log.i("banners", ":" + banners.size());
				// The banner adapter is set up before it is attached to the ViewPager, so the
				// pager starts with the new images.
				bannerAdapter.setOnTag(true);
				bannerAdapter.setImages(banners);
				viewPager.setAdapter(bannerAdapter);
			}

			lists.clear();
			break;
		}
	}

	/**
	 * Joins ids with commas and no trailing comma, so ids 3 and 7 give "3,7". It also stores the
	 * string in firstTypeidCache under a fixed key for later reads.
	 */
	private String getTypeid(ArrayList<Travel> items) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			s.append(items.get(i).getId());
			if (i != items.size() - 1) {
				s.append(",");
			}
		}
		Log.i("s", s.toString());
		CacheUtil.firstTypeidCache.put("firstTypeidCache", s.toString());
		return s.toString();
	}
}
