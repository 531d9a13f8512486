/*
 * Asks the server whether a member id is online: the id is posted as the "mid" parameter through
 * HttpUtils_2.send to the Passport isonline path built by Const.getPath, and the reply body is
 * read as UTF-8 JSON.
 */
package cn.dalrario.weinan.travel.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserUtil {

	public static boolean isOnline(Context context, String mid) {
		boolean flag = true;
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mid", mid));
		try {
			HttpResponse response = HttpUtils_2.send(1,
					Const.getPath(context, "Passport", "isonline"), nvps);
			Log.i("nvps", nvps.toString());
			Log.i("info", response.getStatusLine().getStatusCode() + "\u05f4\u032c\ufffd\ufffd");
			// The result is true only for a 200 status whose JSON "code" is 1. Any other code, any
			// other status, or any exception thrown while sending or parsing gives false.
			if (response.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				Log.i("result====>user", result);
				JSONObject jobj = new JSONObject(result);
				int code = jobj.getInt("code");
				if (code == 1) {
					return flag;
				} else {
					flag = false;
					return flag;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
