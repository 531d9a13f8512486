/*
 * Sends login credentials in the background while a LoadingDialog is shown, then on success stores
 * the member fields in preferences and opens a follow-up screen. doInBackground returns 0 on
 * success, 102 or 103 when the server rejects the login (depending on its message), and 3 for a
 * non-200 status or any exception. login handles each of these four codes and cancels the dialog
 * in every one. The "goto" preference chooses the target screen, and the article id that screen
 * receives comes from CacheUtil.bookCache through tiaozhuan, which must run before data is
 * attached to an intent.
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
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.CustomToast;
import cn.dalrario.weinan.travel.view.LoadingDialog;
import cn.dalrario.weinan.travel.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends the login request and opens the page that asked for the login.
 * 
 */
public class LoginBiz extends AsyncTask<Void, Void, Integer> {

	private Context context;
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
	 * The dialog is shown here, so the task must be built on the UI thread and executed; otherwise
	 * nothing cancels the dialog.
	 */
	public LoginBiz(Context context, List<NameValuePair> nvps, String uri) {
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
		try {
			HttpResponse resp = HttpUtils_2.send(1, uri, nvps);
			Log.i("info", resp.getStatusLine().getStatusCode() + "\u72b6\u6001\u7801");
			if (resp.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(resp.getEntity(), "UTF-8");
				JSONObject jsb = new JSONObject(result);
				int code = jsb.getInt("code");
				if (code == 1) {
					// "body" arrives as a JSON string and is parsed a second time; its "fax" field
					// is kept as the avatar image path.
					String body = jsb.getString("body");
					JSONObject j = new JSONObject(body);
					mid = j.getString("mid");
					name = j.getString("name");
					tel = j.getString("tel");
					imgPath = j.getString("fax");
					return success;
				} else {
					// Only an exact match with this fixed message text gives 103; any other server
					// message gives 102.
					message = jsb.getString("message");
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
		// Reached for a non-200 status or after an exception, both of which are reported as a
		// request error.
		return status;
	}

	@Override
	protected void onPostExecute(Integer result) {
		login(result);
	}

	private void login(Integer code) {
		switch (code) {
		case 0:
			dialog.cancel();
			ShardUtils.setPrefString(context, "mid", mid);
			ShardUtils.setPrefString(context, "name", name);
			ShardUtils.setPrefString(context, "tel", tel);
			// The image path is saved with the Const.prePath prefix, so readers of "imagpath" get
			// a full address.
			ShardUtils.setPrefString(context, "imagpath", Const.prePath(context)
					+ imgPath);
			// If no page recorded a target, "0" is used, which falls through to MainActivity with
			// loginFragment_key 3.
			isgoto = ShardUtils.getPrefString(context, "goto", "0");
			// data is built before the branches because most targets take it under their own extra
			// key.
			tiaozhuan();
			if (isgoto.equals("83")) {
				intent = new Intent(context, EatDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.TravelEatActivity.String", data);
			} else if (isgoto.equals("140")) {
				intent = new Intent(context, HotelDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.HotelActivity.String", data);
			} else if (isgoto.equals("75")) {
				intent = new Intent(context, BusDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.TravelBusActivity.String", data);
			} else if (isgoto.equals("91")) {
				intent = new Intent(context, SecnicDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.TravelYouActivity.String", data);
			} else if (isgoto.equals("78")) {
				intent = new Intent(context, BuyDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.TravelBuyActivity.String", data);
			} else if (isgoto.equals("89")) {
				intent = new Intent(context, CultureDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.TravelCulture.String", data);
			} else if (isgoto.equals("81")) {
				intent = new Intent(context, DetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.ActivityFragment.String", data);
			} else if (isgoto.equals("1")) {
				intent = new Intent(context, LineActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.LineFragement.String", data);
			} else if (isgoto.equals("2")) {
				// tiaozhuan runs again here, but the PhotoAlbumActivity intent is given no extras.
				tiaozhuan();
				intent = new Intent(context, PhotoAlbumActivity.class);
			} else if (isgoto.equals("5")) {
				intent = new Intent(context, CommentActivity.class);
				// The comment screen takes a Bundle instead: typeid from the "flag" preference and
				// aid straight from bookCache.
				bundle = new Bundle();
				bundle.putString("typeid",
						ShardUtils.getPrefString(context, "flag", ""));
				bundle.putString("aid", CacheUtil.bookCache.get("aid_title"));
				intent.putExtras(bundle);
			} else {
				intent = new Intent(context, MainActivity.class);
				intent.putExtra("loginFragment_key", 3);
			}
			context.startActivity(intent);
			// The target is removed once it has been used, so a later login without a new target
			// goes to MainActivity.
			ShardUtils.removePreference(context, "goto");

			Log.i("yichulemei", ShardUtils.getPrefString(context, "goto", "0"));
			Toast.makeText(context, R.string.login_success, Toast.LENGTH_SHORT)
					.show();
			// The login screen closes only when a target was recorded; this cast needs context to
			// be an Activity.
			if (isgoto != null && !isgoto.equals("0")) {
				((Activity) context).finish();
			}

			break;
		case 3:
			dialog.cancel();
			CustomToast.showShortToast(context, R.string.request_data);
			break;
		case 102:
			dialog.cancel();
			CustomToast.showShortToast(context, R.string.mima_error);
			break;
		case 103:
			dialog.cancel();
			CustomToast.showShortToast(context, R.string.username_error);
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
