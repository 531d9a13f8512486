/*
 * Shows the detail page for one item whose aid is the first entry of a string list passed in the
 * launching intent. onCreateMethod binds the views, then starts background tasks that fill the
 * expandable list, the title, address, phone, rating and banner, and the comment list. A
 * single-thread scheduler started in onStart raises currentItem every two seconds and posts to a
 * Handler that moves the ViewPager on the main thread. onStop shuts the scheduler down. Clicks
 * open other activities and pass aid and typeid through setBundle.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalrario.weinan.travel.Biz.BookInfoTask;
import cn.dalrario.weinan.travel.Biz.CommentTask;
import cn.dalrario.weinan.travel.Biz.DetailsBiz;
import cn.dalrario.weinan.travel.adapter.BannerAdapter;
import cn.dalrario.weinan.travel.adapter.CommentAdapter;
import cn.dalrario.weinan.travel.bean.UserComment;
import cn.dalrario.weinan.travel.shardsdk.ShardSdk;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.IsVoiceResouces;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.util.Utils;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LineActivity extends BaseActivity implements View.OnClickListener{
	private ImageView[] images = new ImageView[6];
	private ExpandableListView listView;

	private String aid;
	private Intent mIntent;
	private ScheduledExecutorService scheduledExecutorService;
	private int currentItem = 0;

	private ViewPager viewPager;
	private BannerAdapter bannerAdapter;
	private TextView tvAbove;
	private TextView tvTitle;
	private TextView tvSite;
	private TextView tvPhone;
	private TextView tvBookKnow;

	private ImageView back;
	private ImageView share;
	private ImageView pinglun;
	private ImageView tupian;
	private ImageView jianjie;
	private RelativeLayout go;
	private TextView fenshu;
	private RatingBar star;
	private Button dianping;
	private ImageView album;
	private ImageView chakan;
	private CommentAdapter adapter;
	private ListView mListView;
	private ArrayList<String> mArrayList;
	private ArrayList<UserComment> data;
	private ArrayList<NameValuePair> nvps;
	private String url;
	private ImageView telBtn;
	private ImageView aboveMore;
	private ImageView bookKnowMore;
	private ImageView emptyImage;
	private Intent intent;
	private Bundle bundle;
	private String url1;
	private ArrayList<NameValuePair> nvps1;
	private ImageView siteBling;
	private RelativeLayout siteLayout;
	private RelativeLayout phoneLayout;
	private ImageView phoneBling;
	private ImageView bookBling;
	private RelativeLayout bookLayout;
	private ArrayList<NameValuePair> bookNvps;
	/**
	 * The order matters: initView sets aid and the view fields, and addListener would dereference
	 * null fields without it; findView must run before dataDetails, which receives the placeholder
	 * views it looks up.
	 */
	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_line);
		initView();
		addListener();
		findView();
		taocan();
		dataDetails();
	}

	/**
	 * Looks up the placeholder images and their layouts that DetailsBiz is given alongside the
	 * text views.
	 */
	private void findView() {
		siteBling = (ImageView) findViewById(R.id.site_layout_bling);
		siteLayout = (RelativeLayout) findViewById(R.id.site_layout);
		phoneBling = (ImageView) findViewById(R.id.phone_num_layout_bling);
		phoneLayout = (RelativeLayout) findViewById(R.id.phone_num_layout);
		bookBling = (ImageView) findViewById(R.id.duoyu);
		bookLayout = (RelativeLayout) findViewById(R.id.line_ll);

	}

	/**
	 * Requests article_info with typeid 173 and the aid; BookInfoTask fills listView and is also
	 * handed emptyImage.
	 */
	private void taocan() {
		CacheUtil.bookCache.put("aid_title", aid);
		bookNvps = new ArrayList<NameValuePair>();
		bookNvps.add(new BasicNameValuePair("typeid", "173"));
		bookNvps.add(new BasicNameValuePair("aid", aid));
		String url = Const.getPath(this, "Publics", "article_info");

		BookInfoTask bookInfoTask = new BookInfoTask(this, bookNvps, url, listView,emptyImage);

		bookInfoTask.execute();

	}

	/**
	 * Builds a new executor on every start because onStop shuts the previous one down, and a
	 * shut-down executor rejects new tasks. The first tick comes after 1 second and the rest every
	 * 2 seconds.
	 */
	protected void onStart() {
		this.scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		// 当Activity显示出来后，每两秒切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2,
				TimeUnit.SECONDS);
		super.onStart();
	}

	/**
	 * Reloads comments each time the activity returns to the foreground, using the nvps and url
	 * that data() built during initView.
	 */
	protected void onResume() {
		CommentTask commentTask = new CommentTask(getApplicationContext(),
				nvps, url, adapter, aid);// comment
		commentTask.execute();
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Stops ScrollTask from posting page changes while the activity is not visible.
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * Uses the same article_info endpoint as taocan but sends only the aid; DetailsBiz writes the
	 * results straight into the views and banner adapter passed here.
	 */
	private void dataDetails() {
		nvps1 = new ArrayList<NameValuePair>();
		nvps1.add(new BasicNameValuePair("aid", aid));
		url1 = Const.getPath(this, "Publics", "article_info");
		DetailsBiz detailsBiz = new DetailsBiz(this, nvps1, url1, tvTitle,
				tvSite, tvPhone, tvAbove, tvBookKnow, star, fenshu,
				bannerAdapter, null,siteBling,siteLayout,phoneBling,phoneLayout,bookBling,bookLayout);
		detailsBiz.execute();
	}

	/**
	 * Makes the banner wrap around: pages 0 and imgsize-1 are never rested on. For 5 pages (0 to
	 * 4), settling on 4 jumps without animation to 1, and settling on 0 jumps to 3.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		private int currentPosition;

		@Override
		public void onPageScrollStateChanged(int state) {
			currentPosition = state;

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			int imgsize = bannerAdapter.getImages().size();
			// An offset of 0 means the scroll has settled exactly on a page, so the jump happens
			// only once the swipe has finished.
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

			// Keeps currentItem in line with manual swipes and edge jumps, so the next auto-scroll
			// step continues from the shown page.
			currentItem = position;

		}

	}

	/**
	 * telBtn is not set here because initView sets its listener itself.
	 */
	private void addListener() {
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		pinglun.setOnClickListener(this);
		tupian.setOnClickListener(this);
		jianjie.setOnClickListener(this);
		go.setOnClickListener(this);
		dianping.setOnClickListener(this);
		chakan.setOnClickListener(this);
		album.setOnClickListener(this);
		aboveMore.setOnClickListener(this);
		bookKnowMore.setOnClickListener(this);
	}

	/**
	 * Assumes the intent carries extras and a non-empty list under this key; otherwise getExtras
	 * or get(0) throws.
	 */
	private void initView() {
		CacheUtil.flagCache.put("flag", "1");
		aboveMore = (ImageView) findViewById(R.id.ablve_more);
		bookKnowMore = (ImageView) findViewById(R.id.book_know_more);

		back = (ImageView) findViewById(R.id.travel_back_line);
		share = (ImageView) findViewById(R.id.btn_share);
		pinglun = (ImageView) findViewById(R.id.btn_comment);
		tupian = (ImageView) findViewById(R.id.btn_photo);
		jianjie = (ImageView) findViewById(R.id.btn_above);

		viewPager = (ViewPager) findViewById(R.id.viewpagerss);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		bannerAdapter = new BannerAdapter(this);
		viewPager.setAdapter(bannerAdapter);
		listView = (ExpandableListView) findViewById(R.id.province);
		go = (RelativeLayout) findViewById(R.id.go_to_here);
		dianping = (Button) findViewById(R.id.buy_bt_dianping);
		chakan = (ImageView) findViewById(R.id.comment_more);
		album = (ImageView) findViewById(R.id.secnic_details_strip);
		emptyImage = (ImageView) findViewById(R.id.listview_bling);

		star = (RatingBar) findViewById(R.id.near1);

		fenshu = (TextView) findViewById(R.id.buy_fenshu);
		tvTitle = (TextView) findViewById(R.id.title1);
		tvSite = (TextView) findViewById(R.id.secnic_body_tv);
		tvPhone = (TextView) findViewById(R.id.details_phone_num);
		tvAbove = (TextView) findViewById(R.id.secnic_details);
		tvBookKnow = (TextView) findViewById(R.id.book_know);
		telBtn = (ImageView) findViewById(R.id.phone_pic);
		telBtn.setOnClickListener(this);

		/**
		 * 获取aid
		 */
		mIntent = getIntent();
		mArrayList = mIntent.getExtras().getStringArrayList(
				"cn.dalrario.weinan.travel.LineFragement.String");
		aid = mArrayList.get(0);
		CacheUtil.bookCache.put("aid_title", aid);
		// Must run before the adapter and CommentTask are built, since it creates data, nvps and
		// url.
		data();
		mListView = (ListView) findViewById(R.id.comment_list);
		adapter = new CommentAdapter(this, data, true);
		mListView.setAdapter(adapter);
		CommentTask commentTask = new CommentTask(getApplicationContext(),
				nvps, url, adapter, aid);// comment
		commentTask.execute();

	}

	/**
	 * Builds the walkinfo comment request for this aid and also stores the aid in preferences
	 * under "id".
	 */
	private void data() {
		data = new ArrayList<UserComment>();
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("aid", aid));
		ShardUtils.setPrefString(this, "id", aid);
		url = Const.getPath(this, "Publics", "walkinfo");

	}

	/**
	 * Runs on the executor thread, so it only changes the counter and posts a message; the view
	 * itself is changed by the handler on the main thread.
	 */
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				// currentItem keeps growing until the pager settles on its last page, where
				// PageChangeListener jumps back to 1 and onPageSelected resets the counter.
				currentItem = currentItem + 1;
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs there and may
	 * touch the ViewPager.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem, true);
		}
	};

	/**
	 * Opens MainActivity with loginFragment_key 2 without calling super or finish, so this
	 * activity stays on the back stack, unlike the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		intent = new Intent(this, MainActivity.class);
		intent.putExtra("loginFragment_key", 2);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.travel_back_line:
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("loginFragment_key", 2);
			startActivity(intent);
			finish();
			break;
		case R.id.phone_pic:
			ShardUtils.callMe(this, aid);
			break;
		case R.id.btn_share:
			// Shares the image path cached under litpic in CacheUtil.
			ShardSdk.share(this, CacheUtil.litpicCache.get("litpic"));
			break;
		case R.id.btn_comment:
			intent = new Intent(this, CommentActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.btn_photo:
			intent = new Intent(this, PhotoAlbumActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.btn_above:
			intent = new Intent(this, AboveActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.comment_more:
			intent = new Intent(this, CommentActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.secnic_details_strip:
			intent = new Intent(this, PhotoAlbumActivity.class);
			setBundle();
			startActivity(intent);
			break;
		case R.id.go_to_here:
			intent = new Intent(this, LocationActivity.class);
			// Unlike the other targets, LocationActivity gets the IsVoiceResouces bundle plus the
			// title and address text that DetailsBiz has shown.
			bundle = IsVoiceResouces.setBundle();
			intent.putExtras(bundle);
			intent.putExtra("title", tvTitle.getText());
			intent.putExtra("address", tvSite.getText());

			startActivity(intent);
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
			// An empty stored mid leads to Utils.create instead of the edit screen; only a
			// non-empty mid opens EditCommentActivity.
			String mid = ShardUtils.getPrefString(this, "mid", "");
			if (mid.equals("")) {
				Utils.create(this, aid, "1", "1");
			} else {
				intent = new Intent(this, EditCommentActivity.class);
				setBundle();
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Must be called after intent is assigned, because it attaches aid and typeid 33 to the
	 * current intent field; it replaces the bundle field on each call.
	 */
	public void setBundle() {
		bundle = new Bundle();
		bundle.putString("aid", aid);
		bundle.putString("typeid", "33");
		intent.putExtras(bundle);
	}
}
