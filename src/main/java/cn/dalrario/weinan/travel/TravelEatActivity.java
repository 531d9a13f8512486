/*
 * Builds a food listing screen. onCreateMethod inflates a header (search box, banner pager,
 * shortcut icons and sub-column grid) and attaches it above a paged list; setcity then restores
 * the saved city and setButton starts the first load. Every reload reads the same shared state:
 * cityid, flag and page. A fresh load resets page to 1 and puts the list adapter in replace mode,
 * while a footer refresh increments page and appends. Choosing a city or a sub-column, or pulling
 * down, reruns a WalkTask with the current state, and taps on rows or banner pages open
 * EatDetailsActivity.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.Biz.GridButtonBiz;
import cn.dalrario.weinan.travel.adapter.BannerAdapter;
import cn.dalrario.weinan.travel.adapter.GridViewAdapter;
import cn.dalrario.weinan.travel.adapter.LineAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.fragment.LineFragment;
import cn.dalrario.weinan.travel.shardsdk.ShardSdk;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.MyListView;
import cn.dalrario.weinan.travel.view.MyViewPager;
import cn.dalrario.weinan.travel.view.PullToRefreshView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/***
 * 美食: the food category (typeid 83), laid out like the other category lists: search, banner,
 * links to the other categories, the sub-column buttons and a paged list of the chosen city.
 */
