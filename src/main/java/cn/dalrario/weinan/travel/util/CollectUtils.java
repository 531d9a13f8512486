/*
 * Background task that adds a document to the user's collection on the server. doInBackground
 * reads the document's cached detail JSON, checks that the user is online, and posts mid, aid and
 * title to the Zone/addcollect endpoint. On a reply with code 1 it appends a Travel built from
 * title, description and litpic to one CacheUtil collection list, chosen by flag. The returned
 * code drives onPostExecute: a login dialog when offline, an error toast on failure, and a success
 * toast for 0.
 */
package cn.dalrario.weinan.travel.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.view.CustomToast;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 收藏Util
 */
public class CollectUtils extends AsyncTask<Void, Void, Integer> {
	/**
	 * aid 文档id 上下文环境 一级菜单资源id 用户id
	 */
	private String id;
	private Context context;
	private int flag;
	private String mid;
	private String title;
	private String content;
	private String litpic;
	/**
	 * Result codes read by onPostExecute; 0 means success.
	 */
	private final int ONLINE_FALSE = 1;
	private final int COLLECT_FAIL = 2;
	private ArrayList<NameValuePair> nvps;
	private Travel travel;

	/**
	 * firstId is stored as flag, and its only use is to pick which collection list gets the new
	 * entry.
	 */
	public CollectUtils(String aid, Context context, int firstId, String mid) {
		super();
		this.id = aid;
		this.context = context;
		this.mid = mid;
		flag = firstId;
	}

	@Override
	protected Integer doInBackground(Void... params) {
			// The detail JSON must already be cached under this id. The parse below expects a
			// "body" array whose first object has title, description and litpic.
			String body = CacheUtil.detailsCache.get(id);
			Log.i("above==>body", body);
			try {
				// Checked before any parsing, so an offline user gets ONLINE_FALSE and the login
				// dialog.
				if (!UserUtil.isOnline(context, mid)) {
					return ONLINE_FALSE;
				}
				// 从详情缓存中解析文档内容
				JSONObject j = new JSONObject(body).getJSONArray("body")
						.getJSONObject(0);
				title = j.getString("title");
				content = j.getString("description");
				litpic = j.getString("litpic");
				
				travel = new Travel();
				travel.setId(id);
				travel.setTitle(title);
				travel.setDescription(content);
				travel.setLitpic(litpic);
				// 添加收藏
				nvps = new ArrayList<NameValuePair>();
				// Only the user id, document id and title are sent; description and litpic stay
				// local in the Travel object.
				nvps.add(new BasicNameValuePair("mid", mid));
				nvps.add(new BasicNameValuePair("aid", id));
				nvps.add(new BasicNameValuePair("title", title));
				Log.i("nvps", nvps.toString());
				// httpPost方法送请求调用服务端的添加收藏接口
				HttpResponse resp = HttpUtils_2.send(1,
						Const.getPath(context, "Zone", "addcollect"), nvps);
				Log.i("info",
						resp.getStatusLine().getStatusCode() + "\u05f4\u032c\u72b6\u6001\u7801");
				// A non-200 status, a reply code other than 1, or any exception (JSON or network)
				// falls through to COLLECT_FAIL.
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String response = EntityUtils.toString(resp.getEntity(),
							"UTF-8");
					Log.i("result", response);
					if (new JSONObject(response).getInt("code") == 1) {
						// 将收藏的文档对象存在集合中，在收藏馆中确定文档属于哪个一级菜单
						switch (flag) {
						case 91:
							CacheUtil.travelCollectCache.add(travel);
							break;
						case 140:
							CacheUtil.hotelCollectCache.add(travel);
							break;
						case 89:
							CacheUtil.cultureCollectCache.add(travel);
							break;
						case 75:
							CacheUtil.busCollectCache.add(travel);
							break;
						case 78:
							CacheUtil.buyCollectCache.add(travel);
							break;
						case 83:
							CacheUtil.eatCollectCache.add(travel);
							break;
						default:
							break;
						}
						// Zero reaches onPostExecute's default branch, which shows the success
						// toast.
						return 0;
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		return COLLECT_FAIL;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Runs on the main thread with the code returned by doInBackground.
		switch (result) {
		case ONLINE_FALSE:
			/**
			 * 用户不在线，弹出登录对话框
			 */
			new DialogTools().createLoginDialog(context, "8");
			break;
		case COLLECT_FAIL:
			CustomToast.showShortToast(context,
					context.getString(R.string.request_data));
			break;
		default:
			CustomToast.showShortToast(context,
					context.getString(R.string.collect_success));
			break;
		}
	}
}
