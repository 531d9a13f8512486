/*
 * Fetches tomorrow's time slots in the background and passes them to TomorrowFragment.
 * doInBackground posts nvps to url, requires a "message" of "success", and parses the "body" text
 * as an array of slot objects. onPostExecute runs on the UI thread and calls settime with any
 * non-empty list, or shows request_data when the list is empty. A non-200 reply shows no_network
 * through runOnUiThread, and exceptions are printed and then swallowed.
 */
package cn.dalrario.weinan.travel.Biz;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.fragment.TomorrowFragment;
import cn.dalrario.weinan.travel.util.HttpUtils_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the time slots for TomorrowFragment. Each entry maps "time_for" to "time_formated" and
 * "state" to "state".
 */
public class Tomorrowtime extends AsyncTask<Void, Void, List<HashMap<String,String>>> {
	private ArrayList<NameValuePair> nvps;
	private String result;
	/**
	 * Created anew in each doInBackground call, which keeps the result non-null for onPostExecute.
	 */
	private ArrayList<HashMap<String, String>> list;
	private HashMap<String, String> hashmap;
	private TomorrowFragment tomorrowFragment;
	private FragmentActivity activity;
	private String url;

	public Tomorrowtime(FragmentActivity activity,String url, ArrayList<NameValuePair> nvps,
			TomorrowFragment tomorrowFragment) {
		super();
		this.activity = activity;
		this.url = url;
		this.nvps = nvps;
		this.tomorrowFragment = tomorrowFragment;
	}

	@Override
	protected List<HashMap<String, String>> doInBackground(Void... params) {
		list = new ArrayList<HashMap<String, String>>();
		try {
			HttpResponse resp = HttpUtils_2
					.send(1, url, nvps);
			if (resp.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(resp.getEntity(), "UTF-8");
				Log.i("result========>", result);
				// A parse error jumps to the catch and keeps any maps already added, so a partial
				// list can still be shown.
				JSONObject json = new JSONObject(result);
				String message =json.getString("message");
				String body = json.getString("body");
				if (message.equals("success")) {
					// body was read as a string, so it is parsed again here as an array.
					JSONArray ary = new JSONArray(body);
					for (int i = 0; i < ary.length(); i++) {
						JSONObject obj = ary.getJSONObject(i);
						// A new map per element is required, since the field is reused across
						// iterations.
						hashmap = new HashMap<String, String>();
						hashmap.put("time_for", obj.getString("time_formated"));
						hashmap.put("state", obj.getString("state"));
						list.add(hashmap);
					}
				} else {
					Toast.makeText(activity,
							R.string.request_data,
							Toast.LENGTH_LONG).show();
				}
			}else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity,
								R.string.no_network,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onPostExecute(List<HashMap<String, String>> result) {
		// An empty list results from a non-200 reply, an early exception, a message other than
		// "success", or an empty array.
		if (result.size() != 0) {
			
			tomorrowFragment.settime(result);
		}else {
			Toast.makeText(activity,
					R.string.request_data,
					Toast.LENGTH_LONG).show();
			
		}
		super.onPostExecute(result);
	}
	
	

}
