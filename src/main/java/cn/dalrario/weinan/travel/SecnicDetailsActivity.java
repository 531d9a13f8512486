/*
 * Scenic-spot detail screen for the article whose id arrives in the launching intent. It shows an
 * auto-scrolling image banner, booking notes and a comment list, with buttons for map, sharing,
 * collecting, commenting, album, nearby places and voice tour. Call order matters: initView reads
 * aid and runs data() before addData and detailsData use aid, and findView must run before
 * detailsData, which receives the layouts it finds. DetailsBiz gets the text views and banner
 * adapter, BookInfoTask the expandable list, and CommentTask, started on every resume, the comment
 * adapter. The banner advances from an executor started in onStart and shut down in onStop; it
 * bumps currentItem and posts to the handler, so the page change runs on the main thread.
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

import cn.dalrario.weinan.staticmap.StaticDetailMapViewActivity;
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

public class SecnicDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvTitle;
	private ImageView mImageView;//返回键
	
	private TextView telNum;//显示电话
	private TextView jianjie;//景区简介
	private TextView site;//景区地址
	private TextView fenshu;//评分
	private RatingBar star;//评分级别
	private ImageView telBtn;//拨打电话
	
	private ImageView btnLocation;//地图
	private ImageView btnShare;//分享
	private ImageView btnCollection;//收藏
	private ImageView btnComment;//评论
	private ImageView btnPhoto;//相册
	private ImageView btnCircum;//周边
	private ImageView btnAbove;//点击出现旅游地图
	private ImageView btnVoice;//语音导览
	private ImageView clickPhoto;//显示相册
	// 点评
	private Button dianPing;
	// 列表展示
	private ExpandableListView listView;
	
	//详情banner
	private ViewPager viewPager;
	private List<Travel> images;
	private BannerAdapter bannerAdapter;
	/**
	 * A new executor is created in every onStart and shut down in onStop, so the banner only
	 * advances between those two calls.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	// 当前图片的索引号
	private int currentItem = 0;
	private ListView mListView;
	//评论数据数组
	private ArrayList<UserComment> data;
	//接收请求参数
	private ArrayList<NameValuePair> nvps;
	private String url;
	private String url1;
	private ArrayList<NameValuePair> bookNvps;
	private TextView bookKnow;
	private ImageView aboveMore;
	private String item_title;//地图位置
	private ArrayList<NameValuePair> nvps1;
	//订票须知更多
	private ImageView bookKnowMore;
	private Intent intent;
	private Intent mIntent;
	private ArrayList<String> mArrayList;
	private String aid;
	private CommentAdapter adapter;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * ScrollTask only sends an empty message, and this moves the pager to currentItem with smooth
	 * scrolling.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem,true);
		};
	};
	private RelativeLayout locationPic;//跳转到此地
	private ImageView emptyImage;
	private ImageView phoneBling;
	private RelativeLayout phoneLayout;
	private ImageView bookBling;
	private RelativeLayout bookLayout;
	private RelativeLayout siteLayout;
	private ImageView siteBling;
	private ImageView commentMore;
	private String item_data = "";
	private RelativeLayout voiceTour;//语音导览
	private Bundle bundle;
	
	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_secnic_details);
		remove();
		initView();
		addData();
		findView();
		// 获取详情页面数据
		detailsData();
	}
	private void remove() {
		// A missing "goto" value defaults to "0", so nothing is removed; only the value "91" is
		// cleared.
		String goTo = ShardUtils.getPrefString(this, "goto", "0");
		if (goTo.equals("91")) {
			// 去除标记值
			ShardUtils.removePreference(this, "goto");
		}
		
		
	}
	private void findView() {
		// 隐藏景区链接图层、图层
		siteBling = (ImageView) findViewById(R.id.site_layout_bling);
		siteLayout = (RelativeLayout) findViewById(R.id.site_layout);
		// 隐藏电话链接图层、图层
		phoneBling = (ImageView) findViewById(R.id.phone_num_layout_bling);
		phoneLayout = (RelativeLayout) findViewById(R.id.phone_num_layout);
		//订票须知图层
		bookBling = (ImageView) findViewById(R.id.duoyu);
		bookLayout = (RelativeLayout) findViewById(R.id.secnic_details_ll);
		
	}
	@Override
	protected void onStart() {
		
		

		// 在非UI线程进行递增索引
		// 当Activity显示出来后，每两秒钟切换一次图片显示
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First switch comes after 1 second, then one every 2 seconds.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2,
				TimeUnit.SECONDS);
		super.onStart();
	}
	@Override
	protected void onResume() {
		// The comment request is sent again each time the screen returns to the foreground; it
		// depends on nvps, url, adapter and aid, all set during initView.
		new CommentTask(getApplicationContext(),nvps,url,adapter,aid).execute();
		super.onResume();
	}
	@Override
	protected void onStop() {
		// 关闭滚动
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	
	
	
	private void detailsData() {
		//获取到文章id
		nvps1 = new ArrayList<NameValuePair>();
		// aid is already set here because initView runs before this method in onCreateMethod.
		nvps1.add(new BasicNameValuePair("aid", aid));
		//地址
		url1 = Const.getPath(this, "Publics", "article_info");
		// 景区详情
		new DetailsBiz(this, nvps1, url1, tvTitle, site, telNum, jianjie,
				bookKnow, star, fenshu, bannerAdapter,voiceTour,siteBling,siteLayout,phoneBling,phoneLayout,bookBling,bookLayout).execute();
		
	}
	private void data() {
		
		// A new empty list that initView hands to the CommentAdapter.
		data = new ArrayList<UserComment>();
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("aid", aid));
		// The article id is written to preferences under "id" as soon as the screen opens.
		ShardUtils.setPrefString(this, "id", aid);
		url = Const.getPath(SecnicDetailsActivity.this, "Publics", "walkinfo");
	}
	// 订票须知
	private void addData() {
		// Puts aid in the shared book cache under the key "aid_title".
		CacheUtil.bookCache.put("aid_title", aid);
		bookNvps = new ArrayList<NameValuePair>();
		// 哪类数据
		bookNvps.add(new BasicNameValuePair("typeid", "135"));

		bookNvps.add(new BasicNameValuePair("aid", aid));

		String url1 = Const.getPath(SecnicDetailsActivity.this, "Publics",
				"article_info");
		// This uses the same article_info endpoint as detailsData; the request differs only by the
		// extra typeid 135.
		new BookInfoTask(this, bookNvps, url1,listView,emptyImage).execute();
	}
	private void initView() {
		
		CacheUtil.flagCache.put("flag", "91");
		//标题
		tvTitle = (TextView) findViewById(R.id.title1);
		// 电话号码
		telNum = (TextView) findViewById(R.id.details_phone_num);
		//景区简介
		jianjie = (TextView) findViewById(R.id.secnic_details);
		//订票须知
		bookKnow = (TextView) findViewById(R.id.book_know);
		//显示景区地址
		site = (TextView) findViewById(R.id.secnic_body_tv);
		//显示评分星级
		star = (RatingBar) findViewById(R.id.near1);
		//显示评分
		fenshu = (TextView) findViewById(R.id.buy_fenshu);
		//拨打电话
		telBtn = (ImageView) findViewById(R.id.phone_pic);
		telBtn.setOnClickListener(this);
		//点击旅游地图
		aboveMore = (ImageView) findViewById(R.id.ablve_more);
		//订票须知更多
		bookKnowMore = (ImageView) findViewById(R.id.book_know_more);
		//返回
		mImageView = (ImageView) findViewById(R.id.travel_back);
		//地图位置
		btnLocation = (ImageView) findViewById(R.id.btn_location);
		//分享
		btnShare = (ImageView) findViewById(R.id.btn_share);
		//收藏
		btnCollection = (ImageView) findViewById(R.id.btn_love);
		
		//点击去此地
		locationPic = (RelativeLayout) findViewById(R.id.go_to_here);
		//详情banner
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The listener keeps currentItem in step with the visible page and makes the banner wrap
		// around at both ends.
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// 加载banner
		bannerAdapter = new BannerAdapter(getApplicationContext());
		viewPager.setAdapter(bannerAdapter);
		//没数据的提示图片
		emptyImage = (ImageView) findViewById(R.id.listview_bling);
		//点击输出更多评论信息
		commentMore = (ImageView) findViewById(R.id.comment_more);
		//评论
		btnComment = (ImageView) findViewById(R.id.btn_comment);
		//相册
		btnPhoto = (ImageView) findViewById(R.id.btn_photo);
		//周边
		btnCircum = (ImageView) findViewById(R.id.btn_circum);
		//全景
		btnAbove = (ImageView) findViewById(R.id.btn_above);
		//语音导览
		btnVoice = (ImageView) findViewById(R.id.btn_voice);
		//点评
		dianPing = (Button) findViewById(R.id.buy_bt_dianping);
		//列表展示
		listView = (ExpandableListView) findViewById(R.id.province);
		//点击进入语音导览
		voiceTour = (RelativeLayout) findViewById(R.id.buy_relative5);
		 // 点击显示相册
		clickPhoto = (ImageView) findViewById(R.id.secnic_details_strip);
		
		clickPhoto.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		btnLocation.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnCollection.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		btnCircum.setOnClickListener(this);
		btnAbove.setOnClickListener(this);
		btnVoice.setOnClickListener(this);
		locationPic.setOnClickListener(this);
		dianPing.setOnClickListener(this);
		commentMore.setOnClickListener(this);
		aboveMore.setOnClickListener(this);
		bookKnowMore.setOnClickListener(this);
		//获取上一页传递过来的数据
		mIntent = getIntent();
		// The extras and the list must exist and hold at least one element; the first element is
		// taken as the article id, under the same key SearchListActivity uses for type 91.
		mArrayList = mIntent.getExtras().getStringArrayList("cn.dalrario.weinan.travel.TravelYouActivity.String"); 
		aid = mArrayList.get(0);
		// data() must run after aid is assigned, because it copies aid into nvps.
		data();
		//评论列表
		mListView = (ListView) findViewById(R.id.comment_list);
		adapter = new CommentAdapter(this,data,true);
		mListView.setAdapter(adapter);
				
	}
	@Override
	public void onBackPressed() {
		set();
	}

	// 退出时判断用户从主页面还是登录页面跳转过来
	private void set() {
		String prefString = ShardUtils.getPrefString(SecnicDetailsActivity.this,
				"shuju", "");
		// When "shuju" equals "35", MainActivity opens with loginFragment_key 1 and the marker is
		// removed; finish is not called on this path.
		if (prefString.equals("35")) {
			intent = new Intent(this,MainActivity.class);
			intent.putExtra("loginFragment_key", 1);
			startActivity(intent);
			// 去除标记值
			ShardUtils.removePreference(SecnicDetailsActivity.this, "shuju");
		} else {

			// For every other value, including the "" default, TravelYouActivity opens and this
			// screen closes.
			intent = new Intent(this, TravelYouActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//打开相册
		case R.id.secnic_details_strip:
			intent = new Intent(SecnicDetailsActivity.this, PhotoAlbumActivity.class);
			startActivity(intent);
			break;
			//定位到此地
		case R.id.go_to_here:
			intent = new Intent(SecnicDetailsActivity.this, LocationActivity.class);
			// The bundle from IsVoiceResouces is added first, and the title and address are then
			// added to the same intent.
			bundle = IsVoiceResouces.setBundle();
			intent.putExtras(bundle);
			//显示目的地
			intent.putExtra("title", tvTitle.getText());
			intent.putExtra("address", site.getText());
			startActivity(intent);
			break;
		// 拨打景区电话
		case R.id.phone_pic:

			// callMe is given the article id, not the number shown in telNum.
			ShardUtils.callMe(SecnicDetailsActivity.this, aid);
			break;
		//打开全景图
		case R.id.ablve_more:
			intent = new Intent(SecnicDetailsActivity.this, AboveActivity.class);
			// setBundle writes into the intent field, so the intent has to be assigned before it
			// is called; every case that uses it does this.
			setBundle();
			startActivity(intent);
			break;
		//打开订票详情
		case R.id.book_know_more:
			intent = new Intent(SecnicDetailsActivity.this, DetailsBookKnowMoreActivity.class);
			setBundle();
			startActivity(intent);
			break;
			
		//去点评
		case R.id.buy_bt_dianping:
			String mid = ShardUtils.getPrefString(this,"mid", "");
			// An empty mid is treated as not logged in; in that case Utils.create gets aid, "91"
			// and "1" instead of the editor opening.
			if (mid.equals("")) {
				Utils.create(SecnicDetailsActivity.this, aid, "91", "1");
			} else {

				intent = new Intent(SecnicDetailsActivity.this,
						EditCommentActivity.class);
				setBundle();
				startActivity(intent);
			}
			break;
			//点击输出评论具体信息
		case R.id.comment_more:
			intent = new Intent(this,CommentActivity.class);
			setBundle();
			startActivity(intent);
			break;
			//返回
		case R.id.travel_back:
			//判断是否登录
			if (ShardUtils.getPrefString(this,"mid", "").equals("")|| ShardUtils.getPrefString(this,"mid", "") == null) {
				finish();
			} else {
				set();
			}
			break;
			//分享
		case R.id.btn_share:
			// The image sent to sharing comes from the litpic cache, not from this screen's views.
			String litpic = CacheUtil.litpicCache.get("litpic");
			ShardSdk.share(SecnicDetailsActivity.this,litpic);
			break;
			//评论
		case R.id.btn_comment:
			intent = new Intent(this,CommentActivity.class);
			setBundle();
			startActivity(intent);
			break;
			//相册
		case R.id.btn_photo:
			intent = new Intent(this, PhotoAlbumActivity.class);
			startActivity(intent);
			break;
			//打开全景图
		case R.id.btn_above:
			intent = new Intent(SecnicDetailsActivity.this, AboveActivity.class);
			setBundle();
			startActivity(intent);
			break;
			//周边
		case R.id.btn_circum:
			//获取到文章ID存放在缓存
			ShardUtils.setPrefString(SecnicDetailsActivity.this, "id", aid);
			intent = new Intent(this, CircumActivity.class);
			// The city id passed to the nearby screen comes from CacheUtil.cityid.
			String cityid = CacheUtil.cityid.get("cityid");
			intent.putExtra("cityid", cityid);
			intent.putExtra("visibly", 1);
			//启动周边页面
			startActivity(intent);
			break;
			//语音导览
		case R.id.btn_voice:
			Utils.intentVoiceTour(this);
			break;
			//打开地图
		case R.id.btn_location:
			// The map title comes from titleCache rather than from tvTitle.
			item_title = CacheUtil.titleCache.get("item_title");
			
			intent = new Intent(SecnicDetailsActivity.this,StaticDetailMapViewActivity.class);
			intent.putExtra("title", item_title);
			intent.putExtra("dataUrl", item_data);
			intent.putExtra("item_aid", aid);
			startActivity(intent);
			break;
			
			//收藏
		case R.id.btn_love:
			//判断是否登录
			//获取手机的mid
			if (ShardUtils.getPrefString(this, "mid", "").equals("")) {
				new DialogTools().createLoginDialog(SecnicDetailsActivity.this, "91");
			} else {
				//判断是否连接网络
				if (HttpUtils_2.isConnect(SecnicDetailsActivity.this)) {
					// Linear scan of the cached collection list; a matching id shows the
					// already-collected toast and returns without a request. Example: if the cache
					// holds ids "5" and "12" and aid is "12", the loop stops at i = 1.
					List<Travel> travels = CacheUtil.travelCollectCache;
					for (int i = 0; i < travels.size(); i++) {
						Travel travel = travels.get(i);
						String idt = travel.getId();
						//如果已经收藏了提示收藏
						if (idt.equals(aid)) {
							Toast.makeText(SecnicDetailsActivity.this, R.string.collect, Toast.LENGTH_LONG).show();
							return;
						}
					}
					
					// The collect request sends aid, type 91 and the stored mid.
					new CollectUtils(aid, SecnicDetailsActivity.this, 91,ShardUtils.getPrefString(SecnicDetailsActivity.this, "mid", "")).execute();
				} else {
					Toast.makeText(SecnicDetailsActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
				}
				
			}
			
			break;
		}

	}
	/**
	 * 传递数据的方法
	 */
	public void setBundle(){
		// Builds a fresh bundle each time with aid and typeid "91" and also sets the "flag"
		// preference; the extras go onto whatever intent the field holds at that moment.
		bundle = new Bundle();
		bundle.putString("aid",aid);
		bundle.putString("typeid","91");
		ShardUtils.setPrefString(SecnicDetailsActivity.this, "flag", "91");
		intent.putExtras(bundle);
	}
	/**
	 * Handles the banner's endless looping. When a scroll settles on the first page it jumps
	 * without animation to the second-to-last page, and when it settles on the last page it jumps
	 * to page 1. Example: with 5 images (pages 0 to 4), settling on 0 jumps to 3 and settling on 4
	 * jumps to 1. onPageSelected then stores the landed page so the timer continues from there.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		// 记录viewPager当前的状态
		private int scrollState;

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// 不停换图，无缝衔接
			int imgsize = bannerAdapter.getImages().size();

			// An offset of exactly 0 means the page is fully settled; the jumps happen only then,
			// so a swipe in progress is not interrupted.
			if (positionOffset == 0.0) {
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

			// currentItem follows the visible page, including after the wraparound jumps, so the
			// next ScrollTask increment starts from the page shown.
			currentItem = position;

		}

	}

	// 执行轮播图切换任务
	private class ScrollTask implements Runnable {
		@Override
		public void run() {
			// Runs on the executor thread: it only increments the index and posts a message, while
			// the handler changes the pager on the main thread.
			synchronized (viewPager) {
				currentItem = currentItem + 1;
				handler.obtainMessage().sendToTarget();
			}

		}

	}
}
