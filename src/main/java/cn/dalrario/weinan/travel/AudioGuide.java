/*
 * Plays a narration from the item_data URL while showing its title, HTML text and a picture, all
 * from intent extras. set starts asynchronous preparation, whose callback sets prepared and the
 * seek bar range. One control toggles play and pause by tap parity, and while playing updateThread
 * copies the position to the time label and seek bar every 100 ms. Dragging the seek bar seeks the
 * player, and destruction stops the updates and releases the player.
 */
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
	 * Counts taps from 1, so even counts play and odd counts pause: the first tap makes 2 and
	 * starts, the second makes 3 and pauses.
	 */
	private int taps=1;
	/** Set once the narration is prepared; until then nothing plays or seeks. */
	private boolean prepared;
	private String litpicUrl;
	private String total;
	private TextView tvTitle;
	private TextView tvContent;
	/** 播放进度计时器 **/

	Handler handler = new Handler();
	SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
	/**
	 * Reschedules itself every 100 ms until removeCallbacks stops it; positions are in
	 * milliseconds, matching the seek bar maximum taken from getDuration.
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
		// set must run before init; the player's duration for the seek bar maximum and the total
		// time label is read once the narration is prepared, after init has found those views.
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
			// prepareAsync buffers off the main thread. A failure is only logged, and the narration
			// is then never prepared.
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					prepared = true;
					total = formatter.format(mp.getDuration());
					// The duration in milliseconds becomes the seek bar maximum, so progress
					// values are player positions.
					seekBar.setMax(mp.getDuration());
					totalTime.setText("/" + total);
				}
			});
			mp.prepareAsync();

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	private void init() {
		findViewById(R.id.audio_back).setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.audio_title_text);
		tvContent = (TextView) findViewById(R.id.audio_content);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		voiceName = (TextView) findViewById(R.id.name);
		totalTime = (TextView) findViewById(R.id.totaltime);
		currentTime = (TextView) findViewById(R.id.progresstime);
		pic = (ImageView) findViewById(R.id.audio_imag);
		ImageLoader.getInstance()
		           .loadImage(litpicUrl, pic, true);
		
		tvTitle.setText(item_title);
		voiceName.setText(item_title);
		tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		tvContent.setText(Html.fromHtml(item_above));
		
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
						// updateThread's setProgress also fires this callback with fromUser false;
						// the check keeps those updates from seeking the player back.
						if (fromUser && prepared) {
							mp.seekTo(progress);
						}
					}
				});

	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audio_back:
			if (prepared)
				mp.stop();
			finish();
			break;
		case R.id.bofang:
			// Leaving before taps++ keeps early taps from shifting the play and pause parity.
			if (!prepared)
				break;
			try {
				taps++;
				if (taps % 2 == 0) {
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

	@Override
	public void onDestroyMethod() {
		// Leaving by either back stops the progress updates and releases the player.
		handler.removeCallbacks(updateThread);
		// After release the player can't be reused; updateThread won't run again because its
		// callbacks were removed just before.
		mp.release();
		super.onDestroyMethod();
	}
}
