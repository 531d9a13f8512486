/*
 * Shows a paged list of orders for one category, chosen by the "num" code in the starting intent,
 * and lets the user open, refresh and page through them. initWidget sets the title, builds one
 * shared parameter list (mid, page, pid) and starts a LookOrder task. Pull-down and pull-up
 * gestures start more tasks that reset or advance the outer page field. Each task fetches and
 * parses off the main thread, then onPostExecute updates the adapter and, once a pull has set
 * pullHandler, passes the result code to that pull's handler. Rows opened in OrderActivity come
 * back through onActivityResult, which removes or updates an adapter entry.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.adapter.OrderDetailsAdapter;
import cn.dalrario.weinan.travel.bean.Order;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.CustomToast;
import cn.dalrario.weinan.travel.view.PullToRefreshView;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetails extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,View.OnClickListener{
	private TextView title_text;
	/**
	 * Null until the first pull, and each pull replaces it, so a result that arrives while it is
	 * still null reaches no handler.
	 */
	private Handler pullHandler;
	private String result;
	private ArrayList<Order> list;
	private ListView listview;
	private OrderDetailsAdapter adapter;
	private String url;
	private PullToRefreshView view;
	/**
	 * Page number sent to the server: it starts at 1, a footer pull raises it, a failed footer
	 * pull lowers it again, and a header pull resets it to 1.
	 */
	private int page = 1;
	private ArrayList<NameValuePair> nvps;
	private String index;
	private String content;
	private ImageView back;
	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.orderdetails);
		initWidget();
	}

	private void initWidget() {
		title_text = (TextView)findViewById(R.id.text_title);
		list= new ArrayList<Order>();
		listview = (ListView)findViewById(R.id.listView);
		adapter = new OrderDetailsAdapter(this,list);
		listview.setAdapter(adapter);
		String num= getIntent().getStringExtra("num");
		// Each of the seven codes OrderSort can send picks a title string, and any other code
		// leaves title and content unset. A missing "num" extra makes num null, and this call then
		// throws.
		if(num.equals("91")){
			content = getResources().getString(R.string.scinecorder);
			title_text.setText(content);
		}else if(num.equals("140")){
			content = getResources().getString(R.string.hotelorder);
			title_text.setText(content);
		}else if(num.equals("83")){
			content = getResources().getString(R.string.eatorder);
			title_text.setText(content);
		}else if(num.equals("78")){
			content = getResources().getString(R.string.specialorder);
			title_text.setText(content);
		}else if(num.equals("1")){
			content = getResources().getString(R.string.travelorder);
			title_text.setText(content);
		}else if(num.equals("219")){
			content = getResources().getString(R.string.splashorder);
			title_text.setText(content);
		}else if(num.equals("220")){
			content = getResources().getString(R.string.favorableorder);
			title_text.setText(content);
		}
		// This one list is shared by every LookOrder run: the initial load, header refresh and
		// footer refresh. Its second pair is the page, which refreshes replace.
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mid",ShardUtils.getPrefString(this,"mid","")));
		nvps.add(new BasicNameValuePair("page",String.valueOf(page)));
		nvps.add(new BasicNameValuePair("pid",num));
		url = Const.getOrderDetails(this);
		// State 5 is the first load: it neither resets nor rewrites the page pair, so it asks for
		// page 1 as built just above.
		new LookOrder(this,nvps,url,5).execute();
		back = (ImageView)findViewById(R.id.ordertails_back);
		back.setOnClickListener(this);
		view = (PullToRefreshView)findViewById(R.id.view);
		view.setOnHeaderRefreshListener(this);
		view.setOnFooterRefreshListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Intent intent;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(OrderDetails.this,OrderActivity.class);
				Bundle bundle = new Bundle();
				// The position travels along so the result can name the row to update.
				bundle.putSerializable("order", list.get(position));
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
	}
	/**
	 * Sends the request only to check the status. A non-200 status gives 3, while a 200 or a
	 * thrown exception both give 0, so the task then goes on to parseJSON, which sends the same
	 * request again and reads that body.
	 */
	public Integer getData(){
		HttpResponse resp;
		try {
			Log.i("eat-->nvps",nvps.toString());
			resp = HttpUtils_2.send(1,url, nvps);
			Log.i("info", resp.getStatusLine().getStatusCode()+"");
			if(resp.getStatusLine().getStatusCode() != 200){
				return 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Runs one load off the main thread: state 5 is the first load, 6 a header refresh and 7 a
	 * footer refresh. It reads and writes the activity's page field and the same nvps list, while
	 * its own list field, which shadows the activity's, collects only this run's rows.
	 */
	class LookOrder extends AsyncTask<Void,Void,Integer>{
		private OrderDetails context;
		private String result;
		private int STATE;
		private Integer r;
		private ArrayList<NameValuePair> nvps;
		private String url;
		private ArrayList<Order> list;
		public LookOrder(OrderDetails context,ArrayList<NameValuePair> nvps,String url,int STATE) {
			this.context=context;
			this.nvps=nvps;
			this.url=url;
			Log.i("andandand", url);
			this.STATE = STATE;
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// A fresh list on every run, so rows from an earlier run are never carried over.
			list = new ArrayList<Order>();
			try {
				if(HttpUtils_2.isConnect(context)){
					// Result codes: 1 no network, 3 bad status or exception, 4 server code not 1,
					// 8 success. Example: a 200 whose body has code 1 and two items makes
					// parseJSON return 0, so the run returns 8 with two orders in list. A STATE
					// other than 5, 6 or 7 sends nothing and still returns 8.
					switch(STATE){
					case 5:
						r =getData();
						if(r==3){
							return 3;
						 }
				         r= parseJSON(result);
						 if(r!=0){
							 return r;
						}
					    break;
					case 6:
						// Resets the shared page and writes it into index 1 of nvps, the page
						// pair, before the request.
						page = 1;
						nvps.set(1, new BasicNameValuePair("page",String.valueOf(page)));
						r = getData();
						if(r==3){
							return 3;
						 }
				         r= parseJSON(result);
						 if(r!=0){
							 return r;
						}
					    break;
					case 7:
						// onFooterRefresh has already raised the page; here it is only copied into
						// the request.
						nvps.set(1, new BasicNameValuePair("page",String.valueOf(page)));
						Log.i("66666666666666666666666", page+"");
						r = getData();
						if(r==3){
							return 3;
						 }
				         r= parseJSON(result);
						 if(r!=0){
							 return r;
						}
						 break;
					 }
					// Reached only when parseJSON returned 0, which includes a non-200 status on
					// its own second request; that case yields 8 with an empty list.
					return 8;
				}else{
					return 1;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 3;
		}
		/**
		 * The result argument is not used. Returns 0 on a non-200 status, 3 on any exception, such
		 * as a missing JSON key or a failed request, and 4 when the server code is not 1.
		 */
		public   Integer parseJSON(String result) {
			  HttpResponse resp;
			try {
				resp = HttpUtils_2.send(1, url, nvps);
				Log.i("info", resp.getStatusLine().getStatusCode()+"\u72b6\u6001\u7801");
				if(resp.getStatusLine().getStatusCode()==200){
					HttpEntity entity = resp.getEntity();
					String jsonText = EntityUtils.toString(entity,"UTF-8");
					Log.i("login result", jsonText);
					// The body must be a JSON object with an int "code" and a "body" value that is
					// parsed again as a JSON array.
					JSONObject jsb = new JSONObject(jsonText);
					int code = jsb.getInt("code");
					String body = jsb.getString("body");
					if (code == 1) {
						JSONArray ary = new JSONArray(body);
						for(int i = 0 ;i<ary.length();i++){
							JSONObject item = ary.getJSONObject(i);
							// Every key read below is required: if any item lacks one, getString
							// throws and the run ends with 3.
							String dpname = item.getString("dpname");
							String tcname =item.getString("tcname");
							String tcinfo =item.getString("tcinfo");
							String shorttitle=item.getString("shorttitle");
							String oldprice = item.getString("priceCount");
							String tel = item.getString("tel");
							String orderDate = item.getString("stime");
							String username = item.getString("username");
							String cartcount = item.getString("cartcount");
							String firsttime = item.getString("firsttime");
							String lasttime = item.getString("lasttime");
							String totletypeid = item.getString("totaltypeid");
							String idcard = item.getString("cardid");
							String state =item.getString("state");
							String id =item.getString("id");
							String oid =item.getString("oid");
							String days =item.getString("days");
							String pic =item.getString("litpic");
							String description =item.getString("description");
							// Some server keys land in differently named fields: shorttitle in
							// Xprice, priceCount in Yprice, tcinfo in Roomsort, and firsttime
							// fills both GoDate and HotelDate.
							Order order = new Order();
							order.setTypeid(totletypeid);
							order.setDname(dpname);
							order.setTcname(tcname);
							order.setXprice(shorttitle);
							order.setRoomsort(tcinfo);
							order.setGoDate(firsttime);
							order.setHotelDate(firsttime);
							order.setLastDate(lasttime);
							order.setNum(cartcount);
							order.setOrderDate(orderDate);
							order.setOrderperson(username);
							order.setIdcard(idcard);
							order.setPhonenumber(tel);
							order.setYprice(oldprice);
							order.setDescription(description);
							order.setOrderday(days);
							order.setPic(pic);
							order.setId(id);
							order.setState(state);
							order.setOid(oid);
							list.add(order);
							Log.i("sssssssssssssssssss", list.size()+"");
						  }
					}else{
						return 4;
					}
				}
			} catch (Exception e) {
				return 3;
			}
			return 0;
		}
		@Override
		protected void onPostExecute(final Integer result) {
			  // Results 1 and 3 only show a toast and leave the adapter untouched.
			  switch(result){
			   case 1:
				   Toast.makeText(context,R.string.no_network,Toast.LENGTH_SHORT).show();
				   break;
			   case 3:
				   Toast.makeText(context,R.string.request_data,Toast.LENGTH_SHORT).show();
				    break;
			   case 4:
				   // A server code other than 1 passes the empty list to the adapter only on the
				   // first load; on a refresh the old rows are left and the pull's handler deals
				   // with the code.
				   switch (STATE) {
				case 5:
					adapter.setTravels(list);
					view.isRefreshView(adapter.getCount(), 4);
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				    break;
			   case 8:
				   // The adapter gets only this run's rows. onHeaderRefresh and onFooterRefresh
				   // call setonTag with true and false before starting the task, and that is the
				   // only difference between the two pulls that the adapter sees here.
				   adapter.setTravels(list);
				   Log.i("jfoijaiofjaifjapoi", list.size()+"");
				   view.isRefreshView(adapter.getCount(),4);
				   adapter.notifyDataSetChanged();
				   break;
			   default:
				      break;
			     }
			  // Runs after the UI update for every result code, so the pull's handler sees the
			  // same code the switch above acted on.
			  if(pullHandler != null) {
	 				Message message = Message.obtain();
	 				message.obj=result;
	 				pullHandler.sendMessage(message);
	 		}
		}
		
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		adapter.setonTag(false);
		page ++;
		// Only 8 counts as success, and 1, 3 and 4 all undo the page step. Example: from page 2 a
		// pull asks for page 3, and if the server answers code 4 the page falls back to 2. Inside
		// the handler, view is this method's parameter, not the field.
		pullHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Integer code = (Integer) msg.obj;
				if(code==8)
				  view.onFooterRefreshComplete();
				else{
					// The page that failed is asked for again by the next pull.
					page --;
					view.onFooterRefreshComplete();
					view.isRefreshView(adapter.getCount(), 4);
					CustomToast.showShortToast(getApplicationContext(), R.string.load_fail);
				}
				
			}
		};
		new LookOrder(this,nvps,url,7).execute();
		
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// State 6 sets page to 1 again, but setting it here also keeps it at 1 when no network
		// ends the task before that step.
		page = 1;
		view.onFooterRefreshComplete("");
		adapter.setonTag(true);
		// Unlike the footer handler, this one closes the header on any result code and changes
		// nothing else.
		pullHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Integer code = (Integer) msg.obj;
				view.onHeaderRefreshComplete();
				
			}
		};
		new LookOrder(this,nvps,url,6).execute();
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    Log.i("nizoulemeiha   ", "requestCode");
		    // Switches on resultCode and ignores requestCode. RESULT_OK needs an intent carrying
		    // "position" and removes that row; code 5 passes the "number" string to
		    // adapter.setData. Any other result changes nothing.
		    switch(resultCode){
			case RESULT_OK:
				int position = data.getExtras().getInt("position");
			    Log.i("positiom\u4f1a\u6240\u662f", position+"\u662f\u591a\u5c11");
			    Log.i("jfoijaiofjaifjapoi", list.size()+"");
				adapter.remove(position);
                   break;
			case 5:
			    index = data.getStringExtra("number");
			    Log.i("=-====", index+"");
			    adapter.setData(index);
				break;
			}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ordertails_back:
			finish();
			break;
		default:
			break;
		}
	}
}
