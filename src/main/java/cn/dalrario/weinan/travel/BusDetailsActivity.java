/*
 * Shows details for one item of type 75, whose id arrives as element 0 of a string list in the
 * launching intent. onCreateMethod runs in a fixed order: initView reads that id into aid, builds
 * the comment request and starts CommentTask. detailsData then hands the id and the views to
 * DetailsBiz to fill in title, address, phone, rating and banner. A background scheduler bumps
 * currentItem every three seconds and posts to handler, which moves the ViewPager on the main
 * thread, and PageChangeListener wraps the pager at its padding pages. Clicks open related screens
 * with aid and typeid "75" in a bundle, or they share, call, or save the item to favourites.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class BusDetailsActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvTitle;
	private TextView telNum;
	private TextView above;
	private TextView site;
	private ListView listView;
	private Intent intent;
	private CommentAdapter adapter;
	private ArrayList<String> mArrayList;
	private ViewPager viewPager;
	private RelativeLayout goToHere;
	private Bundle bundle;
	private ArrayList<UserComment> data;
	/**
	 * Created in onStart and shut down in onStop, so the banner auto-scrolls only while the
	 * activity is visible. Each start needs a fresh executor because a shut-down executor accepts
	 * no new tasks.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Index the banner should move to next. ScrollTask writes it on the scheduler thread and
	 * onPageSelected writes it on the main thread.
	 */
	private int currentItem = 0;
	private BannerAdapter bannerAdapter;
	private List<Travel> images;
	private String aid;
	private ArrayList<NameValuePair> nvps;
	private String url;
	private ImageView dingwei;
	private RatingBar star;
	private TextView fenshu;
	private String url1;
	private ArrayList<NameValuePair> nvps1;
	private ImageView telBtn;
	private ImageView siteBling;
	private RelativeLayout siteLayout;
	private ImageView phoneBling;
	private RelativeLayout phoneLayout;
	/**
	 * Built on the main thread along with the activity, so handleMessage runs there and may touch
	 * the ViewPager. ScrollTask only posts an empty message to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem, true);
		}
	};

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_bus_details);
		// A pending "goto" preference equal to "75" is cleared on arrival here, and any other
		// value is left in place.
		remove();
		addData();
		initView();
		addListener();
		// Must run before detailsData, which passes these four views to DetailsBiz.
		findView();
		detailsData();
	}

	private void remove() {
		if (ShardUtils.getPrefString(BusDetailsActivity.this, "goto", "0")
				.equals("75")) {
			ShardUtils.removePreference(BusDetailsActivity.this, "goto");
		}
	}

	private void findView() {
		siteBling = (ImageView) findViewById(R.id.site_layout_bling);
		siteLayout = (RelativeLayout) findViewById(R.id.site_layout);
		phoneBling = (ImageView) findViewById(R.id.phone_num_layout_bling);
		phoneLayout = (RelativeLayout) findViewById(R.id.phone_num_layout);
	}

	@Override
	protected void onStart() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first tick comes after 1 second, then one every 3 seconds.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Reloads the comments on every resume, so the list is refreshed when the user comes back
		// from another screen.
		new CommentTask(BusDetailsActivity.this, nvps, url, adapter, aid)
				.execute();
		super.onResume();
	}

	@Override
	protected void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	private void detailsData() {
		nvps1 = new ArrayList<NameValuePair>();
		nvps1.add(new BasicNameValuePair("aid", aid));
		// Writes aid under the "id" preference key, the same key the buy_zhoubian click writes
		// before opening CircumActivity.
		ShardUtils.setPrefString(BusDetailsActivity.this, "id", aid);
		url1 = Const.getPath(getApplicationContext(), "Publics", "article_info");
		// The null arguments fill parameter slots for which this screen supplies nothing.
		new DetailsBiz(BusDetailsActivity.this, nvps1, url1, tvTitle, site,
				telNum, above, null, star, fenshu, bannerAdapter, null,
				siteBling, siteLayout, phoneBling, phoneLayout, null, null)
				.execute();
	}

	private void addData() {
		data = new ArrayList<UserComment>();
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("aid", aid));
		url = Const.getPath(getApplicationContext(), "Publics", "walkinfo");
	}

	private void addListener() {
		dingwei.setOnClickListener(this);
	}

	private void initView() {

		findViewById(R.id.ablve_more).setOnClickListener(this);
		findViewById(R.id.travel_buy_back).setOnClickListener(this);
		dingwei = (ImageView) findViewById(R.id.travel_buy_dingwei);
		dingwei.setVisibility(View.GONE);
		findViewById(R.id.buy_share).setOnClickListener(this);
		findViewById(R.id.buy_collection).setOnClickListener(this);
		findViewById(R.id.comment_more).setOnClickListener(this);
		findViewById(R.id.secnic_details_strip).setOnClickListener(this);
		findViewById(R.id.buy_pinglun).setOnClickListener(this);
		findViewById(R.id.buy_tupian).setOnClickListener(this);
		findViewById(R.id.buy_zhoubian).setOnClickListener(this);
		findViewById(R.id.buy_jianjie).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		bannerAdapter = new BannerAdapter(this);
		viewPager.setAdapter(bannerAdapter);
		telBtn = (ImageView) findViewById(R.id.phone_pic);
		telBtn.setOnClickListener(this);
		findViewById(R.id.buy_bt_dianping).setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.bus_title);
		telNum = (TextView) findViewById(R.id.bus_details_phone_num);
		above = (TextView) findViewById(R.id.bus_secnic_details);
		star = (RatingBar) findViewById(R.id.near1);
		fenshu = (TextView) findViewById(R.id.buy_fenshu);
		site = (TextView) findViewById(R.id.bus_secnic_body_tv);
		goToHere = (RelativeLayout) findViewById(R.id.go_to_here);
		goToHere.setOnClickListener(this);
		intent = getIntent();
		// The extras and the list must both be present, and the list must be non-empty. Element 0
		// is the item id, so a list ["12"] gives aid "12".
		mArrayList = intent.getExtras().getStringArrayList(
				"cn.dalrario.weinan.travel.TravelBusActivity.String");
		aid = mArrayList.get(0);
		// Caches the id under "aid_title" in CacheUtil.bookCache.
		CacheUtil.bookCache.put("aid_title", aid);
		// addData runs again here because aid was still null when onCreateMethod first called it.
		// This call makes nvps carry the real id.
		addData();
		listView = (ListView) findViewById(R.id.buy_dianping_list);
		adapter = new CommentAdapter(BusDetailsActivity.this, data, true);
		listView.setAdapter(adapter);
		new CommentTask(getApplicationContext(), nvps, url, adapter, aid)
				.execute();
	}

	@Override
	public void onBackPressed() {
		// Back always goes to TravelBusActivity: it starts that activity anew and then closes this
		// screen.
		intent = new Intent(BusDetailsActivity.this, TravelBusActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.travel_buy_back:
			intent = new Intent(BusDetailsActivity.this, TravelBusActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.buy_share:
			ShardSdk.share(BusDetailsActivity.this,
					CacheUtil.litpicCache.get("litpic"));
			break;
		case R.id.buy_collection:
			// An empty "mid" preference means no logged-in user, so a login dialog tagged "75" is
			// shown instead.
			if (ShardUtils.getPrefString(BusDetailsActivity.this, "mid", "")
					.equals("")) {
				DialogTools dialog = new DialogTools();
				dialog.createLoginDialog(BusDetailsActivity.this, "75");
			} else {
				if (HttpUtils_2.isConnect(getApplicationContext())) {
					// Checks the cached favourites first. A matching id shows a toast and returns
					// from onClick, so CollectUtils only runs for items not already in the cache.
					List<Travel> travels = CacheUtil.busCollectCache;
					for (int i = 0; i < travels.size(); i++) {
						Travel travel = travels.get(i);
						String idt = travel.getId();
						if (idt.equals(aid)) {
							Toast.makeText(BusDetailsActivity.this,
									R.string.collect, Toast.LENGTH_LONG).show();
							return;
						}
					}
					new CollectUtils(aid, BusDetailsActivity.this, 75, ShardUtils.getPrefString(BusDetailsActivity.this, "mid", ""))
							.execute();
				} else {
					Toast.makeText(BusDetailsActivity.this, R.string.no_network,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.secnic_details_strip:
			intent = new Intent(BusDetailsActivity.this, PhotoAlbumActivity.class);
			// setBundle writes into the intent field, so the target Intent has to be assigned
			// first, as it is here.
			setBundle();
			startActivity(intent);
			break;
		case R.id.buy_bt_dianping:
			if (ShardUtils.getPrefString(BusDetailsActivity.this, "mid", "")
					.equals("")) {
				Utils.create(BusDetailsActivity.this, aid, "75", "1");
			} else {
				intent = new Intent(BusDetailsActivity.this, EditCommentActivity.class);
				setBundle();
				startActivity(intent);
			}
			break;
		case R.id.buy_pinglun:
			intent = new Intent(BusDetailsActivity.this, CommentActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.buy_tupian:
			intent = new Intent(BusDetailsActivity.this, PhotoAlbumActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.buy_jianjie:
			intent = new Intent(BusDetailsActivity.this, AboveActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.comment_more:
			intent = new Intent(BusDetailsActivity.this, CommentActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.buy_zhoubian:
			ShardUtils.setPrefString(BusDetailsActivity.this, "id", aid);
			intent = new Intent(BusDetailsActivity.this, CircumActivity.class);
			intent.putExtra("visibly", 3);
			startActivity(intent);

			break;
		case R.id.go_to_here:
			intent = new Intent(BusDetailsActivity.this, LocationActivity.class);
			// Starts from the IsVoiceResouces bundle and adds the title and address as currently
			// shown. These hold whatever DetailsBiz has filled in by the time of the click.
			bundle = IsVoiceResouces.setBundle();
			intent.putExtras(bundle);
			intent.putExtra("title", tvTitle.getText());
			intent.putExtra("address", site.getText());
			startActivity(intent);
			break;
		case R.id.phone_pic:
			ShardUtils.callMe(BusDetailsActivity.this, aid);
			break;
		case R.id.ablve_more:
			intent = new Intent(BusDetailsActivity.this, AboveActivity.class);
			setBundle();
			startActivity(intent);
		}
	}

	/**
	 * Puts aid and typeid "75" into a new bundle on intent and records "flag" = "75" in
	 * preferences. The caller must assign intent beforehand.
	 */
	public void setBundle() {
		bundle = new Bundle();
		bundle.putString("aid", aid);
		bundle.putString("typeid", "75");
		ShardUtils.setPrefString(BusDetailsActivity.this, "flag", "75");
		intent.putExtras(bundle);
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		private int currentPosition;

		@Override
		public void onPageScrollStateChanged(int position) {
			// The value received here is the pager's scroll state (idle, dragging or settling),
			// not a page index.
			currentPosition = position;
		}

		// Jumps from the padding pages at either end to loop the banner
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// An offset of 0 means the pager has fully settled on position. With 5 pages (0 to 4),
			// settling on 0 jumps to 3 and settling on 4 jumps to 1, without animation, so
			// auto-scroll and swipes loop endlessly.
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
			// Resyncs currentItem with the real page after swipes and wrap jumps, so the next
			// auto-scroll tick continues from the visible page.
			currentItem = position;
		}
	}

	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// Runs on the scheduler thread. With 5 pages and the pager on page 3, a tick sets
			// currentItem to 4 and handler scrolls there. onPageScrolled then jumps to page 1, and
			// onPageSelected sets currentItem back to 1.
			synchronized (viewPager) {
				currentItem = currentItem + 1;
				handler.obtainMessage().sendToTarget();
			}
		}
	}
}
