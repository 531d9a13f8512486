/*
 * Shows one article. The article id from the launching intent is posted to the server in a
 * background task. The returned title, send date and HTML body are then placed into two text views
 * and a WebView. initView must run before data, because data sends the id that initView stores.
 * The task sets its parsed strings on the worker thread and onPostExecute reads them on the UI
 * thread, so the display depends on those fields and not on the task's return value.
 */
package cn.dalrario.weinan.travel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MainContentActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView back;
	private ArrayList<NameValuePair> nvps;
	private String url;
	private TextView tvTitle;
	private ArrayList<String> mArrayList;
	private WebView mWebView;
	private String id;
	private TextView tvSendDate;
	private Intent intent;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_main_content);
		// initView comes first because it fills id, which data() sends as the "aid" parameter.
		initView();
		data();

	}

	private void data() {
		
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("aid",id));
		url = Const.getPath(this, "Publics", "article_info");
		
		ContentTask task = new ContentTask(this, nvps, url);
		task.execute();
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		back = (ImageView) findViewById(R.id.about_weinan_back);
		back.setOnClickListener(this);
		
		tvTitle = (TextView) findViewById(R.id.main_title);
		
		mWebView = (WebView) findViewById(R.id.content_webView);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");  
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);  
          
        WebSettings settings = mWebView.getSettings();  
        // JavaScript is turned on so scripts inside the article HTML can run, and the SuppressLint
        // annotation silences the lint warning for it.
        settings.setJavaScriptEnabled(true);  
        settings.setNeedInitialFocus(false);  
        settings.setSupportZoom(true);  
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小  
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
        settings.setLoadsImagesAutomatically(true);  
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        
        tvSendDate = (TextView) findViewById(R.id.main_content_sendtime);
        
        intent = getIntent();
        // The extra is a string list whose element 0 is the article id; no other element is read
        // here.
        mArrayList = intent.getExtras().getStringArrayList("cn.dalrario.weinan.travel.main.String");
		id = mArrayList.get(0);
		Log.i("id", "iiiiiiiiiiiiiiidddddddddddddd"+id);
	}

	
	class ContentTask extends AsyncTask<Void, Void, String> {
		private List<NameValuePair> nvps;
		private String url;
		private String result;
		private String title;
		private String content;
		private String senddate;

		public ContentTask(Context context, List<NameValuePair> nvps, String url) {
			this.nvps = nvps;
			this.url = url;

			Log.i("nvps", nvps.toString());
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				HttpResponse resp = HttpUtils_2.send(1, url, nvps);
				Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");
				if (resp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					JSONObject jsb = new JSONObject(result);
					Log.i("result", jsb.toString());
					JSONArray body = jsb.getJSONArray("body");
					// Each element overwrites title, content and senddate, so with several
					// elements the last one wins. An empty array, a non-200 status or any
					// exception leaves them null.
					for (int i = 0; i < body.length(); i++) {
						JSONObject j = body.getJSONObject(i);
						title = j.getString("title");
						Log.i("title", title);
						content = j.getString("imgbody");
						Log.e("content", content);
						senddate = j.getString("senddate");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always null, because onPostExecute reads the task's fields rather than this value.
			return null;
		}

		protected void onPostExecute(String result) {
			tvTitle.setText(title);
			tvSendDate.setText(senddate);
			// A body that was never set, or that holds the literal text "null", is replaced by the
			// fallback HTML from the "add" string resource.
			if (content == null || content.equalsIgnoreCase("null")) {
				String add = getResources().getString(R.string.add);
				mWebView.loadDataWithBaseURL("", add, "text/html",
						"utf-8", null);  
			}else{
				// The base URL from Const.prePath lets relative links and image paths in the body
				// resolve against the server. The HTML is first passed through
				// Utils.replaceHtmlWidth.
				mWebView.loadDataWithBaseURL(Const.prePath(MainContentActivity.this), Utils.replaceHtmlWidth(content), "text/html", "utf-8", null);
			}
		}
	}
	
	

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.about_weinan_back:
			this.finish();
			break;

		
		}
	}

	

}
