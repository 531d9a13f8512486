/*
 * Shows the HTML body of a cached detail record in a WebView. The aid extra keys
 * CacheUtil.detailsCache; a background task pulls imgbody from the first element of the record's
 * body array. onPostExecute loads it, width-adjusted by Utils.replaceHtmlWidth, against
 * Const.prePath. A loading dialog covers the screen from creation until the load call.
 */
package cn.dalrario.weinan.travel;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.Utils;
import cn.dalrario.weinan.travel.view.LoadingDialog;

import org.json.JSONObject;

public class AboveActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private Bundle bundle;
	private String aid;
	private LoadingDialog dialog;

	protected void onCreateMethod() {
		setContentView(R.layout.activity_above);
		dialog = new LoadingDialog(this);
		dialog.show();
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		findViewById(R.id.travel_back).setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.above_text);
		
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Returning true tells the WebView the host handles every link, and since nothing else is
		// done, tapping a link does not navigate.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
				}
		});
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setNeedInitialFocus(false);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadsImagesAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		bundle = new Bundle();
		bundle = getIntent().getExtras();
		// aid must be set before the task starts, since doInBackground reads it for the cache
		// lookup.
		aid = bundle.getString("aid");
		new DBTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.travel_back:
			finish();
			break;
		default:
			break;
		}

	}

	class DBTask extends AsyncTask<Void, Void, String> {
		private String content;

		@Override
		protected String doInBackground(Void... params) {

			String res = CacheUtil.detailsCache.get(aid);
			try {
				content = new JSONObject(res).getJSONArray("body")
						.getJSONObject(0).getString("imgbody");
			} catch (Exception e) {
				dialog.dismiss();
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Using Const.prePath as base URL lets relative image and link paths in the HTML
			// resolve against that prefix.
			mWebView.loadDataWithBaseURL(Const.prePath(AboveActivity.this),
					Utils.replaceHtmlWidth(content), "text/html", "utf-8", null);
			dialog.dismiss();
		}
	}
}
