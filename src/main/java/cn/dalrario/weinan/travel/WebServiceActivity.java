/*
 * Opens the address passed in the "seePath" extra inside a WebView, with a loading dialog around
 * the call.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.dalrario.weinan.travel.view.LoadingDialog;

public class WebServiceActivity extends BaseActivity {

	private WebView mWebView;
	private Intent intent;
	private String path;
	private LoadingDialog dialog;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_web_service);
		init();
	}

	private void init() {
		dialog = new LoadingDialog(this);
		dialog.show();
		intent = getIntent();
		// getExtras returns null when the starting intent has no extras, so callers must supply
		// "seePath".
		path = intent.getExtras().getString("seePath");
		mWebView = (WebView) findViewById(R.id.webView);
		// 设置不用系统浏览器打开,直接显示在当前Webview
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every link inside this WebView instead of handing it to
				// another app.
				return false;
			}
		});
		mWebView.loadUrl(path);
		// loadUrl returns before the page finishes loading, so the dialog closes right after the
		// load starts.
		dialog.dismiss();
	}

}
