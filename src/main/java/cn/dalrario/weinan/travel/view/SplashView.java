/*
 * Rotates splash images in a ViewPager. A background thread sends a message every 5 seconds, and
 * the Handler moves the pager forward one page. The page listener wraps from the last page to the
 * first and back when a drag ends without moving. setFlag(false) ends the background loop.
 */
package cn.dalrario.weinan.travel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.ImageView;

import cn.dalrario.weinan.travel.adapter.SplashAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪屏广告
 */
public class SplashView {

	private List<String> list;
	private SplashAdapter adapter;
	private ViewPager viewpager;
	private Context context;
	private ArrayList<ImageView> imagelist;
	private ImageView image;
	private int index;
	private boolean flag = true;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// This runs on the looper of the thread that built SplashView, which has to be the UI
			// thread for the pager call.
			viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
		}

	};

	/* 设置是否轮播 */
	public void setFlag(boolean flag) {

		this.flag = flag;
	}

	public SplashView(Context context, List<String> list, ViewPager viewpager) {

		this.context = context;
		this.list = list;
		this.viewpager = viewpager;
		new Thread() {

			public void run() {

				// After flag turns false, the loop ends when the current 5-second sleep finishes.
				// That may still send one more advance.
				while (flag) {
					SystemClock.sleep(5000);
					handler.sendEmptyMessage(0);
				}
			};
		}.start();

		initwidget();
	}

	private void initwidget() {

		Log.i("789", String.valueOf(list.size()));
		adapter = new SplashAdapter(context, list);
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			private int adCurrentItem;
			boolean isAutoPlay = false;

			/* 
			 * OnPageChangeListener的事件处理 should must run in UI Thread
			 */
			@Override
			public void onPageScrollStateChanged(int state) {

				// A drag that changes the page passes through SETTLING, which sets isAutoPlay. A
				// drag at the first or last page that goes straight from DRAGGING to IDLE leaves
				// it false. Only that case wraps the pager to the other end.
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					isAutoPlay = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					isAutoPlay = true;
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					if (viewpager.getCurrentItem() == viewpager.getAdapter()
							.getCount() - 1 && !isAutoPlay) {
						viewpager.setCurrentItem(0);
						adCurrentItem = 0;
					} else if (viewpager.getCurrentItem() == 0 && !isAutoPlay) {
						viewpager.setCurrentItem(viewpager.getAdapter()
								.getCount() - 1);
						adCurrentItem = viewpager.getAdapter().getCount() - 1;
					}
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				adCurrentItem = position;
			}
		});
	}
}
