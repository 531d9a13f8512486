/*
 * Runs a banner ViewPager over Travel items that advances by itself. The constructor starts a
 * single-thread scheduler. Its ScrollTask raises the shared currentItem and posts to a Handler,
 * which moves the pager. PageChangeListener writes currentItem back when the user swipes. It also
 * jumps from the padded edge pages to matching inner pages so the banner loops. setFlag(false)
 * stops the scheduler permanently.
 */
package cn.dalrario.weinan.travel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.dalrario.weinan.travel.adapter.BannerAdapter;
import cn.dalrario.weinan.travel.bean.Travel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 顶部广告
 */
public class BannerView {

	private List<Travel> list;
	private BannerAdapter adapter;
	private ViewPager viewpager;
	private Context context;
	private ArrayList<ImageView> imagelist;
	private ImageView image;
	private int index;
	private boolean flag;
	private int currentItem = 0;
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds BannerView. Building
	 * it on the UI thread makes setCurrentItem run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			viewpager.setCurrentItem(currentItem, true);
		}

	};

	/**
	 * false ends the timed steps and their thread.
	 */
	public void setFlag(boolean flag) {

		this.flag = flag;
		if (!flag) {
			// shutdownNow stops the scheduler. Nothing creates a new one, so calling setFlag(true)
			// later does not restart scrolling.
			scheduledExecutorService.shutdownNow();
		}
	}

	public BannerView(Context context, List<Travel> list, ViewPager viewpager) {

		this.context = context;
		this.list = list;
		this.viewpager = viewpager;
		viewpager.setOnPageChangeListener(new PageChangeListener());
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The period is based on the list size before initwidget pads it. Three items give a first
		// step after 1 second and then one every 4 seconds.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1,
				list.size() + 1, TimeUnit.SECONDS);
		initwidget();
	}

	private void initwidget() {

		adapter = new BannerAdapter(context);
		viewpager.setAdapter(adapter);
		// This changes the caller's list in place. It adds the last item, then the list again,
		// then the first item, so the edge pages have copies to jump from. An empty list is left
		// as is.
		if (list.size() > 0) {
			Travel startTravel = list.get(0);
			Travel endTravel = list.get(list.size() - 1);
			list.add(endTravel);
			list.addAll(list);
			list.add(startTravel);
		}

		adapter.setImages(list);
		adapter.notifyDataSetChanged();
	}

	/* 自定义的 OnPageChangeListener，对页面进行循环设定；*/
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		private int scrollState;

		@Override
		public void onPageScrollStateChanged(int state) {

			scrollState = state;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			int imgsize = adapter.getImages().size();
			// 一次偏移完成的时候做判断执行不执行跳转
			if (positionOffset == 0) {
				if (position == 0) {
					viewpager.setCurrentItem(imgsize - 2, false);
				} else if (position == imgsize - 1) {
					viewpager.setCurrentItem(1, false);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {

			// Syncing this keeps the next timed step moving on from the page the user chose.
			currentItem = position;
		}
	}

	private class ScrollTask implements Runnable {

		@Override
		public void run() {

			synchronized (viewpager) {
				currentItem = currentItem + 1;
				// The message carries no data; handleMessage reads currentItem when it runs on the
				// Handler's thread.
				handler.obtainMessage().sendToTarget();
			}
		}
	}
}
