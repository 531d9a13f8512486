/*
 * Posts the login form in the background and turns the reply into a status code, which
 * onPostExecute acts on in the UI thread. Code 0 means the user fields were read from the reply
 * body. 102 and 103 are the two login failures, told apart by the reply's message. 3 covers a
 * status other than 200 or any exception. On 0 the user is saved to the preferences and the login
 * page closes; every other code shows a toast.
 */
package cn.dalrario.weinan.travel.Biz;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.dalrario.weinan.travel.LoginActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.LoadingDialog;
import cn.dalrario.weinan.travel.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends the login request and closes the login page on success.
 * 
 */
public class LoginActivityLoginBiz extends AsyncTask<Void, Void, Integer> {

	private LoginActivity context;
	private List<NameValuePair> nvps;
	private String result;

	private String mid;
	private String name;
	private String tel;
	private String imgPath;
	private LoadingDialog dialog;
	private Bundle bundle;
	private String message;
	private String isgoto = null;
	private String aid;

	private ArrayList<String> data;
	private Intent intent;

	private String uri;

	/**
	 * The loading dialog is shown at once, so this must be constructed on the UI thread. Every
	 * handled result cancels the dialog.
	 */
	public LoginActivityLoginBiz(LoginActivity context, List<NameValuePair> nvps, String uri) {
		// uri and nvps are passed unchanged to HttpUtils_2.send.
		this.context = context;
		this.nvps = nvps;
		this.uri = uri;
		String login = context.getResources().getString(R.string.login);
		dialog = new LoadingDialog(context, login);
		dialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int username_error = 103;
		int mima_error = 102;
		int success = 0;
		int status = 3;
		// Any exception, including a reply that lacks code, body or one of the user fields, falls
		// through to status 3.
		try {
			HttpResponse resp = HttpUtils_2.send(1, uri, nvps);
			Log.i("info", resp.getStatusLine().getStatusCode() + "\u72b6\u6001\u7801");
			if (resp.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(resp.getEntity(), "UTF-8");
				JSONObject jsb = new JSONObject(result);
				int code = jsb.getInt("code");
				// Only code 1 counts as success. The body is itself a JSON string, so it is parsed
				// a second time.
				if (code == 1) {
					String body = jsb.getString("body");
					JSONObject j = new JSONObject(body);
					mid = j.getString("mid");
					name = j.getString("name");
					tel = j.getString("tel");
					// The avatar path comes from the "fax" field and is stored with the host
					// prefix under "imagpath".
					imgPath = j.getString("fax");
					return success;
				} else {
					message = jsb.getString("message");
					// Only this exact message gives 103. Any other message with a code other than
					// 1 gives 102.
					if (message.equals("\u65e0\u6548\u7528\u6237\u540d")) {
						return username_error;
					} else {
						return mima_error;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Runs on the UI thread, where the dialog and toasts may be used.
		login(result);
	}

	private void login(Integer code) {
		switch (code) {
		case 0:
			dialog.cancel();
			// All four values are saved before the page closes.
			ShardUtils.setPrefString(context, "mid", mid);
			ShardUtils.setPrefString(context, "name", name);
			ShardUtils.setPrefString(context, "tel", tel);
			ShardUtils.setPrefString(context, "imagpath", Const.prePath(context)
					+ imgPath);
			// On success only the login page closes, so the page underneath is shown again without
			// opening a new one.
			context.finish();
			break;
		// Reached on a status other than 200 or on any exception during the request or parsing.
		case 3:
			dialog.cancel();
			Toast.makeText(context, R.string.request_data, Toast.LENGTH_SHORT)
					.show();
			break;
		case 102:
			dialog.cancel();
			Toast.makeText(context, R.string.mima_error, Toast.LENGTH_SHORT).show();
			break;
		case 103:
			dialog.cancel();
			Toast.makeText(context, R.string.username_error, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Puts the cached article id into the data passed to the next page.
	 */

	private void tiaozhuan() {
		aid = CacheUtil.bookCache.get("aid_title");
		data = new ArrayList<String>();
		data.add(aid);
	}
}
