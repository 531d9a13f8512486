/*
 * Shows one hotel's details, keyed by the first string in the list passed in the launching
 * Intent's extras. onCreateMethod fixes the setup order: views are found and listeners attached,
 * then background tasks fetch booking info, details and comments into the views they are handed. A
 * banner ViewPager auto-advances: a task scheduled in onStart and stopped in onStop bumps a static
 * index every two seconds and posts to a Handler that moves the pager, while a static page
 * listener wraps the index at both ends. Clicks open related screens, most of them given the hotel
 * id and type "140" through setBundle.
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

/**
 * 酒店详情Activity
 */
public class HotelDetailsActivity extends BaseActivity implements
		View.OnClickListener
{
	private TextView above, bookKnow, fenshu;
	private RelativeLayout goToHere;
	private CommentAdapter adapter;
	private RatingBar star;
	private String url;
	private String detailsUrl;
	/**
	 * Hotel id, taken in initView from the first element of the launch extras list; it is sent
	 * with every request and passed to most child screens.
	 */
	private String aid;
	private TextView tvTitle;
	private TextView site;
	private TextView telNum;
	private ListView listView;
	private ArrayList<String> mArrayList;
	private ImageView dingwei, collection, pic, zhoubian, yuyin, jianjie, share;
	private ImageView commentMore, aboveMore, bookKnowMore;
	private ImageView album;
	private ImageView back;
	private ImageView emptyImage;
	private ExpandableListView expandlist;
	private ImageView telBtn;
	private ImageView pinglun;
	private Intent intent;
	private Button dianping;
	private RelativeLayout voiceTour;
	private RelativeLayout bookLayout;
	private ArrayList<NameValuePair> bookNvps;
	private ArrayList<NameValuePair> detailsNvps;
	/**
	 * Created anew in each onStart and shut down in each onStop, so the banner auto-scrolls only
	 * while the screen is started.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	private ImageView siteBling;
	private RelativeLayout siteLayout;
	private ImageView phoneBling;
	private RelativeLayout phoneLayout;
	private ImageView bookBling;

	/**
	 * Static so the static PageChangeListener can reach the pager and adapter; each new instance's
	 * initView overwrites them.
	 */
	private static ViewPager viewPager;
	private static BannerAdapter bannerAdapter;
	@SuppressWarnings("unused")
	private List<Travel> images;
	/**
	 * Index of the banner page to show next; ScrollTask writes it on the executor thread and
	 * onPageSelected writes it on the main thread.
	 */
	private static int currentItem = 0;

	private Bundle bundle;
	
	@Override
	protected void onCreateMethod()
	{
		setContentView(R.layout.activity_hotel_details);
		remove();
		// initView must run first, because the listeners, addData and the tasks use the views and
		// aid it sets; findView must precede detailsData so DetailsBiz gets the found layouts.
		initView();
		addListener();
		addData();
		findView();
		detailsData();

	}

	/**
	 * Clears the stored "goto" preference only when it holds "140"; any other value, or the
	 * default "0" when absent, leaves it untouched.
	 */
	private void remove()
	{
		// 判断activity跳转的flag
		String flag = ShardUtils.getPrefString(this, "goto", "0");
		
		// 如果是从140跳转而来
		if (flag.equals("140"))
		{
			// 清除跳转flag
			ShardUtils.removePreference(this, "goto");
		}
	}

	private void findView()
	{
		siteBling = (ImageView) findViewById(R.id.site_layout_bling);
		siteLayout = (RelativeLayout) findViewById(R.id.site_layout);
		phoneBling = (ImageView) findViewById(R.id.phone_num_layout_bling);
		phoneLayout = (RelativeLayout) findViewById(R.id.phone_num_layout);
		bookBling = (ImageView) findViewById(R.id.duoyu);
		bookLayout = (RelativeLayout) findViewById(R.id.hotel_details_ll);
	}

	private void addData()
	{
		// Starts BookInfoTask with typeid 145 and this aid against the article_info path, handing
		// it the expandable list and placeholder image to fill.
		CacheUtil.bookCache.put("aid_title", aid);
		bookNvps = new ArrayList<NameValuePair>();
		bookNvps.add(new BasicNameValuePair("typeid", "145"));
		bookNvps.add(new BasicNameValuePair("aid", aid));
		ShardUtils.setPrefString(this, "id", aid);
		String url2 = Const.getPath(this, "Publics", "article_info");
		new BookInfoTask(this, bookNvps, url2, expandlist, emptyImage).execute();
	}

	@Override
	protected void onStart()
	{
		// A fresh executor is made on each start because the one from the last onStop is shut
		// down; the first tick comes one second after start.
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		// 每两秒执行一次
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2,
				TimeUnit.SECONDS);
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		// Reloads comments each time the screen comes to the foreground; on first launch this
		// follows the load already started in initView.
		new CommentTask(getApplicationContext(), nvps, url, adapter, aid)
				.execute();
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	private ArrayList<UserComment> data;
	private ArrayList<NameValuePair> nvps;

	/**
	 * Prepares the empty comment list, the aid parameter and the walkinfo URL; it must run before
	 * any CommentTask is built, since the tasks read nvps and url.
	 */
	private void data()
	{
		data = new ArrayList<UserComment>();
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("aid", aid));
		url = Const.getPath(this, "Publics", "walkinfo");

	}

	/**
	 * Posts aid to the article_info path through DetailsBiz, which receives the text views, rating
	 * bar, banner adapter and layouts to populate.
	 */
	private void detailsData()
	{

		detailsNvps = new ArrayList<NameValuePair>();
		detailsNvps.add(new BasicNameValuePair("aid", aid));
		detailsUrl = Const.getPath(this, "Publics",
				"article_info");
		new DetailsBiz(this, detailsNvps, detailsUrl, tvTitle, site, telNum,
				above, bookKnow, star, fenshu, bannerAdapter, voiceTour,
				siteBling, siteLayout, phoneBling, phoneLayout, bookBling,
				bookLayout).execute();

	}
	private void addListener()
	{
		back.setOnClickListener(this);
		dingwei.setOnClickListener(this);
		collection.setOnClickListener(this);
		share.setOnClickListener(this);
		pinglun.setOnClickListener(this);
		pic.setOnClickListener(this);
		zhoubian.setOnClickListener(this);
		yuyin.setOnClickListener(this);
		jianjie.setOnClickListener(this);
		album.setOnClickListener(this);
		dianping.setOnClickListener(this);
		commentMore.setOnClickListener(this);
		aboveMore.setOnClickListener(this);
		bookKnowMore.setOnClickListener(this);

	}

	private void initView()
	{
		// Leaves the shared flag cache holding only "flag" = "140".
		CacheUtil.flagCache.clear();
		CacheUtil.flagCache.put("flag", "140");
		expandlist = (ExpandableListView) findViewById(R.id.hotel_province);

		// 轮播图部分
		viewPager = (ViewPager) findViewById(R.id.viewpagerhotel);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		bannerAdapter = new BannerAdapter(HotelDetailsActivity.this);
		viewPager.setAdapter(bannerAdapter);
		telBtn = (ImageView) findViewById(R.id.phone_pic);
		telBtn.setOnClickListener(this);
		aboveMore = (ImageView) findViewById(R.id.ablve_more);
		bookKnowMore = (ImageView) findViewById(R.id.book_know_more);
		
		emptyImage = (ImageView) findViewById(R.id.duoyu);
		back = (ImageView) findViewById(R.id.hotel_details_back);
		
		dingwei = (ImageView) findViewById(R.id.hotel_details_dingwei);
		// 隐藏定位图标
		dingwei.setVisibility(View.GONE);
		pinglun = (ImageView) findViewById(R.id.hotel_pinglun);
		pic = (ImageView) findViewById(R.id.hotel_tupian);
		zhoubian = (ImageView) findViewById(R.id.hotel_zhoubian);
		jianjie = (ImageView) findViewById(R.id.hotel_jianjie);
		yuyin = (ImageView) findViewById(R.id.hotel_yuyindaoyou);
		collection = (ImageView) findViewById(R.id.hotel_details_collection);
		share = (ImageView) findViewById(R.id.hotel_details_share);
		dianping = (Button) findViewById(R.id.buy_bt_dianping);
		album = (ImageView) findViewById(R.id.secnic_details_strip);
		commentMore = (ImageView) findViewById(R.id.comment_more);
		voiceTour = (RelativeLayout) findViewById(R.id.hotel_relative5);
		goToHere = (RelativeLayout) findViewById(R.id.go_to_here);
		goToHere.setOnClickListener(this);

		// The launch Intent must carry extras with a non-empty string list under this key; a
		// missing bundle or an empty list throws here.
		intent = getIntent();
		mArrayList = intent.getExtras().getStringArrayList(
				"cn.dalrario.weinan.travel.HotelActivity.String");
		star = (RatingBar) findViewById(R.id.near1);
		fenshu = (TextView) findViewById(R.id.buy_fenshu);
		tvTitle = (TextView) findViewById(R.id.hotel_title1);
		telNum = (TextView) findViewById(R.id.hotel_details_phone_num);
		above = (TextView) findViewById(R.id.hotel_secnic_details_tv);
		bookKnow = (TextView) findViewById(R.id.hotel_buy_yudingxuzhi);
		site = (TextView) findViewById(R.id.hotel_body_tv);
		aid = mArrayList.get(0);
		data();
		listView = (ListView) findViewById(R.id.hotel_dianping_list);
		// The adapter starts on the empty list from data(); CommentTask receives this adapter to
		// load comments into.
		adapter = new CommentAdapter(this, data, true);
		listView.setAdapter(adapter);
		new CommentTask(getApplicationContext(), nvps, url, adapter, aid)
				.execute();
	}

	/**
	 * 当按下返回键时执行
	 */
	@Override
	public void onBackPressed()
	{
		// Opens the hotel list before the default back handling finishes this screen.
		intent = new Intent(this, HotelActivity.class);
		startActivity(intent);
		super.onBackPressed();
	}

	private class ScrollTask implements Runnable
	{
		@Override
		public void run()
		{
			// Bumps the index under the shared pager's lock, then leaves the actual page change to
			// the Handler, since views must be touched on the main thread.
			synchronized (viewPager)
			{
				// The index only grows here; onPageSelected resets it to the shown position,
				// including after wrap jumps.
				currentItem = (currentItem + 1);
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * 轮播 页面监听
	 */
	static class PageChangeListener implements ViewPager.OnPageChangeListener
	{
		private int currentPosition;

		@Override
		public void onPageScrollStateChanged(int position)
		{
			currentPosition = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels)
		{
			// When a page settles exactly, reaching either end jumps without animation to an inner
			// page. With 5 images, settling on 0 jumps to 3 and settling on 4 jumps to 1, so
			// auto-scroll keeps cycling.
			int imgsize = bannerAdapter.getImages().size();
			if (positionOffset == 0.0)
			{
				if (position == 0)
				{
					viewPager.setCurrentItem(imgsize - 2, false);
					System.out.println("ok");
				}
				else if (position == imgsize - 1)
				{

					viewPager.setCurrentItem(1, false);
				}
			}
		}

		@Override
		public void onPageSelected(int position)
		{
			// Keeps the auto-scroll index in step with swipes and wrap jumps, so the next tick
			// moves on from the page actually shown.
			currentItem = position;

		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * every message animates the pager to the current index.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			viewPager.setCurrentItem(currentItem, true);
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.secnic_details_strip:
				intent = new Intent(this, PhotoAlbumActivity.class);
				startActivity(intent);
				break;
			// Sends the bundle from IsVoiceResouces plus the title and address currently shown,
			// which DetailsBiz filled in.
			case R.id.go_to_here:
				intent = new Intent(this, LocationActivity.class);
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
				// setBundle puts extras on the intent field, so it must be called after the new
				// Intent is assigned.
				setBundle();
				startActivity(intent);
				break;
			case R.id.book_know_more:
				intent = new Intent(this, DetailsBookKnowMoreActivity.class);
				setBundle();
				startActivity(intent);
				break;
			case R.id.buy_bt_dianping:
				// An empty or absent "mid" preference counts as logged out; then Utils.create
				// receives aid, "140" and "1" instead of the comment editor opening.
				if (ShardUtils.getPrefString(this, "mid", "").equals(""))
				{
					Utils.create(this, aid,
							"140", "1");

				}
				else
				{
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
			case R.id.hotel_details_back:
				intent = new Intent(this, HotelActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.hotel_pinglun:
				intent = new Intent(this, CommentActivity.class);
				setBundle();
				startActivity(intent);
				break;
			case R.id.hotel_tupian:
				intent = new Intent(this, PhotoAlbumActivity.class);
				startActivity(intent);
				break;
			case R.id.hotel_jianjie:
				intent = new Intent(this, AboveActivity.class);
				setBundle();
				startActivity(intent);
				break;
			case R.id.hotel_details_share:
				ShardSdk
						.share(HotelDetailsActivity.this, CacheUtil.litpicCache.get("litpic"));
				break;
			case R.id.hotel_details_collection:
				
				// Logged-out users get the login dialog and no request is made.
				if (ShardUtils.getPrefString(this, "mid", "").equals(""))
				{
					new DialogTools().createLoginDialog(this,
							"140");
					break;
				}
				
				// Offline only shows a toast; online, the cached hotel collection is scanned by
				// id, and a match shows a toast and returns before CollectUtils runs.
				if (HttpUtils_2.isConnect(HotelDetailsActivity.this))
				{
					// 已收藏则提示
					List<Travel> collectionList = CacheUtil.hotelCollectCache;
					for (int i = 0; i < collectionList.size(); i++)
					{
						Travel travel = collectionList.get(i);
						String idt = travel.getId();
						if (idt.equals(aid))
						{
							Toast.makeText(HotelDetailsActivity.this,
									R.string.collect, Toast.LENGTH_LONG)
									.show();
							return;
						}
					}
					new CollectUtils(aid, HotelDetailsActivity.this, 140,
							ShardUtils.getPrefString(HotelDetailsActivity.this,
									"mid", "")).execute();
				}
				else
				{
					Toast.makeText(HotelDetailsActivity.this,
							R.string.no_network, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.hotel_zhoubian:
				ShardUtils.setPrefString(this, "id", aid);
				intent = new Intent(this, CircumActivity.class);
				String cityid = CacheUtil.cityid.get("cityid");
				intent.putExtra("cityid", cityid);
				intent.putExtra("visibly", 2);
				startActivity(intent);
				break;
			case R.id.hotel_yuyindaoyou:
				Utils.intentVoiceTour(this);
				break;
		}
	}

	/**
	 * Attaches aid and typeid "140" to the current intent and also saves "flag" = "140" in
	 * preferences.
	 */
	public void setBundle()
	{
		bundle = new Bundle();
		bundle.putString("aid", aid);
		bundle.putString("typeid", "140");
		ShardUtils.setPrefString(this, "flag", "140");
		intent.putExtras(bundle);
	}
}
