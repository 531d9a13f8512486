/*
 * Shows the details page for one item whose aid is the first string in the launching intent's
 * string-list extra. onCreateMethod binds the views and then starts async tasks. DetailsBiz writes
 * the title, address, phone, texts, rating and banner straight into the views it is given.
 * BookInfoTask fills the expandable list, and CommentTask fills the comment list and runs again on
 * every resume. While the activity is visible, a scheduled executor advances the banner every two
 * seconds through a main-thread handler, and PageChangeListener wraps the pager at its ends; most
 * clicks open other screens with aid and typeid added by setBundle.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.Biz.BookInfoTask;
import cn.dalrario.weinan.travel.Biz.CommentTask;
import cn.dalrario.weinan.travel.Biz.DetailsBiz;
import cn.dalrario.weinan.travel.adapter.BannerAdapter;
import cn.dalrario.weinan.travel.adapter.CommentAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.bean.UserComment;
import cn.dalrario.weinan.travel.shardsdk.ShardSdk;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.CollectUtils;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.DialogTools;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.IsVoiceResouces;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BuyDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView above, bookKnow, site, tvTitle, telNum, fenshu;
	private ImageView aboveMore, bookKnowMore, telBtn, du, yuyin, dingwei;
	private RatingBar star;
	private String url, aid, url1;
	private ArrayList<NameValuePair> nvps, nvps1, bookNvps;
	private ListView listView;
	private ExpandableListView lv;
	private ArrayList<String> mArrayList;
	private CommentAdapter adapter;
	private Bundle bundle;
	private RelativeLayout voiceTour;
	private ImageView phoneBling, bookBling, siteBling;
	private RelativeLayout siteLayout, phoneLayout, bookLayout;

	// 美图轮播
	private ViewPager viewPager;
	/**
	 * Created afresh in each onStart and shut down in onStop, so the banner only advances while
	 * the activity is visible.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Page index the pager should show; ScrollTask increments it on the executor thread and
	 * onPageSelected overwrites it on the main thread.
	 */
	private int currentItem = 0;
	private BannerAdapter bannerAdapter;
	private List<Travel> images;
	private Intent intent;

	private ArrayList<UserComment> data;
	/**
	 * Runs on the main thread, where view changes must happen, and smooth-scrolls the pager to
	 * whatever currentItem holds when the message arrives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem, true);
		};
	};

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.acticity_buy_details);
		remove();
		// Must run first: it assigns aid, nvps, adapter, bannerAdapter and the views that
		// addListener, detailsData and addData read.
		initview();
		addListener();
		// Has to come before detailsData, because DetailsBiz receives these bling images and
		// layouts.
		findView();
		detailsData();
		addData();
	}

	/**
	 * 如果 goto 标记为 78 就去掉
	 */
	private void remove() {
		// The default "0" means a missing key never matches, so nothing is removed.
		String flag = ShardUtils.getPrefString(this, "goto", "0");
		if (flag.equals("78")) {
			ShardUtils.removePreference(this, "goto");
		}
	}

	/**
	 * 查找地址、电话、须知的布局控件
	 * 
	 */
	private void findView() {
		siteBling = (ImageView) findViewById(R.id.site_layout_bling);
		siteLayout = (RelativeLayout) findViewById(R.id.site_layout);
		phoneBling = (ImageView) findViewById(R.id.phone_num_layout_bling);
		phoneLayout = (RelativeLayout) findViewById(R.id.phone_num_layout);
		bookBling = (ImageView) findViewById(R.id.duoyu);
		bookLayout = (RelativeLayout) findViewById(R.id.buy_details_ll);
	}

	@Override
	protected void onStart() {

		// The first tick comes after one second, then one every two seconds at a fixed rate.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2,
				TimeUnit.SECONDS);

		super.onStart();
	}

	@Override
	protected void onResume() {

		// Re-fetches comments each time the activity returns to the foreground; on first launch
		// this runs in addition to the fetch started in initview.
		new CommentTask(this, nvps, url, adapter, aid).execute();

		super.onResume();
	}

	@Override
	protected void onStop() {
		// Without shutdown the executor thread would keep posting scroll messages while the
		// activity is hidden.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * 
	 * 异步任务 查询数据
	 */
	private void detailsData() {
		// This article_info request carries only aid; addData calls the same path with typeid
		// "129" added.
		nvps1 = new ArrayList<NameValuePair>();
		nvps1.add(new BasicNameValuePair("aid", aid));
		url1 = Const.getPath(getApplicationContext(), "Publics",
				"article_info");
		new DetailsBiz(this, nvps1, url1, tvTitle, site, telNum, above,
				bookKnow, star, fenshu, bannerAdapter, voiceTour, siteBling,
				siteLayout, phoneBling, phoneLayout, bookBling, bookLayout)
				.execute();
	}

	private void addListener() {
		yuyin.setOnClickListener(this);
		dingwei.setOnClickListener(this);
		aboveMore.setOnClickListener(this);
		bookKnowMore.setOnClickListener(this);
	}

	private void addData() {

		bookNvps = new ArrayList<NameValuePair>();
		bookNvps.add(new BasicNameValuePair("typeid", "129"));
		bookNvps.add(new BasicNameValuePair("aid", aid));
		// 缓存 标题aid
		ShardUtils.setPrefString(this, "id", aid);
		String hotelUrl = Const.getPath(getApplicationContext(), "Publics",
				"article_info");
		new BookInfoTask(this, bookNvps, hotelUrl, lv, du).execute();
	}

	private void initview() {
		// Clears the shared static cache so "flag" is its only entry, holding "78".
		CacheUtil.flagCache.clear();
		CacheUtil.flagCache.put("flag", "78");
		lv = (ExpandableListView) findViewById(R.id.province);
		findViewById(R.id.travel_buy_back).setOnClickListener(this);
		findViewById(R.id.buy_pinglun).setOnClickListener(this);
		findViewById(R.id.buy_tupian).setOnClickListener(this);
		findViewById(R.id.buy_zhoubian).setOnClickListener(this);
		findViewById(R.id.buy_jianjie).setOnClickListener(this);
		yuyin = (ImageView) findViewById(R.id.buy_yuyindaoyou);
		findViewById(R.id.comment_more).setOnClickListener(this);
		findViewById(R.id.secnic_details_strip).setOnClickListener(this);
		findViewById(R.id.buy_bt_dianping).setOnClickListener(this);
		findViewById(R.id.buy_share).setOnClickListener(this);
		findViewById(R.id.buy_collection).setOnClickListener(this);
		dingwei = (ImageView) findViewById(R.id.travel_buy_dingwei);
		dingwei.setVisibility(View.GONE);
		findViewById(R.id.go_to_here).setOnClickListener(this);
		voiceTour = (RelativeLayout) findViewById(R.id.buy_relative5);
		viewPager = (ViewPager) findViewById(R.id.viewpagerVV);
		viewPager.setOnPageChangeListener(new PageChangeListener());

		bannerAdapter = new BannerAdapter(this);
		viewPager.setAdapter(bannerAdapter);

		du = (ImageView) findViewById(R.id.duoyu);
		tvTitle = (TextView) findViewById(R.id.buy_title1);
		telNum = (TextView) findViewById(R.id.buy_details_phone_num);
		above = (TextView) findViewById(R.id.buy_secnic_details);
		bookKnow = (TextView) findViewById(R.id.buy_book_know);
		star = (RatingBar) findViewById(R.id.near1);
		fenshu = (TextView) findViewById(R.id.buy_fenshu);
		site = (TextView) findViewById(R.id.buy_secnic_body_tv);
		aboveMore = (ImageView) findViewById(R.id.ablve_more);
		bookKnowMore = (ImageView) findViewById(R.id.book_know_more);
		telBtn = (ImageView) findViewById(R.id.phone_pic);
		telBtn.setOnClickListener(this);
		intent = getIntent();
		// The intent must carry this string list: with no extras or an empty list, the lines below
		// throw before aid is set.
		mArrayList = intent
				.getExtras()
				.getStringArrayList(
						"cn.dalrario.weinan.travel.TravelBuyActivity.String");
		aid = mArrayList.get(0);
		CacheUtil.bookCache.put("aid_title", aid);
		// Must run before the adapter and CommentTask below, because it creates data, nvps and
		// url.
		data();
		listView = (ListView) findViewById(R.id.buy_dianping_list);
		adapter = new CommentAdapter(this, data, true);
		listView.setAdapter(adapter);
		// Uses the application context, while onResume passes the activity itself.
		new CommentTask(getApplicationContext(), nvps, url, adapter, aid)
				.execute();
	}

	private void data() {
		data = new ArrayList<UserComment>();
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("aid", aid));
		url = Const.getPath(getApplicationContext(), "Publics",
				"walkinfo");
	}

	@Override
	public void onBackPressed() {
		// Back reopens TravelBuyActivity and finishes this one, the same as the travel_buy_back
		// button.
		intent = new Intent(this, TravelBuyActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.travel_buy_back:
			intent = new Intent(this, TravelBuyActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.buy_share:
			ShardSdk.share(this,CacheUtil.litpicCache.get("litpic"));
			break;
		case R.id.buy_collection:

			// With no stored "mid" value a login dialog is shown instead of collecting.
			if (ShardUtils.getPrefString(this, "mid", "").equals("")) {
				DialogTools dialog = new DialogTools();
				dialog.createLoginDialog(this, "78");

			} else {
				if (HttpUtils_2.isConnect(getApplicationContext())) {

					// Scans the in-memory collected list by id; if aid is already there, a toast
					// is shown and the method returns before any request is sent.
					List<Travel> buyList = CacheUtil.buyCollectCache;
					for (int i = 0; i < buyList.size(); i++) {
						Travel buy = buyList.get(i);
						String idt = buy.getId();
						if (idt.equals(aid)) {
							Toast.makeText(this, R.string.collect,
									Toast.LENGTH_LONG).show();
							return;
						}
					}

					CollectUtils collect = new CollectUtils(aid, this, 78,
							ShardUtils.getPrefString(this, "mid", ""));
					collect.execute();
				} else {
					Toast.makeText(this, R.string.no_network,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.secnic_details_strip:
			intent = new Intent(this, PhotoAlbumActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.buy_pinglun:
			intent = new Intent(this, CommentActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.buy_tupian:
			intent = new Intent(this, PhotoAlbumActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.buy_jianjie:
			intent = new Intent(this, AboveActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.buy_zhoubian:

			// Stores aid under "id" again, then passes the cached cityid and visibly 5 instead of
			// the setBundle extras.
			ShardUtils.setPrefString(this, "id", aid);
			intent = new Intent(this, CircumActivity.class);
			String cityid = CacheUtil.cityid.get("cityid");
			intent.putExtra("cityid", cityid);
			intent.putExtra("visibly", 5);
			startActivity(intent);
			break;
		case R.id.buy_yuyindaoyou:
			Utils.intentVoiceTour(this);
			break;
		case R.id.go_to_here:

			intent = new Intent(this, LocationActivity.class);

			// Takes its extras from IsVoiceResouces.setBundle, not this class's setBundle, then
			// adds whatever title and address text DetailsBiz has written so far.
			bundle = IsVoiceResouces.setBundle();
			intent.putExtras(bundle);
			intent.putExtra("title", tvTitle.getText());
			intent.putExtra("address", site.getText());
			startActivity(intent);
			break;
		case R.id.phone_pic:
			ShardUtils.callMe(this, aid);
			break;
		case R.id.ablve_more:
			intent = new Intent(this, AboveActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.book_know_more:
			intent = new Intent(this, DetailsBookKnowMoreActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.buy_bt_dianping:
			// With no "mid" stored, this calls Utils.create with aid, "78" and "1" instead of
			// opening the editor.
			if (ShardUtils.getPrefString(this, "mid", "").equals("")) {
				Utils.create(this, aid, "78", "1");
			} else {
				intent = new Intent(this, EditCommentActivity.class);
				setBundle();
				startActivity(intent);
			}
			break;
		case R.id.comment_more:
			intent = new Intent(this, CommentActivity.class);
			setBundle();
			startActivity(intent);
			break;
		}
	}

	/**
	 * Adds its extras to the current intent field, so callers must assign the target Intent first;
	 * it also stores "78" under the "flag" preference.
	 */
	public void setBundle() {
		bundle = new Bundle();
		bundle.putString("aid", aid);
		bundle.putString("typeid", "78");
		ShardUtils.setPrefString(this, "flag", "78");
		intent.putExtras(bundle);
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		private int currentPosition;

		@Override
		public void onPageScrollStateChanged(int position) {
			currentPosition = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Wraps the banner: when a scroll settles on the first page it jumps without animation
			// to imgsize-2, and on the last page to 1. With 5 images, settling on 0 shows 3 and
			// settling on 4 shows 1, so the pager keeps cycling through 1 to 3.
			int imgsize = bannerAdapter.getImages().size();
			if (positionOffset == 0) {
				if (position == 0) {
					viewPager.setCurrentItem(imgsize - 2, false);
					System.out.println("ok");

				} else if (position == imgsize - 1) {
					viewPager.setCurrentItem(1, false);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currentItem in step with manual swipes, so the next automatic step continues
			// from the page the user chose.
			currentItem = position;
		}

	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				// Only the index changes on this thread; the page move itself is posted to
				// handler.
				currentItem++;
				handler.obtainMessage().sendToTarget();
			}
		}
	}

}
