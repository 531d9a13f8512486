/*
 * Collects a comment text and posts it together with the item's aid, typeid and the stored mid.
 * onClick trims and checks the text, disables the button and starts PostTask. PostTask treats only
 * an HTTP 200 reply with code 1 as success, which closes the screen. Any other outcome enables the
 * button again so the user can retry.
 */
package cn.dalrario.weinan.travel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 写评论 for one item (extras "aid" and "typeid"). It posts to Publics/addcomment with the stored
 * mid, which is empty for the anonymous comment that Utils.create offers, and closes on success so
 * the page below lists the comment when it reloads.
 */
public class EditCommentActivity extends BaseActivity implements View.OnClickListener {
	private EditText content;
	private String aid;
	private String typeid;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_edit_comment);
		Bundle bundle = getIntent().getExtras();
		aid = bundle.getString("aid");
		typeid = bundle.getString("typeid");
		content = (EditText) findViewById(R.id.edit_comment);
		findViewById(R.id.btn_commit_comment).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The text is trimmed, so whitespace alone counts as empty and never reaches the server.
		String msg = content.getText().toString().trim();
		if (msg.length() == 0) {
			Toast.makeText(this, R.string.edit_comment_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("aid", aid));
		nvps.add(new BasicNameValuePair("typeid", typeid));
		nvps.add(new BasicNameValuePair("mid", ShardUtils.getPrefString(this, "mid", "")));
		nvps.add(new BasicNameValuePair("msg", msg));
		// The button stays disabled until the task ends, so a second tap cannot post the same
		// comment twice.
		v.setEnabled(false);
		new PostTask(v, nvps).execute();
	}

	class PostTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The button disabled in onClick, kept so that a failed post can enable it again.
		 */
		private View button;
		private ArrayList<NameValuePair> nvps;

		PostTask(View button, ArrayList<NameValuePair> nvps) {
			this.button = button;
			this.nvps = nvps;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpResponse resp = HttpUtils_2.send(1,
						Const.getPath(EditCommentActivity.this, "Publics", "addcomment"), nvps);
				// The && short-circuits, so a non-200 reply returns false without reading the
				// body. A body without a code throws and also returns false.
				return resp.getStatusLine().getStatusCode() == 200
						&& new JSONObject(EntityUtils.toString(resp.getEntity(), "UTF-8"))
								.getInt("code") == 1;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (ok) {
				Toast.makeText(EditCommentActivity.this, R.string.edit_comment_success,
						Toast.LENGTH_SHORT).show();
				// The button is left disabled here because the screen is closing.
				finish();
			} else {
				button.setEnabled(true);
				Toast.makeText(EditCommentActivity.this, R.string.edit_comment_fail,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
