/*
 * Shows a paged list of group-purchase search results for the keywords passed in the launching
 * intent. Each request first builds a form body of page and keywords in data(), then runs the
 * inner AsyncTask Purchaselist. That task posts the body to the search URL, parses the JSON reply
 * into a list of string maps and, back on the UI thread, hands the list to PurAdapter.
 * Pull-to-refresh resets to page 1 and load-more moves to the next page; both install a new
 * pullHandler, which gets the task's result code and closes the matching animation. The task's
 * codes are 1 for no network, 3 for a failed request or malformed JSON, 4 for a null body or a
 * reply whose message is not "success", and 8 for success.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.adapter.PurAdapter;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.view.PullToRefreshLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购界面
 *
 */
public class PurchaseSearch extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener, View.OnClickListener{

	
	private ListView listview;
	private PurAdapter adapter;
	private PullToRefreshLayout viewfresh;
	/**
	 * Rebuilt by data() before every request; each task keeps the list it was given, so later
	 * rebuilds do not change a task that is already running.
	 */
	private ArrayList<NameValuePair> nvps;
	/**
	 * One-based page number sent to the server; onLoadMore raises it and puts it back when that
	 * page fails to load.
	 */
	private int page = 1;
	private Intent intent;
	private HashMap hashmap;
	private ImageView search_back;
	private ArrayList<String> list;
	/**
	 * Filled row by row by parseJSON, and replaced with a new empty list at the start of every
	 * task's doInBackground.
	 */
	private ArrayList<HashMap<String, String>> purchaselist;
	private String Courl;
	private String keywords;
	/**
	 * Null until the first refresh or load-more, so the first load sends no message; after that,
	 * the handler installed last gets the result of every task.
	 */
	private Handler pullHandler;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.purchase_activity);
		
		initwidget();
		initdata();
	}

	private void initwidget() {

		listview = (ListView) findViewById(R.id.searchpurchase);
		listview.setOnItemClickListener(this);
		
		viewfresh = (PullToRefreshLayout) findViewById(R.id.view);
		viewfresh.setOnRefreshListener(this);
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		// Read here because initdata(), which runs after initwidget(), puts this value into the
		// request body.
		keywords = getIntent().getStringExtra("keywords");
		
		search_back = (ImageView) findViewById(R.id.search_back);
		search_back.setOnClickListener(this);
		
	} 

	private void initdata() {
		adapter = new PurAdapter(this,list);
		listview.setAdapter(adapter);
		data();
		// The URL is resolved once and then reused by refresh and load-more.
		Courl = Const.getPurchaseSearch(this);
		new Purchaselist(this,Courl,nvps,5).execute();
		
	}
	
	private void data() {
		
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
		nvps.add(new BasicNameValuePair("keywords", keywords));
		
	}

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		page=1;
		data();
		adapter.setonTag(true);
		pullHandler= new Handler() {
			public void handleMessage(Message msg) {
				Integer code = (Integer) msg.obj;
				// Only 8 counts as success; codes 1, 3 and 4 all close the refresh with
				// refreshFinish(1).
				if (code == 8) {
					pullToRefreshLayout.refreshFinish(0);
				} else {
					pullToRefreshLayout.refreshFinish(1);
				}
			};
		};
		new Purchaselist(this,Courl,nvps,5).execute();
	}

	
	
	
	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// For example page 2 becomes 3 and data() asks for page 3; if the result is not 8, the
		// handler sets page back to 2, so the next load-more asks for page 3 again.
		page++;
		data();
		adapter.setonTag(false);
		pullHandler = new Handler() {
			public void handleMessage(Message msg) {
				Integer code = (Integer) msg.obj;
				if (code == 8) {
					pullToRefreshLayout.loadmoreFinish(0);
				} else {
					Log.i("gggggg","000000");
					page--;// 没加载到的页下次再请求
					pullToRefreshLayout.loadmoreFinish(1);
				}
			};
		};
		new Purchaselist(this,Courl,nvps,5).execute();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		String artical_id = adapter.getTravel().get(position).get("id");
		String state = adapter.getTravel().get(position).get("status");
		String number =  adapter.getTravel().get(position).get("number");
		String sellernumber = adapter.getTravel().get(position).get("seller_number");
		String day = adapter.getTravel().get(position).get("day");
		// number and seller_number must both hold integer text, or Integer.parseInt throws; for
		// example "50" and "12" give a remaining count of 38.
		int remaining = Integer.parseInt(number)-Integer.parseInt(sellernumber);
		openDetails(artical_id,state,remaining,day);
	}

	private void openDetails(String artical_id, String state, int remaining, String day) {
	  //列表跳转详情页面
		intent = new Intent(this,PurchaseDetails.class);		
		intent.putExtra("artical", artical_id);
		intent.putExtra("status", state);
		intent.putExtra("day", day);
		intent.putExtra("number", remaining);
		Log.i("artical_id", artical_id);
		startActivity(intent);
	}
	
	
	class Purchaselist extends AsyncTask<Void, Void, Integer>{
		
		/**
		 * Chooses the branch in doInBackground. Every caller here passes 5. Cases 5, 6 and 7 run
		 * the same request and parse, and any other value skips straight to result 8 with an empty
		 * list.
		 */
		private int STATE;
		private FragmentActivity activity;
		private String url;
		private ArrayList<NameValuePair> requestNvps;
		private int dataCode;
		private String result;
		private int parseResult;
		private ArrayList<HashMap<String,String>> found;
	
		public Purchaselist(FragmentActivity activity,String url, ArrayList<NameValuePair> requestNvps,int STATE){
			this.activity = activity;
			this.url= url;
			this.requestNvps = requestNvps;
			this.STATE = STATE;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Kept in found too, in case the next task replaces purchaselist before onPostExecute.
			found = purchaselist = new ArrayList<HashMap<String,String>>();
			//判断是否联网
			if (HttpUtils_2.isConnect(activity)) {
				switch (STATE) {
				case 5:
					//请求数据，判断是否发生错误
					dataCode = getData();
					// getData returns 3 for a non-200 status or any exception; otherwise it
					// returns 0 and leaves the body in the result field.
					if (dataCode == 3) {
						return 3;
					}
					//解析JSON，判断是否发生错误
					parseResult = parseJSON(result);
					// parseJSON returns 0 on success, 3 for malformed JSON or a missing key, and 4
					// for a null body or a message other than "success"; any nonzero value becomes
					// the task's result.
					if (parseResult != 0) {
						return parseResult;
					}
					break;
				case 6:
					//请求数据，判断是否发生错误
					dataCode = getData();
					if (dataCode == 3) {
						return 3;
					}
					//解析JSON，判断是否发生错误
					parseResult = parseJSON(result);
					if (parseResult != 0) {
						return parseResult;
					}
					break;
				case 7:
					//请求数据，判断是否发生错误
					dataCode = getData();
					if (dataCode == 3) {
						return 3;
					}
					//解析JSON，判断是否发生错误
					parseResult = parseJSON(result);
					if (parseResult != 0) {
						return parseResult;
					}
					break;

				default:
					break;
				}

				// Also reached when STATE matches no case, so a task that requests nothing still
				// reports success.
				return 8;
			} else {
				return 1;
			}
		}
		
		//请求数据
		private int getData() {
			HttpResponse resp;
			try {
				// 从服务器获取数据
				Log.i("eat-->nvps", requestNvps.toString());
				Log.i("ddddddddddddddddd", url);
				resp = HttpUtils_2.send(1, url, requestNvps);
				Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");

				// 200表示请求成功
				if (resp.getStatusLine().getStatusCode() == 200) {
					// The body is decoded as UTF-8 and stored in the field that doInBackground
					// then parses.
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
				} else {
					return 3;
				}
				Log.i("123", result);
			} catch (Exception e) {
				e.printStackTrace();
				return 3;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 更新视图
			switch (result) {
			case 1:
				//  网络链接失败，提示
				Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// 请求数据失败，提示
				Toast.makeText(activity, R.string.request_data, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// 解析JSON失败，即返回的数据失败
				if(STATE == 5){
					// A code 4 reply adds no rows, so for STATE 5 this puts an empty list in place
					// of the rows shown.
					adapter.setTravels(found);
					adapter.notifyDataSetChanged();
				}
				break;
			case 8:
				//  刷新
				
				adapter.setTravels(found);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			// Runs for every result code, so a failed request still closes the pull animation once
			// a handler has been installed.
			if (pullHandler != null) {
				Message message = Message.obtain();
				message.obj = result;
				Log.i("222111", "222111");
				pullHandler.sendMessage(message);
			}
		}
		
	}

	
	
	
	//列表数据解析
	public  Integer parseJSON(String result) {
		try {
			
			if (result == null) {
				return 4;
			}
			JSONObject json = new JSONObject(result);
            String message = json.getString("message");
            // body is read as a string and parsed again into a JSONArray below, so it must hold
            // JSON array text.
            String body= json.getString("body");  
            
            if(!message.equals("success")){
            	return 4;
            }
            JSONArray ary = new JSONArray(body);
            	for(int i=0;i<ary.length();i++){
            	JSONObject obj = ary.getJSONObject(i);
            	// Every key below is required; a missing key throws JSONException and returns 3.
            	// Rows added before that stay in the list, but onPostExecute only shows a toast
            	// for code 3.
            	hashmap = new HashMap<String, String>();
            	
            	hashmap.put("litpic", obj.getString("litpic"));
            	hashmap.put("title", obj.getString("title"));
            	Log.i("eeeeeeeeeeeeeeee", obj.getString("title"));
            	hashmap.put("description", obj.getString("description"));
            	hashmap.put("number", obj.getString("number"));
            	// The adapter gets the preformatted price strings, stored under the shorter keys
            	// market_price and price.
            	hashmap.put("market_price", obj.getString("market_price_formated"));
            	hashmap.put("price", obj.getString("price_formated"));
            	hashmap.put("starttime", obj.getString("starttime"));
            	hashmap.put("endtime", obj.getString("endtime"));
            	hashmap.put("max_buy", obj.getString("max_buy"));
            	hashmap.put("join_number", obj.getString("join_number"));
            	hashmap.put("site", obj.getString("site"));
            	hashmap.put("typeid",obj.getString("typeid"));
            	hashmap.put("time_formated", obj.getString("time_formated"));
            	hashmap.put("seller_number",obj.getString("seller_number"));
            	hashmap.put("status", obj.getString("status"));
            	hashmap.put("id",obj.getString("id"));
            	hashmap.put("day", obj.getString("day"));
            	purchaselist.add(hashmap);
            	}
			
		} catch (JSONException e) {
			e.printStackTrace();
			return 3;
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			finish();
			break;

		default:
			break;
		}
		
	}

}
