/*
 * Shows today's time-limited purchase slots as six pages: a strip of slot tabs in a horizontally
 * scrolling PageView sits above a ViewPager whose pages are offer lists, each with a countdown
 * header. onCreateView sizes the tabs, builds the six lists and their adapters, then asks Purtime
 * for the slot times, which arrive in settime to fill the tabs and countdowns and open the latest
 * slot in progress. Tab taps, page swipes and tab-strip scrolls are kept in step through the
 * shared index field and the tab width offest, and each page change loads its list once through
 * the Purchaselist task. Purchaselist fetches and parses one page of offers into the fragment's
 * per-slot lists, then hands its slot's list to that slot's adapter. tag_id names the slot that
 * refreshes, item clicks and city changes act on.
 */
package cn.dalrario.weinan.travel.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.Biz.Purtime;
import cn.dalrario.weinan.travel.PurchaseDetails;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.adapter.PurAdapter;
import cn.dalrario.weinan.travel.adapter.PurchaseAdapter;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.CustomDigitalClock;
import cn.dalrario.weinan.travel.view.PageView;
import cn.dalrario.weinan.travel.view.PullToRefreshLayout;
import cn.dalrario.weinan.travel.view.PurchaseTime;
import cn.dalrario.weinan.travel.view.SplashView;
import cn.dalrario.weinan.travel.view.TimeDownView;
import cn.dalrario.weinan.travel.view.MyListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for tab taps, tab-strip scroll states, both countdown
 * callbacks, pull-to-refresh and list item clicks, so all of those paths meet in the shared fields
 * below.
 */
