/*
 * Runs a full-screen welcome screen that either skips straight to MainActivity or shows a
 * swipeable set of remote images first. On create it starts an update check and an IndexCacheTask,
 * which fetches image paths from the server and falls back to a JSON copy cached in preferences.
 * The task's result picks the route: GO_TO_MAIN navigates away at once, and anything else builds
 * one ImageView per path and loads them into the pager. A start button appears on the last page,
 * and a placeholder image fades out once the images are in place.
 */
package cn.dalrario.weinan.travel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.util.UpdateManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
	private ImageView first;

	private ViewPager viewPager;

	private MyAdapter pagerAdapter;

	private ImageView button;

	private Intent intent;

	private ImageView[] mImageViews;

	private UpdateManager mUpdateManager;

	/**
	 * Number of images built by the last initImages call; it stays 0 until the task delivers
	 * paths.
	 */
	private int imgsize = 0;

	/**
	 * Kept in a field so onPostExecute can fire onPageSelected by hand for the first page.
	 */
	private ViewPager.OnPageChangeListener pageListener;

	@Override
	protected void onCreateMethod() {
		// Full-screen mode is requested before setContentView inflates the layout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome);
		init();
	}

	private void init() {
		first = (ImageView) findViewById(R.id.waiting_first);
		button = (ImageView) findViewById(R.id.start);
		viewPager = (ViewPager) findViewById(R.id.viewPager_welcome);
		pagerAdapter = new MyAdapter();
		viewPager.setAdapter(pagerAdapter);

		// 更新版本
		mUpdateManager = new UpdateManager(this);
		mUpdateManager.checkUpdateInfo();

		// The activity is passed in as the context; onPostExecute later runs back on the UI
		// thread.
		new IndexCacheTask(this).execute();

		viewPager.setOnPageChangeListener(pageListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three images only position 2 shows the button, while 0 and 1 hide it. A
				// fresh click listener replaces the old one each time the last page is selected.
				if (position == pagerAdapter.getImageViews().length - 1) {
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GoToMainActivity();
						}
					});
				} else {
					button.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Finishing keeps the welcome screen out of the back stack once the main screen opens.
	 */
	void GoToMainActivity() {
		intent = new Intent(WelcomeActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	class MyAdapter extends PagerAdapter {
		/**
		 * Starts as an empty array, so the pager shows no pages until images arrive.
		 */
		private ImageView[] imageViews = new ImageView[0];

		public MyAdapter() {

		}

		public void setImageViews(ImageView[] imageViews) {
			this.imageViews = imageViews;
		}

		public ImageView[] getImageViews() {
			return imageViews;
		}

		@Override
		public int getCount() {
			return imageViews.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewGroup) container).addView(imageViews[position], 0);
			return imageViews[position];
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key and never calls super, so the Activity's own key handling is
		// skipped.
		return false;
	}

	/**
	 * Creates views, so it has to run on the UI thread; it is called from onPostExecute. Each
	 * image is stretched to fill the page, and ImageLoader fills it in later. An empty list gives
	 * a zero-length array.
	 */
	public void initImages(ArrayList<String> lists) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		imgsize = lists.size();
		mImageViews = new ImageView[imgsize];
		for (int i = 0; i < imgsize; i++) {
			ImageView imageView = new ImageView(WelcomeActivity.this);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(lists.get(i), imageView);
			mImageViews[i] = imageView;
		}
	}

	class IndexCacheTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Filled in doInBackground and read in onPostExecute; getData appends to this same list.
		 */
		private ArrayList<String> lists = null;
		private int code;
		private String url;
		private String res;
		private final int GO_TO_MAIN = 1;
		private Context context;

		public IndexCacheTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Returns 1 to go straight to the main screen, 0 otherwise
			lists = new ArrayList<String>();
			// Returns GO_TO_MAIN (1) when there is no cached data or any exception occurs.
			url = Const.getPath(context, "Publics", "grub");
			try {
				// When offline, the cached response is used without trying the network.
				if (!HttpUtils_2.isConnect(context)) {
					return getData();
				}
				HttpResponse resp = HttpUtils_2.send(1, url, null);
				if (resp.getStatusLine().getStatusCode() == 200) {
					res = EntityUtils.toString(resp.getEntity(), "UTF-8");
					Log.i("res", res);
					JSONObject jsb = new JSONObject(res);
					code = jsb.getInt("code");
					// Any code other than 1 leaves lists empty, so the size check below falls back
					// to the cache.
					if (code == 1) {
						JSONArray grub = jsb.getJSONObject("body").getJSONArray(
								"grub");
						for (int i = 0; i < grub.length(); i++) {
							// Each entry in "grub" is a path appended to the server's address.
							String path = Const.prePath(getApplicationContext())
									+ grub.getString(i);
							Log.i("path", path);
							lists.add(path);
						}
						// The whole response is cached whenever code is 1, even when "grub" is
						// empty; that empty cache then makes getData return GO_TO_MAIN.
						ShardUtils.setPrefString(getApplicationContext(),
								"grub", res);
					}
					if (lists.size() == 0) {
						return getData();
					}
				} else {
					// Any non-200 status falls back to the cached copy.
					return getData();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception returns 1, which equals GO_TO_MAIN, so the cache is not consulted
				// and any paths already added are ignored.
				return 1;
			}
			// Reached only when the server supplied at least one path.
			return 0;
		}

		private int getData() {
			try {
				// No cached response, or one with no images, means nothing to show, so the caller
				// skips straight to MainActivity.
				if (ShardUtils.getPrefString(getApplicationContext(), "grub",
						"").equals("")) {
					return GO_TO_MAIN;
				}
				// Reads the same preference again, now known to be non-empty.
				res = ShardUtils.getPrefString(getApplicationContext(), "grub",
						"");
				Log.i("res", res);
				JSONObject jsb = new JSONObject(res);
				code = jsb.getInt("code");
				if (code == 1) {
					JSONArray grub = jsb.getJSONObject("body").getJSONArray(
							"grub");
					for (int i = 0; i < grub.length(); i++) {
						String path = Const.prePath(getApplicationContext()) + grub.getString(i);
						Log.i("path", path);
						lists.add(path);
					}
				}
			} catch (Exception e) {
				// Parse errors are swallowed, and the result then depends only on how many paths
				// were added before the failure.
				e.printStackTrace();
			}
			// Nothing to show either goes straight to the main screen.
			return lists.size() == 0 ? GO_TO_MAIN : 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == GO_TO_MAIN) {
				GoToMainActivity();
			} else if (lists != null && lists.size() > 0) {
				initImages(this.lists);
				viewPager.setVisibility(View.VISIBLE);
				// This depends on initImages having just filled mImageViews; notifyDataSetChanged
				// then makes the pager query getCount again.
				pagerAdapter.setImageViews(mImageViews);
				pagerAdapter.notifyDataSetChanged();
				// The first page is never reported selected, yet with one image it is the last.
				pageListener.onPageSelected(viewPager.getCurrentItem());
				Message message = new Message();
				// sendMessage queues the fade on the main looper, so it starts only after this
				// callback returns.
				welHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Built without an explicit Looper, it binds to the thread that creates the activity, the main
	 * thread, so handleMessage can touch views.
	 */
	private Handler welHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Fades the placeholder from fully opaque to transparent over 2000 ms.
			AlphaAnimation alphAnimation = new AlphaAnimation(1.0f, 0.0f);
			alphAnimation.setDuration(2000);
			alphAnimation
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// GONE stops the placeholder from drawing and from taking any layout
							// space.
							WelcomeActivity.this.first.setVisibility(View.GONE);
						}
					});
			WelcomeActivity.this.first.setAnimation(alphAnimation);
			alphAnimation.startNow();
		}
	};
}
