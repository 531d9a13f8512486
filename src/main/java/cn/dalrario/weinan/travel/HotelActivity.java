/*
 * Shows a city's hotel list under a header holding an auto-scrolling banner, category shortcuts
 * and a search box, with a grid of column buttons above it. setButton builds the column request
 * and starts GridButtonBiz; tapping a grid item stores that item's id in flag and loads page 1
 * through HotelTask. Pulling down reloads page 1 and pulling up loads the next page. Every load
 * first calls addData to rebuild the shared nvps and url from flag and cityid, then passes page
 * and a STATE code of 5, 6 or 7 to HotelTask. The task hands parsed items to the list adapter and
 * reports its result code to the current pullHandler, while a scheduled executor advances the
 * banner every six seconds between onStart and onStop.
 */
package cn.dalrario.weinan.travel;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.Biz.GridButtonBiz;
import cn.dalrario.weinan.travel.adapter.BannerAdapter;
import cn.dalrario.weinan.travel.adapter.GridViewAdapter;
import cn.dalrario.weinan.travel.adapter.LineAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.shardsdk.ShardSdk;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.CustomToast;
import cn.dalrario.weinan.travel.view.MyListView;
import cn.dalrario.weinan.travel.view.MyTextView;
import cn.dalrario.weinan.travel.view.MyViewPager;
import cn.dalrario.weinan.travel.view.PullToRefreshView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宾馆按钮点击后跳转的酒店列表界面
 */
public class HotelActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{
	private GridView gridButton;
	private GridViewAdapter gridAdapter;
	private TextView textCity, title;
	private LineAdapter adapter;
	private MyListView listView;
	private LinearLayout selectCity;
	private ImageView eat, science, bus, buy, culture,share,back,searchBtn;
	private EditText keyword;
	private PullToRefreshView mfreshView;
	private BannerAdapter bannerAdapter;
	private Intent intent;
	private ArrayList<Travel> lists = new ArrayList<Travel>();// 酒店数据列表
	private MyViewPager viewPager;
	/**
	 * cityid stays "0" unless a city was saved in preferences or returned by the city picker; flag
	 * is the selected column's typeid and stays null until a grid item is tapped.
	 */
	private String url,cityid="0",colUrl,flag;
	/**
	 * Page numbers start at 1; a footer pull increments this before the request, and HotelTask
	 * lowers it again when that load fails.
	 */
	private int page=1;
	private List<NameValuePair> nvps;
	private ArrayList<NameValuePair> nvps1;
	/**
	 * The "140" column key is the same value sent as int_type by the search button.
	 */
	private String itemid="140",city;
	private ArrayList<Travel> lb=null;
	
