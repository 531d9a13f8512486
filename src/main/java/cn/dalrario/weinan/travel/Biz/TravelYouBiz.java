/*
 * Runs in the background to fetch a home-page payload, then fills the UI with it on the main
 * thread. doInBackground posts nvps to url and reads a JSON body with a "version" string, a "new"
 * array that becomes the adapter's Travel list, and a "banner" array that becomes pathList with
 * full image paths. It returns 1 for no network, 3 for a non-200 status or any exception, and 8
 * for success. Only on 8 does onPostExecute hand both lists on, load banner images and compare
 * versions. A stored "mid" preference is also checked against the server and removed when that
 * member is not online.
 */
package cn.dalrario.weinan.travel.Biz;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.adapter.MyAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.DialogTools;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.util.UserUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 景点的
 * @class_name TravelYouBiz
 */
public class TravelYouBiz extends AsyncTask<Void, Void, Integer> {
	private Context context;
	private ArrayList<NameValuePair> nvps;
	private MyAdapter adapter;
	private String url;
	private String result;
	/**
	 * Banner entries (id, total id, image path), filled in the background and published to
	 * CacheUtil.indexPicCache on success.
	 */
	private ArrayList<Travel> pathList = new ArrayList<Travel>();
	private Travel travel;
	/**
	 * Headline entries with only title and id set, handed to the adapter on success.
	 */
	private List<Travel> list;
	private ImageLoader loader;
	/**
	 * Starts at 1000 and becomes 2 when the stored member id turns out not to be online.
	 */
	private int isonline = 1000;
	/**
	 * One slot per banner view; pic1 to pic5 map to indexes 0 to 4 in order.
	 */
	private ImageView [] imageViews = new ImageView[5];
	private String res = null;
	private String version;
	/**
	 * Read from the response body; set only on a successful parse, which is why checkVersion runs
	 * only in the success case.
	 */
	private String systemVersion;
	
	public TravelYouBiz(Context context, ArrayList<NameValuePair> nvps,
			MyAdapter adapter,String url, ImageView pic1,
			ImageView pic2, ImageView pic3, ImageView pic4, ImageView pic5,String version) {
		super();
		this.context = context;
		this.nvps = nvps;	
		this.adapter = adapter;
		this.url = url;
		this.imageViews[0] = pic1;
		this.imageViews[1] = pic2;
		this.imageViews[2] = pic3;
		this.imageViews[3] = pic4;
		this.imageViews[4] = pic5;
		this.version = version;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// A fresh list on each run, so the adapter never receives entries from an earlier call.
		list = new ArrayList<Travel>();
		try {
			if (HttpUtils_2.isConnect(context)) {
				HttpResponse res1 = HttpUtils_2.send(1, url, nvps);
				Log.i("info", res1.getStatusLine().getStatusCode() + "状态码");
				if (res1.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(res1.getEntity(),"UTF-8");
					// The online check runs only when a non-empty member id is stored; after
					// removal later reads return "".
					if(!ShardUtils.getPrefString(context, "mid", "").equals("")){
						if(!UserUtil.isOnline(context, ShardUtils.getPrefString(context, "mid", ""))){
							isonline = 2;
							ShardUtils.removePreference(context, "mid");
						}
					}
					JSONObject jsonObject = new JSONObject(result);
					String body = jsonObject.getString("body");
					
					// The "body" field is a JSON string containing another object, so it is parsed
					// a second time.
					JSONObject js = new JSONObject(body);
					systemVersion = js.getString("version");
					JSONArray jsonArray = js.getJSONArray("new");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						String title = jsonObject2.getString("title");
						String id = jsonObject2.getString("id");
						travel = new Travel();
						travel.setTitle(title);
						travel.setId(id);
						list.add(travel);
					}
					JSONArray jsonArray2 = js.getJSONArray("banner");
					for (int i = 0; i < jsonArray2.length(); i++) {
						JSONObject jsonObject3 = jsonArray2.getJSONObject(i);
						String id = jsonObject3.getString("article_id");
						String typeid = jsonObject3.getString("total_id");
						// Relative image names are made absolute, e.g. prefix + "a.jpg" gives the
						// full URL passed to ImageLoader.
						String imgpath = Const.prePath(context)+jsonObject3.getString("normbody");
						Travel travel1 = new Travel();
						travel1.setId(id);
						travel1.setTotalId(typeid);
						travel1.setLitpic(imgpath);
						pathList.add(travel1);
					}
					// Reached only after both arrays parse; a missing key throws and the catch
					// turns it into 3.
					return 8;
				} else {
					return 3;
				}

			} else {
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 3;
		}
			
	}

	@Override
	protected void onPostExecute(Integer result) {
		switch (result) {
		case 1:// 无网络
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			break;

		case 8:// 加载成功
			adapter.setTravels(list);
			adapter.notifyDataSetChanged();
			CacheUtil.indexPicCache = pathList;
			if(pathList.size() > 0){
				// 只有5个轮播图位置
				for(int i = 0;i<pathList.size() && i<imageViews.length;i++){
					loader = ImageLoader.getInstance();
					loader.displayImage(pathList.get(i).getLitpic(), imageViews[i]);
				}
			}
			checkVersion();
			break;
		case 3:// 服务器异常
			Toast.makeText(context, R.string.request_data, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	
	private void checkVersion(){
		// Both strings parse as decimals; e.g. local "1.2" and server "1.3" gives 1.3 > 1.2, so
		// the update dialog opens, while equal values open nothing.
		Double localVersion = Double.valueOf(version);
		Double serverVersion = Double.valueOf(systemVersion);
		Log.i("版本是否需要更新", (serverVersion>localVersion)+"");
		if(serverVersion>localVersion){
			DialogTools dialogTools = new DialogTools();
			dialogTools.createUpdateDialog(context);
		}
	}
}
