/*
 * Shows every comment of one item and opens the editor for a new one. onCreateMethod reads aid and
 * typeid and attaches an empty CommentAdapter to the list. Each onResume starts AllCommentTask,
 * which posts aid to Publics/walkinfo, maps the body array into UserComment objects and swaps them
 * into the adapter. The button sends logged-out users to Utils.create and logged-in users to
 * EditCommentActivity with the same aid and typeid.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.adapter.CommentAdapter;
import cn.dalrario.weinan.travel.bean.UserComment;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部评论 of one item (extras "aid" and "typeid"). The detail pages show the first three comments
 * through CommentTask; this page lists all that Publics/walkinfo returns, and leads to writing one.
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {
	private String aid;
	private String typeid;
	private CommentAdapter adapter;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_comment);
		// The activity needs to be started with extras. aid and typeid are read once here and
		// reused by both the task and the button.
		Bundle bundle = getIntent().getExtras();
		aid = bundle.getString("aid");
		typeid = bundle.getString("typeid");
		// The adapter starts with an empty list; the task fills it once the comments are loaded.
		adapter = new CommentAdapter(this, new ArrayList<UserComment>(), true);
		((ListView) findViewById(R.id.comment_list)).setAdapter(adapter);
		findViewById(R.id.button_comment).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return, so a comment just written is listed.
		new AllCommentTask().execute();
	}

	@Override
	public void onClick(View v) {
		// An empty stored mid means nobody is logged in. Utils.create then gets the item with the
		// same "1" argument that CultureDetailsActivity passes.
		if (ShardUtils.getPrefString(this, "mid", "").equals("")) {
			Utils.create(this, aid, typeid, "1");
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("aid", aid);
			bundle.putString("typeid", typeid);
			startActivity(new Intent(this, EditCommentActivity.class).putExtras(bundle));
		}
	}

	class AllCommentTask extends AsyncTask<Void, Void, List<UserComment>> {

		@Override
		protected List<UserComment> doInBackground(Void... params) {
			ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Only aid is sent, so typeid plays no part in the fetch.
			nvps.add(new BasicNameValuePair("aid", aid));
			try {
				HttpResponse resp = HttpUtils_2.send(1,
						Const.getPath(CommentActivity.this, "Publics", "walkinfo"), nvps);
				// null marks a failure. onPostExecute turns it into the request_data toast and
				// leaves the current list as it is.
				if (resp.getStatusLine().getStatusCode() != 200) {
					return null;
				}
				JSONArray body = new JSONObject(EntityUtils.toString(resp.getEntity(), "UTF-8"))
						.getJSONArray("body");
				List<UserComment> data = new ArrayList<UserComment>();
				for (int i = 0; i < body.length(); i++) {
					JSONObject j = body.getJSONObject(i);
					UserComment comment = new UserComment();
					comment.setUserName(j.getString("name"));
					// The commenter's picture comes from the fax field, as it does in the login
					// replies.
					comment.setUserPic(j.getString("fax"));
					comment.setCommentContent(j.getString("msg"));
					comment.setCommentDate(j.getString("dtime"));
					data.add(comment);
				}
				return data;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<UserComment> result) {
			if (result == null) {
				Toast.makeText(CommentActivity.this, R.string.request_data, Toast.LENGTH_SHORT).show();
				return;
			}
			adapter.setonTag(true);
			// The new list replaces the adapter's contents instead of being appended, so each
			// onResume shows exactly the latest reply.
			adapter.setComments(result);
			adapter.notifyDataSetChanged();
		}
	}
}
