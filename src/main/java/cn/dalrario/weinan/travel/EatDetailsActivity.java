/*
 * Shows the detail page for one eating place, identified by an aid taken from the launching
 * intent's string list. onCreateMethod builds the views and then starts the detail, booking-info
 * and comment requests; these fill the text views, banner, expandable list and comment adapter
 * they are handed. A banner ViewPager advances on a timer thread that exists from onStart to
 * onStop, and jumps are posted to the main thread through a Handler. Clicks open related screens
 * with setBundle's aid and typeid 83. They also start a call or share, or add the place to the
 * user's collection.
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

public class EatDetailsActivity extends BaseActivity implements View.OnClickListener {
	private String url;
	private String url1;
	private ImageView dingwei, voice, telBtn, du;
	private ListView listView;
	private CommentAdapter adapter;
	private ArrayList<UserComment> data;
	private ArrayList<NameValuePair> nvps;
	private ArrayList<NameValuePair> nvps1;
	private ArrayList<NameValuePair> bookNvps;
	/**
	 * Static so the static PageChangeListener can reach them; they are shared by every instance of this
	 * activity.
	 */
	private static ViewPager viewPager;
	private static int currentItem = 0;
	private static BannerAdapter bannerAdapter;
	private ScheduledExecutorService scheduledExecutorService;
	private Bundle bundle;
	private List<Travel> images;
	private ExpandableListView expandlist;
	private TextView tvTitle, telNum, above, bookKnow, site, fenshu;
	private RelativeLayout voiceTour;
	private Intent intent;
	private RatingBar star;
	private ArrayList<String> mArrayList;
	private String aid;
	private ImageView siteBling, phoneBling, bookBling;
	private RelativeLayout siteLayout, phoneLayout, bookLayout;

	/**
	 * Order matters: initView sets aid, so the first data() call builds a request list with a null
	 * aid, and initView calls data() again. detailsData needs the views from findView, so it runs
	 * after findView.
	 */
	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_eat_details);
		remove();
		data();
		initView();
		findView();
		detailsData();
		addData();
	}

	/**
	 * Clears the stored "goto" preference only when it holds "83", the type code this page uses
	 * elsewhere; any other value is left in place.
	 */
	private void remove() {

		if (ShardUtils.getPrefString(this, "goto", "0").equals("83")) {
			ShardUtils.removePreference(this, "goto");
		}

	}

	private void findView() {
		siteBling = (ImageView) findViewById(R.id.site_layout_bling);
		siteLayout = (RelativeLayout) findViewById(R.id.site_layout);
		phoneBling = (ImageView) findViewById(R.id.phone_num_layout_bling);
		phoneLayout = (RelativeLayout) findViewById(R.id.phone_num_layout);
		bookBling = (ImageView) findViewById(R.id.duoyu);
		bookLayout = (RelativeLayout) findViewById(R.id.eat_details_ll);

	}

	/**
	 * A shut-down executor cannot be reused, so each onStart creates a new one. The first scroll
	 * comes after 1 second, then one every 2 seconds until onStop.
	 */
	@Override
	protected void onStart() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);
		super.onStart();
	}

	/**
	 * Requests comments again each time the page returns to the foreground, so comments written in
	 * EditCommentActivity show up on return.
	 */
	@Override
	protected void onResume() {
		new CommentTask(getApplicationContext(), nvps, url, adapter, aid).execute();
		super.onResume();
	}

	@Override
	protected void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * Sends aid to the article_info endpoint; DetailsBiz writes the results straight into the
	 * title, address, phone, intro, booking notes, rating, banner and layout views passed here.
	 */
	private void detailsData() {
		nvps1 = new ArrayList<NameValuePair>();
		nvps1.add(new BasicNameValuePair("aid", aid));
		url1 = Const.getPath(this, "Publics", "article_info");
		new DetailsBiz(this, nvps1, url1, tvTitle, site, telNum, above, bookKnow, star, fenshu, bannerAdapter,
				voiceTour, siteBling, siteLayout, phoneBling, phoneLayout, bookBling, bookLayout).execute();
	}

	/**
	 * Stores aid in the shared book cache and in the "id" preference before requesting
	 * article_info with typeid 123; BookInfoTask fills expandlist and toggles du.
	 */
	private void addData() {
		CacheUtil.bookCache.put("aid_title", aid);
		bookNvps = new ArrayList<NameValuePair>();
		bookNvps.add(new BasicNameValuePair("typeid", "123"));
		bookNvps.add(new BasicNameValuePair("aid", aid));
		ShardUtils.setPrefString(this, "id", aid);
		String url = Const.getPath(this, "Publics", "article_info");
		new BookInfoTask(this, bookNvps, url, expandlist, du).execute();
	}

	/**
	 * Resets the shared flag cache to the single entry "flag" = "83" before any other screen is
	 * reached from here.
	 */
	private void initView() {
		CacheUtil.flagCache.clear();
		CacheUtil.flagCache.put("flag", "83");
		findViewById(R.id.ablve_more).setOnClickListener(this);
		findViewById(R.id.book_know_more).setOnClickListener(this);
		findViewById(R.id.comment_more).setOnClickListener(this);
		dingwei = (ImageView) findViewById(R.id.eat_details_dingwei);
		dingwei.setOnClickListener(this);
		dingwei.setVisibility(View.GONE);
		findViewById(R.id.buy_bt_dianping).setOnClickListener(this);
		voice = (ImageView) findViewById(R.id.eat_yuyindaoyou);
		voice.setOnClickListener(this);
		findViewById(R.id.eat_details_collection).setOnClickListener(this);
		findViewById(R.id.eat_details_share).setOnClickListener(this);
		findViewById(R.id.eat_pinglun).setOnClickListener(this);
		findViewById(R.id.eat_tupian).setOnClickListener(this);
		findViewById(R.id.eat_zhoubian).setOnClickListener(this);
		findViewById(R.id.eat_jianjie).setOnClickListener(this);
		findViewById(R.id.eat_details_back).setOnClickListener(this);
		findViewById(R.id.go_to_here).setOnClickListener(this);

		voiceTour = (RelativeLayout) findViewById(R.id.eat_relative5);

		expandlist = (ExpandableListView) findViewById(R.id.eat_province);

		// 添加viewpager图片
		viewPager = (ViewPager) findViewById(R.id.viewpagereat1);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		bannerAdapter = new BannerAdapter(getApplicationContext());
		viewPager.setAdapter(bannerAdapter);
		du = (ImageView) findViewById(R.id.duoyu);
		star = (RatingBar) findViewById(R.id.near1);
		fenshu = (TextView) findViewById(R.id.buy_fenshu);
		tvTitle = (TextView) findViewById(R.id.eat_title1);
		telNum = (TextView) findViewById(R.id.eat_details_phone_num);
		above = (TextView) findViewById(R.id.eat_secnic_details_tv);
		bookKnow = (TextView) findViewById(R.id.eat_book_know);
		site = (TextView) findViewById(R.id.eat_body_tv);

		telBtn = (ImageView) findViewById(R.id.phone_pic);
		telBtn.setOnClickListener(this);

		intent = getIntent();
		// The launching activity must pass a non-empty string list under this key; its first
		// element is the aid. A missing extras bundle or an empty list throws here.
		mArrayList = intent.getExtras().getStringArrayList("cn.dalrario.weinan.travel.TravelEatActivity.String");
		aid = mArrayList.get(0);

		data();
		listView = (ListView) findViewById(R.id.eat_dianping_list);
		adapter = new CommentAdapter(this, data, true);
		listView.setAdapter(adapter);
		new CommentTask(this, nvps, url, adapter, aid).execute();

	}

	/**
	 * Goes back by starting TravelEatActivity explicitly rather than relying only on the back
	 * stack.
	 */
	@Override
	public void onBackPressed() {
		intent = new Intent(this, TravelEatActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Every branch that calls setBundle first assigns intent, because setBundle attaches its
		// bundle to that field.
		switch (v.getId()) {
		case R.id.secnic_details_strip:
			intent = new Intent(this, PhotoAlbumActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.go_to_here:
			intent = new Intent(this, LocationActivity.class);
			// The location screen gets the bundle from IsVoiceResouces plus the title and address
			// as DetailsBiz left them in the text views.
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
			// An empty "mid" preference means no user is logged in. Utils.create is then given
			// aid, type "83" and "1" instead of opening the comment editor.
			if (ShardUtils.getPrefString(this, "mid", "").equals("")) {
				Utils.create(this, aid, "83", "1");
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
		case R.id.eat_details_back:
			intent = new Intent(this, TravelEatActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.eat_details_share:
			ShardSdk.share(this, CacheUtil.litpicCache.get("litpic"));
			break;
		case R.id.eat_details_collection:
			// Collecting requires a login first, then a network connection. A collection request
			// is sent only when aid is not already in the cached collect list.
			if (ShardUtils.getPrefString(this, "mid", "").equals("")) {
				new DialogTools().createLoginDialog(this, "83");
				return;
			}
			if (HttpUtils_2.isConnect(getApplicationContext())) {
				List<Travel> travels = CacheUtil.eatCollectCache;
				// Linear scan by id; a match shows the "already collected" toast and stops without
				// a request.
				for (int i = 0; i < travels.size(); i++) {
					Travel travel = travels.get(i);
					String idt = travel.getId();
					if (idt.equals(aid)) {
						Toast.makeText(this, R.string.collect, Toast.LENGTH_LONG).show();
						return;
					}
				}

				new CollectUtils(aid, this, 83, ShardUtils.getPrefString(this, "mid", "")).execute();
			} else {
				Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.eat_pinglun:
			intent = new Intent(this, CommentActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.eat_tupian:
			intent = new Intent(this, PhotoAlbumActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.eat_jianjie:
			intent = new Intent(this, AboveActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.eat_zhoubian:
			// The surroundings screen reads the place id from the "id" preference; it also gets
			// the cached city id and visibly = 4.
			ShardUtils.setPrefString(this, "id", aid);
			intent = new Intent(this, CircumActivity.class);
			String cityid = CacheUtil.cityid.get("cityid");
			intent.putExtra("cityid", cityid);
			intent.putExtra("visibly", 4);
			startActivity(intent);
			break;
		case R.id.eat_yuyindaoyou:
			Utils.intentVoiceTour(this);
			break;
		}
	}

	/**
	 * Along with the bundle, writes "flag" = "83" to preferences so the opened screen can tell
	 * which list type it came from.
	 */
	public void setBundle() {
		bundle = new Bundle();
		bundle.putString("aid", aid);
		bundle.putString("typeid", "83");
		ShardUtils.setPrefString(this, "flag", "83");
		intent.putExtras(bundle);
	}

	/**
	 * Builds a fresh empty comment list and a request list holding the current aid for the
	 * walkinfo endpoint; the result depends on aid at call time.
	 */
	private void data() {
		data = new ArrayList<UserComment>();
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("aid", aid));
		url = Const.getPath(this, "Publics", "walkinfo");
	}

	/**
	 * Static, so it holds no activity reference and reaches the banner only through the static
	 * viewPager and bannerAdapter.
	 */
	static class PageChangeListener implements ViewPager.OnPageChangeListener {
		private int currentPosition;

		@Override
		public void onPageScrollStateChanged(int position) {
			currentPosition = position;

		}

		/**
		 * Wrap-around: when a scroll settles (offset 0) on the first or last page, the pager jumps
		 * without animation to an inner page. Example with 5 images: landing on 0 jumps to 3,
		 * landing on 4 jumps to 1.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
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

		/**
		 * Keeps the shared counter in step with manual swipes, so the timer continues from the
		 * page the user chose.
		 */
		@Override
		public void onPageSelected(int position) {
			currentItem = position;
		}

	}

	/**
	 * Runs on the scheduler thread, which may not touch views. It only advances the counter and
	 * posts a message; the Handler then moves the pager on the main thread.
	 */
	private class ScrollTask implements Runnable {

		public void run() {
			synchronized (viewPager) {
				currentItem = currentItem + 1;
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * main thread's looper. Animated moves onto the last page are caught by onPageScrolled and
	 * wrapped back to page 1.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem, true);
		};
	};

}
