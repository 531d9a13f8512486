/*
 * Posts nvps to url in the background and reports the result with a toast. The response body must
 * be exactly "1" to count as success (0); any other body counts as failure (1).
 */
package cn.dalrario.weinan.travel.Biz;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.util.HttpUtils_2;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

public class PostBiz extends AsyncTask<Void, Void, Integer> {

	private Context context;
	private ArrayList<NameValuePair> nvps;
	private String url;
	private String result;

	private int status;

	public PostBiz(Context context,ArrayList<NameValuePair> nvps, String url) {
		this.context = context;
		this.nvps = nvps;
		this.url = url;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int failure = 1;
		int success = 0;
		try {
			// -1 is kept for a non-200 status or an exception, and onPostExecute has no case for
			// it, so no toast appears.
			status = -1;
			HttpResponse resp = HttpUtils_2.send(1, url, nvps);
			Log.e("rwrwrwrwr", nvps.toString());
			Log.e("info", resp.getStatusLine().getStatusCode() + "");
			if (resp.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(resp.getEntity(), "UTF-8");
				Log.e("tttttttttttttt", result.toString());
				// This is an exact string comparison, so a body of "1" with surrounding whitespace
				// is treated as failure.
				if (result.equals("1")) {
					status = success;
				} else {
					status = failure;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// 0 and 1 match success and failure in doInBackground; any other value shows nothing.
		switch (result) {
		case 0:
			Toast.makeText(context, R.string.send_success,Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(context, R.string.send_failure,Toast.LENGTH_SHORT).show();
			break;
		}

	}

}
