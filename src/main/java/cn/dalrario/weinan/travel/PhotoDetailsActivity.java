/*
 * Shows the photos held in CacheUtil.PhotoDetailsCache as full-screen pages the user swipes
 * through, starting at the position passed in the launching intent. The header title comes from
 * CacheUtil.titleCache. The counter and the share address follow the selected page: init sets them
 * once from the start position, and onPageSelected sets them again on each page change. The share
 * button hands the current page's litpic to ShardSdk.share, and back finishes the activity. The
 * inner adapter inflates one view per position and keeps it in a map for reuse.
 */
package cn.dalrario.weinan.travel;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.shardsdk.ShardSdk;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoDetailsActivity extends BaseActivity implements View.OnClickListener {
	private List<Travel> imageUrls;
	private ViewPager viewPager;
	private Intent intent;
	private TextView userName;//标题名字
	private TextView number;//张数
	private ImageView share;
	/**
	 * Always the litpic of the page on screen, so a share click sends whatever page the user last
	 * settled on.
	 */
	private String url;//分享的地址
	private int pos;//位置
	private String num;//图片张数
	private PhotoViewPagerAdapter adapter;
	private ImageLoader loader;
	private ImageView userPic;//用户图片
	private ImageView back;//返回
	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_photo_details);
		loader = ImageLoader.getInstance();
		init();
	}

	private void init() {
		back=(ImageView) findViewById(R.id.travel_back);
		back.setOnClickListener(this);
		
		share=(ImageView) findViewById(R.id.btn_photo_share);
		share.setOnClickListener(this);
		
		userName=(TextView) findViewById(R.id.user_name);
		userPic=(ImageView) findViewById(R.id.user_pic);
		userPic.setVisibility(View.GONE);
		number=(TextView) findViewById(R.id.photo_number_total);
		
		intent = getIntent();
		// The launching intent must carry extras; if this key is absent getInt yields 0, so the
		// pager opens on the first photo.
		pos = intent.getExtras().getInt("DefaultPhoto_position");//得到点击的位置，以便可以滑到相应的图片
		userName.setText(CacheUtil.titleCache.get("item_title"));//得到标题
		// pos must be a valid index into the cache, otherwise get throws before the pager is
		// built.
		url=CacheUtil.PhotoDetailsCache.get(pos).getLitpic();//得到分享的图片
		// Shown one-based, e.g. pos 2 in a cache of 5 photos gives "3/5".
		num=(pos+1)+"/"+CacheUtil.PhotoDetailsCache.size();//图片的总数
		number.setText(num);//设置图片总数

		viewPager = (ViewPager) findViewById(R.id.photo_details_view);
		adapter = new PhotoViewPagerAdapter(this);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {// 添加滑动监听器
			@Override
			public void onPageSelected(final int position) {//选中页面时修改数值

				url=CacheUtil.PhotoDetailsCache.get(position).getLitpic();//更换分享的图片地址								
				num=(position+1)+"/"+CacheUtil.PhotoDetailsCache.size();//更改图片的总数									
				number.setText(num);//设置相应的总数
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The adapter is given the cache list itself, since setImageUrlslists only stores the
		// reference, so its page count follows that list.
		imageUrls = CacheUtil.PhotoDetailsCache;
		adapter.setImageUrlslists(imageUrls);
		adapter.notifyDataSetChanged();
		// Counter and share address were already set from pos above, so they are right for this
		// first page without waiting for a page-change callback.
		viewPager.setCurrentItem(pos);
	}
	/**
	 * 点击事件的监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.travel_back://返回后销毁当前页面
			finish();
			break;
		case R.id.btn_photo_share://分享
			ShardSdk.share(this, url);
			break;
		}
	}
	//adapter数据操作
	class PhotoViewPagerAdapter extends PagerAdapter {
		private Context context;
		private List<Travel> imageUrlslists = new ArrayList<Travel>();
		private View rowView;
		/**
		 * Keyed by position and never cleared; destroyItem only detaches a view from the pager, so
		 * revisiting a page reuses the same inflated view.
		 */
		private Map<Integer, View> rowViews = new HashMap<Integer, View>();
		public PhotoViewPagerAdapter(Context context) {//构造函数
			this.context = context;
		}
		public List<Travel> getImageUrlslists() {
			return imageUrlslists;
		}
		public void setImageUrlslists(List<Travel> imageUrlslists) {
			this.imageUrlslists = imageUrlslists;
		}
		@Override
		public int getCount() {
			return imageUrlslists.size();//返回页数
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(View container, int position) {//填充item数据
			rowView = rowViews.get(position);//得到缓存的item视图
			DetailsHolder holder;
			// A page seen before skips inflation and gets its holder back from the view tag.
			if (rowView == null) {//如果item为空那尝试创建个
				holder = new DetailsHolder();
				rowView = LayoutInflater.from(context).inflate(
						R.layout.photo_details_viewpager_item, null);
				holder.image = (ImageView) rowView
						.findViewById(R.id.viewpager_item_imageview);
				holder.photoNum = (TextView) rowView
						.findViewById(R.id.text1);
				rowView.setTag(holder);//保存holder
			} else {
				holder = (DetailsHolder) rowView.getTag();
			}
			Travel t=imageUrlslists.get(position);
			// The image is loaded on every instantiation, including for cached views.
			loader.loadImage(t.getLitpic(), holder.image, true);//给视图填充数据
			rowViews.put(position, rowView);//添加到map中
			((ViewPager) container).addView(rowView, 0);//添加到viewpager中
			// isViewFromObject compares the page view with this returned object, so returning the
			// view itself is what lets the pager match the two.
			return rowView;//返回每个视图对象
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);//销毁视图
		}

	}
	//控制图片显示的类
	class DetailsHolder {
		private ImageView image;
		private TextView photoNum;
	}
}