public class TodayFragment extends Fragment implements View.OnClickListener,PurchaseTime,PageView.ScrollViewListener,CustomDigitalClock.ClockListener,PullToRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener,TimeDownView.ClockListener{
	/**
	 * Width in pixels of one slot tab, a fifth of the screen width; every strip scroll distance is
	 * a multiple of it, e.g. a 1080 px wide screen gives 216.
	 */
	private int offest;
	private long curTime;
	private View view;
	private ViewPager todayview;
	private ImageView image;
	private TextView text;
	private SplashView splash;
	private PageView scrollview;
	private TextView pur1time1;
	private TextView pur1text1;
	private TextView pur1time2;
	private TextView pur1text2;
	private TextView pur1time3;
	private TextView pur1text3;
	private TextView pur1time4;
	private TextView pur1text4;
	private TextView pur1time5;
	private TextView pur1text5;
	private TextView pur1time6;
	private TextView pur1text6;
	private ArrayList<Integer> listee;
	/**
	 * The six page views of todayview in slot order; page k shows slot k + 1.
	 */
	private ArrayList<ListView> list;
	private PurchaseAdapter pagerAdapter;
	private TextView time1;
	private TextView time2;
	private TextView time3;
	private TextView time4;
	private TextView time5;
	private TextView time6;
	private TextView forecase1;
	private TextView forecase2;
	private TextView forecase3;
	private TextView forecase4;
	private TextView forecase5;
	private TextView forecase6;
	//倒计时
	private TimeDownView digtial1;
	private TimeDownView digtial2;
	private TimeDownView digtial3;
	private TimeDownView digtial4;
	private TimeDownView digtial5;
	private TimeDownView digtial6;
	/**
	 * Endpoint for the slot-time request made in inittime.
	 */
	private String url;
	/**
	 * Parameters built by inittime for the slot-time request; Purchaselist's doInBackground also
	 * appends to this same list.
	 */
	private ArrayList<NameValuePair> nvps;
	private PullToRefreshLayout viewfresh;
	private ListView listview;
	/**
	 * Slot number, "1" to "6", that onRefresh, onItemClick and setData act on; while it is empty
	 * none of their slot branches run.
	 */
	private String tag_id="";
	private RelativeLayout purl1;
	private RelativeLayout purl2;
	private RelativeLayout purl3;
	private RelativeLayout purl4;
	private RelativeLayout purl5;
	/**
	 * Strip scroll position in pixels, read when the strip comes to rest.
	 */
	private int currentdex;
	/**
	 * Page position, 0 to 5, that the tab strip is lined up with; onPageSelected scrolls the strip
	 * by the gap between the new position and this value, so it must change with every page
	 * change.
	 */
	private int index;
	private RelativeLayout purl6;
	private ViewPager viewpager1;
	private ViewPager viewpager2;
	private ViewPager viewpager3;
	private ViewPager viewpager4;
	private ViewPager viewpager5;
	private ViewPager viewpager6;
	private RelativeLayout purl8;
	private RelativeLayout purl9;
	private RelativeLayout purl10;
	private RelativeLayout purl11;
	private ImageView purl12;
	private PurAdapter adapter1;
	private PurAdapter adapter2;
	private PurAdapter adapter3;
	private PurAdapter adapter4;
	private PurAdapter adapter5;
	private PurAdapter adapter6;
	/**
	 * Endpoint for offer lists, set in initnetwork; every Purchaselist task posts to it.
	 */
	private String Courl;
	private ArrayList<HashMap<String, String>> purchaselist;
	private String state;
	private String state1;
	private String state2;
	private String state3;
	private String state4;
	private String state5;
	private String state6;
	/**
	 * Map filled by parseJSON for the JSON item being read.
	 */
	private HashMap hashmap;
	/**
	 * Offer list of slot 1, replaced by every Purchaselist run and filled by parseJSON; the
	 * purchaselist2 to purchaselist6 fields do the same for their slots, and all six are null
	 * until the first task starts.
	 */
	private ArrayList<HashMap<String, String>> purchaselist1;
	/**
	 * Last response body read by getData, passed on to parseJSON.
	 */
	private String result;
	private ArrayList<HashMap<String, String>> purchaselist6;
	private ArrayList<HashMap<String, String>> purchaselist5;
	private ArrayList<HashMap<String, String>> purchaselist4;
	private ArrayList<HashMap<String, String>> purchaselist3;
	private ArrayList<HashMap<String, String>> purchaselist2;
	/**
	 * Request parameters for slot 1's list; data1 resets them to day and page, and request1, scrol
	 * and setData append time and address_id. nvps2 to nvps6 follow the same pattern.
	 */
	private ArrayList<NameValuePair> nvps1;
	/**
	 * Page number put into each slot's parameters by data1 to data6.
	 */
	private int page1=1;
	private ArrayList<NameValuePair> nvps2;
	private ArrayList<NameValuePair> nvps3;
	private ArrayList<NameValuePair> nvps4;
	private ArrayList<NameValuePair> nvps5;
	private ArrayList<NameValuePair> nvps6;
	/**
	 * Screen width in pixels, the base of offest.
	 */
	private int windowwidgt;
	private ArrayList<String> list1;
	private ArrayList<String> list2;
	private ArrayList<String> list3;
	private ArrayList<String> list4;
	private ArrayList<String> list5;
	private ArrayList<String> list6;
	/**
	 * Slot list last passed to settime, one map per slot with time_for and state; timeEnd updates
	 * its states in place and setData reads its times.
	 */
	private List<HashMap<String, String>> resultlist;
	/**
	 * Seconds from now until the target hour, computed by remaindtime.
	 */
	private int remindtime1;
	/**
	 * Time of day, refreshed by settime and timeEnd before remaindtime counts from it.
	 */
	private int hour;
	private int minute;
	private int second;
	/**
	 * Fragment created and kept by getInstance.
	 */
	private TodayFragment todayfrag;
	private Intent intent;
	/**
	 * Slot numbers passed as num to Purchaselist; FIVE is also the STATE value that makes it
	 * fetch.
	 */
	private static final int ONE = 1;
	private static final int TWO = 2;
	private static final int THIRD = 3;
	private static final int FOUR = 4;
	private static final int FIVE = 5;
	private static final int SIX = 6;
	/**
	 * Set by onRefresh; each Purchaselist that finishes afterwards sends it a message so the
	 * pull-to-refresh layout leaves its loading state.
	 */
	private Handler pullHandler;
	private ViewGroup.LayoutParams layoutparams;
	private ViewGroup.LayoutParams paramslay1;
	private ViewGroup.LayoutParams paramslay2;
	private ViewGroup.LayoutParams paramslay3;
	private ViewGroup.LayoutParams paramslay4;
	private ViewGroup.LayoutParams paramslay5;
	private ViewGroup.LayoutParams paramslay6;
	private ViewGroup.LayoutParams paramslay8;
	private ViewGroup.LayoutParams paramslay9;
	private ViewGroup.LayoutParams paramslay10;
	private ViewGroup.LayoutParams paramslay11;
	private ViewGroup.LayoutParams paramslay12;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.todaypurchase, null);
		todayview = (ViewPager) view.findViewById(R.id.todaypurchase);
		// The init steps must run in this order: initwidget sets offest, scrollview and the tab
		// views; initdata builds the pages and headers, Courl and the parameter lists; inittime
		// then asks for slot times, and settime writes to all of those.
		initwidget();
		initdata();
		inittime();
		return view;
	}

	/**
	 * Creates another TodayFragment on the first call and keeps it in todayfrag, so later calls on
	 * the same object return that one; it never returns this.
	 */
	public TodayFragment getInstance(){
		if(todayfrag==null){
			todayfrag = new TodayFragment();
		}
		return todayfrag;
	}
	/**
	 * Requests today's slot times with day set to 1 from the purchase endpoint; this fragment is
	 * handed to Purtime as its PurchaseTime, the interface that declares settime.
	 */
	private void inittime() {
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("day", "1"));
		url = Const.getPurchase(getActivity());
		new Purtime(getActivity(), url, nvps,this).execute();
	}

	/**
	 * Finds the tab strip views, gives every tab a fifth of the screen width and makes the six
	 * slot tabs switch pages when tapped.
	 */
	private void initwidget() {
		viewfresh = (PullToRefreshLayout) view.findViewById(R.id.view);
		viewfresh.setOnRefreshListener(this);
		listee = new ArrayList<Integer>();
		listee.add(R.drawable.tmh_1);
		listee.add(R.drawable.tmh_2);
		listee.add(R.drawable.tmh_3);
		listee.add(R.drawable.tmh_4);
		// init stores the current time before the layout work below.
		init();
		purl12 = (ImageView) view.findViewById(R.id.center_imag);
		scrollview = (PageView) view.findViewById(R.id.purchase_scroll);
		// The strip gets a Handler made on this thread, and the listener set next receives its
		// scroll states in onScrollChanged.
		Handler handler=new Handler();
		scrollview.setHandler(handler);
		scrollview.setOnScrollStateChangedListener(this);
		//每个时间段占屏幕宽度的五分之一
		DisplayMetrics dm =new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowwidgt = dm.widthPixels;
		// Five tabs fit across the screen, e.g. 1080 / 5 = 216 px each; integer division drops any
		// remainder.
		offest = windowwidgt/5;
		purl1 = (RelativeLayout) view.findViewById(R.id.pur1);
		paramslay1 = purl1.getLayoutParams();
		paramslay1.width = offest;
		purl1.setLayoutParams(paramslay1);
		purl2 = (RelativeLayout) view.findViewById(R.id.pur2);
		paramslay2 = purl2.getLayoutParams();
		paramslay2.width = offest;
		purl2.setLayoutParams(paramslay2);
		purl3 = (RelativeLayout) view.findViewById(R.id.pur3);
		paramslay3 = purl3.getLayoutParams();
		paramslay3.width = offest;
		purl3.setLayoutParams(paramslay3);
		purl4 = (RelativeLayout) view.findViewById(R.id.pur4);
		paramslay4 = purl4.getLayoutParams();
		paramslay4.width = offest;
		purl4.setLayoutParams(paramslay4);
		purl5 = (RelativeLayout) view.findViewById(R.id.pur5);
		paramslay5 = purl5.getLayoutParams();
		paramslay5.width = offest;
		purl5.setLayoutParams(paramslay5);
		purl6 = (RelativeLayout) view.findViewById(R.id.pur6);
		paramslay6= purl6.getLayoutParams();
		paramslay6.width = offest;
		purl6.setLayoutParams(paramslay6);
		// pur8 to pur11 take the same width as the slot tabs but get no click listener below.
		purl8 = (RelativeLayout) view.findViewById(R.id.pur8);
		paramslay8= purl8.getLayoutParams();
		paramslay8.width = offest;
		purl8.setLayoutParams(paramslay8);
		purl9 = (RelativeLayout) view.findViewById(R.id.pur9);
		paramslay9= purl9.getLayoutParams();
		paramslay9.width = offest;
		purl9.setLayoutParams(paramslay9);
		purl10 = (RelativeLayout) view.findViewById(R.id.pur10);
		paramslay10= purl10.getLayoutParams();
		paramslay10.width = offest;
		purl10.setLayoutParams(paramslay10);
		purl11 = (RelativeLayout) view.findViewById(R.id.pur11);
		paramslay11= purl11.getLayoutParams();
		paramslay11.width = offest;
		purl11.setLayoutParams(paramslay11);
		pur1time1 = (TextView) view.findViewById(R.id.purtime1);
		pur1text1 = (TextView) view.findViewById(R.id.purtext1);
		
		pur1time2 = (TextView) view.findViewById(R.id.purtime2);
		pur1text2 = (TextView) view.findViewById(R.id.purtext2);
		pur1time3 = (TextView) view.findViewById(R.id.purtime3);
		pur1text3 = (TextView) view.findViewById(R.id.purtext3);
		pur1time4 = (TextView) view.findViewById(R.id.purtime4);
		pur1text4 = (TextView) view.findViewById(R.id.purtext4);
		pur1time5 = (TextView) view.findViewById(R.id.purtime5);
		pur1text5 = (TextView) view.findViewById(R.id.purtext5);
		pur1time6 = (TextView) view.findViewById(R.id.purtime6);
		pur1text6 = (TextView) view.findViewById(R.id.purtext6);
		// Only the six slot tabs react to taps; onClick maps each one to its page.
		purl1.setOnClickListener(this);
		purl2.setOnClickListener(this);
		purl3.setOnClickListener(this);
		purl4.setOnClickListener(this);
		purl5.setOnClickListener(this);
		purl6.setOnClickListener(this);
	}

	/**
	 * Records the current time and, in start, a point 500000 ms later.
	 */
	private void init() {
		
		curTime = System.currentTimeMillis();

		//剩余时间
		start = curTime+500000;

	}
	private long start;

	/**
	 * Builds one MyListView per slot as the pager's pages, gives each a PurAdapter and a
	 * purchase_head header holding that slot's start text, end text, image pager and countdown,
	 * then prepares the network parameters.
	 */
	private void initdata() {
		list = new ArrayList<ListView>();
		// Six pages, one per slot; page k serves slot k + 1.
		for(int i = 0;i<6;i++){
			listview = new MyListView(getActivity());
			 // Each list fills its whole page.
			 ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
			 listview.setLayoutParams(params);
			list.add(listview);
			// Image loading pauses while a list scrolls or flings, so rows do not load images
			// mid-scroll.
			listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
			listview.setSelector(R.color.white);
			// All six lists share onItemClick, which tells the slots apart by tag_id rather than
			// by the list that was tapped.
			listview.setOnItemClickListener(this);
		}
		
		// The pager adapter serves the six list views as its pages.
		pagerAdapter = new PurchaseAdapter(getActivity(), list);
		todayview.setAdapter(pagerAdapter);
		adapter1 = new PurAdapter(getActivity(), list1);
		list.get(0).setAdapter(adapter1);
		View mHeard1 = getActivity().getLayoutInflater().inflate(R.layout.purchase_head, null);
		// The header count check keeps one header per list; each list is new here, so the header
		// is always added, and onItemClick relies on it sitting at row 0.
		if(list.get(0).getHeaderViewsCount()==0){
				list.get(0).addHeaderView(mHeard1);
				forecase1 = (TextView) mHeard1.findViewById(R.id.start_head);
				time1 = (TextView) mHeard1.findViewById(R.id.end_head);
				viewpager1 = (ViewPager) mHeard1.findViewById(R.id.head_imag);
				digtial1 = (TimeDownView) mHeard1.findViewById(R.id.remainTime);
				// The fragment receives this countdown's timeEnd and remainFiveMinutes calls.
				digtial1.setClockListener(this);
				initphoto(viewpager1);
		}
		
		// Slot 2's page is built the same way as slot 1's.
		adapter2 = new PurAdapter(getActivity(), list2);
		list.get(1).setAdapter(adapter2);
		View mHeard2 = getActivity().getLayoutInflater().inflate(R.layout.purchase_head, null);
		if(list.get(1).getHeaderViewsCount()==0){
			list.get(1).addHeaderView(mHeard2);
			forecase2 = (TextView) mHeard2.findViewById(R.id.start_head);
			time2 = (TextView) mHeard2.findViewById(R.id.end_head);
			viewpager2 = (ViewPager) mHeard2.findViewById(R.id.head_imag);
			digtial2 = (TimeDownView) mHeard2.findViewById(R.id.remainTime);
			digtial2.setClockListener(this);
			initphoto(viewpager2);
		}
		View mHeard3 = getActivity().getLayoutInflater().inflate(R.layout.purchase_head, null);
		// Slot 3's header is attached before its adapter is set; the other pages set the adapter
		// first.
		if(list.get(2).getHeaderViewsCount()==0){
			list.get(2).addHeaderView(mHeard3);
			forecase3 = (TextView) mHeard3.findViewById(R.id.start_head);
			time3 = (TextView) mHeard3.findViewById(R.id.end_head);
			viewpager3 = (ViewPager) mHeard3.findViewById(R.id.head_imag);
			digtial3 = (TimeDownView) mHeard3.findViewById(R.id.remainTime);
			digtial3.setClockListener(this);
			Log.i("wwwwwwwwwwwwwwwwwwww", curTime+"");
			initphoto(viewpager3);
		}
		
		adapter3 = new PurAdapter(getActivity(), list3);
		list.get(2).setAdapter(adapter3);
		adapter4 = new PurAdapter(getActivity(), list4);
		list.get(3).setAdapter(adapter4);
		View mHeard4 = getActivity().getLayoutInflater().inflate(R.layout.purchase_head, null);
		if(list.get(3).getHeaderViewsCount()==0){
			list.get(3).addHeaderView(mHeard4);
			forecase4= (TextView) mHeard4.findViewById(R.id.start_head);
			time4= (TextView) mHeard4.findViewById(R.id.end_head);
			viewpager4 = (ViewPager) mHeard4.findViewById(R.id.head_imag);
			digtial4= (TimeDownView) mHeard4.findViewById(R.id.remainTime);
			digtial4.setClockListener(this);
			initphoto(viewpager4);
		}
		adapter5 = new PurAdapter(getActivity(), list5);
		list.get(4).setAdapter(adapter5);
		View mHeard5 = getActivity().getLayoutInflater().inflate(R.layout.purchase_head, null);
		if(list.get(4).getHeaderViewsCount()==0){
			list.get(4).addHeaderView(mHeard5);
			forecase5= (TextView) mHeard5.findViewById(R.id.start_head);
			time5= (TextView) mHeard5.findViewById(R.id.end_head);
			viewpager5= (ViewPager) mHeard5.findViewById(R.id.head_imag);
			digtial5= (TimeDownView) mHeard5.findViewById(R.id.remainTime);
			digtial5.setClockListener(this);
			initphoto(viewpager5);
		}
		
		adapter6 = new PurAdapter(getActivity(), list6);
		list.get(5).setAdapter(adapter6);
		View mHeard6 = getActivity().getLayoutInflater().inflate(R.layout.purchase_head, null);
		if(list.get(5).getHeaderViewsCount()==0){
			list.get(5).addHeaderView(mHeard6);
			forecase6= (TextView) mHeard6.findViewById(R.id.start_head);
			time6= (TextView) mHeard6.findViewById(R.id.end_head);
			viewpager6 = (ViewPager) mHeard6.findViewById(R.id.head_imag);
			digtial6= (TimeDownView) mHeard6.findViewById(R.id.remainTime);
			digtial6.setClockListener(this);
			initphoto(viewpager6);
		}
		
		// Parameters and the page listener are set up after every page and header exists, since
		// the listener's handlers write to them.
		initnetwork();
	}

	/**
	 * Receives each header's image pager and does nothing with it.
	 */
	private void initphoto(ViewPager viewPager) {
	}
	
	/**
	 * 获取网络数据
	 */
	private void initnetwork() {
		// Each slot's parameter list starts with day 1 and page page1; the time and address_id
		// pairs are added later, when the slot is loaded.
		data1();
		data2();
		data3();
		data4();
		data5();
		data6();
		Courl = Const.getPurchaselist(getActivity());
		// A limit of six keeps all six pages created, so every list and its header keep their
		// views and running countdowns while another slot is shown.
		todayview.setOffscreenPageLimit(6);
		todayview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every case scrolls the tab strip by (position - index) tab widths so the chosen
				// tab lines up, e.g. index 1 to position 4 with offest 216 scrolls 3 * 216 = 648
				// px right; when index already equals position no branch matches and nothing
				// scrolls. After that, index is updated, the tab highlighted and the slot's list
				// loaded if it is empty.
				switch (position) {
				case 0:
					if(index==2){
						scrollview.scrollBy(-offest*2, 0);
					}else if(index==1){
						scrollview.scrollBy(-offest, 0);
					}
					else if(index==3){
						scrollview.scrollBy(-offest*3, 0);
					}
					else if(index==4){
						scrollview.scrollBy(-offest*4, 0);
					}else if(index==5){
						scrollview.scrollBy(-offest*5, 0);
					}
					// index must follow the page, because the next page change computes its scroll
					// from it.
					index = position;
					color1();
					request1();
					break;
				case 1:
					if(index==2){
						scrollview.scrollBy(-offest, 0);
					}
					else if(index==0){
						scrollview.scrollBy(offest, 0);
					}else if(index==3){
						scrollview.scrollBy(-offest*2, 0);
					}
					else if(index==4){
						scrollview.scrollBy(-offest*3, 0);
					}
					else if(index==5){
						scrollview.scrollBy(-offest*4, 0);
					}
					color2();
					index = position;
					request2();
					break;
				case 2:
					if(index==0){
						scrollview.scrollBy(offest*2, 0);
					}else if(index==1){
						scrollview.scrollBy(offest, 0);
					}
					else if(index==3){
						scrollview.scrollBy(-offest*1, 0);
					}
					else if(index==4){
						scrollview.scrollBy(-offest*2, 0);
					}else if(index==5){
						scrollview.scrollBy(-offest*3, 0);
					}
					Log.i("ssssssssss", offest*2+"");
					index = position;
					color3();
					request3();
					break;
				case 3:
					if(index==2){
						scrollview.scrollBy(offest, 0);
					}
					else if(index==4){
						scrollview.scrollBy(-offest, 0);
					}else if(index==1){
						scrollview.scrollBy(offest*2, 0);
					}
					else if(index==5){
						scrollview.scrollBy(-offest*2, 0);
					}else if(index==0){
						scrollview.scrollBy(offest*3, 0);
					}
					color4();
					index = position;
					request4();
					break;
				case 4:
					Log.i("mmmmmmmmmmm", "index=="+index);
					if(index==2){
						scrollview.scrollBy(offest*2, 0);
					}
					else if(index==3){
						scrollview.scrollBy(offest, 0);
					}else if(index==5){
						scrollview.scrollBy(-offest, 0);
					}
					else if(index==0){
						scrollview.scrollBy(offest*4, 0);
					}else if(index==1){
						scrollview.scrollBy(offest*3, 0);
					}
					index = position;
					color5();
					request5();
					break;
				case 5:
					Log.i("zzzzzzzzzzzzzzz", index+"   "+"sssss");
					if(index==3){
						Log.i("====", index+"==ooo==");
						scrollview.scrollBy(+offest*2, 0);
					}
					else if(index==4){
						Log.i("====", index+"========");
						scrollview.scrollBy(+offest, 0);
					}else if(index==2){
						scrollview.scrollBy(+offest*3, 0);
					}
					else if(index==1){
						scrollview.scrollBy(offest*4, 0);
					}else if(index==0){
						scrollview.scrollBy(+offest*5, 0);
					}
					color6();
					index = position;
					request6();
					break;
				default:
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	
	
	/**
	 * 网络数据参数
	 */
	private void data6() {
		// Resets slot 6's parameters to day 1 and the current page1; setData calls it so that time
		// and address pairs added earlier are dropped.
		nvps6 = new ArrayList<NameValuePair>();
		nvps6.add(new BasicNameValuePair("day", "1"));
		nvps6.add(new BasicNameValuePair("page", String.valueOf(page1)));//第一页
	}

	/**
	 * Same reset for slot 5's parameters.
	 */
	private void data5() {
		nvps5 = new ArrayList<NameValuePair>();
		nvps5.add(new BasicNameValuePair("day", "1"));
		nvps5.add(new BasicNameValuePair("page", String.valueOf(page1)));//第一页
	}

	/**
	 * Same reset for slot 4's parameters.
	 */
	private void data4() {
		nvps4 = new ArrayList<NameValuePair>();
		nvps4.add(new BasicNameValuePair("day", "1"));
		nvps4.add(new BasicNameValuePair("page", String.valueOf(page1)));//第一页
	}

	/**
	 * Same reset for slot 3's parameters.
	 */
	private void data3() {
		nvps3 = new ArrayList<NameValuePair>();
		nvps3.add(new BasicNameValuePair("day", "1"));
		nvps3.add(new BasicNameValuePair("page", String.valueOf(page1)));//第一页
	}

	/**
	 * Same reset for slot 2's parameters.
	 */
	private void data2() {
		nvps2 = new ArrayList<NameValuePair>();
		nvps2.add(new BasicNameValuePair("day", "1"));
		nvps2.add(new BasicNameValuePair("page", String.valueOf(page1)));//第一页
	}

	/**
	 * Same reset for slot 1's parameters; initnetwork calls all six.
	 */
	private void data1() {
		nvps1 = new ArrayList<NameValuePair>();
		nvps1.add(new BasicNameValuePair("day", "1"));
		nvps1.add(new BasicNameValuePair("page", String.valueOf(page1)));//第一页
		
	}

	
	/**
	 * 改变颜色
	 */
	protected void color1() {
		// Slot 1's tab turns white and the other five turn to the grave colour; color2 to color6
		// do the same for their own slot, so after any of them runs one tab is white.
		pur1time1.setTextColor(Color.WHITE);
		pur1text1.setTextColor(Color.WHITE);
		pur1time2.setTextColor(pur1time2.getResources().getColor(R.color.grave));
		pur1text2.setTextColor(pur1text2.getResources().getColor(R.color.grave));
		pur1time3.setTextColor(pur1time2.getResources().getColor(R.color.grave));
		pur1text3.setTextColor(pur1text3.getResources().getColor(R.color.grave));
		pur1time4.setTextColor(pur1time4.getResources().getColor(R.color.grave));
		pur1text4.setTextColor(pur1text4.getResources().getColor(R.color.grave));
		pur1time5.setTextColor(pur1time5.getResources().getColor(R.color.grave));
		pur1text5.setTextColor(pur1text5.getResources().getColor(R.color.grave));
		pur1time6.setTextColor(pur1time6.getResources().getColor(R.color.grave));
		pur1text6.setTextColor(pur1text6.getResources().getColor(R.color.grave));
	}
	protected void color2() {
		pur1time2.setTextColor(Color.WHITE);
		pur1text2.setTextColor(Color.WHITE);
		pur1time1.setTextColor(pur1time1.getResources().getColor(R.color.grave));
		pur1text1.setTextColor(pur1text1.getResources().getColor(R.color.grave));
		pur1time3.setTextColor(pur1time2.getResources().getColor(R.color.grave));
		pur1text3.setTextColor(pur1text3.getResources().getColor(R.color.grave));
		pur1time4.setTextColor(pur1time4.getResources().getColor(R.color.grave));
		pur1text4.setTextColor(pur1text4.getResources().getColor(R.color.grave));
		pur1time5.setTextColor(pur1time5.getResources().getColor(R.color.grave));
		pur1text5.setTextColor(pur1text5.getResources().getColor(R.color.grave));
		pur1time6.setTextColor(pur1time6.getResources().getColor(R.color.grave));
		pur1text6.setTextColor(pur1text6.getResources().getColor(R.color.grave));
	}
	protected void color3() {
		pur1time3.setTextColor(Color.WHITE);
		pur1text3.setTextColor(Color.WHITE);
		pur1time2.setTextColor(pur1time2.getResources().getColor(R.color.grave));
		pur1text2.setTextColor(pur1text2.getResources().getColor(R.color.grave));
		pur1time1.setTextColor(pur1time1.getResources().getColor(R.color.grave));
		pur1text1.setTextColor(pur1text1.getResources().getColor(R.color.grave));
		pur1time4.setTextColor(pur1time4.getResources().getColor(R.color.grave));
		pur1text4.setTextColor(pur1text4.getResources().getColor(R.color.grave));
		pur1time5.setTextColor(pur1time5.getResources().getColor(R.color.grave));
		pur1text5.setTextColor(pur1text5.getResources().getColor(R.color.grave));
		pur1time6.setTextColor(pur1time6.getResources().getColor(R.color.grave));
		pur1text6.setTextColor(pur1text6.getResources().getColor(R.color.grave));
	}
	protected void color4() {
		pur1time4.setTextColor(Color.WHITE);
		pur1text4.setTextColor(Color.WHITE);
		pur1time2.setTextColor(pur1time2.getResources().getColor(R.color.grave));
		pur1text2.setTextColor(pur1text2.getResources().getColor(R.color.grave));
		pur1time3.setTextColor(pur1time2.getResources().getColor(R.color.grave));
		pur1text3.setTextColor(pur1text3.getResources().getColor(R.color.grave));
		pur1time1.setTextColor(pur1time1.getResources().getColor(R.color.grave));
		pur1text1.setTextColor(pur1text1.getResources().getColor(R.color.grave));
		pur1time5.setTextColor(pur1time5.getResources().getColor(R.color.grave));
		pur1text5.setTextColor(pur1text5.getResources().getColor(R.color.grave));
		pur1time6.setTextColor(pur1time6.getResources().getColor(R.color.grave));
		pur1text6.setTextColor(pur1text6.getResources().getColor(R.color.grave));
	}
	protected void color5() {
		pur1time5.setTextColor(Color.WHITE);
		pur1text5.setTextColor(Color.WHITE);
		pur1time2.setTextColor(pur1time2.getResources().getColor(R.color.grave));
		pur1text2.setTextColor(pur1text2.getResources().getColor(R.color.grave));
		pur1time3.setTextColor(pur1time2.getResources().getColor(R.color.grave));
		pur1text3.setTextColor(pur1text3.getResources().getColor(R.color.grave));
		pur1time4.setTextColor(pur1time4.getResources().getColor(R.color.grave));
		pur1text4.setTextColor(pur1text4.getResources().getColor(R.color.grave));
		pur1time1.setTextColor(pur1time5.getResources().getColor(R.color.grave));
		pur1text1.setTextColor(pur1text5.getResources().getColor(R.color.grave));
		pur1time6.setTextColor(pur1time6.getResources().getColor(R.color.grave));
		pur1text6.setTextColor(pur1text6.getResources().getColor(R.color.grave));
	}
	protected void color6() {
		pur1time6.setTextColor(Color.WHITE);
		pur1text6.setTextColor(Color.WHITE);
		pur1time2.setTextColor(pur1time2.getResources().getColor(R.color.grave));
		pur1text2.setTextColor(pur1text2.getResources().getColor(R.color.grave));
		pur1time3.setTextColor(pur1time2.getResources().getColor(R.color.grave));
		pur1text3.setTextColor(pur1text3.getResources().getColor(R.color.grave));
		pur1time4.setTextColor(pur1time4.getResources().getColor(R.color.grave));
		pur1text4.setTextColor(pur1text4.getResources().getColor(R.color.grave));
		pur1time5.setTextColor(pur1time5.getResources().getColor(R.color.grave));
		pur1text5.setTextColor(pur1text5.getResources().getColor(R.color.grave));
		pur1time1.setTextColor(pur1time6.getResources().getColor(R.color.grave));
		pur1text1.setTextColor(pur1text6.getResources().getColor(R.color.grave));
	}
	/**
	 * A tap only changes the page; the page listener then scrolls the strip, recolours the tabs
	 * and loads the slot.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pur1:
			todayview.setCurrentItem(0);
			break;
		case R.id.pur2:
			todayview.setCurrentItem(1);
			break;
		case R.id.pur3:
			todayview.setCurrentItem(2);
			break;
		case R.id.pur4:
			todayview.setCurrentItem(3);
			break;
		case R.id.pur5:
			todayview.setCurrentItem(4);
			break;
		case R.id.pur6:
			todayview.setCurrentItem(5);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads slot 6 only while its adapter holds no items: the tab's time text and the city id
	 * stored under cityid are appended to nvps6 and a task fetches with num SIX. tag_id is set
	 * even when no fetch is needed, so clicks and refreshes act on this slot.
	 */
	private void request6() {
		tag_id = "6";
		if(adapter6.getCount()==0){
			nvps6.add(new BasicNameValuePair("time",pur1time6.getText().toString() ));
			nvps6.add(new BasicNameValuePair("address_id",ShardUtils.getPrefString(getActivity(), "cityid", "")));
			new Purchaselist(getActivity(), Courl, nvps6, FIVE, SIX).execute();
		}
	}

	/**
	 * Same as request6 for slot 5, using its tab time and nvps5.
	 */
	private void request5() {
		tag_id = "5";

		if(adapter5.getCount()==0){
			nvps5.add(new BasicNameValuePair("time",pur1time5.getText().toString() ));
			nvps5.add(new BasicNameValuePair("address_id",ShardUtils.getPrefString(getActivity(), "cityid", "")));
			new Purchaselist(getActivity(), Courl, nvps5, FIVE, FIVE).execute();
		}
	}

	/**
	 * Same as request6 for slot 4, using its tab time and nvps4.
	 */
	private void request4() {
		tag_id = "4";

		if(adapter4.getCount()==0){
			nvps4.add(new BasicNameValuePair("time",pur1time4.getText().toString() ));
			nvps4.add(new BasicNameValuePair("address_id",ShardUtils.getPrefString(getActivity(), "cityid", "")));
			new Purchaselist(getActivity(), Courl, nvps4, FIVE, FOUR).execute();
		}
	}

	/**
	 * Same as request6 for slot 3, using its tab time and nvps3.
	 */
	private void request3() {
		tag_id = "3";

		if(adapter3.getCount()==0){
			nvps3.add(new BasicNameValuePair("time",pur1time3.getText().toString() ));
			nvps3.add(new BasicNameValuePair("address_id",ShardUtils.getPrefString(getActivity(), "cityid", "")));
			new Purchaselist(getActivity(), Courl, nvps3, FIVE, THIRD).execute();
		}
	}

	/**
	 * Same as request6 for slot 2, using its tab time and nvps2.
	 */
	private void request2() {
		tag_id = "2";

		if(adapter2.getCount()==0){
			nvps2.add(new BasicNameValuePair("time",pur1time2.getText().toString() ));
			nvps2.add(new BasicNameValuePair("address_id",ShardUtils.getPrefString(getActivity(), "cityid", "")));
			new Purchaselist(getActivity(), Courl, nvps2, FIVE, TWO).execute();
		}
	}

	/**
	 * Same as request6 for slot 1; its tab time comes from settime, so before settime runs the
	 * time sent is whatever the tab shows from the layout.
	 */
	private void request1() {
		tag_id = "1";

		if(adapter1.getCount()==0){
			nvps1.add(new BasicNameValuePair("time",pur1time1.getText().toString() ));
			nvps1.add(new BasicNameValuePair("address_id",ShardUtils.getPrefString(getActivity(), "cityid", "")));
			new Purchaselist(getActivity(), Courl, nvps1, FIVE, ONE).execute();
		}
	}
	//设置时间
	@Override
	public void settime(List<HashMap<String, String>> result) {
		Log.i("wwwwwwwwwwwwwwwwww", String.valueOf(result));
		// resultlist keeps the slots for timeEnd and setData.
		resultlist = result;
		// A null or empty result is ignored; otherwise it must hold at least six entries, each
		// with "time_for" and "state". Index k fills tab k + 1.
		if(result!=null && result.size()>0){
		pur1time1.setText(result.get(0).get("time_for"));
		pur1text1.setText(result.get(0).get("state"));
		pur1time2.setText(result.get(1).get("time_for"));
		pur1text2.setText(result.get(1).get("state"));
		pur1time3.setText(result.get(2).get("time_for"));
		pur1text3.setText(result.get(2).get("state"));
		pur1time4.setText(result.get(3).get("time_for"));
		pur1text4.setText(result.get(3).get("state"));
		pur1time5.setText(result.get(4).get("time_for"));
		pur1text5.setText(result.get(4).get("state"));
		pur1time6.setText(result.get(5).get("time_for"));
		pur1text6.setText(result.get(5).get("state"));
		// The current hour, minute and second are stored for remaindtime, which counts from them.
		Time t=new Time();
		t.setToNow();
		hour = t.hour;
		minute = t.minute;
		second = t.second;
		//判断当前时间 然后判断时间是否在范围内
		if(result.get(0).get("state").equals("即将开抢")){
			forecase1.setText("即将抢购     "+result.get(0).get("time_for")+"开始");
			remaindtime(result.get(0).get("time_for"),digtial1);
		}else{
			time1.setText("距离结束");
			remaindtime("24:00",digtial1);
		}
		if(result.get(1).get("state").equals("即将开抢")){
			forecase2.setText("即将抢购     "+result.get(1).get("time_for")+"开始");
			remaindtime(result.get(1).get("time_for"),digtial2);
		}else{
			time2.setText("距离结束");
			remaindtime("24:00",digtial2);
		}
		if(result.get(2).get("state").equals("即将开抢")){
			forecase3.setText("即将抢购     "+result.get(2).get("time_for")+"开始");
			remaindtime(result.get(2).get("time_for"),digtial3);
		}else{
			time3.setText("距离结束");
			remaindtime("24:00",digtial3);
		}
		if(result.get(3).get("state").equals("即将开抢")){
			forecase4.setText("即将抢购     "+result.get(3).get("time_for")+"开始");
			remaindtime(result.get(3).get("time_for"),digtial4);
		}else{
			time4.setText("距离结束");
			remaindtime("24:00",digtial4);
		}
		if(result.get(4).get("state").equals("即将开抢")){
			forecase5.setText("即将抢购     "+result.get(4).get("time_for")+"开始");
			remaindtime(result.get(4).get("time_for"),digtial5);
		}else{
			time5.setText("距离结束");
			remaindtime("24:00",digtial5);
		}
		if(result.get(5).get("state").equals("即将开抢")){
			forecase6.setText("即将抢购     "+result.get(5).get("time_for")+"开始");
			remaindtime(result.get(5).get("time_for"),digtial6);
		}else{
			time6.setText("距离结束");
			remaindtime("24:00",digtial6);
		}
		//定位到最后一个正在进行的时间段
		if(pur1text6.getText().toString().equals("抢购进行中")){
			tag_id="6";
			scrol(6, offest*5,result.get(5).get("time_for"));
			index = 5;
			Log.i("000000000", "00000000000");
		}else if(result.get(4).get("state").equals("抢购进行中")){
			tag_id="5";
			index = 4;
			scrol(5, offest*4,result.get(4).get("time_for"));
			Log.i("11111111111", "111111111111");
		}else if(result.get(3).get("state").equals("抢购进行中")){
			tag_id="4";
			index = 3;
			scrol(4, offest*3,result.get(3).get("time_for"));
		}else if(result.get(2).get("state").equals("抢购进行中")){
			tag_id="3";
			index = 2;
			Log.i("44444444444", "44444444444");
			scrol(3, offest*2,result.get(2).get("time_for"));
		}
		else if(result.get(1).get("state").equals("抢购进行中")){
			tag_id="2";
			Log.i("555555555", "5555555555");
			scrol(2, offest,result.get(1).get("time_for"));
			index = 1;
		}else if(result.get(0).get("state").equals("抢购进行中")){
			tag_id="1";
			Log.i("666666666666", "666666666");
			scrol(1, 0,result.get(0).get("time_for"));
			index = 0;
		}else{
			tag_id="3";
			index = 2;
			Log.i("77777777777", "7777777777");
			scrol(3, offest*2,result.get(2).get("time_for"));
		}
		}
	}

	/**
	 * 剩余时间的计算 传字符串 24:00 ----02:00
	 * @param timeclock 目标时间
	 * @param digtial1 倒计时控件
	 */
	private void remaindtime(String timeclock, TimeDownView digtial1) {
		Log.i("12232424354", timeclock+"");
		// Only the first two characters are read as the hour, so the time must start with a
		// two-digit hour such as 09:00; any minutes after it are not used, and a one-digit hour
		// like 9:00 makes parseInt throw NumberFormatException.
		String currtime = timeclock.substring(0, 2);
		// Seconds from now until that whole hour; for 24:00 this is the time left until midnight,
		// e.g. 86400 - 82800 = 3600 at 23:00:00.
		remindtime1 = Integer.parseInt(currtime)*60*60-hour*60*60-minute*60-second;//多少秒 最多24小时
		//remindtime1 %86400 y以天为单位 取模  秒以内
		long hours = remindtime1%86400/3600;
		long minutes = remindtime1%86400%3600/60;
		long second = remindtime1%86400%3600%60;
		long day = 0;
		long[] time ={//天，小时，分钟，秒
				day, hours, minutes, second,
		};
		// The times are set on every call; a running view just takes the new values, and run
		// starts only a view whose run flag is false, which timeEnd clears so an ended countdown
		// starts again.
		digtial1.setTimes(time);
		if (!digtial1.isRun()) {
			digtial1.run();
			digtial1.setRun(true);
		}
	}
	
	/**
	 * Opens slot one: selects page one - 1, remembers it in index, scrolls the strip to the
	 * absolute offset i and fetches that slot's list with time appended to its parameters.
	 */
	private void scrol(final int one,final int i,String time){
		Log.i("ITEM是多少", i+"");
		todayview.setCurrentItem(one-1);
		index = one-1;//记住当前item是第几个
		// scrollTo is absolute and posted, so it runs after the page change has been handled and
		// leaves the strip at i whatever relative scroll the page listener applied.
		scrollview.post(new Runnable() {
			@Override
			public void run() {
				scrollview.scrollTo(i, 0);
			}
		});
		Log.i("ITEM是多少", (one-1)+"");
		// Unlike the request methods, this fetches even when the slot's adapter already holds
		// items.
		if(one==1){
			nvps1.add(new BasicNameValuePair("time", time));
			new Purchaselist(getActivity(), Courl, nvps1, 5,one).execute();
		}else if(one==2){
			nvps2.add(new BasicNameValuePair("time", time));
			new Purchaselist(getActivity(), Courl, nvps2, 5,one).execute();
		}else if(one==3){
			nvps3.add(new BasicNameValuePair("time", time));
			new Purchaselist(getActivity(), Courl, nvps3, 5,one).execute();
		}else if(one==4){
			nvps4.add(new BasicNameValuePair("time", time));
			new Purchaselist(getActivity(), Courl, nvps4, 5,one).execute();
		}else if(one==5){
			nvps5.add(new BasicNameValuePair("time", time));
			new Purchaselist(getActivity(), Courl, nvps5, 5,one).execute();
		}else if(one==6){
			nvps6.add(new BasicNameValuePair("time", time));
			new Purchaselist(getActivity(), Courl, nvps6, 5,one).execute();
		}
	}
	/**
	 * 解析数据
	 * @param result2 返回的JSON
	 * @param num 第几个时间段
	 */
	public Integer parseJSON(String result2, int num) {
		JSONObject jsonObject;
		JSONArray ary;
		try {
			// Returns FOUR, that is 4, for a missing body or a message other than success, and
			// Purchaselist then returns 4 too. Otherwise it returns 0, also after a JSONException,
			// keeping the items parsed before the error.
			if(null==result2){
				return FOUR;
			}
			// The response is an object with message and body; body is read as text and parsed as
			// a JSON array, so a body that is no array throws JSONException.
			jsonObject = new JSONObject(result2);
			String message = jsonObject.getString("message");
			String body = jsonObject.getString("body");
			if (!message.equals("success")) {	
				return FOUR;
			}
			JSONObject obj;
			ary = new JSONArray(body);
			for (int i = 0; i < ary.length(); i++) {
				obj = ary.getJSONObject(i);
				// Each item must carry all sixteen keys read below; a missing one makes getString
				// throw JSONException, which ends the loop.
				hashmap = new HashMap<String, String>();
				hashmap.put("litpic", obj.getString("litpic"));
				hashmap.put("title", obj.getString("title"));
				Log.i("eeeeeeeeeeeeeeee", obj.getString("title"));
				hashmap.put("description", obj.getString("description"));
				hashmap.put("number", obj.getString("number"));
				// The formatted prices are stored under the shorter keys market_price and price,
				// which is what the rest of this file reads as well.
				hashmap.put("market_price", obj.getString("market_price_formated"));
				hashmap.put("price", obj.getString("price_formated"));
				hashmap.put("starttime", obj.getString("starttime"));
				hashmap.put("endtime", obj.getString("endtime"));
				hashmap.put("max_buy", obj.getString("max_buy"));
				hashmap.put("join_number", obj.getString("join_number"));
				hashmap.put("site", obj.getString("site"));
				hashmap.put("typeid", obj.getString("typeid"));
				hashmap.put("time_formated", obj.getString("time_formated"));
				hashmap.put("seller_number", obj.getString("seller_number"));
				hashmap.put("status", obj.getString("status"));
				hashmap.put("id", obj.getString("id"));
				// Items go to the fragment's list for slot num, which doInBackground created just
				// before; a num outside 1 to 6 drops them.
				switch (num) {
				case 1:
					purchaselist1.add(hashmap);
					break;
				case 2:
					purchaselist2.add(hashmap);
					break;
				case 3:
					purchaselist3.add(hashmap);
					break;
				case 4:
					purchaselist4.add(hashmap);
					break;
				case 5:
					purchaselist5.add(hashmap);
					break;
				case 6:
					purchaselist6.add(hashmap);
					break;
				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}


	
	/**
	 * 实现  每次滑动完成后再次粘贴
	 */
	@Override
	public void onScrollChanged(PageView.ScrollType scrollType) {
		// Runs when the strip's scroll state changes; only the idle state snaps the strip to a tab
		// and selects that tab's page.
		if (scrollType == PageView.ScrollType.IDLE) {
			Log.i("mmmmmmmmmmmmmmmm", scrollview.getScrollX()+"");
			currentdex = scrollview.getScrollX();//x
			// currentdex / offest is integer division, so the branch is the number of whole tab
			// widths scrolled and the remainder decides the snap. With offest 216: scrollX 300
			// gives branch 1 and remainder 84, under 108, so the strip moves back 84 px and page 1
			// is shown; scrollX 400 gives remainder 184, so it moves on 32 px and page 2 is shown.
			if(Math.round(currentdex / offest)==0){
				if (currentdex % offest < offest / 2) {// 跳到上一个View
					scrool(-currentdex % offest);
					// index is set before setCurrentItem so the page listener finds no distance to
					// scroll and only recolours and loads.
					index = 0;
					todayview.setCurrentItem(0);
				} else if(currentdex % offest==0){
					index = 0;
					todayview.setCurrentItem(0);
				}
				else {
					scrool(offest - currentdex % offest);
					index = 1;
					todayview.setCurrentItem(1);
				}
			}
			//如果poisition== 1
			else if(Math.round(currentdex / offest)==1){
				if (currentdex % offest < offest / 2) {// 跳到上一个View
					scrool(-currentdex % offest);
					index = 1;
					todayview.setCurrentItem(1);
				} else if(currentdex % offest==0){
					index = 1;
					todayview.setCurrentItem(1);
				}
				else {
					scrool(offest - currentdex % offest);
					index = 2;
					todayview.setCurrentItem(2);
				}
			}
			else if(Math.round(currentdex / offest)==2){
				if (currentdex % offest < offest / 2) {// 跳到上一个View
					scrool(-currentdex % offest);
					index = 2;
					todayview.setCurrentItem(2);
				} else if(currentdex % offest==0){
					index = 2;
					todayview.setCurrentItem(2);
				}
				else {
					scrool(offest - currentdex % offest);
					index = 3;
					todayview.setCurrentItem(3);
				}
			}
			else if(Math.round(currentdex / offest)==3){
				if (currentdex % offest < offest / 2) {// 跳到上一个View
					scrool(-currentdex % offest);
					index = 3;
					todayview.setCurrentItem(3);
				} else if(currentdex % offest==0){
					index = 3;
					todayview.setCurrentItem(3);
				}
				else {
					scrool(offest - currentdex % offest);
					index = 4;
					todayview.setCurrentItem(4);
				}
			}
			else if(Math.round(currentdex / offest)==4){
				if (currentdex % offest < offest / 2) {// 跳到上一个View
					// In this branch a remainder of zero selects page 4 without scrolling.
					if(currentdex % offest==0){
						index = 4;
						todayview.setCurrentItem(4);
						Log.i("0000000000", "1111111111");
					}else{
						scrool(-currentdex % offest);
						index = 4;
						todayview.setCurrentItem(4);
					}
				} 
				else {
					scrool(offest - currentdex % offest);
					index = 5;
					todayview.setCurrentItem(5);
				}
			}else if(Math.round(currentdex / offest)==5){
				index = 5;
				todayview.setCurrentItem(5);
			}
		}
	}

	/**
	 * Scrolls the strip by i pixels after 300 ms, a relative step that completes the snap chosen
	 * in onScrollChanged; negative values move it left.
	 */
	private void scrool(final int i) {//结束值
			scrollview.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scrollview.scrollBy(i, 0);
			}
		}, 300);
	}
	

	
	/**
	 * Required by the countdown listener; nothing happens here.
	 */
	@Override
	public void remainFiveMinutes() {
	}

	@Override
	public void timeEnd() {
		//如果1结束  展现2  如果2结束 展现3
		Time t=new Time();
		// The stored time of day is refreshed because remaindtime below counts from it.
		t.setToNow();
		hour = t.hour;
		minute = t.minute;
		second = t.second;
		Log.i("mg", "msg");
		// Slots are checked in order against the states stored by settime. The first slot still
		// stored as "即将开抢" is switched to in progress (in the stored states too), given a
		// countdown to midnight, shown and reloaded. Slot 6 is checked by its label text instead.
		if(resultlist.get(0).get("state").equals("即将开抢")){
			pur1text1.setText("抢购进行时");
			forecase1.setText("正在抢购");
			time1.setText("距离结束");
			// setRun(false) lets remaindtime start this view's countdown again.
			digtial1.setRun(false);
			remaindtime("24:00",digtial1);
			todayview.setCurrentItem(0);
			resultlist.get(0).put("state", "抢购进行中");
			// The slot is fetched with nvps1 as it stands, with no time pair added here.
			new Purchaselist(getActivity(), Courl, nvps1, 5,1).execute();	
		}else if(resultlist.get(1).get("state").equals("即将开抢")){
			pur1text2.setText("抢购进行时");
			forecase2.setText("正在抢购");
			time2.setText("距离结束");
			digtial2.setRun(false);
			remaindtime("24:00",digtial2);
			todayview.setCurrentItem(1);
			resultlist.get(1).put("state", "抢购进行中");
			new Purchaselist(getActivity(), Courl, nvps2, 5,2).execute();
		}else if(resultlist.get(2).get("state").equals("即将开抢")){
			pur1text3.setText("抢购进行时");
			forecase3.setText("正在抢购");
			time3.setText("距离结束");
			todayview.setCurrentItem(2);
			digtial3.setRun(false);
			remaindtime("24:00",digtial3);
			resultlist.get(2).put("state", "抢购进行中");
			new Purchaselist(getActivity(), Courl, nvps3, 5,3).execute();
		}else if(resultlist.get(3).get("state").equals("即将开抢")){
			pur1text4.setText("抢购进行时");
			digtial4.setRun(false);
			remaindtime("24:00",digtial4);
			forecase4.setText("正在抢购");
			time4.setText("距离结束");
			todayview.setCurrentItem(3);
			resultlist.get(3).put("state", "抢购进行中");
			new Purchaselist(getActivity(), Courl, nvps4, 5,4).execute();
		}else if(resultlist.get(4).get("state").equals("即将开抢")){
			pur1text5.setText("抢购进行时");
			digtial5.setRun(false);
			remaindtime("24:00",digtial5);
			forecase5.setText("正在抢购");
			time5.setText("距离结束");
			todayview.setCurrentItem(4);
			resultlist.get(4).put("state", "抢购进行中");
			new Purchaselist(getActivity(), Courl, nvps5, 5,5).execute();
		}else if(pur1text6.getText().toString().equals("即将开抢")){
			pur1text6.setText("抢购进行时");
			digtial6.setRun(false);
			remaindtime("24:00",digtial6);
			forecase6.setText("正在抢购");
			time6.setText("距离结束");
			todayview.setCurrentItem(5);
			// Slot 6's state is not written to resultlist, but its label now reads 抢购进行时, so a
			// later timeEnd no longer matches it.
			new Purchaselist(getActivity(), Courl, nvps6, 5,6).execute();
		}
	}


	/**
	 * Reloads the slot named by tag_id with its current parameters, then sets pullHandler; it
	 * stays set afterwards, so every later task's finish also calls loadmoreFinish(0) on this
	 * layout.
	 */
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		if(tag_id.equals("1")){
			task(nvps1, 1);
		}else if(tag_id.equals("2")){
			task(nvps2, 2);
		}else if(tag_id.equals("3")){
			task(nvps3,3);
		}else if(tag_id.equals("4")){
			task(nvps4, 4);
		}else if(tag_id.equals("5")){
			task(nvps5, 5);
		}else if(tag_id.equals("6")){
			task(nvps6, 6);
		}
		pullHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		};
		
	}

	/**
	 * Fetches slot tab with the given parameters; the STATE passed is 5, like every other caller.
	 */
	private void task(final ArrayList<NameValuePair> nvps,int tab) {
		new Purchaselist(getActivity(), Courl, nvps, 5,tab).execute();
	}

	/**
	 * No further page is requested; the load-more state is ended at once.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		viewfresh.loadmoreFinish(0);
	}

	/**
	 * Background fetch of one slot's offer list: doInBackground resets the lists, posts the
	 * parameters and parses into the list for num; onPostExecute shows a toast for codes 1 (no
	 * network) and 3 (request failed) or hands the slot's list to its adapter for 4 (rejected) and
	 * 8 (done).
	 */
	class Purchaselist extends AsyncTask<Void, Void, Integer> {

		private HashMap hashmap;
		private FragmentActivity activity;
		private String url;
		/**
		 * Parameters posted by getData; the fragment's nvps field is a different list.
		 */
		private ArrayList<NameValuePair> nvps1;
		private int dataResult;
		private int parseResult;
		/**
		 * Fetch mode; FIVE, SIX and 7 all fetch, and every caller in this file passes 5.
		 */
		private int STATE;
		/**
		 * Slot 1 to 6 whose list and adapter this task fills.
		 */
		private int num;
		// This task's own lists, which onPostExecute hands on: a task started after it replaces
		// the fragment's lists before this onPostExecute runs.
		private ArrayList<HashMap<String, String>> purchaselist1, purchaselist2, purchaselist3,
				purchaselist4, purchaselist5, purchaselist6;
		public Purchaselist(FragmentActivity activity, String url,
				ArrayList<NameValuePair> nvps1, int STATE,int num) {
			this.activity = activity;
			this.url = url;
			this.nvps1 = nvps1;
			this.STATE = STATE;
			this.num = num;//用于控制第几个
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Every run replaces all six lists with empty ones, keeping them for this task too.
			// Afterwards only the list for slot num holds data, and the others are what a later
			// clear call empties.
			purchaselist1 = TodayFragment.this.purchaselist1 = new ArrayList<HashMap<String, String>>();
			purchaselist2 = TodayFragment.this.purchaselist2 = new ArrayList<HashMap<String, String>>();
			purchaselist3 = TodayFragment.this.purchaselist3 = new ArrayList<HashMap<String, String>>();
			purchaselist4 = TodayFragment.this.purchaselist4 = new ArrayList<HashMap<String, String>>();
			purchaselist5 = TodayFragment.this.purchaselist5 = new ArrayList<HashMap<String, String>>();
			purchaselist6 = TodayFragment.this.purchaselist6 = new ArrayList<HashMap<String, String>>();
			// Without a connection nothing is fetched and 1 is returned, which onPostExecute turns
			// into the no-network toast; the lists were emptied above all the same.
			if (HttpUtils_2.isConnect(activity)) {
				// The three cases run the same steps: fetch, stop with 3 on failure, parse, stop
				// with 4 when parseJSON rejects. Any other STATE skips them and still returns 8.
				switch (STATE) {
				case FIVE:
					nvps.add(new BasicNameValuePair("page", String.valueOf(pagerAdapter)));
					dataResult = getData();
					if(dataResult==3){
						return 3;
					}
					// parseJSON reads the body that getData has just stored in the fragment's
					// result field.
					parseResult = parseJSON(result,num);
					if(parseResult==4){
						return 4;
					}
					break;
				case SIX:
					nvps.add(new BasicNameValuePair("page", String.valueOf(pagerAdapter)));
					dataResult = getData();
					if(dataResult==3){
						return 3;
					}
					parseResult = parseJSON(result,num);
					if(parseResult==4){
						return 4;
					}
					break;
				case 7:
					nvps.add(new BasicNameValuePair("page", String.valueOf(pagerAdapter)));
					dataResult = getData();
					if(dataResult==3){
						return 3;
					}
					parseResult = parseJSON(result,num);
					if (parseResult == 4) {
						return 4;
					}
					break;
				}
				return 8;
			}
			return 1;
		}

		/**
		 * Posts nvps1 to url through HttpUtils_2.send and returns 0 with the body stored in
		 * result, or 3 for a status other than 200 or for any exception.
		 */
		private int getData() {
			HttpResponse resp;
			try {
				Log.i("eat-->nvps", nvps1.toString());
				Log.i("ddddddddddddddddd", url);
				resp = HttpUtils_2.send(1, url, nvps1);
				Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");
				if (resp.getStatusLine().getStatusCode() != 200) {
					return 3;
				}
				// The body is stored in the fragment field result, which parseJSON then reads.
				// When send throws, 3 is returned, so a previous body is not parsed again.
				result = EntityUtils.toString(resp.getEntity(), "UTF-8");
				Log.i("===============", result);
			} catch (Exception e) {
				e.printStackTrace();
				return 3;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// This runs on the main thread, so the adapters are changed here and not in
			// doInBackground.
			switch (result) {
			case 1:
				Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(activity, R.string.request_data, Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// Since every task here has STATE 5, a rejected response still sets the slot's
				// adapter to this task's list for num, which is empty because parseJSON rejects
				// before adding any item.
				if(STATE==5){
					switch (num) {
					case 1:
						adapter1.setTravels(purchaselist1);
						adapter1.notifyDataSetChanged();
						break;
					case 2:
						adapter2.setTravels(purchaselist2);
						adapter2.notifyDataSetChanged();
						break;
					case 3:
						adapter3.setTravels(purchaselist3);
						adapter3.notifyDataSetChanged();
						break;
					case 4:
						adapter4.setTravels(purchaselist4);
						adapter4.notifyDataSetChanged();
						break;
					case 5:
						adapter5.setTravels(purchaselist5);
						adapter5.notifyDataSetChanged();
						break;
					case 6:
						adapter6.setTravels(purchaselist6);
						adapter6.notifyDataSetChanged();
						break;
					default:
						break;
					}
				}
				break;
			case 8:
				// The list for num kept by this task becomes its adapter's data.
				switch (num) {
				case 1:
					Log.i("aaaaaaaaaaaaaaaaaaa", "11111111111111");
					adapter1.setTravels(purchaselist1);
					adapter1.notifyDataSetChanged();
					break;
				case 2:
					Log.i("bbbbbbbbbbbbbbbbbb", "22222222222222");
					adapter2.setTravels(purchaselist2);
					adapter2.notifyDataSetChanged();
					break;
				case 3:
					Log.i("cccccccccccccccc", "33333333333333333");
					adapter3.setTravels(purchaselist3);
					adapter3.notifyDataSetChanged();

					break;
				case 4:
					Log.i("ddddddddddddddddd", "4444444444444444444");
					adapter4.setTravels(purchaselist4);
					adapter4.notifyDataSetChanged();
					break;
				case 5:
					Log.i("eeeeeeeeeeeeeeeeee", "555555555555555555");
					adapter5.setTravels(purchaselist5);
					adapter5.notifyDataSetChanged();

					break;
				case 6:
					Log.i("fffffffffffffff", "66666666666666");
					adapter6.setTravels(purchaselist6);
					adapter6.notifyDataSetChanged();
					break;
				default:
					break;
				}
				break;
			}
			// Ends a pending pull-to-refresh; pullHandler is null until the first onRefresh, and
			// the message carries the task's result code.
			if(pullHandler!=null){
				Message message = Message.obtain();
				message.obj = result;
				pullHandler.sendMessage(message);
			}
		};
	}
	
	/**
	 * Opens the detail page for a tapped offer, looked up in the adapter of the slot named by
	 * tag_id; row positions are one higher than list indexes because of the header.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//第0项是列表头
		if(position<1){
			return;
		}
		if(tag_id.equals("1")){
			//跳转到详情页面 给出position  条目的id  即artical的id
			String artical_id = (String) ((HashMap) adapter1.getTravel().get(position-1)).get("id");
			String state = (String) ((HashMap) adapter1.getTravel().get(position-1)).get("status");
			String number = (String) ((HashMap) adapter1.getTravel().get(position-1)).get("number");//购物总数
			String sellernumber = (String) ((HashMap) adapter1.getTravel().get(position-1)).get("seller_number");//已售卖
			// Remaining stock is number minus seller_number, e.g. 50 and 12 give 38; values that
			// are not whole numbers make parseInt throw NumberFormatException.
			int a = Integer.parseInt(number) - Integer.parseInt(sellernumber);//剩余
			tiao(artical_id,state,a);
		}else if(tag_id.equals("2")){
			String artical_id = (String) ((HashMap) adapter2.getTravel().get(position-1)).get("id");
			String state = (String) ((HashMap) adapter2.getTravel().get(position-1)).get("status");
			String number = (String) ((HashMap) adapter2.getTravel().get(position-1)).get("number");//购物总数
			String sellernumber = (String) ((HashMap) adapter2.getTravel().get(position-1)).get("seller_number");//已售卖
			int a = Integer.parseInt(number) - Integer.parseInt(sellernumber);//剩余
			tiao(artical_id, state,a);
		}
		else if(tag_id.equals("3")){
			String artical_id = (String) ((HashMap) adapter3.getTravel().get(position-1)).get("id");
			String state = (String) ((HashMap) adapter3.getTravel().get(position-1)).get("status");
			String number = (String) ((HashMap) adapter3.getTravel().get(position-1)).get("number");//购物总数
			String sellernumber = (String) ((HashMap) adapter3.getTravel().get(position-1)).get("seller_number");//已售卖
			int a = Integer.parseInt(number) - Integer.parseInt(sellernumber);//剩余
			tiao(artical_id, state,a);
		}
		else if(tag_id.equals("4")){
			String artical_id = (String) ((HashMap) adapter4.getTravel().get(position-1)).get("id");
			String state = (String) ((HashMap) adapter4.getTravel().get(position-1)).get("status");
			String number = (String) ((HashMap) adapter4.getTravel().get(position-1)).get("number");//购物总数
			String sellernumber = (String) ((HashMap) adapter4.getTravel().get(position-1)).get("seller_number");//已售卖
			int a = Integer.parseInt(number) - Integer.parseInt(sellernumber);//剩余
			tiao(artical_id, state,a);
		}
		else if(tag_id.equals("5")){
			String artical_id = (String) ((HashMap) adapter5.getTravel().get(position-1)).get("id");
			String state = (String) ((HashMap) adapter5.getTravel().get(position-1)).get("status");
			String number = (String) ((HashMap) adapter5.getTravel().get(position-1)).get("number");//购物总数
			String sellernumber = (String) ((HashMap) adapter5.getTravel().get(position-1)).get("seller_number");//已售卖
			int a = Integer.parseInt(number) - Integer.parseInt(sellernumber);//剩余
			tiao(artical_id, state,a);
		}
		else if(tag_id.equals("6")){
			String artical_id = (String) ((HashMap) adapter6.getTravel().get(position-1)).get("id");
			String state = (String) ((HashMap) adapter6.getTravel().get(position-1)).get("status");
			String number = (String) ((HashMap) adapter6.getTravel().get(position-1)).get("number");//购物总数
			String sellernumber = (String) ((HashMap) adapter6.getTravel().get(position-1)).get("seller_number");//已售卖
			int a = Integer.parseInt(number) - Integer.parseInt(sellernumber);//剩余
			tiao(artical_id, state,a);
		}
	}

	/**
	 * Starts PurchaseDetails with the offer id, its status, day "0" and the remaining count as an
	 * int extra.
	 */
	private void tiao(String artical_id,String state,int a) {
		intent = new Intent(getActivity(),PurchaseDetails.class);
		intent.putExtra("artical", artical_id);
		intent.putExtra("status", state);
		intent.putExtra("day", "0");
		intent.putExtra("number", a);//数量
		Log.i("artical_id", artical_id);
		startActivity(intent);
	}
	/**
	 * 当城市选择后  切换城市的时候  将影响到时间段 此处做出改动
	 */
	public void setData(String cityid) {
		// Reloads the current slot for a new city: the other five slot lists and adapters are
		// emptied, the slot's parameters are rebuilt from day and page, and the city id stored
		// under cityid and the slot's time_for from resultlist are added before fetching. It needs
		// resultlist from settime and slot lists made by an earlier Purchaselist.
		if(tag_id.equals("1")){
				clear1();
				// data1 rebuilds nvps1, dropping pairs from earlier loads, so one time and one
				// address_id are sent.
				data1();
				nvps1.add(new BasicNameValuePair("address_id",ShardUtils.getPrefString(getActivity(), "cityid", "")));
				nvps1.add(new BasicNameValuePair("time",resultlist.get(0).get("time_for") ));
				date(nvps1,1);
		}else if(tag_id.equals("2")){
				clear2();
				data2();
				nvps2.add(new BasicNameValuePair("address_id",ShardUtils.getPrefString(getActivity(), "cityid", "")));
				nvps2.add(new BasicNameValuePair("time",resultlist.get(1).get("time_for") ));
				date(nvps2,2);	
		}else if(tag_id.equals("3")){
				clear3();
				data3();
				nvps3.add(new BasicNameValuePair("address_id",ShardUtils.getPrefString(getActivity(), "cityid", "")));
				nvps3.add(new BasicNameValuePair("time",resultlist.get(2).get("time_for") ));
				date(nvps3,3);	
		}else if(tag_id.equals("4")){
				clear4();
				data4();
				nvps4.add(new BasicNameValuePair("address_id",ShardUtils.getPrefString(getActivity(), "cityid", "")));
				nvps4.add(new BasicNameValuePair("time",resultlist.get(3).get("time_for") ));
				date(nvps4,4);	
		}else if(tag_id.equals("5")){
				clear5();
				data5();
				nvps5.add(new BasicNameValuePair("address_id",ShardUtils.getPrefString(getActivity(), "cityid", "")));
				nvps5.add(new BasicNameValuePair("time",resultlist.get(4).get("time_for") ));
				date(nvps5,5);
		}else if(tag_id.equals("6")){
				clear6();
				data6();
				nvps6.add(new BasicNameValuePair("address_id",ShardUtils.getPrefString(getActivity(), "cityid", "")));
				nvps6.add(new BasicNameValuePair("time", resultlist.get(5).get("time_for")));
				date(nvps6,6);
		}
	}
	/**
	 * Empties slots 2 to 6 and shows them empty, leaving slot 1; each clear method leaves its own
	 * slot. The list fields must already exist, so a Purchaselist must have started before.
	 */
	private void clear1() {
		purchaselist2.clear();
		adapter2.setTravels(purchaselist2);
		adapter2.notifyDataSetChanged();
		purchaselist3.clear();
		adapter3.setTravels(purchaselist3);
		adapter3.notifyDataSetChanged();
		purchaselist4.clear();
		adapter4.setTravels(purchaselist4);
		adapter4.notifyDataSetChanged();
		
		purchaselist5.clear();
		adapter5.setTravels(purchaselist5);
		adapter5.notifyDataSetChanged();
		
		purchaselist6.clear();
		adapter6.setTravels(purchaselist6);
		adapter6.notifyDataSetChanged();
	}
	
	/**
	 * Empties slots 1 to 5, leaving slot 6.
	 */
	private void clear6() {
		purchaselist2.clear();
		adapter2.setTravels(purchaselist2);
		adapter2.notifyDataSetChanged();
		purchaselist3.clear();
		adapter3.setTravels(purchaselist3);
		adapter3.notifyDataSetChanged();	
		purchaselist4.clear();
		adapter4.setTravels(purchaselist4);
		adapter4.notifyDataSetChanged();
		
		purchaselist5.clear();
		adapter5.setTravels(purchaselist5);
		adapter5.notifyDataSetChanged();
		
		purchaselist1.clear();
		adapter1.setTravels(purchaselist1);
		adapter1.notifyDataSetChanged();
	}


	/**
	 * Empties every slot but 2.
	 */
	private void clear2() {
		purchaselist1.clear();
		adapter1.setTravels(purchaselist1);
		adapter1.notifyDataSetChanged();
		purchaselist3.clear();
		adapter3.setTravels(purchaselist3);
		adapter3.notifyDataSetChanged();

		purchaselist4.clear();
		adapter4.setTravels(purchaselist4);
		adapter4.notifyDataSetChanged();
		
		purchaselist5.clear();
		adapter5.setTravels(purchaselist5);
		adapter5.notifyDataSetChanged();
		
		purchaselist6.clear();
		adapter6.setTravels(purchaselist6);
		adapter6.notifyDataSetChanged();
	}


	/**
	 * Empties every slot but 3.
	 */
	private void clear3() {
		purchaselist2.clear();
		adapter2.setTravels(purchaselist2);
		adapter2.notifyDataSetChanged();

		purchaselist1.clear();
		adapter1.setTravels(purchaselist1);
		adapter1.notifyDataSetChanged();
		
		purchaselist4.clear();
		adapter4.setTravels(purchaselist4);
		adapter4.notifyDataSetChanged();
		
		purchaselist5.clear();
		adapter5.setTravels(purchaselist5);
		adapter5.notifyDataSetChanged();
		
		purchaselist6.clear();
		adapter6.setTravels(purchaselist6);
		adapter6.notifyDataSetChanged();
	
	}


	/**
	 * Empties every slot but 4.
	 */
	private void clear4() {
		purchaselist2.clear();
		adapter2.setTravels(purchaselist2);
		adapter2.notifyDataSetChanged();

		purchaselist3.clear();
		adapter3.setTravels(purchaselist3);
		adapter3.notifyDataSetChanged();
		
		purchaselist1.clear();
		adapter1.setTravels(purchaselist1);
		adapter1.notifyDataSetChanged();
		
		purchaselist5.clear();
		adapter5.setTravels(purchaselist5);
		adapter5.notifyDataSetChanged();
		
		purchaselist6.clear();
		adapter6.setTravels(purchaselist6);
		adapter6.notifyDataSetChanged();
	}


	/**
	 * Empties every slot but 5.
	 */
	private void clear5() {
		purchaselist2.clear();
		adapter2.setTravels(purchaselist2);
		adapter2.notifyDataSetChanged();

		purchaselist3.clear();
		adapter3.setTravels(purchaselist3);
		adapter3.notifyDataSetChanged();
		
		purchaselist4.clear();
		adapter4.setTravels(purchaselist4);
		adapter4.notifyDataSetChanged();
		
		purchaselist1.clear();
		adapter1.setTravels(purchaselist1);
		adapter1.notifyDataSetChanged();
		
		purchaselist6.clear();
		adapter6.setTravels(purchaselist6);
		adapter6.notifyDataSetChanged();
	}
	/**
	 * Fetches slot num with the given parameters as setData's last step.
	 */
	private void date(ArrayList<NameValuePair> nvps2, int num) {
		new Purchaselist(getActivity(), Courl, nvps2, 5,num).execute();
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
