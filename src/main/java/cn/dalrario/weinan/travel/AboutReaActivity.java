/*
 * Shows an about page for an area: the title comes from intent extras, while the text and picture
 * are fetched from the Const.getPath Zone/myabout address with the intent's typeid. data starts
 * the background fetch and init binds the views. The task's result is applied on the main thread,
 * where the text is filled in or a placeholder shown, and the picture's full path is kept in path
 * for sharing.
 */
package cn.dalrario.weinan.travel;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrario.weinan.travel.shardsdk.ShardSdk;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ImageLoader;
import cn.dalrario.weinan.travel.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AboutReaActivity extends BaseActivity implements View.OnClickListener {

   
    private TextView tvTitle;
    private TextView tvContent;
   
    private Bundle bundle;
    
    private ImageView tupian;
    /**
     * Full picture URL; stays null until a fetch returns code 1, and is what the share button
     * passes on.
     */
    private String path;
    private String typeid;
    private String area;

    @Override
    protected void onCreateMethod() {
        setContentView(R.layout.about_huaxian);
        // data must come first because init builds the title from area. The fetch it starts
        // reports back on the main thread only after this method returns, so the views are found
        // by then.
        data();
        init();
	}
    @SuppressLint("NewApi")
	private void data() {
    	bundle = new Bundle();
    	bundle=getIntent(). getExtras();
    	typeid=bundle.getString("typeid");
    	// A missing area becomes an empty string, leaving the title as just the base text.
    	area=bundle.getString("area", "");
    	Log.i("ididid", typeid);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("typeid", typeid));
		
		Log.i("nvps", nvps.toString());
		
		AboutWeiBiz bz = new AboutWeiBiz(nvps);
		bz.execute();
	
	}
    private void init() {
        findViewById(R.id.huaxian_back).setOnClickListener(this);
        findViewById(R.id.huaxian_share).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.huaxian_title_text);
        tupian = (ImageView) findViewById(R.id.huanxian_tupian);
        tvContent = (TextView) findViewById(R.id.huanxian_text);
        tvTitle.setText(getString(R.string.weinan_about)+area);
  
    }

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.huaxian_back:
            finish();
            break;
         case R.id.huaxian_share://分享
			ShardSdk.share(this, path);
			break;
        default:
            break;
        }
    }
    
    
    class AboutWeiBiz extends AsyncTask<Void, Void, Integer> {
		private List<NameValuePair> nvps;
		private String content;
		private String result;
		private String imgPath;
		/**
		 * Stays 0 when the request fails, the status is not 200 or parsing throws before the code
		 * is read, so onPostExecute shows the placeholder.
		 */
		private int code;

		public AboutWeiBiz(List<NameValuePair> nvps) {
			this.nvps = nvps;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// 服务器地址
			String url = Const.getPath(getApplicationContext(), "Zone",
					"myabout");
			HttpResponse resp;
			try {
				resp = HttpUtils_2.send(1, url, nvps);

				Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");
				if (resp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					Log.i("result", result);
					JSONObject jsb = new JSONObject(result);
					code = jsb.getInt("code");

					if (code == 1) {

						String body = jsb.getString("body");

						
						// body is read as text and parsed a second time to reach content and img.
						JSONObject bd = new JSONObject(body);
						Log.i("body", bd.toString());
						 content = bd.getString("content");
						 
						 imgPath = bd.getString("img");
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only code 1 brings content and the image; any other code, 0 when nothing was
			// received, shows the placeholder text.
			if(result!=1){
				Log.i("result", "jfkafjka"+result);
				String ss = getResources().getString(R.string.expect);
				tvContent.setText(ss);
	 			
			}else{
				tvContent.setText("    "+Html.fromHtml(new MyTextView(content).indentedContent()));
	
			    // The img value is appended to Const.prePath to form the full picture URL, stored
			    // in path so sharing can use it.
			    path = Const.prePath(AboutReaActivity.this) + imgPath;
				Log.i("litpic", path);
				ImageLoader.getInstance()
				           .loadImage(path, tupian, true);
	 			
			}
			
			
		}

	}

    
    
}
