/*
 * Shows the description text for the item whose "aid" arrives in the intent extras, read from the
 * JSON already held in CacheUtil.detailsCache rather than from the network. A loading dialog stays
 * up while ContentTask parses body[0].description in the background. onPostExecute then shows the
 * text, or just closes the dialog when nothing could be read.
 */
package cn.dalrario.weinan.travel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrario.weinan.travel.shardsdk.ShardSdk;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsBookKnowMoreActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back, btnShare;
	private TextView tvContent;
	private String aid;
	private LoadingDialog dialog;
	private Bundle bundle;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_details_book_know_more);
		init();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.travel_back);
		back.setOnClickListener(this);

		btnShare = (ImageView) findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);

		tvContent = (TextView) findViewById(R.id.book_know_content);

		bundle = new Bundle();
		// Replaces the empty Bundle just made; the launching intent must carry extras with an
		// "aid" string.
		bundle = getIntent().getExtras();
		aid = bundle.getString("aid");

		dialog = new LoadingDialog(this);
		dialog.show();

		new ContentTask().execute();
	}

	class ContentTask extends AsyncTask<Void, Void, Integer> {

		private String content;

		@Override
		protected Integer doInBackground(Void... params) {

			// The details JSON must already be in detailsCache for this aid. A missing entry, an
			// empty body or an absent description lands in the catch and leaves content null.
			String res = CacheUtil.detailsCache.get(aid);
			try {
				JSONObject json = new JSONObject(res);
				JSONArray body = json.getJSONArray("body");
				JSONObject obj = body.getJSONObject(0);
				content = obj.getString("description");
			} catch (Exception e) {
				dialog.dismiss();
				e.printStackTrace();
			}

			// The return value is unused; onPostExecute decides by content alone.
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// Nothing to show when the cached details could not be read
			if (content == null) {
				dialog.dismiss();
				return;
			}

			// The text is trimmed, every space is removed, and literal backslash-n pairs become
			// real line breaks, so " Hello world\nBye " becomes "Helloworld", a line break, then
			// "Bye".
			tvContent.setText(content.trim().replace(" ", "").replace("\\n", "\n"));

			Log.i("neirong", content);

			dialog.dismiss();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.travel_back:
			finish();
			break;

		case R.id.btn_share:
			ShardSdk.share(this, "");
			break;
		}
	}

}
