/*
 * Shows one flash-sale item. initviewpager reads the article id, remaining count, day and status
 * from the launching intent, binds the views, records the current clock time and has init start
 * the Details task. Details posts the article id and parses the JSON reply into activity fields
 * and two image lists off the UI thread. onPostExecute then fills the views, builds the banner and
 * photo list and starts a TimeDownView countdown chosen by the status. The countdown math reads
 * the recorded hour, minute and second, and timeEnd records them again to count to midnight.
 * Clicks dial the reply's phone, close the page, or open a booking screen, or the login screen
 * when no mid preference is set.
 */
package cn.dalrario.weinan.travel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.adapter.PhotoAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.BannerView;
import cn.dalrario.weinan.travel.view.TimeDownView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ClockListener so the remainTime view reports back through timeEnd and
 * remainFiveMinutes.
 */
public class PurchaseDetails extends BaseActivity implements
		TimeDownView.ClockListener, View.OnClickListener {
	private Uri uri;
	private Intent intent;
	private ViewPager viewpager;
	private BannerView banner;
	/**
	 * Banner images, one per img_list entry of the reply, with only litpic set.
	 */
	private ArrayList<Travel> listpathes = new ArrayList<Travel>();
	private TextView text, text_content;// 购购理念标题和详情
	private TextView text_pus, text1_pus;// 抢购状态和倒计时说明
	private ImageView back;// 返回
	private TextView oldprice, newprice;// 新旧价格
	private TextView order_num;// 剩余数量
	private ArrayList<NameValuePair> nvps;// 数据集合
	private String url;// 详情接口地址
	private String artical;// 文章id
	private ScrollView scroll;
	private ImageView phone;
	private TextView adress_title;
	private TextView adress_content;
	private String description, newprices;
	/**
	 * Seconds left in the current countdown: remindtime1 for a target hour today, remindtime2 for
	 * one tomorrow.
	 */
	private int remindtime1, remindtime2;// 倒计时剩余的秒
	/**
	 * Clock time recorded before a countdown is computed; the countdown methods subtract it from
	 * the target hour.
	 */
	private int hour, minute, second;
	/**
	 * days is the intent's day extra, where "0" means the sale opens today; usetime and overtime
	 * are only passed on to PreferentActivity.
	 */
	private String days, usetime, overtime;
	private long daysLeft;// 剩余天数
	private TimeDownView remaind;
	/**
	 * Taken from the intent and shown as the remaining count; the reply's number stays inside the
	 * task.
	 */
	private int numbers;
	private TextView purchase_title;
	/**
	 * Intent status: "doing" for a running sale, "do" for an upcoming one, anything else for sold
	 * out.
	 */
	private String state;
	private Button button_order;
	private TextView flush_order;
	private ArrayList<Travel> listpath;
	private ListView listview;
	/**
	 * The reply's totaltypeid, which picks the booking screen in onClick.
	 */
	private String flag;
	private String phonenumber;
	private String title, typeid;
	private String detail_above,site;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.purchasedetails);
		initviewpager();
	}

	private void initviewpager() {
		artical = getIntent().getStringExtra("artical");
		// The article id and a tcid of "0" are written to preferences before any request is made.
		ShardUtils.setPrefString(this,"id", artical);
		ShardUtils.setPrefString(this,"tcid", "0");
		numbers = getIntent().getIntExtra("number", 0);
		days = getIntent().getStringExtra("day");
		state = getIntent().getStringExtra("status");
		viewpager = (ViewPager) findViewById(R.id.purchasedetails_viewpager);
		text = (TextView) findViewById(R.id.purchase_title);
		text_content = (TextView) findViewById(R.id.purchase_description);
		text_pus = (TextView) findViewById(R.id.text_pus);
		text1_pus = (TextView) findViewById(R.id.text1_pus);
		back = (ImageView) findViewById(R.id.purchase_back);
		back.setOnClickListener(this);
		oldprice = (TextView) findViewById(R.id.oldprice);
		newprice = (TextView) findViewById(R.id.newprice);
		scroll = (ScrollView) findViewById(R.id.scroll);
		phone = (ImageView) findViewById(R.id.phone_pic);
		phone.setOnClickListener(this);
		adress_title = (TextView) findViewById(R.id.adress_title);
		adress_content = (TextView) findViewById(R.id.adress_content);
		purchase_title = (TextView) findViewById(R.id.purchase_text);
		order_num = (TextView) findViewById(R.id.order_num);
		flush_order = (TextView) findViewById(R.id.qiang);
		listpath = new ArrayList<Travel>();
		button_order = (Button) findViewById(R.id.buy_orde);
		remaind = (TimeDownView) findViewById(R.id.remainTime);
		listview = (ListView) findViewById(R.id.newlistview);
		// The two true flags pause image loading while the list scrolls and while it flings.
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		remaind.setClockListener(this);
		// The clock is read here for the first countdown; timeEnd reads it again for the next.
		Time t = new Time();
		t.setToNow();
		hour = t.hour;
		minute = t.minute;
		second = t.second;
		// Runs after the clock is recorded so that a countdown started from the reply measures
		// from this moment.
		init();
	}

	private void init() {
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("article_id", artical));
		url = Const.getDetails(this);
		// The request and parsing run on a worker thread; the views are filled later in
		// onPostExecute.
		new Details(this, url, nvps).execute();

	}

	/**
	 * Only whether the returned list is null matters; its entries are never read.
	 */
	class Details extends AsyncTask<Void, Void, List<HashMap<String, String>>> {
		private String url;
		private PhotoAdapter adapter;
		private ArrayList<NameValuePair> nvps;
		private ArrayList<HashMap<String, String>> list;
		private String result;
		private String status, time;
		private HashMap<String, String> hashmap;
		private String markerprice, number;
		/**
		 * Context for preferences, the error toast and the banner.
		 */
		private Context activity;

		public Details(PurchaseDetails activity, String url,
				ArrayList<NameValuePair> nvps) {
			this.activity = activity;
			this.url = url;
			this.nvps = nvps;
		}

		protected List<HashMap<String, String>> doInBackground(Void... params) {
			try {
				HttpResponse resp = HttpUtils_2.send(1, url, nvps);
				// Only a 200 reply is parsed; any other status leaves the list null, so the page
				// stays empty.
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					Log.i("ssssssssssss", result);

					JSONObject root = new JSONObject(result);
					// Both keys are read before the check, so a reply missing either one throws
					// and is caught below.
					String success = root.getString("message");
					String body = root.getString("body");
					if (success.equals("success")) {
						// body holds JSON as a string, so it is parsed a second time into an
						// object.
						JSONObject ary = new JSONObject(body);
						status = ary.getString("state");
						time = ary.getString("time_formated");
						Log.i("shuju", status + "/" + time);
						String relative = ary.getString("relative_info");
						// relative_info is an array of plain path strings; each becomes a Travel
						// for the photo list.
						JSONArray relativeArray = new JSONArray(relative);
						for (int i = 0; i < relativeArray.length(); i++) {
							Travel travel = new Travel();
							String path = relativeArray.getString(i);
							travel.setLitpic(path);
							listpath.add(travel);
						}
						String imagurl = ary.getString("img_list");
						JSONArray imageArray = new JSONArray(imagurl);
						for (int i = 0; i < imageArray.length(); i++) {
							JSONObject imageObject = imageArray
									.getJSONObject(i);
							Travel imageTravel = new Travel();
							String pathes = imageObject.getString("src");
							imageTravel.setLitpic(pathes);
							listpathes.add(imageTravel);
						}
						// These activity fields are written on the worker thread and read by
						// onPostExecute once the task finishes.
						title = ary.getString("title");
						description = ary.getString("description");
						markerprice = ary.getString("market_price");
						newprices = ary.getString("price");
						number = ary.getString("number");
						detail_above = ary.getString("body");
						site = ary.getString("site");
						flag = ary.getString("totaltypeid");
						typeid = ary.getString("typeid");
						usetime = ary.getString("use_time_formated");
						overtime = ary.getString("overtime");
						phonenumber = ary.getString("phone");
						ShardUtils.setPrefString(activity, "type_id",ary.getString("typeid"));
						list = new ArrayList<HashMap<String, String>>();
					} else {
						// Toast 只能在主线程显示
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, R.string.request_data, Toast.LENGTH_LONG)
										.show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The returned list is never filled. It is made only once every field above is read, so
			// onPostExecute shows the details only then; a failed request or reply leaves it null.
			return list;
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> result) {
			if (result != null) {
				text.setText(title);
				purchase_title.setText(title);
				text_content.setText(description);
				oldprice.setText(markerprice);
				newprice.setText(newprices);
				adress_title.setText("电话 :" + phonenumber);
				order_num.setText("剩余数量： " + numbers);
				adress_content.setText(site);
				// Joining with a String turns the Spanned from Html.fromHtml into plain text, so
				// tags are stripped and no styling is kept; the four spaces indent the text.
				flush_order.setText("    " + Html.fromHtml(detail_above));

				if (state.equals("doing")) {
					text_pus.setText("抢购进行中");
					text1_pus.setText("距离结束：");
					// Only the first two characters are used, so "24:00" counts down to midnight.
					remaindtime("24:00", remaind);
					// Only the running state gets a click listener here; an upcoming sale gets it in
					// timeEnd, and a sold-out one never.
					button_order.setOnClickListener(PurchaseDetails.this);
					button_order.setSelected(true);
				} else if (state.equals("do")) {
					// time is the reply's time_formated and must begin with a two-digit hour,
					// since the countdown parses its first two characters.
					text_pus.setText("即将抢购     " + time + "点开抢");
					text1_pus.setText("距离开始");
					// A day of "0" counts to that hour today; any other value counts to it
					// tomorrow.
					if (days.equals("0")) {
						remaindtime(time, remaind);
					} else {
						remaindtomorrow(time, remaind);
					}
					// No listener is set here; timeEnd adds one, and setting a listener also makes
					// the button clickable again.
					button_order.setClickable(false);
				} else {
					text_pus.setText("抢购进行中");
					text1_pus.setText("距离结束");
					// "24" parses the same as "24:00", so a sold-out item still shows a countdown
					// to midnight.
					remaindtime("24", remaind);
					button_order.setText("抢光了");
					button_order.setClickable(false);
				}

				if (listpathes.size() > 0) {

					banner = new BannerView(activity, listpathes, viewpager);
					// Paired with setFlag(false) in onDestroy.
					banner.setFlag(true);

				}
				adapter = new PhotoAdapter(PurchaseDetails.this, listpath);
				listview.setAdapter(adapter);
				scroll.smoothScrollTo(0, 20);
				super.onPostExecute(result);
			}
		}

	}

	/**
	 * Counts from the recorded clock time to the two-digit hour at the start of timeclock, today.
	 * At 15:30:20 with "24:00": 86400 - 54000 - 1800 - 20 = 30580 seconds, giving 0 days, 8 hours,
	 * 29 minutes and 40 seconds. A past hour gives a negative count, and since Java division
	 * truncates toward zero every part is then zero or negative.
	 */
	public void remaindtime(String timeclock, TimeDownView timer) {
		String currtime = timeclock.substring(0, 2);
		remindtime1 = Integer.parseInt(currtime) * 3600 - hour * 3600 - minute
				* 60 - second;
		// The int division already drops the fraction, so the day is 0 below 86400 seconds and 1
		// only at exactly midnight.
		long day = Math.round(remindtime1 / 86400);
		long hours = remindtime1 % 86400 / 3600;
		long minutes = remindtime1 % 86400 % 3600 / 60;
		// This local second shadows the field used in the sum above.
		long second = remindtime1 % 86400 % 3600 % 60;
		// TimeDownView takes days, hours, minutes and seconds in this order.
		long[] time = { day, hours, minutes, second };
		timer.setTimes(time);
		// 开始倒计时
		if (!timer.isRun()) {
			timer.run();
			timer.setRun(true);
		}

	}

	/**
	 * Like remaindtime, but one day is added so it counts to that hour tomorrow; a null time
	 * starts nothing. At 15:30:20 with "10:00": 86400 - 55820 + 36000 = 66580 seconds, giving 0
	 * days, 18 hours, 29 minutes and 40 seconds. daysLeft is 1 only when the target hour is at or
	 * after the current time.
	 */
	public void remaindtomorrow(String timeclock, TimeDownView timer) {
		if (timeclock != null) {
			String currtime = timeclock.substring(0, 2);
			remindtime2 = 86400 - hour * 3600 - minute * 60 - second
					+ Integer.parseInt(currtime) * 3600;
			daysLeft = Math.round(remindtime2 / 86400);
			Log.i("秒", daysLeft + "");
			long hours = remindtime2 % 86400 / 3600;
			Log.i("小时", hours + "");
			long minutes = remindtime2 % 86400 % 3600 / 60;
			Log.i("分钟", minutes + "");
			long second = remindtime2 % 86400 % 3600 % 60;
			long[] time = { daysLeft, hours, minutes, second };
			timer.setTimes(time);
			// 开始倒计时
			if (!timer.isRun()) {
				timer.run();
				timer.setRun(true);
			}

		}
	}

	@Override
	public void timeEnd() {
		// The run flag is cleared first so that remaindtime passes its isRun check and restarts
		// the timer for the new countdown, measured from now.
		remaind.setRun(false);
		Time t = new Time();
		t.setToNow();
		hour = t.hour;
		minute = t.minute;
		second = t.second;
		text_pus.setText("抢购进行中");
		text1_pus.setText("距离结束：");
		remaindtime("24:00", remaind);
		// Sold-out items also reach this point when their midnight countdown ends, but they get no
		// listener.
		button_order.setSelected(true);
		// A sale that was about to start is running now, so it can be ordered.
		if (state.equals("do")) {
			button_order.setOnClickListener(this);
		}
	}

	@Override
	public void remainFiveMinutes() {
	}

	@Override
	protected void onDestroy() {
		// The banner exists only once the details are shown with images; a reply that failed after
		// its images were read, or one still loading, leaves it unset.
		if (banner != null) {
			banner.setFlag(false);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_pic:
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
			uri = Uri.parse("tel:" + phonenumber);
			intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		case R.id.purchase_back:
			finish();
			break;
		case R.id.buy_orde:
			// Ordering needs a non-empty mid preference; without one, the user sees a toast and is
			// sent to the login screen.
			if(!ShardUtils.getPrefString(this, "mid", "").equals("")&&ShardUtils.getPrefString(this, "mid", "")!=null){
				// A totaltypeid of "219" or "220" opens PreferentActivity with the price,
				// description and use and end times; any other value opens TravelBookActivity.
				if (flag.equals("219")||flag.equals("220")) {
					intent = new Intent(PurchaseDetails.this,
							PreferentActivity.class);
					intent.putExtra("flag", flag);
					intent.putExtra("title", title);
					ShardUtils.setPrefString(this, "title", title);
					intent.putExtra("price", newprices);
					intent.putExtra("content", description);
					intent.putExtra("usetime", usetime);
					intent.putExtra("overtime", overtime);
					startActivity(intent);
				} else {
					intent = new Intent(PurchaseDetails.this,
							TravelBookActivity.class);
					// This screen receives the flag through the shared flagCache map rather than
					// as an intent extra, and receives the reply's typeid as aid.
					CacheUtil.flagCache.put("flag", flag);
					ShardUtils.setPrefString(this, "title", title);
					intent.putExtra("book_title", title);
					intent.putExtra("price", newprices);
					intent.putExtra("aid", typeid);
					startActivity(intent);
				}
			}else{
				Toast.makeText(this, R.string.first, Toast.LENGTH_LONG).show();
				intent = new Intent(PurchaseDetails.this, LoginActivity.class);
				startActivity(intent);
			}
			break;

		default:
			break;
		}

	}

}
