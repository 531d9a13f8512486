/*
 * Shows one picture full size with its title from intent extras and offers deletion. delepic reads
 * the id, path, position and title, loads the image and prepares aid and mid parameters. The
 * delete control hands them, with the Zone/delmypic address and position, to DelePicBiz. tiao
 * returns position to the caller.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.ImageLoader;
import cn.dalrario.weinan.travel.util.ShardUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BigPicActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imag1;
	private String path;
	private ArrayList<NameValuePair> nvps;
	private int position;
	private Intent intent;
	private TextView text;
	private String title;

	protected void onCreateMethod() {
		setContentView(R.layout.bigpicdelete);
		initView();
		addListener();
		// Runs after initView because it writes into the title and image views found there.
		delepic();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private void addListener() {
		imag1.setOnClickListener(this);

	}

	private void initView() {
		findViewById(R.id.photo_back).setOnClickListener(this);
		imag1 = (ImageView) findViewById(R.id.scale);
		findViewById(R.id.deletekuang).setOnClickListener(this);
		text = (TextView) findViewById(R.id.photo_title_text);

	}

	private void delepic() {
		String id = getIntent().getStringExtra("id");
		path = getIntent().getStringExtra("path");
		// Defaults to 0 when the caller passed no position.
		position = getIntent().getIntExtra("position", 0);
		title = getIntent().getStringExtra("title");
		text.setText(title);
		ImageLoader.getInstance().loadImage(path, imag1, true);
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("aid", id));
		// mid comes from preferences and is empty when none was saved.
		nvps.add(new BasicNameValuePair("mid", ShardUtils.getPrefString(this,
				"mid", "")));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_back:
			finish();
			break;
		case R.id.deletekuang:
			String url = Const.getPath(this, "Zone", "delmypic");
			new DelePicBiz(this, nvps, url, position).execute();

			Log.i("位置", position + "");
			break;

		default:
			break;
		}
	}

	/**
	 * Hands position back with RESULT_OK and closes this screen.
	 */
	public void tiao() {
		intent = new Intent(this, PicActivity.class);
		intent.putExtra("position", position);
		// The caller receives this intent, with position, in its activity result.
		setResult(RESULT_OK, intent);
		finish();
	}
}
