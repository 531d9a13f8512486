/*
 * Posts nvps to url in the background, turns at most the first three entries of the reply's body
 * array into UserComment objects, and hands them to the CommentAdapter on the UI thread. The same
 * background pass checks whether the stored mid is still online and removes it from preferences if
 * it is not.
 */
package cn.dalrario.weinan.travel.Biz;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.dalrario.weinan.travel.adapter.CommentAdapter;
import cn.dalrario.weinan.travel.bean.UserComment;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentTask extends AsyncTask<Void, Void, List<UserComment>> {

    private Context context;

    private List<NameValuePair> nvps;

    private String url;

    private String result;

    private ArrayList<UserComment> data;

    private CommentAdapter adapter;

    private UserComment comment;
    private int len;

    public CommentTask(Context context, List<NameValuePair> nvps, String url, CommentAdapter adapter, String tips) {
        super();
        this.context = context;
        this.nvps = nvps;
        this.url = url;
        this.adapter = adapter;
    }

    @Override
    protected List<UserComment> doInBackground(Void... arg0) {
        data = new ArrayList<UserComment>();

        try {

            HttpResponse resp = HttpUtils_2.send(1, url, nvps);
            Log.i("nvps", nvps.toString());
            Log.i("info", resp.getStatusLine().getStatusCode() + "状态吗");
            if (resp.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(resp.getEntity(), "UTF-8");
                Log.i("result========>", result);
                JSONObject jsb = new JSONObject(result);
                JSONArray body = jsb.getJSONArray("body");
                // Capped at 3: a body of 7 comments yields the first 3, and a body of 2 yields
                // both.
                len = body.length();
                if (len >= 3) {
                    len = 3;
                    Log.i("len", "llllllllllen=" + len);
                }
                for (int i = 0; i < len; i++) {

                    JSONObject j = body.getJSONObject(i);
                    String name = j.getString("name");
                    Log.i("name", name);
                    // The avatar comes from the fax field, the text from msg and the time from
                    // dtime.
                    String userPic = j.getString("fax");
                    String content = j.getString("msg");
                    String sendTime = j.getString("dtime");

                    comment = new UserComment();
                    comment.setUserName(name);
                    comment.setUserPic(userPic);
                    comment.setCommentContent(content);
                    comment.setCommentDate(sendTime);

                    data.add(comment);
                }
            }
            // This check runs after a non-200 reply too, but an exception while parsing skips it.
            if (!UserUtil.isOnline(context, ShardUtils.getPrefString(context, "mid", ""))) {
                // 登录失效，清除手机缓存个人用户信息
                ShardUtils.removePreference(context, "mid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure this is an empty or partly filled list, never null, so onPostExecute can pass
        // it straight to the adapter.
        return data;
    }

    @Override
    protected void onPostExecute(List<UserComment> result) {
        adapter.setonTag(true);
        adapter.setComments(result);
        adapter.notifyDataSetChanged();// 更新。
    }
}
