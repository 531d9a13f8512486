/*
 * Runs the booking form for a single discounted item, filling its fields from the launching
 * Intent's extras and sending the order to the server. Confirming a booking runs filter(), builds
 * an Order, turns it into form parameters in dataorder() and posts them through the inner OrderBiz
 * task while a loading dialog is shown. OrderBiz reads the outer dialog, order and flag fields. A
 * successful order whose unit price is not zero goes on to PayModeActivity carrying the Order and
 * flag; a free order just closes the screen.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.bean.Order;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PreferentActivity extends BaseActivity implements View.OnClickListener{
	private Intent intent;
	private TextView effective,youhui,ordertime,bookprice,total,orderdata;
	private ImageView back;
	private TextView content;
	private EditText name,phone,idcard;
	private ImageView bookConfirm;
	private LoadingDialog dialog;
	/**
	 * prices holds the raw price extra; price is the same text without its first character; flag
	 * is the type id, which also picks the date layout.
	 */
	private String prices,price,description,titlecontent,flag;
	/**
	 * Left null when the price text does not parse as a number.
	 */
	private Double singleCost;
	private TextView title;
	private String  usetime,overtime,phonenumber ,idcardnumber;
	private ArrayList<NameValuePair> nvps1;
	private Order  order;
	/**
	 * Set as a side effect of today() to a yyyymmdd-style integer.
	 */
	private int dateKey;
	


	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.youhui);
		initwidget();
	}
	/**
	 * <p>
	 * 方法描述：控件初始化
	 * </p>
	 */
	private void initwidget(){
		
		flag = getIntent().getStringExtra("flag");		
		usetime = getIntent().getStringExtra("usetime");
		overtime = getIntent().getStringExtra("overtime");
		prices = getIntent().getStringExtra("price");
		// Drops the first character before parsing, so "X25" becomes "25" and singleCost 25.0. A
		// parse failure is swallowed and singleCost stays null, which total then shows as "null".
		price   = prices.substring(1,prices.length());
		try {
			singleCost = Double.valueOf(price);

		} catch (Exception e) {
		}
		titlecontent = getIntent().getStringExtra("title");
		description = getIntent().getStringExtra("content");

		title = (TextView) findViewById(R.id.details_title);
		back = (ImageView) findViewById(R.id.travel_back);
		back.setOnClickListener(this);
		content=(TextView)findViewById(R.id.details_book_title);
		effective=(TextView)findViewById(R.id.trip_data);
		ordertime = (TextView)findViewById(R.id.book_data_title);
		orderdata =(TextView)findViewById(R.id.book_date);
		name=(EditText)findViewById(R.id.name_edit);
		youhui=(TextView)findViewById(R.id.trip_data_title);
		phone=(EditText)findViewById(R.id.phone_number_et);
		idcard=(EditText)findViewById(R.id.man_number_edit);
		bookConfirm=(ImageView) findViewById(R.id.book_confirm);
		total=(TextView)findViewById(R.id.total_book);
		bookConfirm.setOnClickListener(this);
		
		// For type "219" the booking date is today and the validity row runs from today to
		// usetime. Any other type relabels the row as validity time, puts the range there and
		// hides the two date views.
		if(flag.equals("219")){
			orderdata.setText(today());
			effective.setText(today()+" 至 "+usetime);

		}else{
		youhui.setText("有效时间");
		ordertime.setText(today()+" 至 "+usetime);
		orderdata.setVisibility(View.INVISIBLE);
		effective.setVisibility(View.INVISIBLE);
		}
		
		title.setText(titlecontent);
		content.setText(description);
		total.setText(String.valueOf(singleCost));
		
	}
	/* （非 Javadoc）
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.travel_back:
			finish();
			break;
		case R.id.book_confirm:
			// filter() must run first, because it also copies the phone and ID card text into
			// phonenumber and idcardnumber, which the Order reads just below.
			if(filter() == 1){
				return ;
			}
				
			else {
				
				
				order = new Order();
				order.setTypeid(flag);
				// One day and one unit, so the unit price and the total price are both singleCost.
				order.setOrderday("1");
				order.setNum("1");
				order.setDname(title.getText().toString());
				// For types other than "219" this view is hidden and never set in code, so
				// whatever text the layout gives it is sent.
				order.setOrderDate(orderdata.getText().toString());
				order.setOrderperson(name.getText().toString());				
				order.setGoDate(usetime);
				order.setLastDate(overtime);
				order.setPhonenumber(phonenumber);
				order.setIdcard(idcardnumber);
				order.setXprice(String.valueOf(singleCost));
				order.setTotalprice(String.valueOf(singleCost));
				tiaozhuan();
		}
			
			break;

		default:
			break;
		}
		
	}

private void tiaozhuan() {
	dataorder();
}

private void dataorder() {
	// An empty "mid" preference is stored as "0" before it is read back into the parameters.
	// OrderBiz later checks for that same "0".
	if (ShardUtils.getPrefString(this, "mid", "").equals("")) {
		ShardUtils.setPrefString(PreferentActivity.this, "mid", "0");
	}
	this.nvps1 = new ArrayList<NameValuePair>();

	this.nvps1.add(new BasicNameValuePair("title", ShardUtils.getPrefString(this, "title", "")));
	this.nvps1.add(new BasicNameValuePair("mid", ShardUtils.getPrefString(this, "mid", "")));
	this.nvps1.add(new BasicNameValuePair("cartcount", this.order.getNum()));
	this.nvps1.add(new BasicNameValuePair("paytype", "0"));
	this.nvps1.add(new BasicNameValuePair("totaltypeid", this.order.getTypeid()));
	this.nvps1.add(new BasicNameValuePair("firsttime", this.order.getGoDate()));
	this.nvps1.add(new BasicNameValuePair("lasttime", this.order.getLastDate()));
	this.nvps1.add(new BasicNameValuePair("name", this.order.getOrderperson()));
	this.nvps1.add(new BasicNameValuePair("tel", this.order.getPhonenumber()));
	// A null ID card is sent as "0"; an empty string entered by the user is sent as is.
	this.nvps1.add(new BasicNameValuePair("cardid", this.order.getIdcard() == null ? "0" : this.order.getIdcard()));	
	this.nvps1.add(new BasicNameValuePair("days", this.order.getOrderday()));
	this.nvps1.add(new BasicNameValuePair("ip", getIp()));
	this.nvps1.add(new BasicNameValuePair("price", this.order.getXprice()));
	this.nvps1.add(new BasicNameValuePair("pricecount", this.order.getTotalprice()));
	this.nvps1.add(new BasicNameValuePair("weight", ShardUtils.getPrefString(this, "id", "")));
	this.nvps1.add(new BasicNameValuePair("typeid", ShardUtils.getPrefString(this, "type_id", "")));
	this.nvps1.add(new BasicNameValuePair("id", ShardUtils.getPrefString(this, "tcid", "")));
	// The dialog is kept in a field so that OrderBiz.onPostExecute can cancel it whichever way the
	// request ends.
	dialog = new LoadingDialog(this, "正在提交订单");
	dialog.show();
	new OrderBiz(PreferentActivity.this, this.nvps1,this.order.getPhonenumber()).execute();
}


/**
 * <p>
 * 方法描述：过滤器
 * </p>
 * 
 * @return
 */
