/*
 * Runs a QQ login request in the background and applies its outcome on the UI thread. The
 * constructor shows a loading dialog. doInBackground posts nvps to Passport/login_qq and turns the
 * JSON reply into a User and a status code. onPostExecute hands both to login, which cancels the
 * dialog and then either stores mid, name, imagpath and tel in preferences and finishes the
 * screen, or shows a toast. status and user are written in the background and read only after
 * doInBackground has returned.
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
 * Performs the same QQ login request as QQBiz. On success it only stores the user fields and
 * finishes the LoginActivity; it never reads "goto".
 */
public class LoginActivityQQBiz extends AsyncTask<Void, Void, Integer> {
	/**
	 * The login screen the task reports to; the dialog, the toasts and finish() all use it after
	 * the request ends.
	 */
	private LoginActivity context;
	/**
	 * -1 means a request or parse error, 0 a successful login, and 1 a reply with a code other
	 * than 1. doInBackground returns it and login switches on it.
	 */
	private int status;
	private ArrayList<NameValuePair> nvps;
	private String result;
	private LoadingDialog dialog;
	/**
	 * Set only when the server reports code 1, so it stays null for every other status.
	 */
	private User user;
	private Intent intent;
	private String isgoto;
	private  ArrayList<String> data;
	private  String aid;
	private Bundle bundle;
	/**
	 * The dialog is shown in the constructor and cancelled whatever the result.
	 */
	public LoginActivityQQBiz(LoginActivity context, ArrayList<NameValuePair> nvps) {
		super();
		this.context = context;
		this.nvps = nvps;

		String login = context.getResources().getString(R.string.login);
		dialog = new LoadingDialog(context, login);
		dialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
			// Const.getPath builds the endpoint path from the Passport and login_qq parts.
			String uri = Const.getPath(context, "Passport", "login_qq");
			Log.i("fffffffffffffffffffffffffffffffffffffff", uri);
			// Status stays -1 if the request throws, the reply is not 200 or it fails to parse.
			status = -1;
			try {
				HttpResponse resp = HttpUtils_2.send(1,
						uri, nvps);
				for ( int i=0 ;i<nvps.size() ;i++) {
					Log.i("3333333333333333333333", nvps.get(i).getName());
				}
				Log.i("info", "" + resp.getStatusLine().getStatusCode());
				// Any status other than 200 leaves status at -1, so login shows the request_data
				// toast rather than login_fail.
				if (resp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					Log.i("sssssssssssssssssssssssss", result);
					// The reply is read as {code, body}, where body is itself a JSON string and is
					// parsed a second time. A missing key throws JSONException and ends in the
					// catch.
					JSONObject jsb = new JSONObject(result);
					int code = jsb.getInt("code");
					// Only code 1 counts as success. For example, {"code":0} gives status 1 and
					// the login_fail toast.
					if (code == 1) {
						String body = jsb.getString("body");
						JSONObject osj = new JSONObject(body);
						String mid = osj.getString("mid");
						String name = osj.getString("name");
						// The avatar path comes from the body's "fax" field.
						String imagpath = osj.getString("fax");
						user = new User();
						user.setImagepath(imagpath);
						user.setMid(mid);
						user.setName(name);
						// Set after every field has been read, so a missing name or fax leaves
						// status at -1 instead of reporting success with a half-filled user.
						status = 0;
						Log.i("nizaidouwo", imagpath);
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
	protected void onPostExecute(Integer result) {
		// Runs on the UI thread, so the dialog, the toasts and the preference writes all happen
		// there.
		login(result,user);
		super.onPostExecute(result);
	}
	
    private void login(Integer result,User user) {
		
		// result is never null here because doInBackground always returns the int status.
		switch (result) {
		case 1:
			dialog.cancel();
			Toast.makeText(context, R.string.login_fail, Toast.LENGTH_SHORT).show();
			
			break;
		case 0:
			dialog.cancel();
			// user is non-null in this branch because status becomes 0 only after it is built.
			String mid = user.getMid();
			String imagpath = user.getImagepath();
			Log.i("loginloginlogin", imagpath);
			String name = user.getName();
			ShardUtils.setPrefString(context, "mid", mid);
			Log.i("nizoulemei", "wishenmemeizou");
			ShardUtils.setPrefString(context, "name", name);
			Log.i("aaaaaaaaaaaaaaa", ShardUtils.getPrefString(context, "name", ""));
			Log.i("eeeeeeeeeeeeeeeeee", name);
			ShardUtils.setPrefString(context, "imagpath", imagpath);
			// doInBackground never sets a telephone on the user, so this stores whatever
			// getTelphone returns for a freshly built User.
			ShardUtils.setPrefString(context, "tel", user.getTelphone());
			
			// Finishing the activity returns the user to whichever screen opened the login.
			context.finish();
			break;
		// Handles -1, the case of a failed request, a non-200 reply or a parse failure.
		default:
			dialog.cancel();
			Toast.makeText(context, R.string.request_data, Toast.LENGTH_SHORT).show();
			break;
		} 
}
}
