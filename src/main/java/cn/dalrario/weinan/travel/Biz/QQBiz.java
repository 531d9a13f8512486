/*
 * Logs the user in with QQ credentials and then moves to the screen that asked for login. The
 * constructor shows a loading dialog. doInBackground posts nvps to the Passport/login_qq path and
 * turns the reply into a status code plus a User. onPostExecute passes both to login, which stores
 * the user in shared preferences and picks the next screen from the "goto" preference. Screens
 * that need it also get the "aid_title" value from CacheUtil.bookCache as an extra.
 */
package cn.dalrario.weinan.travel.Biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.dalrario.weinan.travel.BusDetailsActivity;
import cn.dalrario.weinan.travel.BuyDetailsActivity;
import cn.dalrario.weinan.travel.CommentActivity;
import cn.dalrario.weinan.travel.CultureDetailsActivity;
import cn.dalrario.weinan.travel.DetailsActivity;
import cn.dalrario.weinan.travel.EatDetailsActivity;
import cn.dalrario.weinan.travel.HotelDetailsActivity;
import cn.dalrario.weinan.travel.LineActivity;
import cn.dalrario.weinan.travel.MainActivity;
import cn.dalrario.weinan.travel.PhotoAlbumActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.SecnicDetailsActivity;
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

public class QQBiz extends AsyncTask<Void, Void, Integer> {
	private Context context;
	/**
	 * -1 means a failed request or parse, 0 means code 1 with a parsed user, and 1 means any other
	 * server code.
	 */
	private int status;
	private ArrayList<NameValuePair> nvps;
	private String result;
	private LoadingDialog dialog;
	/**
	 * Set only on the success path, so it is null unless status is 0.
	 */
	private User user;
	private Intent intent;
	private String isgoto;
	private  ArrayList<String> data;
	private  String aid;
	private Bundle bundle;
	/**
	 * The loading dialog is shown here, at construction, and is cancelled whatever the result.
	 */
	public QQBiz(Context context, ArrayList<NameValuePair> nvps) {
		super();
		this.context = context;
		this.nvps = nvps;

		// The dialog is shown in the constructor, so the task must be created on the UI thread.
		String login = context.getResources().getString(R.string.login);
		dialog = new LoadingDialog(context, login);
		dialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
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
				if (resp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					Log.i("sssssssssssssssssssssssss", result);
					JSONObject jsb = new JSONObject(result);
					// On code 1, body is a JSON string holding mid, name and fax. The fax value is
					// stored as the user's image path.
					int code = jsb.getInt("code");
					if (code == 1) {
						String body = jsb.getString("body");
						JSONObject osj = new JSONObject(body);
						String mid = osj.getString("mid");
						String name = osj.getString("name");
						String imagpath = osj.getString("fax");
						user = new User();
						user.setImagepath(imagpath);
						user.setMid(mid);
						user.setName(name);
						// status becomes 0 only after every field is set, so login can read user
						// without a null check.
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
		login(result,user);
		super.onPostExecute(result);
	}
	
    /**
     * A result of 0 stores the user and navigates, 1 shows the failure message, and any other
     * value (a failed request) shows request_data.
     */
    private void login(Integer result,User user) {
		
		// result unboxes safely, because doInBackground always returns the int status.
		switch (result) {
		case 1:
			dialog.cancel();
			Toast.makeText(context, R.string.login_fail, Toast.LENGTH_SHORT).show();
			
			break;
		case 0:
			dialog.cancel();
			String mid = user.getMid();
			String imagpath = user.getImagepath();
			Log.i("loginloginlogin", imagpath);
			String name = user.getName();
			// These preference keys ("mid", "name", "imagpath", "tel") are the stored login state.
			ShardUtils.setPrefString(context, "mid", mid);
			Log.i("nizoulemei", "wishenmemeizou");
			ShardUtils.setPrefString(context, "name", name);
			Log.i("aaaaaaaaaaaaaaa", ShardUtils.getPrefString(context, "name", ""));
			Log.i("eeeeeeeeeeeeeeeeee", name);
			ShardUtils.setPrefString(context, "imagpath", imagpath);
			ShardUtils.setPrefString(context, "tel", user.getTelphone());
			// When "goto" is unset, the default "0" falls through to the final else and opens
			// MainActivity with loginFragment_key 3.
			isgoto = ShardUtils.getPrefString(context, "goto", "0");			
			// Each goto value chooses a target activity and its extra key. tiaozhuan must run
			// before putStringArrayListExtra so that data holds the current aid. For example,
			// "140" opens HotelDetailsActivity with a one-element list holding aid.
			if (isgoto.equals("83")) {
				tiaozhuan();
				intent = new Intent(context, EatDetailsActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelEatActivity.String", data);
			}else if (isgoto.equals("140")) {
				tiaozhuan();
				intent = new Intent(context, HotelDetailsActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.HotelActivity.String", data);
			}else if (isgoto.equals("75")) {
				tiaozhuan();
				intent = new Intent(context, BusDetailsActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelBusActivity.String", data);
			}else if (isgoto.equals("91")) {
				tiaozhuan();
				intent = new Intent(context, SecnicDetailsActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelYouActivity.String", data);
			}else if (isgoto.equals("78")) {
				tiaozhuan();
				intent = new Intent(context, BuyDetailsActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelBuyActivity.String", data);
			}else if (isgoto.equals("89")) {
				tiaozhuan();
				intent = new Intent(context, CultureDetailsActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelCulture.String", data);
			}else if (isgoto.equals("1")) {
				tiaozhuan();
				intent = new Intent(context, LineActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.LineFragement.String", data);
			}else if (isgoto.equals("81")) {
				tiaozhuan();
				intent = new Intent(context, DetailsActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.ActivityFragment.String", data);
			}else if (isgoto.equals("2")) {
				tiaozhuan();
				intent = new Intent(context, PhotoAlbumActivity.class);
			}else if(isgoto.equals("5")){
				intent = new Intent(context, CommentActivity.class);
				aid = CacheUtil.bookCache.get("aid_title");
				bundle = new Bundle();
				bundle.putString("typeid", ShardUtils.getPrefString(context, "flag", ""));
				bundle.putString("aid", aid);
				intent.putExtras(bundle);
			}else {
				intent = new Intent(context, MainActivity.class);
				intent.putExtra("loginFragment_key", 3);
			}
			context.startActivity(intent);
			// Clearing "goto" makes a later login without a fresh goto fall back to MainActivity.
			ShardUtils.removePreference(context, "goto");
			Toast.makeText(context, R.string.login_success, Toast.LENGTH_SHORT).show();
			// isgoto keeps its value after the preference is removed. Whenever goto was set,
			// context must be an Activity for this cast.
			if (isgoto != null && !isgoto.equals("0")) {
				((Activity) context).finish();
			}
			break;
		// Covers status -1.
		default:
			dialog.cancel();
			Toast.makeText(context, R.string.request_data, Toast.LENGTH_SHORT).show();
			break;
		} 
}
	// Collects the cached article id as the extra passed to the detail screen
	private void tiaozhuan() {
		// data is rebuilt as a new list on every call.
		aid = CacheUtil.bookCache.get("aid_title");
		 data = new ArrayList<String>();
		 data.add(aid);
	}
}