	private ScheduledExecutorService scheduledExecutorService;// 定义一个轮播执行器对象
	private int currentItem = 0;
	private int currentPosition;
	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_hotel);
		initView();
		addListener();
	}
	@Override
	protected void onStart() {
		// A new executor is created on every start because one that has been shut down in onStop
		// cannot schedule tasks again.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每隔6秒钟切换一张图片
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 6, TimeUnit.SECONDS);
		super.onStart();
	}
	@Override
	protected void onStop() {
		scheduledExecutorService.shutdown();// 停止图片轮播
		super.onStop();
	}
	
	
	/*
	 * 数据请求的前期工作
	 */
	private void addData(){
		// A new list is made on every call because HotelTask appends a "page" pair to the list it
		// is given, so reusing one list would pile up page parameters across loads.
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("typeid",flag));
		nvps.add(new BasicNameValuePair("cityid",cityid));
		url=Const.getPath(this, "Publics", "walk");
	}
	/*
	 * 栏目数据请求的参数
	 */
	private void data(){
		nvps1 = new ArrayList<NameValuePair>();
		nvps1.add(new BasicNameValuePair("typeid", itemid));// 栏目key
		colUrl=Const.getPath(this, "Publics", "column");
	}

	private void addListener() {
		eat.setOnClickListener(this);
		science.setOnClickListener(this);
		bus.setOnClickListener(this);
		buy.setOnClickListener(this);
		culture.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	private void initView() {
		// Pull-down and pull-up on this view drive onHeaderRefresh and onFooterRefresh.
		mfreshView=(PullToRefreshView) findViewById(R.id.view);
		mfreshView.setOnFooterRefreshListener(this);
		mfreshView.setOnHeaderRefreshListener(this);
		listView = (MyListView) findViewById(R.id.hotel_list);
		// The header is inflated without a parent, so its children must be looked up through
		// mHeard rather than through the activity.
		View mHeard = getLayoutInflater().inflate(R.layout.hotelhead, null);
		title=(TextView) findViewById(R.id.hotel_title);
		MyTextView.setMargins(title);
		
		keyword=(EditText) mHeard.findViewById(R.id.buy_search);
		searchBtn=(ImageView) mHeard.findViewById(R.id.buy_search_button);
		searchBtn.setOnClickListener(this);
		selectCity = (LinearLayout) findViewById(R.id.select_city);
		selectCity.setOnClickListener(this);
		textCity = (TextView) findViewById(R.id.text_city);
		setcity();
		eat = (ImageView) mHeard.findViewById(R.id.home_delecious_pic);
		science = (ImageView) mHeard.findViewById(R.id.home_science_pic);
		bus = (ImageView) mHeard.findViewById(R.id.home_sport_pic);
		buy = (ImageView) mHeard.findViewById(R.id.home_gouwu_pic);
		culture = (ImageView) mHeard.findViewById(R.id.home_curture_pic);
		// The two true flags make the image loader pause both while the list is dragged and while
		// it flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		viewPager = (MyViewPager) mHeard.findViewById(R.id.viewpagerhotel);
		bannerAdapter = new BannerAdapter(this);
		viewPager.setAdapter(bannerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener()); //设置viewPager监听事件
		viewPager.setOnSingleTouchListener(new TouchListener());//设置点击事件
		share = (ImageView) findViewById(R.id.hotel_share);
		share.setOnClickListener(this);
		back=(ImageView) findViewById(R.id.hotel_back);
		back.setOnClickListener(this);
		// The header is added only if none is present, and before setAdapter, which older ListView
		// versions require.
		if (listView.getHeaderViewsCount() <= 0)
			listView.addHeaderView(mHeard);
		addData();
		adapter = new LineAdapter(HotelActivity.this, lists);
		listView.setAdapter(adapter);
		setButton();

	}
	/**
	 * 根据共享首选项设置城市名字
	 */
	private void setcity(){
		// When no city was saved, the defaults stay in place: cityid "0" and the layout's own city
		// text.
		if(!ShardUtils.getPrefString(getApplicationContext(), "city_position", "").equals("")){
			// The saved position is an index into the city string array, for example "2" selects
			// its third entry.
			int cp=Integer.valueOf(ShardUtils.getPrefString(getApplicationContext(), "city_position", ""));
			city = getResources().getStringArray(R.array.city)[cp];
			cityid=ShardUtils.getPrefString(getApplicationContext(), "cityid", "");
			textCity.setText(city);
		}
	
	}

	@Override
	public void onBackPressed() {
		intent=new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
	
	private void setButton(){
		data();
		gridButton = (GridView) findViewById(R.id.many_button);
		gridAdapter = new GridViewAdapter(this);
		gridButton.setAdapter(gridAdapter);
		// Passing an empty string resets the footer state before the grid is rebuilt for the
		// current city.
		mfreshView.onFooterRefreshComplete("");
		new GridButtonBiz(getApplicationContext(),nvps1,colUrl,gridAdapter,adapter,0,itemid,viewPager,cityid,bannerAdapter).execute();
		gridButton.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View convertview,
					int position, long id) {
				mfreshView.onFooterRefreshComplete("");
				// The tapped cell is marked as selected and the grid is redrawn before the list
				// reloads.
				gridAdapter.clearSelection(position);
				gridAdapter.notifyDataSetChanged();
				lb=(ArrayList<Travel>) gridAdapter.getTravels();
				 Travel trav=lb.get(position);
				 flag=trav.getId();
				 // setonTag(true) comes before every page-1 load and setonTag(false) before a
				 // next-page load.
				 adapter.setonTag(true);
				 page=1;
				 addData();
				// STATE 5 is the only one for which a server code other than 1 still replaces the
				// list with the empty result.
				new HotelTask(getApplicationContext(),nvps,url,flag,cityid,page,5).execute();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 100 is not checked on return; onActivityResult looks only at resultCode.
		case R.id.select_city:
			intent = new Intent(HotelActivity.this, SelectedCity.class);
			startActivityForResult(intent, 100);
			break;
		// Each category icon opens its own screen and finishes this one, unlike the city picker
		// and search.
		case R.id.home_gouwu_pic:
			intent=new Intent(this, TravelBuyActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.hotel_back:
			intent=new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.hotel_share:
			ShardSdk.share(this, CacheUtil.class_litpic.get("litpic"));
			break;
		case R.id.buy_search_button:
			String keywords = keyword.getText().toString();
			// The search opens only for non-empty text; otherwise a toast asks for keywords.
			if (!keywords.equals("") && keywords != null) {
				intent = new Intent(this, SearchListActivity.class);
				intent.putExtra("keywords", keywords);
				intent.putExtra("int_type", 140);// 类型：酒店
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.keywords, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.home_curture_pic:
			intent=new Intent(this, TravelCultureActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.home_science_pic:
			intent=new Intent(this, TravelYouActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.home_delecious_pic:
			intent=new Intent(this, TravelEatActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.home_sport_pic:
			intent=new Intent(this, TravelBusActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * 
	 * 获取城市传过来的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 20 carries a new city and cityid; any other result keeps the city
		// already shown and the current cityid.
		if (resultCode == 20) {

			city = data.getExtras().getString("city");
			cityid = data.getExtras().getString("cityid");
			
		} else {
			city = (String) textCity.getText();
		}
		adapter.setonTag(true);
		textCity.setText(city);
		
		page=1;
		// Clearing flag makes the next pull fall back to the cached first type id through isFlag.
		flag=null;
		setButton();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Position 0 is the header view, so rows start at position 1; tapping the first hotel
		// gives position 1 and index 0.
		Travel travel=lists.get(position-1);
		ArrayList<String> data=new ArrayList<String>();
		data.add(travel.getId());
		// The chosen id is also saved under the "id" preference key, besides being sent in the
		// intent.
		ShardUtils.setPrefString(this, "id", travel.getId());
		intent=new Intent(this, HotelDetailsActivity.class);
		intent.putExtra("cityid",cityid);	//传入城市id
		intent.putStringArrayListExtra("cn.dalrario.weinan.travel.HotelActivity.String",data);	//传入当前的酒店id
		startActivity(intent);
	}
	private void isFlag(){
		// Pulls done before any grid item is tapped use the first typeid stored in CacheUtil.
		if(flag==null){
			flag= CacheUtil.firstTypeidCache.get("firstTypeidCache");
		}
	}
	private Handler pullHandler;
	
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		page=1;
		isFlag();
		addData();
		adapter.setonTag(true);
		view.onFooterRefreshComplete("");
		/*==========设置刷新的接收器=============*/
		pullHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The header spinner is closed for every result code, success or not.
				view.onHeaderRefreshComplete();
				
			}
		};
		
		new HotelTask(getApplicationContext(),nvps,url,flag,cityid,page,6).execute();
	}
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		
		isFlag();
		page++;
		addData();
		adapter.setonTag(false);
		/*==========设置刷新的接收器=============*/
		pullHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Result 8 only closes the footer; any other code also passes the adapter count
				// and 4 to isRefreshView and shows a load-failure toast.
				Integer code=  (Integer) msg.obj;
				if(code==8){
					view.onFooterRefreshComplete();
				}else{
					view.onFooterRefreshComplete();
					view.isRefreshView(HotelActivity.this.adapter.getCount(), 4);
					CustomToast.showShortToast(getApplicationContext(), R.string.load_fail);
				}
			}
		};
	
		new HotelTask(getApplicationContext(),nvps,url,flag,cityid,page,7).execute();
		
	}
	/**
	 * Runs one list request off the main thread; STATE 5 marks a grid selection, 6 a pull-down and
	 * 7 a pull-up, and the three differ only in how onPostExecute uses the result.
	 */
	class HotelTask extends AsyncTask<Integer,Void,Integer>{
		private int STATE;
		private int r;
		private int page;
		private Context context;
		private String url;
		private List<NameValuePair> nvps;
		private String fl,cityid;
		private ArrayList<Travel>lists;
		private String result;
		private Travel travel;
	
		public HotelTask(Context context,List<NameValuePair> nvps,String url, String fl,String cityid,int page,int STATE) {
			this.context=context;
			this.nvps=nvps;
			this.url = url;
			this.fl=fl;
			this.cityid=cityid;
			this.page=page;
			this.STATE=STATE;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// Parsed items go into this task's own list, not the activity's lists field.
			lists=new ArrayList<Travel>();
			int STATE_RES=0;
			try {
				if(HttpUtils_2.isConnect(context)){
					// All three states send the same request with the page number added; an
					// unknown STATE sends nothing and ends with 8 and an empty list.
					switch (STATE) {
					case 5:
						nvps.add(new BasicNameValuePair("page",String.valueOf(page)));
						if ((r = getData()) == 3) {
							return 3;
						}
						if ((r = parseJSON(result)) != 0) {
							return r;
						}
						break;
					case 6:
						nvps.add(new BasicNameValuePair("page",String.valueOf(page)));
						if ((r = getData()) == 3) {
							return 3;
						}
						if ((r = parseJSON(result)) != 0) {
							return r;
						}
						break;
					case 7:
						nvps.add(new BasicNameValuePair("page",String.valueOf(page)));
						if ((r = getData()) == 3) {
							return 3;
						}
						if ((r = parseJSON(result)) != 0) {
							return r;
						}
						break;
	
					default:
						break;
					}
					// Reaching this line means neither getData nor parseJSON returned early, so
					// the request counts as a success.
					STATE_RES=8;
				}else{
					STATE_RES=1;
				}
			}  catch (Exception e) {
				e.printStackTrace();
				STATE_RES=0;
			}
		
	
			return STATE_RES;
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			// Result codes are 1 for no network, 3 for non-200 HTTP or bad JSON, 4 for a server
			// code other than 1, 8 for success and 0 for any thrown exception.
			// A page that failed to load is asked for again by the next pull, unless a newer load
			// has set the page since.
			if (STATE == 7 && result != 8 && HotelActivity.this.page == page) {
				HotelActivity.this.page--;
			}
			switch (result) {

			case 1:
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, R.string.request_data,Toast.LENGTH_SHORT).show();
				break;
			case 4:
				if(STATE==5){
					adapter.setTravels(lists);
					mfreshView.isRefreshView(adapter.getCount(), 4);
				}
				break;
			case 8:
				// setTravels receives only this page's items; the setonTag value set before the
				// load decides how the adapter treats them.
				adapter.setTravels(lists);
				mfreshView.isRefreshView(adapter.getCount(), 4);
				adapter.notifyDataSetChanged();
				break;
			}
			// The code is forwarded as the message object, which the footer handler unboxes to
			// compare with 8.
			if(pullHandler!=null){
				Message message = Message.obtain();
				message.obj = result;
				pullHandler.sendMessage(message);
			}
		}
		private Integer getData() {
			try {
				// 发送数据,获取返回结果
				Log.i("eat-->nvps",nvps.toString());
				// The call is made with mode 1, the form pairs and the url built by addData.
				HttpResponse resp=HttpUtils_2.send(1, url, nvps);
				Log.i("info", (resp.getStatusLine().getStatusCode())+"\u05f4\u032c\ufffd\ufffd");
				// Only a status other than 200 yields 3; after a 200 the body is read as UTF-8
				// into result.
				if(resp.getStatusLine().getStatusCode()!=200){
					return 3;
				}
				result = EntityUtils.toString(resp.getEntity(), "UTF-8");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			return 0;
		}
		
		private Integer parseJSON(String res) {
			try {
				JSONObject jsb = new JSONObject(res);
				Log.i("result", jsb.toString());
				// Any server code other than 1 stops parsing and gives 4 before the body array is
				// read.
				int code = jsb.getInt("code");
				if(code!=1){
					return 4;
				}
				JSONArray body = jsb.getJSONArray("body");
				for (int i = 0; i < body.length(); i++) {
					JSONObject j = body.getJSONObject(i);
					// Each item must have id, title, description and litpic; a missing key throws
					// JSONException and the method returns 3.
					String id = j.getString("id");
					String title = j.getString("title");
					Log.i("title", title);
					String description = j.getString("description");
					String litpic = j.getString("litpic");
					
					travel = new Travel();
					travel.setTitle(title);
					travel.setDescription(description);
					travel.setId(id);
					travel.setLitpic(litpic);
					lists.add(travel);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return 3;
			}
			return 0;
		}

	}
	
	class PageChangeListener implements ViewPager.OnPageChangeListener {


		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			int imgsize = bannerAdapter.getImages().size();
			// The jump happens only once a scroll has settled. With 5 pages, settling on page 0
			// jumps to 3 and settling on 4 jumps to 1, both without animation, so the banner
			// loops.
			if (positionOffset == 0) {
				if (position==0) {
					viewPager.setCurrentItem(imgsize-2, false); 
					System.out.println("ok");
				} else if (position==imgsize - 1) {
					viewPager.setCurrentItem(1, false);
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			 // Keeping currentItem in step with manual swipes makes the next timed step continue
			 // from the page the user left.
			 currentItem = position;
			 // The page shown, which a tap opens.
			 currentPosition = position;
		}

	}
	private class ScrollTask implements Runnable {  
        public void run() {  
            synchronized (viewPager) {  
                // This runs on the executor thread, so it only bumps the index under the viewPager
                // lock and leaves the page change to the handler.
                currentItem = (currentItem+1);  
                handler.obtainMessage().sendToTarget(); // 通过Handler切换图片  
            }  
        }  
  
    }  
  
    /**
     * The handler is created while the activity is built on the main thread, so setCurrentItem
     * runs on the UI thread.
     */
    private Handler handler = new Handler() {  
        public void handleMessage(android.os.Message msg) {  
            viewPager.setCurrentItem(currentItem, true);
        };  
    }; 
    class TouchListener implements MyViewPager.OnSingleTouchListener {
		public void onSingleTouch() {
			Log.i("被点击了", ":" + currentPosition);
			//跳转到内容详情页
			
			List<Travel>imagesList=bannerAdapter.getImages();
			// With no banner images a tap does nothing; otherwise the shown item's id is sent
			// under the same extra key the list uses, but without a cityid.
			if(imagesList.size()>0){
				String aid=imagesList.get(currentPosition).getId();
				ArrayList<String>data=new ArrayList<String>();
				data.add(aid);
				intent=new Intent(HotelActivity.this, HotelDetailsActivity.class);
				intent.putStringArrayListExtra("cn.dalrario.weinan.travel.HotelActivity.String",data);
				startActivity(intent);
			}
			
		}

	}
}
