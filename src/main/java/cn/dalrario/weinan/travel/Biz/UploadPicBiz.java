/*
 * Uploads a picture file together with the logged-in user's mid and the stored item id, then
 * reports the outcome by toast and broadcast. doInBackground only builds the request and hands it
 * to AsyncHttpClient. The task therefore returns null as soon as the post is queued, and the reply
 * is handled later in the response callback. That callback parses the JSON code and moves to the
 * UI thread through runOnUiThread before it shows a toast or sends the broadcast.
 */
package cn.dalrario.weinan.travel.Biz;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.dalrario.weinan.travel.PhotoAlbumActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.LoadingDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads file as ori_img, together with the stored mid and id, to Travel/uploadpic. On server
 * code 1 it broadcasts ACTION_UPDATE with the file path.
 */
public class UploadPicBiz extends AsyncTask<Void, Void, Void> {
	private PhotoAlbumActivity mPhoto;
	private File file;
	private ArrayList<String> list;
	/**
	 * The callback uses this activity for finishing, toasts and broadcasts long after
	 * doInBackground has returned.
	 */
	private Activity context;
	private LoadingDialog dialog;
	public UploadPicBiz( Activity context,
			File file) {
		super();
		
		this.context = context;
		this.file = file;
	}
	
	@Override
	protected Void doInBackground(Void... voids) {
		// An unset mid or id is read as an empty string and is put into the request as it is.
		String mid = ShardUtils.getPrefString(context, "mid", "");
		String id = ShardUtils.getPrefString(context, "id", "");
		Log.i("RRRRRRRRRRRRRRRRRRRRRR", mid+id);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Const.getPath(context, "Travel", "uploadpic");
		RequestParams params = new RequestParams();
		params.put("mid", mid);
		Log.i("dddddddddddddddd", mid);
		// The server takes the item id under the name arcid.
		params.put("arcid",id);
		Log.i("ididididid",id);
		// If the file cannot be opened, the exception is only logged and the post still goes out.
		try {
			params.put("ori_img", file);
			Log.i("jjjjjjjjjjjjjjjjj", file.getPath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		// The post is asynchronous: this call returns at once, and doInBackground ends before any
		// reply arrives.
		client.post(url, params, new AsyncHttpResponseHandler() {
			private int code;
			private JSONObject root;
			@Override
			public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
				// Only onSuccess is overridden, so a failure reported by the client produces no
				// toast here.
				Log.i("1111111111111111", new String(responseBody));
				try {
					root = new JSONObject(new String(responseBody));
					code = root.getInt("code");
 				} catch (JSONException e1) {
					// An unparseable reply finishes the activity. code stays at its default 0, so
					// the fail toast below still runs.
					context.finish();
 					e1.printStackTrace();
				}
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// code is a field of the handler and starts at 0, so only a parsed code of
						// 1 reaches the success branch.
						if (code == 1) {
							Toast.makeText(context, R.string.update_success,
									Toast.LENGTH_SHORT).show();
							// Only the success branch broadcasts, and it always sends KEY_DATA as
							// 0.
							Intent intent = new Intent(
									"com.example.updatepic.ACTION_UPDATE");
							intent.putExtra("KEY_DATA", 0);
							// Receivers get the local path of the uploaded file, not a server
							// address.
							intent.putExtra("path", file.getPath());
							context.sendBroadcast(intent);

						} else {
							Toast.makeText(context, R.string.update_fail, Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				super.onSuccess(statusCode, header, responseBody);
			}
		});
		return null;
	}
	
}
