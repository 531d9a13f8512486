/*
 * checkUpdateInfo starts a CheckTask. The task posts to Publics/index on a background thread and
 * compares the versions. Back on the main thread, it shows DialogTools' update offer when the
 * server's version is newer. Any network, HTTP, JSON or number error returns false, so a failed
 * check shows nothing.
 */
package cn.dalrario.weinan.travel.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Start-up version check: asks Publics/index for the server's version and, when it is greater
 * than this app's versionName (both read as numbers, as on the home page), offers the update.
 */
public class UpdateManager {

	private Context context;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdateInfo() {
		new CheckTask().execute();
	}

	class CheckTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpResponse resp = HttpUtils_2.send(1,
						Const.getPath(context, "Publics", "index"), null);
				if (resp.getStatusLine().getStatusCode() != 200) {
					return false;
				}
				String result = EntityUtils.toString(resp.getEntity(), "UTF-8");
				// The reply's body field holds JSON as text, so it is read as a string and parsed
				// a second time.
				JSONObject body = new JSONObject(new JSONObject(result).getString("body"));
				String local = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
				// Compared as doubles: "1.10" counts as 1.1, which is less than 1.2. A versionName
				// such as "1.2.3" throws NumberFormatException, which ends as false.
				return Double.valueOf(body.getString("version")) > Double.valueOf(local);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean newer) {
			// The offer needs a screen that is still open.
			if (newer && !(context instanceof Activity && ((Activity) context).isFinishing())) {
				new DialogTools().createUpdateDialog(context);
			}
		}
	}
}
