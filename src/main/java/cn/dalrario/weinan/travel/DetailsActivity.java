/*
 * Shows one item's details, with the item id taken as the first element of a string list passed in
 * the launching intent. onCreateMethod wires the views, reads that id and prepares two requests.
 * DetailsBiz fills the title, address, phone, rating and banner once. CommentTask reloads the
 * comment list on every resume. Between onStart and onStop a single-thread scheduler bumps
 * currentItem every 3 seconds and posts to a main-thread Handler that moves the ViewPager. The
 * pager's change listener wraps the first and last banner positions around and keeps currentItem
 * in step with manual swipes.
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

import cn.dalrario.weinan.travel.Biz.CommentTask;
import cn.dalrario.weinan.travel.Biz.DetailsBiz;
import cn.dalrario.weinan.travel.adapter.BannerAdapter;
import cn.dalrario.weinan.travel.adapter.CommentAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.bean.UserComment;
import cn.dalrario.weinan.travel.shardsdk.ShardSdk;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.Const;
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

public class DetailsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView telBtn;
	private TextView tvTitle;
	private TextView tvSite;
	private TextView tvPhone;
	private TextView tvAbove;
	private ListView mListView;
	private CommentAdapter adapter;
	private RatingBar star;
	private TextView fenshu;
	private ViewPager viewPager;
	private BannerAdapter bannerAdapter;
	private ImageView siteBling;
	private RelativeLayout siteLayout;
	private ImageView phoneBling;
	private RelativeLayout phoneLayout;
	/**
	 * Extras holder rebuilt before each launch; setBundle fills it with aid and typeid, while the
	 * map button takes IsVoiceResouces.setBundle instead.
	 */
	private Bundle bundle;

	private Intent intent;
	private ArrayList<String> mArrayList;
	private ArrayList<UserComment> data;
	private List<Travel> images;
	/**
	 * nvps carries the aid for the comment list request at url, nvps1 the aid for the item details
	 * request at url1; both are built from aid.
	 */
	private ArrayList<NameValuePair> nvps,nvps1;
	private String url,url1;
	private String aid;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_details);
		// Order matters: initView reads aid from the intent and creates the banner and comment
		// adapters, findView fetches the layouts DetailsBiz fills, and only then can dataDetails
		// pass all of them along.
		initView();
		findView();
		dataDetails();
	}

	private void findView() {
		siteBling = (ImageView) findViewById(R.id.site_layout_bling);
		siteLayout = (RelativeLayout) findViewById(R.id.site_layout);
		phoneBling = (ImageView) findViewById(R.id.phone_num_layout_bling);
		phoneLayout = (RelativeLayout) findViewById(R.id.phone_num_layout);
	}


	/**
	 * Created in onStart and shut down in onStop; a shut-down executor cannot take new tasks, so
	 * each start builds a new one.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	@Override
	protected void onStart() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First tick after 1 second, then one every 3 seconds, each advancing the banner one page
		// through ScrollTask.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one right after onCreateMethod, so the comment
		// list is requested again whenever the screen returns to the foreground.
		new CommentTask(getApplicationContext(), nvps, url, adapter,
				aid).execute();
		super.onResume();
	}

	@Override
	protected void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	private void dataDetails() {
		nvps1 = new ArrayList<NameValuePair>();
		nvps1.add(new BasicNameValuePair("aid", aid));
		
		// Saves the current aid in shared preferences under key "id" before the details request is
		// sent.
		ShardUtils.setPrefString(DetailsActivity.this, "id", aid);
		
		
		url1= Const.getPath(this, "Publics", "article_info");
		
		// DetailsBiz gets the target views and the banner adapter directly; the null arguments are
		// slots this screen leaves empty.
		new DetailsBiz(this, nvps1,url1, tvTitle, tvSite, tvPhone, tvAbove,
				null, star, fenshu, bannerAdapter, null, siteBling,
				siteLayout, phoneBling, phoneLayout, null, null).execute();
	}

	private void initView() {
		findViewById(R.id.ablve_more).setOnClickListener(this);
		findViewById(R.id.travel_back).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_comment).setOnClickListener(this);
		findViewById(R.id.btn_photo).setOnClickListener(this);
		findViewById(R.id.btn_above).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpageru);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		bannerAdapter = new BannerAdapter(this);
		viewPager.setAdapter(bannerAdapter);
		findViewById(R.id.go_to_here).setOnClickListener(this);
		findViewById(R.id.buy_bt_dianping).setOnClickListener(this);
    	findViewById(R.id.comment_more).setOnClickListener(this);
		findViewById(R.id.secnic_details_strip).setOnClickListener(this);

		star = (RatingBar) findViewById(R.id.near1);
		fenshu = (TextView) findViewById(R.id.buy_fenshu);

 		tvTitle = (TextView) findViewById(R.id.title1);
		tvSite = (TextView) findViewById(R.id.secnic_body_tv);
		tvPhone = (TextView) findViewById(R.id.details_phone_num);
		tvAbove = (TextView) findViewById(R.id.secnic_details);
		telBtn = (ImageView) findViewById(R.id.phone_pic);
		telBtn.setOnClickListener(this);

		intent = getIntent();
		// The launching intent must carry extras holding a non-empty string list under this key; a
		// missing extras bundle or an empty list throws here.
		mArrayList = intent.getExtras().getStringArrayList("cn.dalrario.weinan.travel.ActivityFragment.String");
		aid = mArrayList.get(0);
		// Also puts the id into the in-memory bookCache under "aid_title".
		CacheUtil.bookCache.put("aid_title", aid);
		data();
		mListView = (ListView) findViewById(R.id.comment_list);
		// The adapter starts on the empty list made by data() and is handed to CommentTask on each
		// resume.
		adapter = new CommentAdapter(this, data, true);
		mListView.setAdapter(adapter);
	}

	private void data() {
		data = new ArrayList<UserComment>();
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("aid", aid));
		url= Const.getPath(this, "Publics", "walkinfo");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ablve_more:
			intent = new Intent(DetailsActivity.this, AboveActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.travel_back:
			finish();
			break;
		case R.id.btn_share:
			ShardSdk.share(DetailsActivity.this,
					CacheUtil.litpicCache.get("litpic"));
			break;
		case R.id.btn_comment:
			intent = new Intent(DetailsActivity.this, CommentActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.btn_photo:
			intent = new Intent(DetailsActivity.this, PhotoAlbumActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.btn_above:
			intent = new Intent(DetailsActivity.this, AboveActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.buy_bt_dianping:
			String mid = ShardUtils.getPrefString(DetailsActivity.this,
					"mid", "");
			// An empty mid, which is also the default when no preference is stored, sends the aid
			// to Utils.create instead of opening the comment editor.
			if (mid.equals("")) {
				Utils.create(DetailsActivity.this, aid, "81",
						"1");
			} else {
				intent = new Intent(DetailsActivity.this,
						EditCommentActivity.class);
				setBundle();
				startActivity(intent);
			}
			break;
		case R.id.comment_more:
			intent = new Intent(this, CommentActivity.class);
			setBundle();
			startActivity(intent);
			
			
			break;
		case R.id.go_to_here:
			intent = new Intent(this, LocationActivity.class);
			// This target gets IsVoiceResouces' bundle rather than setBundle, plus the title and
			// address currently shown, so it relies on DetailsBiz having filled those views.
			bundle = IsVoiceResouces.setBundle();
			intent.putExtras(bundle);
			intent.putExtra("title", tvTitle.getText());
			intent.putExtra("address", tvSite.getText());
			startActivity(intent);
			break;
		case R.id.secnic_details_strip:
			intent = new Intent(this, PhotoAlbumActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.phone_pic:
			ShardUtils.callMe(this,aid);
		}
	}

	/**
	 * Must run after intent is assigned, since it attaches aid and the fixed typeid "91" to
	 * whatever intent the field holds at that moment.
	 */
	private void setBundle() {
		bundle = new Bundle();
		bundle.putString("aid", aid);
		bundle.putString("typeid", "91");
		intent.putExtras(bundle);
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		private int currentPosition;

		public void onPageScrollStateChanged(int newState) {
			currentPosition = newState;

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			int imgsize = bannerAdapter.getImages().size();
			// An offset of 0 means the pager has settled on position. Landing on the first page
			// jumps without animation to imgsize-2, and landing on the last jumps to 1; with 5
			// images, 0 becomes 3 and 4 becomes 1, so swiping loops.
			if (positionOffset == 0.0) {
				if (position == 0) {
					viewPager.setCurrentItem(imgsize - 2, false);
					System.out.println("ok");
				}

				else if (position == imgsize - 1) {
					viewPager.setCurrentItem(1, false);

				}
			}

		}

		public void onPageSelected(int position) {
			// Keeps the auto-scroll in step with manual swipes, so the next tick continues from
			// the page the user picked.
			currentItem = position;
		}

	}

	/**
	 * Shared between the scheduler thread, which increments it, and the main thread, which reads
	 * it in handler and sets it in onPageSelected.
	 */
	private int currentItem = 0;

	/**
	 * Built as a field initializer on the activity's thread, so handleMessage moves the pager on
	 * the main thread rather than on the scheduler thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem, true);
		}

	};

	private class ScrollTask implements Runnable {

		public void run() {
			// Runs on the scheduler thread; the message carries no data, and the handler just
			// reads the updated currentItem.
			synchronized (viewPager) {
				currentItem++;
				handler.obtainMessage().sendToTarget();
			}
		}

	}

}
