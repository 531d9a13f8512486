/*
 * Runs a search and refills a DetailsAdapter with the matches. doInBackground posts nvps to the
 * Publics/search path. On code 1 it turns each element of the body array into a Travel with id,
 * title, litpic and description. On any other code it adds one placeholder Travel instead.
 * onPostExecute reads the lists field, not its argument, and sets it on the adapter before calling
 * notifyDataSetChanged.
 */
package cn.dalrario.weinan.travel.Biz;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.dalrario.weinan.travel.adapter.DetailsAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBiz extends AsyncTask<Void, Void, Integer> {
	private Context context;
	private ArrayList<NameValuePair> nvps;
	private DetailsAdapter adapter;
	private String result;
	/**
	 * Recreated on each run, so the adapter is never given null. It stays empty after a non-200
	 * reply or an early exception, and is partial if parsing fails mid-loop.
	 */
	private List<Travel> lists;
	private Travel travel;

	public SearchBiz(Context context, ArrayList<NameValuePair> nvps,
			DetailsAdapter adapter) {
		super();
		this.context = context;
		this.nvps = nvps;
		this.adapter = adapter;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		lists = new ArrayList<Travel>();
		String url = Const.getPath(context, "Publics", "search");
		try {
			Log.i("serch-->nvps", nvps.toString());
			HttpResponse resp = HttpUtils_2.send(1, url,
					nvps);

			Log.i("info", "" + resp.getStatusLine().getStatusCode());
			if (resp.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(resp.getEntity(), "UTF-8");
				Log.i("info", result);
				JSONObject jsb = new JSONObject(result);
				if (jsb.getInt("code") == 1) {

					JSONArray body = jsb.getJSONArray("body");
					Log.i("body", body.toString());
					for (int i = 0; i < body.length(); i++) {
						JSONObject j = body.getJSONObject(i);
						String id = j.getString("id");
						String title = j.getString("title");
						Log.i("title", title);
						String litpic = j.getString("litpic");
						Log.i("litpic", litpic);
						String description = j.getString("description");
						travel = new Travel();
						travel.setTitle(title);
						travel.setDescription(description);
						travel.setLitpic(litpic);
						travel.setId(id);
						lists.add(travel);
					}
				} else {
					// Placeholder entry shown when the search finds nothing
					travel = new Travel();
					// The placeholder has no id set.
					travel.setTitle("无此相关搜索内容");
					travel.setDescription("         ");
					travel.setLitpic("    ");
					lists.add(travel);
					
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The Integer result is not used; the outcome is carried in the lists field.
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The adapter's content is replaced, then redrawn.
		adapter.setTravels(lists);
		adapter.notifyDataSetChanged();
	}

}
