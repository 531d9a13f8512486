/*
 * Lists downloadable items fetched from the Publics/walk address with fixed typeid 186, page 1 and
 * cityid 0. addData builds the parameters and starts CountryBiz. Its background step turns each
 * JSON body entry into a Travel with a download link built on Publics/download. Its main-thread
 * step binds them through a new CountryAdapter along with a per-item flag array. A package
 * broadcast receiver is registered on creation and unregistered on destruction; every broadcast it
 * gets calls addData again, so the list is rebuilt after an app is installed, removed or changed.
 */
package cn.dalrario.weinan.travel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import cn.dalrario.weinan.travel.adapter.CountryAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.shardsdk.ShardSdk;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AllCountry extends BaseActivity implements View.OnClickListener {
  
    private ArrayList<NameValuePair> nvps;
    private ListView listView;
    private Intent intent;
	private  IsInstallReceiver isInstallReceiver ;
    @Override
    protected void onCreateMethod() {
        setContentView(R.layout.maincountries);
        // Registered before the first fetch, so package changes during loading also trigger a
        // reload.
        registerIntentReceivers();
        initview();
        addData();
	}
    @Override
    public void onDestroyMethod() {    	
    	// Pairs with registerIntentReceivers; skipping it would leave the receiver registered past
    	// the activity's life.
    	unregisterReceiver(isInstallReceiver);
    	super.onDestroyMethod();
    }
    private void addData() {
    	// A fresh list each time; CountryBiz sends this field rather than its constructor
    	// argument, so the field must be set before execute.
    	nvps = new ArrayList<NameValuePair>();
    	nvps.add(new BasicNameValuePair("typeid", "186"));
    	nvps.add(new BasicNameValuePair("page", "1"));
    	nvps.add(new BasicNameValuePair("cityid", "0"));
    	String url = Const.getPath(this, "Publics", "walk");
    	
    	
    	new CountryBiz(this, nvps, url, listView).execute();

	}
    private void initview() {
        findViewById(R.id.country_back).setOnClickListener(this);
        findViewById(R.id.country_share).setOnClickListener(this);
        findViewById(R.id.jiantou).setOnClickListener(this);
        listView=(ListView)findViewById(R.id.list_country);
     
    }
   //注册广播接受
	private void registerIntentReceivers() {
		// The data scheme is required because package broadcasts carry a package: URI; a filter
		// without it would match none of them.
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addDataScheme("package");
		
		isInstallReceiver = new IsInstallReceiver();
		registerReceiver(isInstallReceiver, filter);
	
	}
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.country_back:
            finish();
            break;
        case R.id.country_share://分享
        	
        	// Shares the litpic saved by the last load, which is the final list item's; empty
        	// before any load has stored one.
        	ShardSdk.share(this,  ShardUtils.getPrefString(this, "litpic", ""));	
        	
        	break;
        case R.id.jiantou://列表
        	intent= new Intent(this, WeiActivity.class);
        	startActivity(intent);
        	break;
        	
        default:
            break;
        }
    }
    
    class CountryBiz extends AsyncTask<Void, Void, List<Travel>>{
    	private String url;
    	private ListView listView;
        private String res;
        Travel travel;
        private ArrayList<Travel> list;
        CountryAdapter adapter;
        /**
         * One flag per item, all false; stays null when the code is not 1 or the request fails,
         * and the adapter receives it as is.
         */
        private boolean [] isloaded;
        private AllCountry context;
    	public CountryBiz(AllCountry context, ArrayList<NameValuePair> nvps, String url, ListView listView) {
    		this.url=url;
    		this.listView=listView;
    		this.context=context;
    	}
    	@Override
    	protected List<Travel> doInBackground(Void... params) {
    		// A new list per run; it is returned even when an exception is caught, so the adapter
    		// may get an empty or partly filled list.
    		list = new ArrayList<Travel>();
    		
    		try {
				HttpResponse resp = HttpUtils_2.send(1, url,
						AllCountry.this.nvps);
				Log.i("info", resp.getStatusLine().getStatusCode()
						+ "\u05f4\u032c\ufffd\ufffd");
			

				if (resp.getStatusLine().getStatusCode() == 200) {
					// 将返回值输出成字符串
					 res = EntityUtils.toString(resp.getEntity(),
							"UTF-8");
					Log.i("ssssssssssssssss", res);
					
					JSONObject osj = new JSONObject(res);
					int  code = osj.getInt("code");

					if (code == 1) {

						String body = osj.getString("body");

						JSONArray ary = new JSONArray(body);
						isloaded=new boolean[ary.length()];
						for (int i = 0; i < ary.length(); i++) {

							JSONObject obj = ary.getJSONObject(i);
							String title = obj.getString("title");
							String description = obj.getString("description");
							String litpic = obj.getString("litpic");
							// Overwritten on every item, so only the last entry's picture stays
							// stored.
							ShardUtils. setPrefString(context , "litpic", litpic);
							// download_link is appended as is after file_url=, so the endpoint
							// gets the raw value.
							String down =Const.getPath(context, "Publics", "download")+"&file_url="+obj.getString("download_link");
							Log.e("down", down);
							String see = obj.getString("see_link");
							isloaded[i]=false;// 这是我的标记
							travel = new Travel();
							travel.setTitle(title);
							travel.setDescription(description);
							travel.setLitpic(litpic);
							travel.setDown(down);
							travel.setSee(see);
							list.add(travel);

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    		return list;
    		
    	}
    	@Override
    	protected void onPostExecute(List<Travel> result) {
    		adapter = new CountryAdapter(AllCountry.this, result, isloaded);
			listView.setAdapter(adapter);
    		
    	}
    	
    }
  
    //广播接受者
	class IsInstallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Uri uri = null;
			Log.i("eeeeee", "wwwww");
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				uri = intent.getData();
				Log.i(Intent.ACTION_PACKAGE_ADDED, ":" + uri);

			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				uri = intent.getData();
				Log.i(Intent.ACTION_PACKAGE_REMOVED, uri + "");
			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)) {
				uri = intent.getData();
				Log.i(Intent.ACTION_PACKAGE_REMOVED, uri + "");
			
			}
			// Reloads for all three actions; the branches above only log the package URI.
			AllCountry.this.addData();
		
		}
	}
}
