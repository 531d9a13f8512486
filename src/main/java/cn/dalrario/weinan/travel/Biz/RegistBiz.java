/*
 * Submits a registration request and reports the outcome to RegistActivity by broadcast. The
 * constructor shows a loading dialog. doInBackground posts nvps to the Passport/register path and
 * sets status to 0 for code 1, 1 for any other code, and -1 when the request or parse fails or the
 * reply is not 200. The finally block always sends the broadcast, so a receiver of
 * "com.example.ACTION_REGISTER" gets KEY_DATA even when an exception occurs.
 */
package cn.dalrario.weinan.travel.Biz;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.RegistActivity;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.view.LoadingDialog;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegistBiz extends AsyncTask<Void, Void, Integer> {
	private String result;
	private List<NameValuePair> nvps;
	private int status;
	private RegistActivity registActivity;
	private LoadingDialog dialog;

	public RegistBiz(RegistActivity registActivity, List<NameValuePair> nvps) {
		super();
		this.registActivity = registActivity;
		Log.i("111111111", "Context");
		this.nvps = nvps;
		String regist = registActivity.getResources().getString(R.string.regist);
		dialog = new LoadingDialog(registActivity,regist);
		dialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Log.i("2222222222", "hhhhhhhhhh");
		String uri = Const.getPath(registActivity, "Passport", "register");
		try {
			// Set before the request, so a throw from send leaves -1 for the broadcast.
			status = -1;
			HttpResponse resp = HttpUtils_2
					.send(1, uri, nvps);
			Log.i("info", "" + resp.getStatusLine().getStatusCode()+"状态码");
			if (resp.getStatusLine().getStatusCode() == 200) {
				Log.i("55555555555555", "oooooooooooo");
				result = EntityUtils.toString(resp.getEntity(), "UTF-8");
				Log.i("info", result);
				JSONObject j = new JSONObject(result);
				int code = j.getInt("code");
				if (code == 1) {
					status = 0;
				} else {
					status = 1;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The result is reported to the activity by broadcast
			dialog.cancel();
			Intent intent = new Intent("com.example.ACTION_REGISTER");
			intent.putExtra("KEY_DATA", status);
            registActivity.sendBroadcast(intent);   
		}
		// The constant return is ignored; the outcome travels only in the broadcast extra.
		return 0;
	}

	/**
	 * Nothing is left for the UI thread, because the broadcast already carries the result.
	 */
	@Override
	protected void onPostExecute(Integer result) {
	}
}
