/*
 * Hosts the app's four main pages in a ViewPager and keeps a bottom tab bar in step with them. Tab
 * clicks, page swipes and the "loginFragment_key" intent extra all call one of buju1 to buju4,
 * which highlight one tab and reset the other three, and the page is then switched to match. The
 * fourth page depends on whether a "mid" preference is stored, and a back press must be repeated
 * within three seconds to exit. YanZhengBiz runs an online check off the main thread and ends by
 * showing the My page.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.adapter.MyPagerAdapter;
import cn.dalrario.weinan.travel.application.MyApplication;
import cn.dalrario.weinan.travel.fragment.ActivityFragment;
import cn.dalrario.weinan.travel.fragment.LineFragment;
import cn.dalrario.weinan.travel.fragment.MainFragment;
import cn.dalrario.weinan.travel.fragment.MyFragment;
import cn.dalrario.weinan.travel.fragment.PersonFragment;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private TextView Tab_Home, Tab_Activity, Tab_Line, Tab_My;
	private ImageView main_tab_home, main_tab_activity, main_tab_line,
			main_tab_my;
	private RelativeLayout buju1, buju2, buju3, buju4;
	private int intentLoginFragment;
	/**
	 * Page indices, matching the order fragments are added in setFragment.
	 */
	private static final int HOME = 0;
	private static final int ACTIVITY = 1;
	private static final int LINE = 2;
	private static final int MY = 3;
	boolean flag = true;
	private Bundle bundle;
	public static HashMap<Integer, String> TEST_TEXT;
	public static String TEST_IMAGE;
	public static String TEST_IMAGE_URL;
	private String mid;
	private ArrayList<NameValuePair> nvps;

	/**
	 * Order matters here. init looks up the views that tiao and the listeners use, and creating
	 * timer first lets onBackPressed schedule on it.
	 */
	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_main);
		timer = new Timer();
		init();
		addListener();
		tiao();

	}

	/**
	 * A value of 1, 2 or 3 selects the Activity, Line or My page. A value of 0, which is also the
	 * default when the extra is missing, or any other value leaves the first page showing.
	 */
	private void tiao() {
		intentLoginFragment = getIntent().getIntExtra("loginFragment_key", 0);
		if (intentLoginFragment == 3) {
			buju4();
			viewPager.setCurrentItem(MY);
		} else if (intentLoginFragment == 2) {
			buju3();
			viewPager.setCurrentItem(LINE);
		} else if (intentLoginFragment == 1) {
			buju2();
			viewPager.setCurrentItem(ACTIVITY);

		}
	}

	/**
	 * Repeats the check for key 3, called from the end of init once the tab views exist. getExtras
	 * can return null, so it is checked before reading.
	 */
	private void shuju() {
		bundle = new Bundle();
		bundle = getIntent().getExtras();

		if (getIntent().getExtras() != null) {
			intentLoginFragment = bundle.getInt("loginFragment_key");
			if (intentLoginFragment == 3) {
				buju4();
				viewPager.setCurrentItem(MY);
			}
		}
	}

	private void addListener() {
		// Keeps the tab highlight in step when the user swipes between pages.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					buju1();
					break;
				case 1:
					buju2();
					break;
				case 2:
					buju3();
					break;
				case 3:
					buju4();
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	/**
	 * Each buju method colours its own tab with ziti and the others with zi, and swaps the icons
	 * the same way, so exactly one tab looks selected.
	 */
	protected void buju4() {
			Tab_My.setTextColor(Tab_My.getResources().getColor(R.color.ziti));
			Tab_Home.setTextColor(Tab_Home.getResources().getColor(R.color.zi));
			Tab_Activity.setTextColor(Tab_Activity.getResources().getColor(
					R.color.zi));
			Tab_Line.setTextColor(Tab_Line.getResources().getColor(R.color.zi));
			main_tab_my.setImageResource(R.drawable.my_on);
			main_tab_home.setImageResource(R.drawable.home_item);
			main_tab_activity.setImageResource(R.drawable.activity_item);
			main_tab_line.setImageResource(R.drawable.line_item);
	}

	protected void buju3() {
			Tab_Line.setTextColor(Tab_Line.getResources().getColor(R.color.ziti));
			Tab_Home.setTextColor(Tab_Home.getResources().getColor(R.color.zi));
			Tab_Activity.setTextColor(Tab_Activity.getResources().getColor(
					R.color.zi));
			Tab_My.setTextColor(Tab_My.getResources().getColor(R.color.zi));
			main_tab_line.setImageResource(R.drawable.line_on);
			main_tab_home.setImageResource(R.drawable.home_item);
			main_tab_activity.setImageResource(R.drawable.activity_item);
			main_tab_my.setImageResource(R.drawable.my_item);
	
	}

	protected void buju2() {
			Tab_Activity.setTextColor(Tab_Activity.getResources().getColor(
					R.color.ziti));
			Tab_Home.setTextColor(Tab_Home.getResources().getColor(R.color.zi));
			Tab_Line.setTextColor(Tab_Line.getResources().getColor(R.color.zi));
			Tab_My.setTextColor(Tab_My.getResources().getColor(R.color.zi));
			main_tab_activity.setImageResource(R.drawable.activity_on);
			main_tab_home.setImageResource(R.drawable.home_item);
			main_tab_line.setImageResource(R.drawable.line_item);
			main_tab_my.setImageResource(R.drawable.my_item);
	}

	protected void buju1() {
			Tab_Home.setTextColor(Tab_Home.getResources().getColor(R.color.ziti));
			Tab_Activity.setTextColor(Tab_Activity.getResources().getColor(
					R.color.zi));
			Tab_Line.setTextColor(Tab_Line.getResources().getColor(R.color.zi));
			Tab_My.setTextColor(Tab_My.getResources().getColor(R.color.zi));
			main_tab_home.setImageResource(R.drawable.home_on);
			main_tab_activity.setImageResource(R.drawable.activity_item);
			main_tab_line.setImageResource(R.drawable.line_item);
			main_tab_my.setImageResource(R.drawable.my_item);
	}

	// 初始化控件
	private void init() {
		// setFragment needs the ViewPager. shuju must come last because it touches the tab views
		// found below.
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		setFragment();
		Tab_Home = (TextView) findViewById(R.id.text1);
		Tab_Activity = (TextView) findViewById(R.id.text2);
		Tab_Line = (TextView) findViewById(R.id.text3);
		Tab_My = (TextView) findViewById(R.id.text4);
		main_tab_home = (ImageView) findViewById(R.id.home);
		main_tab_activity = (ImageView) findViewById(R.id.activity);
		main_tab_line = (ImageView) findViewById(R.id.line);
		main_tab_my = (ImageView) findViewById(R.id.my);
		buju1 = (RelativeLayout) findViewById(R.id.buju1);
		buju2 = (RelativeLayout) findViewById(R.id.buju2);
		buju3 = (RelativeLayout) findViewById(R.id.buju3);
		buju4 = (RelativeLayout) findViewById(R.id.buju4);
		buju1.setOnClickListener(this);
		buju2.setOnClickListener(this);
		buju3.setOnClickListener(this);
		buju4.setOnClickListener(this);
		shuju();
	}

	private MyPagerAdapter pagerAdapter;
	private ViewPager pager;
	private ArrayList<Fragment> list;

	// 填充PagerAdapter所需要的数据
	private void setFragment() {
		// The first three pages are fixed. An empty stored "mid" picks MyFragment as the fourth
		// page and any other value picks PersonFragment. pager and viewPager refer to the same
		// view.
		FragmentManager manager = getSupportFragmentManager();
		list = new ArrayList<Fragment>();
		list.add(new MainFragment());
		list.add(new ActivityFragment());
		list.add(new LineFragment());
		//判断用户是否登录，登录则为PersonFragment
			if (ShardUtils.getPrefString(getApplicationContext(),"mid", "").equals("")) {
				list.add(new MyFragment());
			}else {
				list.add(new PersonFragment());
			}
		pagerAdapter = new MyPagerAdapter(manager, list);
		pager = (ViewPager) findViewById(R.id.viewPager);
		pager.setAdapter(pagerAdapter);
		pager.setOffscreenPageLimit(0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.buju1:
			buju1();
			viewPager.setCurrentItem(HOME);
			break;

		case R.id.buju2:
			buju2();
			viewPager.setCurrentItem(ACTIVITY);

			break;
		case R.id.buju3:
			buju3();
			viewPager.setCurrentItem(LINE);
			break;

		case R.id.buju4:
			buju4();
			viewPager.setCurrentItem(MY);
			break;
		case R.id.linerlaa2:
			Intent intent = new Intent(this, TravelBuyActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PersonFragment person = new PersonFragment();
		person.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed() {

		// The first press sets isExit and shows a hint, and a TimerTask clears it after 3000 ms. A
		// second press within that window, for example at 1.5 s, exits through MyApplication; a
		// press at 4 s just starts the cycle again.
		if (isExit) {
			MyApplication.getInstance().exitActivity();
		} else {
			isExit = true;
			Toast.makeText(this, R.string.exits, Toast.LENGTH_SHORT).show();
			timeTask = new TimerTask() {

				@Override
				public void run() {
					isExit = false;
				}
			};
			timer.schedule(timeTask, 3 * 1000);
		}
	}

	/**
	 * Runs on the UI thread from YanZhengBiz.onPostExecute. Notifying the adapter lets the pager
	 * refresh its pages before it moves to the My page.
	 */
	public void isonline(String result) {
		buju4();
		pagerAdapter.notifyDataSetChanged(); // 更新PagerAdapter
		viewPager.setCurrentItem(MY);
	}
	/**
	 * 用户判断在线程池之后判断用户是否还在线，在跳转页面
	 */
	class YanZhengBiz extends AsyncTask<Void, Void, String> {
		private ArrayList<NameValuePair> nvps;
		private String result;
		private String mid;

		/**
		 * Holds the request parameters for the online check. Running it with execute calls
		 * doInBackground on a worker thread and then onPostExecute on the UI thread.
		 */
		public YanZhengBiz(ArrayList<NameValuePair> nvps) {
			super();
			this.nvps = nvps;
		}

		/**
		 * Posts nvps to the Passport/isonline path from Const. On HTTP 200 the body is read as
		 * UTF-8 and parsed as JSON, and its "code" field is read. Any exception is caught, so the
		 * task still finishes and the UI callback runs.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String url = Const.getPath(getApplicationContext(), "Passport",
					"isonline");

			try {
				HttpResponse resp = HttpUtils_2.send(1, url,
						nvps);
				Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					Log.i("login result", result);
					JSONObject jsonObject = new JSONObject(result);
					jsonObject.getInt("code");
					
				}		
			} catch (Exception e) {
			}
			return mid;

		}

		protected void onPostExecute(String result) {
			isonline(result);
			super.onPostExecute(result);
		}

	}
	/**
	 * Created in onCreateMethod and shared by every back-press timeout.
	 */
	private Timer timer;
	private TimerTask timeTask;
	private boolean isExit = false;
	// 分享返回语句
	public static String actionToString(int action) {
		// Each listed action number maps to a fixed name, and any other value yields "UNKNOWN".
		String result;
		switch (action) {
		case 8:
			result = "ACTION_USER_INFOR";
			break;
		case 7:
			result = "ACTION_TIMELINE";
			break;
		case 9:
			result = "ACTION_SHARE";
			break;
		case 5:
			result = "ACTION_SENDING_DIRECT_MESSAGE";
			break;
		case 2:
			result = "ACTION_GETTING_FRIEND_LIST";
			break;
		case 1:
			result = "ACTION_AUTHORIZING";
			break;
		case 6:
			result = "ACTION_FOLLOWING_USER";
			break;
		default:
			result = "UNKNOWN";
		}
		return result;
	}
}
