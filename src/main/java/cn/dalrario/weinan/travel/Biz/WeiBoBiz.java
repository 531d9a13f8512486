/*
 * Performs a Weibo-based login and then routes the user onward. Construction shows a loading
 * dialog, doInBackground posts nvps to the Passport login_weibo endpoint, and on response code 1
 * it builds a User from the body's mid, name and "fax" fields. Status ends as 0 for success, 1 for
 * a rejected login and -1 for a non-200 reply or any exception. On 0, login saves the user to
 * preferences, reads the "goto" preference to pick the next Activity, passes the cached
 * "aid_title" along, clears "goto" and may finish the current Activity. Preferences and
 * CacheUtil.bookCache are the state shared with other screens.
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

public class WeiBoBiz extends AsyncTask<Void, Void, Integer> {
	private Context context;
	private ArrayList<NameValuePair> nvps;
	/**
	 * Target screen chosen by the "goto" branch in login.
	 */
	private Intent intent;
	private User loginUser;
	private String result;
	/**
	 * Single-element list holding the cached article id, rebuilt by tiaozhuan before each intent
	 * that carries it.
	 */
	private ArrayList<String> data;
	private int status;
	private String isgoto;
	private String aid;
	private Bundle bundle;
	private LoadingDialog dialog;

	/**
	 * The loading dialog is shown while the task is being constructed, so the task must be created
	 * on the UI thread. Results 0, 1 and -1 cancel it.
	 */
	public WeiBoBiz(Context context, ArrayList<NameValuePair> nvps) {
		this.context = context;
		this.nvps = nvps;
		String msg = context.getResources().getString(R.string.login);
		dialog = new LoadingDialog(context,msg);
		dialog.show();

	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Endpoint built from the module and action names passed to Const.getPath.
		String url = Const.getPath(context, "Passport", "login_weibo");
		// 请求失败时不能当作登陆成功处理
		status = -1;
		try {
			HttpResponse res = HttpUtils_2.send(1, url, nvps);
			Log.i("info", res.getStatusLine().getStatusCode() + "\u05f4\u032c\ufffd\ufffd");
			// A non-200 reply leaves status at -1.
			if (res.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(res.getEntity(),"UTF-8");
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				// Any code other than 1 counts as a rejected login, status 1.
				if (code == 1) {
					String body = jsonObject.getString("body");
					JSONObject js = new JSONObject(body);
					String mid = js.getString("mid");
					String username = js.getString("name");
					// The avatar path comes from the "fax" key and is stored as the user's image
					// path.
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
			// Status is assigned only after each branch completes, so an exception during parsing
			// leaves it at -1.
			e.printStackTrace();
		}
		return status;
	}

	@Override
	protected void onPostExecute(final Integer result) {
		// loginUser is non-null whenever result is 0, because status becomes 0 only after the User
		// is built.
		login(result, loginUser);
		super.onPostExecute(result);
	}

	private void login(Integer result, User loginUser) {
		switch (result) {
		case 0:// 登陆成功
			dialog.cancel();
			String mid = loginUser.getMid();
			String head = loginUser.getImagepath();
			String username = loginUser.getName();
			// The "mid" key is the same one other tasks read to see whether someone is logged in.
			ShardUtils.setPrefString(context, "mid", mid);
			ShardUtils.setPrefString(context, "name", username);
			ShardUtils.setPrefString(context, "imagpath", head);
			// Defaults to "0" when no destination was stored; "0" and unknown values both fall
			// through to MainActivity.
			isgoto = ShardUtils.getPrefString(context, "goto", "0");
			// Each branch rebuilds data before creating its intent, and each target reads it under
			// its own extra key.
			if(isgoto.equals("83")){
				tiaozhuan();
				intent = new Intent(context, EatDetailsActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelEatActivity.String", data);
			}else if(isgoto.equals("140")){
				tiaozhuan();
				intent = new Intent(context, HotelDetailsActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.HotelActivity.String", data);
			}else if(isgoto.equals("75")){
				tiaozhuan();
				intent = new Intent(context, BusDetailsActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelBusActivity.String", data);
			}else if(isgoto.equals("91")){
				tiaozhuan();
				intent = new Intent(context, SecnicDetailsActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelYouActivity.String",data);
			}else if(isgoto.equals("78")){
				tiaozhuan();
				intent = new Intent(context, BuyDetailsActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelBuyActivity.String", data);
			}else if(isgoto.equals("89")){
				tiaozhuan();
				intent = new Intent(context, CultureDetailsActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelCulture.String", data);
			}else if(isgoto.equals("81")){
				tiaozhuan();
				intent = new Intent(context, DetailsActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.ActivityFragment.String", data);
			}else if(isgoto.equals("1")){
				tiaozhuan();
				intent = new Intent(context, LineActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.LineFragement.String", data);
			}else if(isgoto.equals("2")){
				tiaozhuan();
				// The album screen gets no extras even though data was built.
				intent = new Intent(context, PhotoAlbumActivity.class);
			}else if(isgoto.equals("5")){
				// This branch skips tiaozhuan and instead sends the cached aid with the "flag"
				// preference as typeid in a Bundle.
				intent = new Intent(context, CommentActivity.class);
				aid = CacheUtil.bookCache.get("aid_title");
				bundle = new Bundle();
				bundle.putString("typeid", ShardUtils.getPrefString(context, "flag", ""));
				bundle.putString("aid", aid);
				intent.putExtras(bundle);
			}else{
				intent = new Intent(context, MainActivity.class);
				// Extra value 3 is what MainActivity receives as the loginFragment_key.
				intent.putExtra("loginFragment_key", 3);
			}
			context.startActivity(intent);
			// Cleared after starting the next screen so a later login does not reuse this
			// destination; the log then reads back the default.
			ShardUtils.removePreference(context, "goto");
			Log.i("yichulemei", ShardUtils.getPrefString(context, "goto", "0"));
			Toast.makeText(context, R.string.login_success,
					Toast.LENGTH_SHORT).show();
			// isgoto is never null here because a default is supplied; the current screen closes
			// only when a destination was stored, and this cast needs context to be an Activity.
			if(isgoto!=null&&!isgoto.equals("0")){
				((Activity) context).finish();
			}
			break;
		case 1:// 登陆失败
			dialog.cancel();
			Toast.makeText(context, R.string.login_fail, Toast.LENGTH_SHORT).show();
			break;
		case -1:// 服务器异常
			dialog.cancel();
			Toast.makeText(context, R.string.request_data, Toast.LENGTH_SHORT).show();
			break;
		// Never reached, since status is only ever -1, 0 or 1.
		default:
			break;
		}
	}
	
	/**
	 * Reads the article id cached under "aid_title" and wraps it as the one entry of data.
	 */
	private void tiaozhuan(){
		aid = CacheUtil.bookCache.get("aid_title");
		data = new ArrayList<String>();
		data.add(aid);
	}
}
