/*
 * Performs a Weibo login off the UI thread and applies the result on it. The constructor shows a
 * loading dialog. doInBackground posts nvps to Passport/login_weibo, parses the reply's code and
 * its nested body into loginUser, and sets status. onPostExecute passes both to login, which
 * cancels the dialog and then either stores mid, name and imagpath in preferences and finishes the
 * screen, or shows a failure toast. status and loginUser are written in the background and read
 * only after doInBackground has returned.
 */
package cn.dalrario.weinan.travel.Biz;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.dalrario.weinan.travel.LoginActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.bean.User;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.LoadingDialog;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Weibo login variant that saves the user and then closes the LoginActivity instead of
 * redirecting. Taking LoginActivity lets finish() be called without a cast.
 */
public class LoginActivityWeiBoBiz extends AsyncTask<Void, Void, Integer> {
	private LoginActivity context;
	private ArrayList<NameValuePair> nvps;
	private Intent intent;
	/**
	 * Non-null only after a reply with code 1.
	 */
	private User loginUser;
	private String result;
	private ArrayList<String> data;
	/**
	 * -1 means a request or parse error, 0 a successful login, and 1 a refusal by the server.
	 */
	private int status;
	private String isgoto;
	private String aid;
	private Bundle bundle;
	private LoadingDialog dialog;

	public LoginActivityWeiBoBiz(LoginActivity context, ArrayList<NameValuePair> nvps) {
		this.context = context;
		this.nvps = nvps;
		String msg = context.getResources().getString(R.string.login);
		dialog = new LoadingDialog(context,msg);
		dialog.show();

	}

	@Override
	protected Integer doInBackground(Void... params) {
		String url = Const.getPath(context, "Passport", "login_weibo");
		// 请求失败时不能当作登陆成功处理
		status = -1;
		try {
			HttpResponse res = HttpUtils_2.send(1, url, nvps);
			Log.i("info", res.getStatusLine().getStatusCode() + "\u05f4\u032c\ufffd\ufffd");
			// Any non-200 reply keeps status at -1 and ends in the request_data toast.
			if (res.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(res.getEntity(),"UTF-8");
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				if (code == 1) {
					String body = jsonObject.getString("body");
					// body is a JSON string, so it is parsed again. A missing mid, name or fax
					// throws before status can become 0.
					JSONObject js = new JSONObject(body);
					String mid = js.getString("mid");
					String username = js.getString("name");
					String head = js.getString("fax");
					loginUser = new User();
					loginUser.setMid(mid);
					loginUser.setName(username);
					loginUser.setImagepath(head);
					status = 0;
				} else {
					status = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	@Override
	protected void onPostExecute(final Integer result) {
		login(result, loginUser);
		super.onPostExecute(result);
	}

	/**
	 * doInBackground returns only -1, 0 or 1, so each value this task produces reaches a branch
	 * that cancels the dialog.
	 */
	private void login(Integer result, User loginUser) {
		switch (result) {
		case 0:// 登陆成功
			dialog.cancel();
			// loginUser is always set when status is 0.
			String mid = loginUser.getMid();
			String head = loginUser.getImagepath();
			String username = loginUser.getName();
			ShardUtils.setPrefString(context, "mid", mid);
			ShardUtils.setPrefString(context, "name", username);
			ShardUtils.setPrefString(context, "imagpath", head);
			// On success the login screen simply closes. The "goto" preference is neither read nor
			// cleared here, and no success toast is shown.
			context.finish();
			break;
		case 1:// 登陆失败
			dialog.cancel();
			Toast.makeText(context, R.string.login_fail, Toast.LENGTH_SHORT).show();
			break;
		case -1:// 服务器异常
			dialog.cancel();
			Toast.makeText(context, R.string.request_data, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the aid_title entry from CacheUtil.bookCache, which PhotoAlbumActivity fills with the
	 * current item's aid. It keeps that entry in aid and as the only element of a new data list.
	 */
	private void tiaozhuan(){
		aid = CacheUtil.bookCache.get("aid_title");
		data = new ArrayList<String>();
		data.add(aid);
	}
}
