/*
 * Fetches one advertisement picture in the background and shows it in the given ImageView.
 * doInBackground either reuses a response string from CacheUtil.cultureButtonCache, keyed by url
 * plus flag, or posts nvps to url. It turns the first entry of the "picurl" array into a Travel
 * and returns 8 for success or 3 for failure. onPostExecute then loads the picture with
 * ImageLoader and stores the one-item list in CacheUtil.ADsCache under flag, or shows a request
 * toast; the fields picurl and picurls carry the parsed result from the background step to the UI
 * step.
 */
package cn.dalrario.weinan.travel.Biz;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.Const;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetADPicTask extends AsyncTask<Integer, Integer, Integer> {

	private Context context;
	private HttpResponse resp;
	private String result;
	private String url;
	private List<NameValuePair> nvps;
	private ImageView mImageView;
	private String picurl;
	/**
	 * Tells apart requests that share a url: it is appended to url for the cache lookup and used
	 * alone as the ADsCache key.
	 */
	private String flag;
	private Travel tra;
	private List<Travel> picurls = new ArrayList<Travel>();

	public GetADPicTask(Context context, ImageView mImageView,
			List<NameValuePair> nvps, String url, String flag) {
		this.context = context;
		this.mImageView = mImageView;
		this.nvps = nvps;
		this.url = url;
		this.flag = flag;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		// The shared child-button id list is emptied before any result is known, so it is also
		// empty after a failed request.
		CacheUtil.chidButtonIdCache.clear();
		int success = 8;
		int failure = 3;
		try {
			if (HttpUtils_2.isConnect(context)) {
				// A cached response skips the network call and the status check, but it is parsed
				// the same way as a fresh one.
				String btcache = CacheUtil.cultureButtonCache.get(url + flag);
				if (btcache != null) {
					result = btcache;
				} else {
					resp = HttpUtils_2.send(1, url, nvps);
					Log.i("info", resp.getStatusLine().getStatusCode() + "\u05f4\u032c\ufffd\ufffd");
					if (resp.getStatusLine().getStatusCode() == 200) {
						result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					} else {
						return failure;
					}
				}
				JSONObject jsb = new JSONObject(result);
				Log.i("GetADPicTask-->result" + flag, jsb.toString());
				int code = jsb.getInt("code");
				if (code == 1) {
					JSONArray jsa = jsb.getJSONArray("picurl");
					// Only element 0 is read; an empty array throws, and the catch below turns
					// that into failure.
					JSONObject jsu = jsa.getJSONObject(0);
					// The server returns a relative path, so the Const.prePath prefix is needed
					// before ImageLoader can fetch it.
					picurl = Const.prePath(context) + jsu.getString("litpic");
					String aid = jsu.getString("id");
					tra = new Travel();
					tra.setId(aid);
					tra.setLitpic(picurl);
					picurls.add(tra);
					return success;
				} else {
					return failure;
				}
			} else {
				return failure;
			}
		} catch (Exception e) {
			// Any exception, such as a missing JSON key or a failed request, ends in the failure
			// return below.
			e.printStackTrace();
		} 
		return failure;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Only 8 and 3 can arrive here, matching success and failure in doInBackground.
		switch (result) {
		case 8:
			ImageLoader.getInstance().displayImage(picurl, mImageView);
			CacheUtil.ADsCache.put(flag, picurls);
			break;
		case 3:
			Toast.makeText(context, R.string.request_data, Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}
}
