/*
 * Shows a weather page bundled in the app's assets inside a WebView, with back and share buttons.
 */
package cn.dalrario.weinan.travel;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.dalrario.weinan.travel.shardsdk.ShardSdk;
import cn.dalrario.weinan.travel.util.Const;

public class WeatherActivity extends BaseActivity implements View.OnClickListener{
	private WebView webview;
	private ImageView back;
	private ImageView share;
	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.weather_fragment);
		init();
	}
	private void init() {
		back = (ImageView) findViewById(R.id.index_back);
		back.setOnClickListener(this);
		
		//分享按钮
		share = (ImageView)findViewById(R.id.btn_share_location);
		share.setOnClickListener(this);
		
		webview = (WebView) findViewById(R.id.weather_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl("file:///android_asset/www/tianqi.html");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_share_location:
			
			//调用了分享
			ShardSdk.share(this, Const.prePath(this) + "/uploads/soft/icon.png");
			break;
		case R.id.index_back:
			finish();
			break;
		}
	}
}