public class TravelEatActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Sent as typeid to the column request and passed to GridButtonBiz; the search intent in
	 * onClick uses the same value as the int literal 83, so the two must change together.
	 */
	private static final String ITEMID = "83";
	private LineAdapter adapter;
	private GridViewAdapter gridAdapter;
	private BannerAdapter bannerAdapter;
	private MyViewPager viewPager;
	private GridView gridButton;
	private EditText keyword;
	private TextView textCity;
	private PullToRefreshView view;
	/**
	 * Starts as "0" and keeps that value until a saved city or a SelectedCity result replaces it.
	 */
	private String cityid = "0";
	// The chosen sub-column; null means all of them.
	private String flag;
	/**
	 * One-based page number: every fresh load resets it to 1, and only onFooterRefresh increments
	 * it.
	 */
	private int page = 1;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_eat);
		view = (PullToRefreshView) findViewById(R.id.view);
		view.setOnHeaderRefreshListener(this);
		view.setOnFooterRefreshListener(this);
		findViewById(R.id.eat_back).setOnClickListener(this);
		findViewById(R.id.eat_share).setOnClickListener(this);
		findViewById(R.id.select_city).setOnClickListener(this);
		textCity = (TextView) findViewById(R.id.text_city);

		// The header goes in through addHeaderView, which makes it row 0 of the list; onItemClick
		// relies on that offset.
		View head = getLayoutInflater().inflate(R.layout.eathead, null);
		keyword = (EditText) head.findViewById(R.id.home_eat_search);
		// Every id listed here is routed to this activity's onClick.
		int[] clickable = { R.id.home_eat_search_button, R.id.home_hotel_pic,
				R.id.home_science_pic, R.id.home_bus_pic, R.id.home_gouwu_pic,
				R.id.home_curture_pic };
		for (int id : clickable) {
			head.findViewById(id).setOnClickListener(this);
		}
		viewPager = (MyViewPager) head.findViewById(R.id.viewpagereat);
		bannerAdapter = new BannerAdapter(this);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				// The first and last pages copy the last and first picture; once a scroll settles
				// on one of them the pager jumps to the real page.
				int size = bannerAdapter.getImages().size();
				// Example with 5 pages, copies at 0 and 4: settling on 0 jumps to 3 and settling
				// on 4 jumps to 1. false skips the animation, so the jump is not seen.
				if (offset == 0 && size > 2) {
					if (position == 0) {
						viewPager.setCurrentItem(size - 2, false);
					} else if (position == size - 1) {
						viewPager.setCurrentItem(1, false);
					}
				}
			}
		});
		viewPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				List<Travel> images = bannerAdapter.getImages();
				int current = viewPager.getCurrentItem();
				// Before the banner loads, the list is empty and the current item 0 fails this
				// test, so the tap is ignored.
				if (current < images.size()) {
					details(images.get(current).getId());
				}
			}
		});
		gridButton = (GridView) head.findViewById(R.id.many_button);
		gridButton.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The grid adapter is told the tapped position and then redrawn, so the change
				// shows at once.
				gridAdapter.clearSelection(position);
				gridAdapter.notifyDataSetChanged();
				// From here on, typeid() returns this column's id, so later pulls and page loads
				// stay in it.
				flag = ((Travel) gridAdapter.getItem(position)).getId();
				// The same reset as setButton and header refresh: back to page 1, footer finished,
				// and the adapter in replace mode.
				page = 1;
				view.onFooterRefreshComplete("");
				adapter.setonTag(true);
				// No PullToRefreshView is passed because no pull started this load; the last
				// argument is false, as in header refresh, while a footer load passes true.
				new LineFragment.WalkTask(TravelEatActivity.this, adapter, flag, cityid, page,
						null, false).execute();
			}
		});

		MyListView listView = (MyListView) findViewById(R.id.eat_list);
		listView.addHeaderView(head);
		// Pauses image loading while the list scrolls and flings, then resumes it.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		listView.setOnItemClickListener(this);
		// Starts empty; the load tasks fill it.
		adapter = new LineAdapter(this, new ArrayList<Travel>());
		listView.setAdapter(adapter);
		// setcity must run first, so the first request already carries the saved cityid.
		setcity();
		setButton();
	}

	/** The city chosen earlier in SelectedCity, kept in preferences. */
	private void setcity() {
		String position = ShardUtils.getPrefString(this, "city_position", "");
		if (!position.equals("")) {
			// The saved position is text and is parsed as an index into R.array.city; a
			// non-numeric value throws NumberFormatException.
			textCity.setText(getResources().getStringArray(R.array.city)[Integer.valueOf(position)]);
			cityid = ShardUtils.getPrefString(this, "cityid", "");
		}
	}

	/** GridButtonBiz loads the sub-column buttons, the banner and page 1 of all the columns. */
	private void setButton() {
		// With flag null, typeid() falls back to the cached first typeid until a button is chosen.
		flag = null;
		page = 1;
		view.onFooterRefreshComplete("");
		adapter.setonTag(true);
		// A new grid adapter on each call drops the old buttons and their selection.
		gridAdapter = new GridViewAdapter(getApplicationContext());
		gridButton.setAdapter(gridAdapter);
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("typeid", ITEMID));
		// Both adapters, the pager and the banner adapter are handed to GridButtonBiz, together
		// with the current cityid.
		new GridButtonBiz(getApplicationContext(), nvps, Const.getPath(this, "Publics", "column"),
				gridAdapter, adapter, 0, ITEMID, viewPager, cityid, bannerAdapter).execute();
	}

	/**
	 * The cache is read on every call, so each use gets whatever id was last stored under
	 * "firstTypeidCache".
	 */
	private String typeid() {
		return flag != null ? flag : CacheUtil.firstTypeidCache.get("firstTypeidCache");
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView v) {
		page = 1;
		v.onFooterRefreshComplete("");
		adapter.setonTag(true);
		new LineFragment.WalkTask(this, adapter, typeid(), cityid, page, v, false).execute();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView v) {
		// The page number is advanced before the request, and the adapter is put in append mode so
		// the new rows go after the current ones.
		page++;
		adapter.setonTag(false);
		new LineFragment.WalkTask(this, adapter, typeid(), cityid, page, v, true).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SelectedCity answers 20 with the chosen city.
		if (resultCode == 20) {
			// Only result code 20 is read here, and its extras are expected to hold both "city"
			// and "cityid".
			textCity.setText(data.getExtras().getString("city"));
			cityid = data.getExtras().getString("cityid");
			// Reloads buttons, banner and list for the new city, which also resets flag to all
			// columns.
			setButton();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Row 0 is the header.
		if (position >= 1 && position <= adapter.getCount()) {
			// Example: a tap on list row 3 opens adapter item 2. The upper bound keeps out any row
			// past the adapter's items.
			details(((Travel) adapter.getItem(position - 1)).getId());
		}
	}

	private void details(String aid) {
		ArrayList<String> data = new ArrayList<String>();
		data.add(aid);
		// The id is saved in preferences under "id" as well as being sent in the intent.
		ShardUtils.setPrefString(this, "id", aid);
		Intent intent = new Intent(this, EatDetailsActivity.class);
		// The detail screen receives the id as a one-entry list under this key.
		intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelEatActivity.String", data);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.eat_back:
			open(MainActivity.class);
			break;
		case R.id.eat_share:
			// Shares the picture cached under the key "litpic".
			ShardSdk.share(this, CacheUtil.class_litpic.get("litpic"));
			break;
		case R.id.select_city:
			// Request code 100 is not checked on return; onActivityResult looks only at the result
			// code.
			startActivityForResult(new Intent(this, SelectedCity.class), 100);
			break;
		case R.id.home_eat_search_button:
			String keywords = keyword.getText().toString();
			// Only an exactly empty box is rejected; text made of spaces still goes to the search.
			if (keywords.equals("")) {
				Toast.makeText(this, R.string.keywords, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this, SearchListActivity.class);
				intent.putExtra("keywords", keywords);
				intent.putExtra("int_type", 83);
				startActivity(intent);
			}
			break;
		case R.id.home_hotel_pic:
			open(HotelActivity.class);
			break;
		case R.id.home_science_pic:
			open(TravelYouActivity.class);
			break;
		case R.id.home_bus_pic:
			open(TravelBusActivity.class);
			break;
		case R.id.home_gouwu_pic:
			open(TravelBuyActivity.class);
			break;
		case R.id.home_curture_pic:
			open(TravelCultureActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Finishes this screen after starting the next one, so moving between categories replaces
	 * screens instead of stacking them.
	 */
	private void open(Class<?> screen) {
		startActivity(new Intent(this, screen));
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back always opens MainActivity and finishes this screen, whatever screen came before.
		open(MainActivity.class);
	}
}