private Integer filter() {
	// Spaces are removed only for the emptiness check; the Order takes the unstripped name text.
	String ordername = name.getText().toString().replace(" ", "");// 预订人
	phonenumber = phone.getText().toString();//电话
	idcardnumber=idcard.getText().toString();//身份证
	if (TextUtils.isEmpty(ordername)) {

		Toast.makeText(this, "预订人输入有误", Toast.LENGTH_SHORT).show();
		return 1;
	}
   // Mode 2 checks the phone and ID card; a result of 1 is treated as rejection and stops the
   // booking.
   int match = ShardUtils.match(this, phonenumber,idcardnumber, 2);
   
   if(match == 1){
		return 1;
	}		
	
	return 0;
}
/**
 * 
* <p>方法描述：提交订单并处理返回的结果</p>
* <p>方法名称：OrderBiz
 */
 
 class OrderBiz extends AsyncTask<Void, Void, Integer> {
	/**
	 * Non-static inner task: it reads the outer activity's dialog, order, intent and flag, so it
	 * must only be started from dataorder() after order is built.
	 */
	private ArrayList<NameValuePair> nvps;
	private PreferentActivity context;
	private String result;
	private String message;
	/**
	 * Starts as failure and becomes 0 only when the HTTP status is 200 and the JSON code is 1.
	 * Exceptions and other status codes leave it at 1.
	 */
	int status = 1;
	private String phonenumber;

public OrderBiz(PreferentActivity context,
		ArrayList<NameValuePair> nvps,  String phonenumber) {
	super();
	this.context = context;
	this.nvps = nvps;
	this.phonenumber =phonenumber; 
}

/* （非 Javadoc）
 * @see android.os.AsyncTask#doInBackground(Params[])
 */
@Override
protected Integer doInBackground(Void... params) {
	String url = Const.getPath(context, "Zone",
			"addorder");
	try {
		Log.i("serch-->nvps",nvps.toString());
		HttpResponse resp = HttpUtils_2.send(1, url, nvps);
		Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");
		if (resp.getStatusLine().getStatusCode() == 200) {
			result = EntityUtils.toString(resp.getEntity(), "UTF-8");
			Log.i("info", result);
			JSONObject osj = new JSONObject(result);
			// On success message is used as the order id; on failure it is shown in the toast, and
			// it stays null if the response was never parsed.
			message = osj.getString("message");
			int code = osj.getInt("code");
			if (code == 1) {
				status = 0;
			} else {
				status = 1;
			}

		}

	} catch (Exception e) {
		e.printStackTrace();
	}
	return status;
}

/* （非 Javadoc）
 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
 */
@Override
protected void onPostExecute(Integer result) {
	// Runs on the main thread, so the dialog and the toasts can be handled here.
	dialog.cancel();
	switch (result) {

	case 0:
		
		Toast.makeText(context, R.string.order_success,
				Toast.LENGTH_SHORT).show();
		order.setOid(message);
		if (ShardUtils.getPrefString(context, "mid", "").equals("0")) {
			nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("Uid", "YOUR_SMS_UID"));
			nvps.add(new BasicNameValuePair("Key", "YOUR_SMS_KEY"));
			nvps.add(new BasicNameValuePair("smsMob", phonenumber));
			nvps.add(new BasicNameValuePair("smsText",
					"您在渭南旅游订单成功，祝您愉快！！！"));
		}
		// The price string came from String.valueOf(singleCost), so "0.0" parses to 0 and the
		// order finishes here without a payment step.
		Double price1= Double.parseDouble(order.getXprice());
		if (price1 == 0) {
			context.finish();
		} else {
		// The Order is passed as a Serializable in a bundle together with the type flag for the
		// payment screen.
		intent = new Intent(PreferentActivity.this,
					PayModeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("order", order);
			intent.putExtras(bundle);
			intent.putExtra("flag", flag);
			startActivity(intent);
			context.finish();
		}
		break;

	case 1:
		Toast.makeText(context, "下单失败," + message, Toast.LENGTH_SHORT)
				.show();
		break;
	default:
		break;
	}
	super.onPostExecute(result);
}
}
/*
 *
 * 获取系统日期
 */
public String today()
{

	Calendar calendar = Calendar.getInstance();
	// Fixing the zone at GMT+8 keeps the date the same whatever the device's time zone is.
	calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

	int year = calendar.get(Calendar.YEAR);
	// Calendar.MONTH counts from 0, hence the +1.
	int month = calendar.get(Calendar.MONTH) + 1;
	int day = calendar.get(Calendar.DAY_OF_MONTH);	
	// For month 3, day 5 of year Y this gives Y*10000+305, while the returned text is "Y-3-5" with
	// no zero padding.
	this.dateKey = year*10000 + month*100 + day;
	Log.i("xiadanriqi", this.dateKey+"");
	return year+"-"+month+"-"+day;
}
}
