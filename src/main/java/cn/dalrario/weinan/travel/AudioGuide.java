package cn.dalrario.weinan.travel;

import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.dalrario.weinan.travel.util.ImageLoader;

import java.text.SimpleDateFormat;

public class AudioGuide extends BaseActivity implements View.OnClickListener {

	private MediaPlayer mp;
	private SeekBar seekBar;
	private TextView voiceName;
	private String item_data;
	private String item_title;
	private String item_above;
	private TextView totalTime, currentTime;
	private ImageView pic;
	private ImageView imag;
	/**
	 * Starts at 1, so the first tap makes it even and starts playback. Odd values pause.
	 */
	private int i=1;
	private String litpicUrl;
	private String total;
	private TextView tvTitle;
	private TextView tv1;
	/** 播放进度计时器 **/

	Handler handler = new Handler();
	/**
	 * Formats millisecond positions from the player as minutes and seconds.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
	/**
	 * Reschedules itself every 100 ms. The play/pause toggle posts it and removes it.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			currentTime.setText(formatter.format(mp.getCurrentPosition())+"");
			// 取得歌曲当前播放的时间并更新进度条
			seekBar.setProgress(mp.getCurrentPosition());
			// 每100毫秒通知一次
			handler.postDelayed(updateThread, 100);
			
			
	}};
	@Override
	protected void onCreateMethod() {
		// set must run before init, because init reads the player's duration for the seek bar
		// maximum and the total time label.
		setContentView(R.layout.audio_guide);
		set();
		init();

	}

	private void set() {

		item_data = getIntent().getExtras().getString("item_data");
		item_title = getIntent().getExtras().getString("item_title");
		item_above = getIntent().getExtras().getString("item_above");
		litpicUrl = getIntent().getExtras().getString("litpic");
		imag = (ImageView) findViewById(R.id.bofang);
		imag.setOnClickListener(this);
		try {
			if (mp == null)
				mp = new MediaPlayer();
			mp.setDataSource(item_data);
			// prepare blocks until the source is ready, so the duration is known when init runs. A
			// failure is only logged.
			mp.prepare();

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	private void init() {
		findViewById(R.id.audio_back).setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.audio_title_text);
		tv1 = (TextView) findViewById(R.id.audio_content);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		total = formatter.format(mp.getDuration());
		voiceName = (TextView) findViewById(R.id.name);
		seekBar.setMax(mp.getDuration());
		totalTime = (TextView) findViewById(R.id.totaltime);
		currentTime = (TextView) findViewById(R.id.progresstime);
		pic = (ImageView) findViewById(R.id.audio_imag);
		ImageLoader.getInstance()
		           .loadImage(litpicUrl, pic, true);
		
		totalTime.setText("/" + total);
		tvTitle.setText(item_title);
		voiceName.setText(item_title);
		tv1.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv1.setText(Html.fromHtml(item_above));
		
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
						// Only user drags seek. Progress set by updateThread arrives with fromUser
						// false, so it doesn't feed back into seekTo.
						if (fromUser) {
							mp.seekTo(progress);
						}
					}
				});

	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audio_back:
			mp.stop();
			finish();
			break;
		case R.id.bofang:
			
			try {
				i++;
				if (i % 2 == 0) {
					imag.setImageResource(R.drawable.zanting);
					mp.start();
					handler.post(updateThread);// 开始播放

				} else {

					mp.pause();// 暂停播放
					imag.setImageResource(R.drawable.bofang);
					handler.removeCallbacks(updateThread);
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

			break;
		default:
			break;
		}
	}
}
