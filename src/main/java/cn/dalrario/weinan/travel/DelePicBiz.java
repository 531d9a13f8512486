/*
 * Deletes a picture on the server and reports the result on the BigPicActivity that started the
 * task. doInBackground checks the network, posts nvps to the given url and maps the outcome to a
 * result code. onPostExecute shows the matching toast and calls the activity's tiao() only when
 * the delete is confirmed.
 */
package cn.dalrario.weinan.travel;

import android.os.AsyncTask;
import android.widget.Toast;

import cn.dalrario.weinan.travel.util.HttpUtils_2;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Deletes one of the user's pictures (nvps aid, mid) and, once the server confirms, lets
 * BigPicActivity hand the position back and close.
 */
public class DelePicBiz extends AsyncTask<Void, Void, Integer> {
	private BigPicActivity context;
	private List<NameValuePair> nvps;
	private String url;

	public DelePicBiz(BigPicActivity context, List<NameValuePair> nvps, String url, int position) {
		this.context = context;
		this.nvps = nvps;
		this.url = url;
	}

	/**
	 * 1 no network, 3 request failed, 8 deleted, 0 refused by the server.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		if (!HttpUtils_2.isConnect(context)) {
			return 1;
		}
		try {
			HttpResponse resp = HttpUtils_2.send(1, url, nvps);
			if (resp.getStatusLine().getStatusCode() != 200) {
				return 3;
			}
			String result = EntityUtils.toString(resp.getEntity(), "UTF-8");
			// Any code other than 1 gives 0; for example, {"code":2} gives 0 and the
			// delete_failure toast. A reply without a code throws and becomes 3.
			return new JSONObject(result).getInt("code") == 1 ? 8 : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 3;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		switch (result) {
		case 1:
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(context, R.string.request_data, Toast.LENGTH_SHORT).show();
			break;
		case 8:
			Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
			context.tiao();
			break;
		// Reached for 0, a reply the server did not confirm.
		default:
			Toast.makeText(context, R.string.delete_failure, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
