/*
 * Shows the next day's six timed sale slots as list pages in a ViewPager, with a horizontal tab
 * strip kept in step and a countdown header on each page. onCreateView builds the strip and the
 * pages, then inittime starts Tomorrowtime with day=2; settime takes the slot list, fills the
 * labels and countdowns, and opens the third tab. Selecting a page by swipe, tab tap or strip
 * scroll moves the strip by offest per tab, recolors the tabs and fetches that tab's list if it is
 * empty. Purchaselist posts the tab's nvpsN to Courl, parseJSON fills purchaselistN, and
 * onPostExecute hands that list to the adapter. timeEnd and setData read resultlist, so settime
 * must run first.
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

import cn.dalrario.weinan.travel.Biz.Tomorrowtime;
import cn.dalrario.weinan.travel.PurchaseDetails;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.adapter.PurAdapter;
import cn.dalrario.weinan.travel.adapter.PurchaseAdapter;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.PageView;
import cn.dalrario.weinan.travel.view.PullToRefreshLayout;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for pull-to-refresh, tab clicks, list item taps, the strip's scroll state
 * and every header countdown. All six pages therefore report back to this one object, which tells
 * them apart by tags_id or by the clicked view's id.
 */
public class TomorrowFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener,
		View.OnClickListener, AdapterView.OnItemClickListener,PageView.ScrollViewListener,TimeDownView.ClockListener{

	private View view;
	private ViewPager todayview;
	/**
	 * The six tab labels: pur1timeN shows slot N's time and pur1textN its state. The colorN
	 * methods recolor them, and requestN and timeEnd read them back.
	 */
	private TextView pur1time1,pur1time2,pur1time3,pur1time4,pur1time5,pur1time6,pur1text1,pur1text2,pur1text3,pur1text4,pur1text5,pur1text6;
	/**
	 * Boxes in the tab strip; initwidget gives each one width offest, and only pur1 to pur6 are
	 * wired to onClick.
	 */
	private RelativeLayout purl1,purl2,purl3,purl4,purl5,purl6,purl8,purl9,purl10,purl11;
	private MyListView listview;
	/**
	 * The six list views that form the pager's pages; position k in this list is tab k+1.
	 */
	private ArrayList<ListView> list;
	private ArrayList<String> list1,list2,list3,list4,list5,list6;
	private PurchaseAdapter pagerAdapter;
	private ArrayList<Integer> listee;
	private PageView scrollview;
	private ViewGroup.LayoutParams paramslay1,paramslay2,paramslay3,paramslay4,paramslay5,paramslay6,paramslay8,paramslay9,paramslay10,paramslay11;
	/**
	 * One fifth of the screen width and also each tab box's width, so scrolling the strip by k
	 * times this value moves it exactly k tabs.
	 */
	private int offest;//scroll的偏移量
	/**
	 * Zero-based tab the strip is currently scrolled to. The page listener scrolls by the
	 * difference between the new page and this value, so it must be set before any setCurrentItem
	 * that should leave the strip where it is.
	 */
	private int index;
	private ViewPager viewpager1,viewpager2,viewpager3,viewpager4,viewpager5,viewpager6;
	private TextView forecase1,forecase2,forecase3,forecase4,forecase5,forecase6;
	private TextView time1,time2,time3,time4,time5,time6;
	private int windowwidgt;//屏幕宽度
	/**
	 * Countdown views, one per page header; each one calls timeEnd on this fragment.
	 */
	private TimeDownView digtial1,digtial2,digtial3,digtial4,digtial5,digtial6;
	private ImageView purl12;
	/**
	 * Result rows per tab. Each Purchaselist run replaces them and the clearN methods empty them;
	 * they are null until the first Purchaselist has run.
	 */
	private ArrayList<HashMap<String, String>> purchaselist,purchaselist1,purchaselist2,purchaselist3,purchaselist4,purchaselist5,purchaselist6;

	/**
	 * Created on the first pull refresh; from then on every Purchaselist completion sends it a
	 * message.
	 */
	private Handler pullHandler;

	/**
	 * Current tab as "1" to "6". It starts at "3" to match the third tab that settime opens, and
	 * it picks the list and parameters for refresh, item taps and setData.
	 */
	private String tags_id="3";
	private PurAdapter adapter1,adapter2,adapter3,adapter4,adapter5,adapter6;
	private PullToRefreshLayout viewfresh;
	private Intent intent;
	/**
	 * hour, minute and second hold the clock time captured by settime or timeEnd and feed
	 * remaindtime; remindtime1 is the last computed countdown in seconds.
	 */
	private int days,hour,minute,second,remindtime1,currentdex;
	/**
	 * Slot list given to settime: at least six maps with "time_for" and "state". timeEnd and
	 * setData index into it directly.
	 */
	private List<HashMap<String, String>> resultlist;
	private HashMap hashmap;
	/**
	 * Page number sent with every list request; nothing in this file changes it from 1.
	 */
	private int page1=1;
	/**
	 * url is the slot-time endpoint; Courl is the list endpoint that every Purchaselist posts to.
	 */
	private String url,Courl;
	/**
	 * Request parameters: nvps for the slot times and nvpsN for tab N's list. requestN, scrol and
	 * setData append to them, and onRefresh and timeEnd resend them as they stand.
	 */
	private ArrayList<NameValuePair> nvps,nvps1,nvps2,nvps3,nvps4,nvps5,nvps6;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.todaypurchase, null);
		todayview=(ViewPager) view.findViewById(R.id.todaypurchase);
		initwidget();
		initdata();
		inittime();
		return view;
	}
	/**
	 * Requests the slot times for day=2 from the purchase endpoint and hands this fragment to
	 * Tomorrowtime; settime is the public method that takes such a slot list.
	 */
	private void inittime() {
		nvps=new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("day","2"));
		url=Const.getPurchase(getActivity());
		new Tomorrowtime(getActivity(), url, nvps, this).execute();
	}
	/**
	 * Builds six list pages in the pager. Each gets a PurAdapter and one header holding start and
	 * end labels, an image pager and a countdown. It then prepares the request parameters. Because
	 * each list has one header, onItemClick subtracts one from the tapped position.
	 */
	private void initdata() {
		list=new ArrayList<ListView>();
		for(int i=0;i<6;i++){
		// A new MyListView for each page; the listview field keeps only the last one made.
		listview = new MyListView(getActivity());
		listview.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		list.add(listview);
		listview.setSelector(R.color.white);//去掉ListView点击后产生的黄色背景
		// Image loading through ImageLoader pauses while a list scrolls and also while it flings.
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		// All six lists share onItemClick, which picks the adapter by tags_id rather than by the
		// AdapterView it receives.
		listview.setOnItemClickListener(this);
		}
		pagerAdapter = new PurchaseAdapter(getActivity(), list);
		todayview.setAdapter(pagerAdapter);
		adapter1=new PurAdapter(getActivity(), list1);
		list.get(0).setAdapter(adapter1);
		View mHeard1 = getActivity().getLayoutInflater().inflate(
				R.layout.purchase_head, null);
		if (list.get(0).getHeaderViewsCount() == 0) {
			list.get(0).addHeaderView(mHeard1);
			forecase1=(TextView) mHeard1.findViewById(R.id.start_head);
			time1=(TextView) mHeard1.findViewById(R.id.end_head);
		  viewpager1=(ViewPager) mHeard1.findViewById(R.id.head_imag);
		  digtial1=(TimeDownView) mHeard1.findViewById(R.id.remainTime);
		  digtial1.setClockListener(this);
		  initphoto(viewpager1);
		}
		adapter2=new PurAdapter(getActivity(), list2);
		list.get(1).setAdapter(adapter2);
		View mHeard2 = getActivity().getLayoutInflater().inflate(
				R.layout.purchase_head, null);
		if (list.get(1).getHeaderViewsCount() == 0) {
			list.get(1).addHeaderView(mHeard2);
			 forecase2=(TextView) mHeard2.findViewById(R.id.start_head);
			 time2=(TextView) mHeard2.findViewById(R.id.end_head);
			viewpager2=(ViewPager) mHeard2.findViewById(R.id.head_imag);
			digtial2=(TimeDownView) mHeard2.findViewById(R.id.remainTime);
			digtial2.setClockListener(this);
			initphoto(viewpager2);
		}
		View mHeard3 = getActivity().getLayoutInflater().inflate(
				R.layout.purchase_head, null);
		if (list.get(2).getHeaderViewsCount() == 0) {
			list.get(2).addHeaderView(mHeard3);
		 forecase3=(TextView) mHeard3.findViewById(R.id.start_head);
		 time3=(TextView) mHeard3.findViewById(R.id.end_head);
			viewpager3=(ViewPager) mHeard3.findViewById(R.id.head_imag);
			digtial3=(TimeDownView) mHeard3.findViewById(R.id.remainTime);
			digtial3.setClockListener(this);
			initphoto(viewpager3);
		}
		adapter3=new PurAdapter(getActivity(), list3);
		list.get(2).setAdapter(adapter3);
		adapter4=new PurAdapter(getActivity(), list4);
		list.get(3).setAdapter(adapter4);
		View mHeard4= getActivity().getLayoutInflater().inflate(
				R.layout.purchase_head, null);
		if (list.get(3).getHeaderViewsCount() == 0) {
			list.get(3).addHeaderView(mHeard4);
		 forecase4=(TextView) mHeard4.findViewById(R.id.start_head);
		 time4=(TextView) mHeard4.findViewById(R.id.end_head);
			viewpager4=(ViewPager) mHeard4.findViewById(R.id.head_imag);
			digtial4=(TimeDownView) mHeard4.findViewById(R.id.remainTime);
			digtial4.setClockListener(this);
			initphoto(viewpager4);
		}
		adapter5=new PurAdapter(getActivity(), list5);
		list.get(4).setAdapter(adapter5);
		View mHeard5= getActivity().getLayoutInflater().inflate(
				R.layout.purchase_head, null);
		if (list.get(4).getHeaderViewsCount() == 0) {
			list.get(4).addHeaderView(mHeard5);
		 	forecase5=(TextView) mHeard5.findViewById(R.id.start_head);
		 	time5=(TextView) mHeard5.findViewById(R.id.end_head);
			viewpager5=(ViewPager) mHeard5.findViewById(R.id.head_imag);
			digtial5=(TimeDownView) mHeard5.findViewById(R.id.remainTime);
			digtial5.setClockListener(this);
			initphoto(viewpager5);
		}
		adapter6=new PurAdapter(getActivity(), list6);
		list.get(5).setAdapter(adapter6);
		View mHeard6= getActivity().getLayoutInflater().inflate(
				R.layout.purchase_head, null);
		if (list.get(5).getHeaderViewsCount() == 0) {
			list.get(5).addHeaderView(mHeard6);
		 forecase6=(TextView) mHeard6.findViewById(R.id.start_head);
		 time6=(TextView) mHeard6.findViewById(R.id.end_head);
			viewpager6=(ViewPager) mHeard6.findViewById(R.id.head_imag);
			digtial6=(TimeDownView) mHeard6.findViewById(R.id.remainTime);
			digtial6.setClockListener(this);
			initphoto(viewpager6);
		}
		initnetwork();
	}
	/**
	 * Builds tab 1's base parameters, day=2 and the page. The tab's time and address_id are
	 * appended later by request1 or setData, and setData calls this again to start from scratch.
	 */
	private void data1(){
		nvps1=new ArrayList<NameValuePair>();
		nvps1.add(new BasicNameValuePair("day","2"));
		nvps1.add(new BasicNameValuePair("page",String.valueOf(page1)));
	}
	/**
	 * data2 to data6 repeat data1, each for its own tab's parameter list.
	 */
	private void data2(){
		nvps2=new ArrayList<NameValuePair>();
		nvps2.add(new BasicNameValuePair("day","2"));
		nvps2.add(new BasicNameValuePair("page",String.valueOf(page1)));
	}
	private void data3(){
		nvps3=new ArrayList<NameValuePair>();
		nvps3.add(new BasicNameValuePair("day","2"));
		nvps3.add(new BasicNameValuePair("page",String.valueOf(page1)));
	}
	private void data4(){
		nvps4=new ArrayList<NameValuePair>();
		nvps4.add(new BasicNameValuePair("day","2"));
		nvps4.add(new BasicNameValuePair("page",String.valueOf(page1)));
	}
	private void data5(){
		nvps5=new ArrayList<NameValuePair>();
		nvps5.add(new BasicNameValuePair("day","2"));
		nvps5.add(new BasicNameValuePair("page",String.valueOf(page1)));
	}
	private void data6(){
		nvps6=new ArrayList<NameValuePair>();
		nvps6.add(new BasicNameValuePair("day","2"));
		nvps6.add(new BasicNameValuePair("page",String.valueOf(page1)));
	}
	private void initnetwork() {
		data1();
		data2();
		data3();
		data4();
		data5();
		data6();
		// Every tab's list is posted to this one endpoint; the tabs differ only in their
		// parameters.
		Courl=Const.getPurchaselist(getActivity());
		// With six pages, a limit of 6 keeps every page and its header countdown alive while
		// another page is shown.
		todayview.setOffscreenPageLimit(6);//设置预加载
		// On each page change the strip moves by (new page minus index) times offest, then the tab
		// is recolored, index is updated and the tab's list is fetched if empty. For example,
		// going from index 1 to page 4 scrolls by 3×offest; if index already equals the page,
		// nothing scrolls.
		todayview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					if(index==2){
						scrollview.scrollBy(-offest*2, 0);
						}else if(index==1){
							scrollview.scrollBy(-offest, 0);
						}else if(index==3){
							scrollview.scrollBy(-offest*3, 0);
						}else if(index==4){
							scrollview.scrollBy(-offest*4, 0);
						}else if(index==5){
							scrollview.scrollBy(-offest*5, 0);
						}
					index=arg0;
					color1();
					request1();
					break;
				case 1:
					if(index==2){
						scrollview.scrollBy(-offest, 0);
					}else if(index==0){
						scrollview.scrollBy(offest, 0);
					}else if(index==3){
						scrollview.scrollBy(-offest*2, 0);
					}else if(index==4){
						scrollview.scrollBy(-offest*3, 0);
					}else if(index==5){
						scrollview.scrollBy(-offest*4, 0);
					}
					color2();
					index=arg0;
					request2();
					break;
				case 2:
					if(index==0){
						scrollview.scrollBy(offest*2, 0);
					}else if(index==1){
						scrollview.scrollBy(offest, 0);
					}else if(index==3){
						scrollview.scrollBy(-offest, 0);
					}else if(index==4){
						scrollview.scrollBy(-offest*2, 0);
					}else if(index==5){
						scrollview.scrollBy(-offest*3, 0);
					}
					Log.i("ssssssssss", String.valueOf(offest*2));
					index=arg0;
					color3();
					request3();
					break;
				case 3:
					if(index==2){
						scrollview.scrollBy(offest, 0);
					}else if(index==4){
						scrollview.scrollBy(-offest, 0);
					}else if(index==1){
						scrollview.scrollBy(offest*2, 0);
					}else if(index==5){
						scrollview.scrollBy(-offest*2, 0);
					}else if(index==0){
						scrollview.scrollBy(offest*3, 0);
					}
					
					color4();
					index=arg0;
					request4();
					break;
					
				case 4:
					Log.i("mmmmmmmmmmm", "index=="+index);
					if(index==2){
						scrollview.scrollBy(offest*2, 0);
					}else if(index==3){
						scrollview.scrollBy(offest, 0);
					}else if(index==5){
						scrollview.scrollBy(-offest, 0);
					}else if(index==0){
						scrollview.scrollBy(offest*4, 0);
					}else if(index==1){
						scrollview.scrollBy(offest*3, 0);
					}
					index=arg0;
					color5();
					request5();
					break;
				case 5:
					Log.i("zzzzzzzzzzzzzzz", index+"   "+"sssss");
					if(index==3){
						Log.i("====", index+"==ooo==");
						scrollview.scrollBy(offest*2, 0);
					}else if(index==4){
						Log.i("====", index+"========");
						scrollview.scrollBy(offest, 0);
					}else if(index==2){
						scrollview.scrollBy(offest*3, 0);
					}else if(index==1){
						scrollview.scrollBy(offest*4, 0);
					}else if(index==0){
						scrollview.scrollBy(offest*5, 0);
					}
					color6();
					index=arg0;
					request6();
					break;
				default:
					break;
				}
				
				
			}

			// Makes tab 6 current for refresh and taps, and fetches its list only while its
			// adapter is empty. It first appends the tab's shown time and the saved city id to
			// nvps6, and those pairs stay there for later onRefresh calls.
			private void request6() {
				tags_id="6";
				if(adapter6.getCount()==0){
					nvps6.add(new BasicNameValuePair("time", pur1time6.getText().toString()));
					// The city id is read from the "cityid" preference, with "" given as the
					// fallback argument.
					nvps6.add(new BasicNameValuePair("address_id", ShardUtils.getPrefString(getActivity(), "cityid", "")));
					// STATE 5 is the mode in which a parse failure still hands the fresh list to
					// the adapter; num 6 routes the rows to purchaselist6 and adapter6.
					new Purchaselist(getActivity(), Courl, nvps6, 5, 6).execute();
				}
				
			}

			// request5 through request1 follow the same steps for their own tab, adapter and
			// parameter list.
			private void request5() {
				tags_id="5";
				if(adapter5.getCount()==0){
					nvps5.add(new BasicNameValuePair("time", pur1time5.getText().toString()));
					nvps5.add(new BasicNameValuePair("address_id", ShardUtils.getPrefString(getActivity(), "cityid", "")));
					new Purchaselist(getActivity(), Courl, nvps5, 5, 5).execute();
				}
				
			}

			private void request4() {
				tags_id="4";
				if(adapter4.getCount()==0){
					nvps4.add(new BasicNameValuePair("time", pur1time4.getText().toString()));
					nvps4.add(new BasicNameValuePair("address_id", ShardUtils.getPrefString(getActivity(), "cityid", "")));
					new Purchaselist(getActivity(), Courl, nvps4, 5, 4).execute();
				}
				
			}

			private void request3() {
				tags_id="3";
				if(adapter3.getCount()==0){
					nvps3.add(new BasicNameValuePair("time", pur1time3.getText().toString()));
					nvps3.add(new BasicNameValuePair("address_id", ShardUtils.getPrefString(getActivity(), "cityid", "")));
					new Purchaselist(getActivity(), Courl, nvps3, 5, 3).execute();
				}
				
			}

			private void request2() {
				tags_id="2";
				if(adapter2.getCount()==0){
					nvps2.add(new BasicNameValuePair("time", pur1time2.getText().toString()));
					nvps2.add(new BasicNameValuePair("address_id", ShardUtils.getPrefString(getActivity(), "cityid", "")));
					new Purchaselist(getActivity(), Courl, nvps2, 5, 2).execute();
				}
				
			}

			private void request1() {
				tags_id="1";
				if(adapter1.getCount()==0){
					nvps1.add(new BasicNameValuePair("time", pur1time1.getText().toString()));
					nvps1.add(new BasicNameValuePair("address_id", ShardUtils.getPrefString(getActivity(), "cityid", "")));
					new Purchaselist(getActivity(), Courl, nvps1, 5, 1).execute();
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
	 * Marks tab 1 as selected: its time and state labels turn white and the other ten labels take
	 * the grave color.
	 */
	protected void color1() {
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
	/**
	 * Same pattern as color1, with tab 2 in white; color3 to color6 below do the same for their
	 * own tabs.
	 */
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
	private void initphoto(ViewPager viewpager) {
		
	}
	/**
	 * Wires pull-to-refresh, sets up the tab strip's scrolling and sizing, and looks up the twelve
	 * tab labels.
	 */
	private void initwidget() {
		viewfresh = (PullToRefreshLayout) view.findViewById(R.id.view);
		viewfresh.setOnRefreshListener(this);
		listee=new ArrayList<Integer>();
		listee.add(R.drawable.tmh_1);
		listee.add(R.drawable.tmh_2);
		listee.add(R.drawable.tmh_3);
		listee.add(R.drawable.tmh_4);
		init();
		purl12=(ImageView) view.findViewById(R.id.center_imag);
		scrollview=(PageView) view.findViewById(R.id.purchase_scroll);
		 // The PageView gets a main-thread Handler and reports scroll-state changes to
		 // onScrollChanged, which snaps the strip to a tab edge.
		 Handler handler=new Handler();
		 scrollview.setHandler(handler);
		scrollview.setOnScrollStateChangedListener(this);
		//初始化scroll偏移量
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowwidgt = dm.widthPixels;
		// For example, a 1080-pixel-wide screen gives offest 216, so five tab boxes fill the width
		// and later ones sit off-screen until the strip scrolls.
		offest=windowwidgt/5;
		purl1=(RelativeLayout) view.findViewById(R.id.pur1);//设置导航标题宽度
		paramslay1=purl1.getLayoutParams();
		paramslay1.width=offest;
		purl1.setLayoutParams(paramslay1);
		purl2=(RelativeLayout) view.findViewById(R.id.pur2);
		paramslay2=purl2.getLayoutParams();
		paramslay2.width=offest;
		purl2.setLayoutParams(paramslay2);
		purl3=(RelativeLayout) view.findViewById(R.id.pur3);
		paramslay3=purl3.getLayoutParams();
		paramslay3.width=offest;
		purl3.setLayoutParams(paramslay3);
		purl4=(RelativeLayout) view.findViewById(R.id.pur4);
		paramslay4=purl4.getLayoutParams();
		paramslay4.width=offest;
		purl4.setLayoutParams(paramslay4);
		purl5=(RelativeLayout) view.findViewById(R.id.pur5);
		paramslay5=purl5.getLayoutParams();
		paramslay5.width=offest;
		purl5.setLayoutParams(paramslay5);
		purl6=(RelativeLayout) view.findViewById(R.id.pur6);
		paramslay6=purl6.getLayoutParams();
		paramslay6.width=offest;
		purl6.setLayoutParams(paramslay6);
		// pur8 to pur11 get the same width but, unlike the first six boxes, no click listener.
		purl8=(RelativeLayout) view.findViewById(R.id.pur8);
		paramslay8=purl8.getLayoutParams();
		paramslay8.width=offest;
		purl8.setLayoutParams(paramslay8);
		purl9=(RelativeLayout) view.findViewById(R.id.pur9);
		paramslay9=purl9.getLayoutParams();
		paramslay9.width=offest;
		purl9.setLayoutParams(paramslay9);
		purl10=(RelativeLayout) view.findViewById(R.id.pur10);
		paramslay10=purl10.getLayoutParams();
		paramslay10.width=offest;
		purl10.setLayoutParams(paramslay10);
		purl11=(RelativeLayout) view.findViewById(R.id.pur11);
		paramslay11=purl11.getLayoutParams();
		paramslay11.width=offest;
		purl11.setLayoutParams(paramslay11);
		pur1time1=(TextView) view.findViewById(R.id.purtime1);
		pur1text1=(TextView) view.findViewById(R.id.purtext1);
		pur1time2=(TextView) view.findViewById(R.id.purtime2);
		pur1text2=(TextView) view.findViewById(R.id.purtext2);
		pur1time3=(TextView) view.findViewById(R.id.purtime3);
		pur1text3=(TextView) view.findViewById(R.id.purtext3);
		pur1time4=(TextView) view.findViewById(R.id.purtime4);
		pur1text4=(TextView) view.findViewById(R.id.purtext4);
		pur1time5=(TextView) view.findViewById(R.id.purtime5);
		pur1text5=(TextView) view.findViewById(R.id.purtext5);
		pur1time6=(TextView) view.findViewById(R.id.purtime6);
		pur1text6=(TextView) view.findViewById(R.id.purtext6);
		// Only these six boxes respond to taps; onClick maps each one to its page.
		purl1.setOnClickListener(this);
		purl2.setOnClickListener(this);
		purl3.setOnClickListener(this);
		purl4.setOnClickListener(this);
		purl5.setOnClickListener(this);
		purl6.setOnClickListener(this);
		
	}
	private void init() {
	}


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
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		if(tags_id.equals("1")){
			task(nvps1,1);
		}else if(tags_id.equals("2")){
			task(nvps2,2);
		}else if(tags_id.equals("3")){
			task(nvps3,3);
		}else if(tags_id.equals("4")){
			task(nvps4,4);
		}else if(tags_id.equals("5")){
			task(nvps5,5);
		}else if(tags_id.equals("6")){
			task(nvps6,6);
		}
		pullHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Ends the layout's loading state whatever code the task returned; the message's
				// object is not read.
				pullToRefreshLayout.loadmoreFinish(0);
			};
		};
	}
	/**
	 * Starts a STATE 5 list fetch for tab num with the given parameters.
	 */
	private void task(ArrayList<NameValuePair> nvps2,int num) {
		new Purchaselist(getActivity(), Courl, nvps2, 5,num).execute();
		
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		viewfresh.loadmoreFinish(0);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		String artical_id,state;
		// Position 0 is the header view, so taps on it are ignored. A row at position p maps to
		// data index p−1; for example, the first row sits at position 1 and reads item 0.
		if(arg2<1){
			return;
		}
		// tags_id names the tab on screen, so the current page's adapter supplies the item's id
		// and status.
		if(tags_id.equals("1")){
			artical_id=(String) adapter1.getTravel().get(arg2-1).get("id");
			state=(String) adapter1.getTravel().get(arg2-1).get("status");
		tiao(artical_id,state);
		}else if(tags_id.equals("2")){
			artical_id=(String) adapter2.getTravel().get(arg2-1).get("id");
			state=(String) adapter2.getTravel().get(arg2-1).get("status");
			tiao(artical_id,state);
			
		}else if(tags_id.equals("3")){
			artical_id=(String) adapter3.getTravel().get(arg2-1).get("id");
			state=(String) adapter3.getTravel().get(arg2-1).get("status");
			tiao(artical_id,state);
			
		}else if(tags_id.equals("4")){
			artical_id=(String) adapter4.getTravel().get(arg2-1).get("id");
			state=(String) adapter4.getTravel().get(arg2-1).get("status");
			tiao(artical_id,state);
			
		}else if(tags_id.equals("5")){
			artical_id=(String) adapter5.getTravel().get(arg2-1).get("id");
			state=(String) adapter5.getTravel().get(arg2-1).get("status");
			tiao(artical_id,state);
			
		}else if(tags_id.equals("6")){
			artical_id=(String) adapter6.getTravel().get(arg2-1).get("id");
			state=(String) adapter6.getTravel().get(arg2-1).get("status");
			tiao(artical_id,state);
		}
	
	}
	/**
	 * Opens PurchaseDetails for the tapped item, passing its id as "artical", its status as
	 * "status" and "day" as "1".
	 */
	private void tiao(String artical_id, String state) {
		intent=new Intent(getActivity(),PurchaseDetails.class);
		intent.putExtra("artical", artical_id);
		intent.putExtra("day", "1");
		intent.putExtra("status", state);
		Log.i("artical_id", artical_id);
		startActivity(intent);
	}
	@Override
	public void timeEnd() {// 结束
		// Captures the clock for remaindtime, which the sixth-slot branch calls with "24:00".
		Time t=new Time();
		t.setToNow();
		hour=t.hour;
		minute=t.minute;
		second=t.second;
		 Log.i("mg","msg" );
		// Acts on the first slot, in order, whose state still reads 即将开抢. It marks that slot as
		// under way (in resultlist too), stops its countdown, jumps the pager and strip to it and
		// reloads its list.
		// The sixth slot is judged by its tab label rather than by resultlist.
		if(resultlist.get(0).get("state").equals("即将开抢")){
			pur1text1.setText("抢购进行时");
			forecase1.setText("正在抢购");
			time1.setText("距离结束");
			todayview.setCurrentItem(0);
			index=0;
			digtial1.setRun(false);
			resultlist.get(0).put("state", "抢购进行中");
			Log.i("aaaaaaaaaaaaaaaaaa", "aaaaaaaaaaaaaaa");
			// scrollTo sets an absolute position, so the strip ends at this tab's place whatever
			// relative scroll onPageSelected made during setCurrentItem; slot k sits at k×offest.
			scrollview.scrollTo(0,0);
			// Reloads with nvps1 as it stands, which holds the tab's time and address_id only if
			// request1 or setData already added them.
			new Purchaselist(getActivity(), Courl, nvps1, 5, 1).execute();
			
		}else if(resultlist.get(1).get("state").equals("即将开抢")){
			pur1text2.setText("抢购进行时");
			forecase2.setText("正在抢购");
			time2.setText("距离结束");
			todayview.setCurrentItem(1);
			
			Log.i("bbbbbbbbbbbbbbbbbbb", "bbbbbbbbbbbbbbbbbbb");
			index=1;
			digtial2.setRun(false);
			resultlist.get(1).put("state", "抢购进行中");
			scrollview.scrollTo(offest,0);
			new Purchaselist(getActivity(), Courl, nvps2, 5, 2).execute();
		}else if(resultlist.get(2).get("state").equals("即将开抢")){
			pur1text3.setText("抢购进行时");
			time3.setText("距离结束");
			todayview.setCurrentItem(2);
			index=2;
			digtial3.setRun(false);
			resultlist.get(2).put("state", "抢购进行中");
			Log.i("ccccccccccccccccc", "cccccccccccccccccc");
			scrollview.scrollTo(offest*2,0);
			new Purchaselist(getActivity(), Courl, nvps3, 5, 3).execute();
		}else if(resultlist.get(3).get("state").equals("即将开抢")){
			pur1text4.setText("抢购进行时");
			forecase4.setText("正在抢购");
			time4.setText("距离结束");
			todayview.setCurrentItem(3);
			Log.i("dddddddddddddddd", "dddddddddddddddddd");
			scrollview.scrollTo(offest*3, 0);
			index=3;
			digtial4.setRun(false);
			resultlist.get(3).put("state", "抢购进行中");
			new Purchaselist(getActivity(), Courl, nvps4, 5, 4).execute();
		}else if(resultlist.get(4).get("state").equals("即将开抢")){
			pur1text5.setText("抢购进行时");
			forecase5.setText("正在抢购");
			time5.setText("距离结束");
			Log.i("eeeeeeeeeeeeee", "eeeeeeeeeeeeee");
			todayview.setCurrentItem(4);
			index=4;
			digtial5.setRun(false);
			resultlist.get(4).put("state", "抢购进行中");
			scrollview.scrollTo(offest*4, 0);
			new Purchaselist(getActivity(), Courl, nvps5, 5, 5).execute();
		}else if(pur1text6.getText().toString().equals("即将开抢")){
			pur1text6.setText("抢购进行时");
			digtial6.setRun(false);
			// With "24:00" the countdown runs to the end of the next day: at 23:00:00 it gives
			// 86400 − 82800 + 86400 = 90000 seconds, shown as 1 day and 1 hour.
			remaindtime("24:00",digtial6);
			forecase6.setText("正在抢购");
			time6.setText("距离结束");
			Log.i("fffffffffffff", "ffffffffffff");
			todayview.setCurrentItem(5);
			Log.i("wwwwwwwwwwwwwwwww", "uuuuuuuuuuuuuuuuuuuuuuu");
			new Purchaselist(getActivity(), Courl, nvps6, 5, 6).execute();
		}
	}
	@Override
	public void remainFiveMinutes() {// 即将结束的行为
		
	}
	/**
	 * Posts one tab's parameters on a worker thread, parses the reply into that tab's list, and
	 * hands the list to the tab's adapter on the main thread. Result codes are 1 for no network, 3
	 * for an HTTP status other than 200, 4 for no reply body or a message other than "success",
	 * and 8 for done. STATE 5, 6 and 7 take the same fetch path; any other STATE returns 8 without
	 * a request.
	 */
	class Purchaselist extends AsyncTask<Void, Void, Integer>{
		private FragmentActivity activity;
		private String url;
		/**
		 * The tab's parameter list, shared with the fragment; the request sends whatever it holds
		 * when doInBackground runs.
		 */
		private ArrayList<NameValuePair> nvps1;
		/**
		 * STATE picks the fetch mode and num the tab from 1 to 6; r and inta hold the getData and
		 * parseJSON results.
		 */
		private int STATE,num ,r,inta;
		/**
		 * Raw reply body; it stays null if getData fails with an exception, which parseJSON then
		 * reports as 4.
		 */
		private String result;
		private HashMap hashmap;
		// This task's own lists, which onPostExecute hands on: a task started after it replaces
		// the fragment's lists before this onPostExecute runs.
		private ArrayList<HashMap<String,String>> purchaselist1,purchaselist2,purchaselist3,purchaselist4,purchaselist5,purchaselist6;
		public Purchaselist(FragmentActivity activity, String url,
				ArrayList<NameValuePair> nvps1, int STATE,int num) {
			this.activity = activity;
			this.url = url;
			this.nvps1 = nvps1;
			this.STATE = STATE;
			this.num=num;
		}
		@Override
		protected Integer doInBackground(Void... arg0) {
			// All six result lists are replaced with new empty lists on every run, whichever tab
			// was asked for; this task keeps its own. Only the list for num is handed to an
			// adapter in onPostExecute.
			purchaselist1=TomorrowFragment.this.purchaselist1=new ArrayList<HashMap<String,String>>();
			purchaselist2=TomorrowFragment.this.purchaselist2=new ArrayList<HashMap<String,String>>();
			purchaselist3=TomorrowFragment.this.purchaselist3=new ArrayList<HashMap<String,String>>();
			purchaselist4=TomorrowFragment.this.purchaselist4=new ArrayList<HashMap<String,String>>();
			purchaselist5=TomorrowFragment.this.purchaselist5=new ArrayList<HashMap<String,String>>();
			purchaselist6=TomorrowFragment.this.purchaselist6=new ArrayList<HashMap<String,String>>();
			// With no connection the task returns 1 and sends nothing.
			if (HttpUtils_2.isConnect(activity)) {
				switch (STATE) {
				case 5:
					r=getData();
					if(r==3) return 3;
					// parseJSON is the fragment's method and appends to the fragment's
					// purchaselistN fields, which at this point are the lists this task has just
					// created.
					inta=parseJSON(result,num);
					if(inta==4) return 4;
					break;
				case 6:
					r=getData();
					if(r==3) return 3;
					inta=parseJSON(result,num);
					if(inta==4) return 4;
					break;
				case 7:
					r=getData();
					if(r==3) return 3;
					inta=parseJSON(result,num);
					if(inta==4) return 4;
					break;
				default:
					break;
				}
				// Reached after a parse that returned 0, including one cut short by a JSON error,
				// so rows parsed before the error still show as a success.
				return 8;

			} else {
				return 1;

			}
		}

		/**
		 * Sends nvps1 to url through HttpUtils_2.send with mode 1 and stores the UTF-8 body in
		 * result. It returns 3 for any status other than 200 and 0 otherwise; an exception is only
		 * printed and also gives 0, with result left unset.
		 */
		private int getData() {
			try {
				Log.i("eat-->nvps", nvps1.toString());
				Log.i("ddddddddddddddddd", url);
				HttpResponse resp = HttpUtils_2.send(1, url, nvps1);
				Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");
				if (resp.getStatusLine().getStatusCode() != 200)
					return 3;// 数据请求失败
				result = EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);
				Log.i("===============", result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;

		}
		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 8://成功
				switch (num) {
				case 1:
					 Log.i("mmmmmssssggggg", "msglll");
					adapter1.setTravels(purchaselist1);
					adapter1.notifyDataSetChanged();
					break;
				case 2:
					 Log.i("mmmmmssssggggg", "msglll");
					adapter2.setTravels(purchaselist2);
					adapter2.notifyDataSetChanged();
					break;
					
				case 3:
					 Log.i("mmmmmssssggggg", "msglll");
					adapter3.setTravels(purchaselist3);
					adapter3.notifyDataSetChanged();
					break;
				case 4:
					 Log.i("mmmmmssssggggg", "msglll");
					adapter4.setTravels(purchaselist4);
					adapter4.notifyDataSetChanged();
					break;
				case 5:
					 Log.i("mmmmmssssggggg", "msglll");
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
				break;
			case 1://没网络
				Toast.makeText(activity, R.string.no_network, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3://请求数据失败
				Toast.makeText(activity, R.string.request_data, Toast.LENGTH_SHORT)
				.show();
				;
				break;
			// A parse failure in STATE 5 still gives the tab its fresh, empty list, so the page
			// empties instead of keeping its old rows.
			case 4://服务器解析失败
				if (STATE == 5) {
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
			

			default:
				break;
			}
			
			// Lets a pull refresh end; the result code goes along as the message's object.
			if (pullHandler != null) {
				Message message = Message.obtain();
				message.obj = result;
				pullHandler.sendMessage(message);
			}
		}
		
	}
	/**
	 * Expects an object whose "message" is "success" and whose "body", read with getString, parses
	 * as a JSONArray of items. Each item becomes a map of sixteen string fields appended to the
	 * purchaselist for num; any num outside 1 to 6 drops the rows. A missing key throws
	 * JSONException, which is printed and stops the loop, so earlier rows are kept and 0 is
	 * returned.
	 */
	public Integer parseJSON(String result, int num) {
		try {
			if (result == null)
				return 4;
			JSONObject json = new JSONObject(result);
			String message = json.getString("message");
			String body = json.getString("body");
			if (!message.equals("success"))
				return 4;
			JSONArray ary = new JSONArray(body);
			for (int i = 0; i < ary.length(); i++) {
				JSONObject obj = ary.getJSONObject(i);
				hashmap=new HashMap<String, String>();
				hashmap.put("litpic", obj.getString("litpic"));
				hashmap.put("title", obj.getString("title"));
				Log.i("eeeeeeeeeeeeeeee", obj.getString("title"));
				hashmap.put("description", obj.getString("description"));
				hashmap.put("number", obj.getString("number"));
				// The formatted price fields are stored under shorter keys: market_price_formated
				// as "market_price" and price_formated as "price".
				hashmap.put("market_price",obj.getString("market_price_formated"));
				hashmap.put("price", obj.getString("price_formated"));
				hashmap.put("starttime", obj.getString("starttime"));
				hashmap.put("endtime", obj.getString("endtime"));
				hashmap.put("max_buy", obj.getString("max_buy"));
				hashmap.put("join_number", obj.getString("join_number"));
				hashmap.put("site", obj.getString("site"));
				hashmap.put("typeid", obj.getString("typeid"));
				hashmap.put("time_formated",obj.getString("time_formated"));
				hashmap.put("seller_number", obj.getString("seller_number"));
				hashmap.put("status",obj.getString("status"));
				hashmap.put("id", obj.getString("id"));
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
	@Override
	public void onScrollChanged(PageView.ScrollType scrollType) {
		if (scrollType == PageView.ScrollType.IDLE) {
			Log.i("mmmmmmmmmmmmmmmm", String.valueOf(scrollview.getScrollX()));
		currentdex=scrollview.getScrollX();
			if(Math.round(currentdex/offest)==0){
				if(currentdex%offest<offest/2){
					scrool(-currentdex%offest);
					// index is set before setCurrentItem, so onPageSelected sees no difference and
					// leaves the strip to the delayed snap.
					index=0;
					
					todayview.setCurrentItem(0);
				}else if(currentdex%offest==0){
					index=0;
					
					todayview.setCurrentItem(0);
				}else{
					scrool(offest-currentdex%offest);
					index=1;
					
					todayview.setCurrentItem(1);
				}
			}else if(Math.round(currentdex/offest)==1){
				if(currentdex%offest<offest/2){
					scrool(-currentdex%offest);
					index=1;
					
					todayview.setCurrentItem(1);
				}else if(currentdex%offest==0){
					index=1;
					todayview.setCurrentItem(1);
				}else{
					scrool(offest-currentdex%offest);
					index=2;
					
					todayview.setCurrentItem(2);
				}
			}else if(Math.round(currentdex/offest)==2){
				if(currentdex%offest<offest/2){
					scrool(-currentdex%offest);
					index=2;
					
					todayview.setCurrentItem(2);
				}else if(currentdex%offest==0){
					index=2;
					todayview.setCurrentItem(2);
				}else{
					scrool(offest-currentdex%offest);
					index=3;
					
					todayview.setCurrentItem(3);
				}
			}else if(Math.round(currentdex/offest)==3){
				if(currentdex%offest<offest/2){
					scrool(-currentdex%offest);
					index=3;
					
					todayview.setCurrentItem(3);
				}else if(currentdex%offest==0){
					index=3;
					todayview.setCurrentItem(3);
				}else{
					scrool(offest-currentdex%offest);
					
					index=4;
					
					todayview.setCurrentItem(4);
				}
			}else if(Math.round(currentdex/offest)==4){
				if(currentdex%offest<offest/2){
					if(currentdex%offest==0){
						index=4;
						todayview.setCurrentItem(4);
						Log.i("0000000000", "1111111111");
					}else{
					scrool(-currentdex%offest);
					index=4;
					
					todayview.setCurrentItem(4);
					}
				}
				else{
					scrool(offest-currentdex%offest);
					index=5;
					
					todayview.setCurrentItem(5);
				}
			}else if(Math.round(currentdex/offest)==5){
				// Past the fifth tab boundary no snap is made and page 5 is selected as is;
				// positions at or beyond 6×offest match no branch.
				index=5;
				
				todayview.setCurrentItem(5);
			}
		}
	}
	/**
	 * Moves the strip by distance 300 ms later on the UI thread; a negative distance goes back to
	 * the current tab's edge and a positive one goes on to the next.
	 */
	private void scrool(final int distance) {
		scrollview.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				scrollview.scrollBy(distance, 0);
			}
		}, 300);
		
	}
	/**
	 * Takes the six slots, fills the tab labels and header texts, starts each countdown, and then
	 * opens the third tab. A null list only sets resultlist to null; a list shorter than six
	 * throws on get.
	 */
	public void settime(List<HashMap<String, String>> result) {
		resultlist=result;
		if(result!=null){
			 pur1time1.setText(result.get(0).get("time_for"));
			 pur1text1.setText(result.get(0).get("state"));
			 pur1time2.setText(result.get(1).get("time_for"));
			 pur1text2.setText(result.get(1).get("state"));
			pur1time3.setText( result.get(2).get("time_for"));
			pur1text3.setText(result.get(2).get("state"));
			pur1time4.setText(result.get(3).get("time_for"));
			pur1text4.setText(result.get(3).get("state"));
			pur1time5.setText( result.get(4).get("time_for"));
			pur1text5.setText(result.get(4).get("state"));
			pur1time6.setText( result.get(5).get("time_for"));
			pur1text6.setText(result.get(5).get("state"));
			Time t=new Time();
			t.setToNow();
			hour=t.hour;
			minute=t.minute;
			second=t.second;
			forecase1.setText("即将抢购     "+result.get(0).get("time_for")+"开始");
			remaindtime(result.get(0).get("time_for"),digtial1);
			forecase2.setText("即将抢购     "+result.get(1).get("time_for")+"开始");
			remaindtime(result.get(1).get("time_for"),digtial2);
			forecase3.setText("即将抢购     "+result.get(2).get("time_for")+"开始");
			remaindtime(result.get(2).get("time_for"),digtial3);
			forecase4.setText("即将抢购     "+result.get(3).get("time_for")+"开始");
			remaindtime(result.get(3).get("time_for"),digtial4);
			forecase5.setText("即将抢购     "+result.get(4).get("time_for")+"开始");
			remaindtime(result.get(4).get("time_for"),digtial5);
			forecase6.setText("即将抢购     "+result.get(5).get("time_for")+"开始");
			remaindtime(result.get(5).get("time_for"),digtial6);
			// Setting index to 2 before scrol changes page means the page listener does not also
			// move the strip; scrol then places the strip at 2×offest itself.
			index=2;
			Log.i("7654321", "1234567");
			scrol(3,offest*2, result.get(2).get("time_for"));
		
			
		}
		
	}
	/**
	 * Selects page item−1 and queues an absolute scroll on the strip, which runs after the current
	 * work on the UI thread. It then appends the given time to nvps3, the parameters for tab 3,
	 * whatever item is.
	 */
	private void scrol(final int item,final int scrollX, String time) {
		
		// If the pager was on another page, onPageSelected runs inside this call; with index
		// already matching, it scrolls nothing but still recolors and may start that tab's
		// request.
		todayview.setCurrentItem(item-1);
		index=item-1;
		
		scrollview.post(new Runnable() {
			
			@Override
			public void run() {
				scrollview.scrollTo(scrollX,0);
			}
		});
		Log.i("ITEM是多少", String.valueOf(item-1));
		nvps3.add(new BasicNameValuePair("time", time));
	}
	/**
	 * Counts down to hour HH of the next day, where HH is the first two characters of timeclock:
	 * seconds = 86400 − now + HH×3600, split into days, hours, minutes and seconds. At 09:30:15
	 * with "10:00" this gives 86400 − 34215 + 36000 = 88185, which is 1 day, 0 h, 29 min and 45 s.
	 * The minutes in timeclock are ignored, a non-numeric hour throws, and null does nothing.
	 */
	private void remaindtime(String timeclock,TimeDownView digtial) {
		if(timeclock!=null){
		String currtime=timeclock.substring(0, 2);// 目前时间
		remindtime1=24*3600-hour*3600-minute*60-second+Integer.parseInt(currtime)*3600;
		// Integer division already truncates here, so Math.round has no effect.
		days = Math.round(remindtime1 / (24 * 3600));
		 Log.i("秒", String.valueOf(days));
		long hours = remindtime1 % (24 * 3600) / 3600;
		Log.i("小时",String.valueOf(hours));
		long minutes = remindtime1 % (24 * 3600) % 3600 / 60;
		Log.i("分钟",String.valueOf(minutes));
		long second = remindtime1 % (24 * 3600) % 3600 % 60;
		long[] time = { days, hours, minutes, second };
		digtial.setTimes(time);
		// The countdown is started only once; later calls just replace its times while it keeps
		// running.
		if(!digtial.isRun()){
			digtial.run();
			digtial.setRun(true);
		}
			
		}
		
	}
	/**
	 * Reloads the current tab for the city id stored in preferences and empties the other five
	 * tabs. With those adapters at zero, requestN fetches them again when they are selected. It
	 * needs resultlist and the purchaselist fields to be set.
	 */
	public void setData(String cityid) {
		if(tags_id.equals("1")){
			clear1();
			// data1 replaces nvps1, dropping pairs added earlier, before the new city and slot
			// time are appended.
			data1();
			nvps1.add(new BasicNameValuePair("address_id", ShardUtils.getPrefString(getActivity(), "cityid", "")));
			nvps1.add(new BasicNameValuePair("time", resultlist.get(0).get("time_for")));
			date(nvps1,1);
			
		}else if(tags_id.equals("2")){
			clear2();
			data2();
			nvps2.add(new BasicNameValuePair("address_id", ShardUtils.getPrefString(getActivity(), "cityid", "")));
			nvps2.add(new BasicNameValuePair("time", resultlist.get(1).get("time_for")));
			date(nvps2,2);
			
		}else if(tags_id.equals("3")){
			clear3();
			data3();
			nvps3.add(new BasicNameValuePair("address_id", ShardUtils.getPrefString(getActivity(), "cityid", "")));
			nvps3.add(new BasicNameValuePair("time", resultlist.get(2).get("time_for")));
			date(nvps3,3);
		}else if(tags_id.equals("4")){
			clear4();
			data4();
			nvps4.add(new BasicNameValuePair("address_id", ShardUtils.getPrefString(getActivity(), "cityid", "")));
			nvps4.add(new BasicNameValuePair("time", resultlist.get(3).get("time_for")));
			date(nvps4,4);
		}else if(tags_id.equals("5")){
			clear5();
			data5();
			nvps5.add(new BasicNameValuePair("address_id", ShardUtils.getPrefString(getActivity(), "cityid", "")));
			nvps5.add(new BasicNameValuePair("time", resultlist.get(4).get("time_for")));
			date(nvps5,5);
		}else if(tags_id.equals("6")){
			clear6();
			data6();
			nvps6.add(new BasicNameValuePair("address_id", ShardUtils.getPrefString(getActivity(), "cityid", "")));
			nvps6.add(new BasicNameValuePair("time", resultlist.get(5).get("time_for")));
			date(nvps6,6);
		}
	}
	/**
	 * Empties every tab's list except tab 1's and notifies each adapter, so those pages show
	 * nothing until they are fetched again.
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
	 * Same as clear1, but it spares tab 6 instead.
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
	 * clear2 to clear5 follow the same pattern, each sparing its own tab.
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
	 * Starts the STATE 5 list fetch for tab num with the freshly built parameters.
	 */
	private void date(ArrayList<NameValuePair> nvps, int num) {
		new Purchaselist(getActivity(), Courl, nvps, 5, num).execute();
		
	}
}
