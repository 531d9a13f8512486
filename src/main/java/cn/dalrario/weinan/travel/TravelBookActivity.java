/*
 * Booking form for a travel product. It reads the product title and unit price from the launching
 * intent or the detail cache, shows extra date, time and day-count rows depending on the cached
 * category flag, and keeps the total equal to copies × unit price × days as the counters change.
 * Confirming validates the contact fields, fills an Order whose date fields depend on the flag,
 * asks the user to confirm, then posts the order fields as form pairs from a background task. When
 * the server reports success, the screen either closes (if the unit price is zero) or hands the
 * Order and flag to the payment screen. The fields number, number1, singleCost, total and order
 * are shared by the click handlers, data() and the task, so data() must build the order before the
 * task runs.
 */
package cn.dalrario.weinan.travel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.bean.Order;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.CustomTimePicker;

import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelBookActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds the launching intent first and, after a successful order, the intent that opens the
	 * payment screen.
	 */
	private Intent intent;
	private ImageView back, bookNumberJia, bookConfirm;
	private ImageView bookNumberJian;
	private TextView detailsTitle, detailsBookTitle, bookData, bookNumber, unitCost,
			totalBook, tripTime;
	private EditText nameEdit, manNumber, phoneNumber;
	private RelativeLayout relativelayout, hotel_time;
	private RelativeLayout tianshu;
	private ArrayList<NameValuePair> nvps1;
	/**
	 * number counts booked copies; it starts at 1 and the decrement handler never takes it below
	 * 1.
	 */
	private int number = 1, tripDateValue,tripTimeValue, todayDate;
	private String flag, ordername, phone, idcard, aid, price, aidTitle, bookTitle;
	/**
	 * Unit price parsed from the price extra; it stays 0.0 when parsing fails, which also makes
	 * every total 0.0.
	 */
	private Double singleCost = 0.0;
	/**
	 * Evaluates to 1 × 0.0 at construction; init and every click recompute it.
	 */
	private Double total = number * singleCost;

	private ImageView dayNumberjia;
	private ImageView dayNumberjian;
	private TextView dayNumber;
	/**
	 * Booked days for hotel stays; starts at 1 and is never decremented below 1.
	 */
	private int number1 = 1;
	private TextView tripData;
	private TextView gotitle;
	private Order order;
	private String ens;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_travel_book);
		init();
	}

	/**
	 * 初始化布局元素
	 */
	private void init() {
		// The cached flag selects the category: 1 and 91 show a travel-date row, 140 shows
		// check-in date, time and day count, and 78 and 83 book without dates.
		flag = CacheUtil.flagCache.get("flag");
		intent = getIntent();
		// Without an "aid" extra, the title comes from cached detail JSON keyed by the "aid_title"
		// extra, taking body[0].title; otherwise the book title doubles as the detail title.
		if (intent.getStringExtra("aid") == null) {
			/** 根据id去缓存中查找详情json数据 **/
			aid = intent.getExtras().getString("aid_title");
			String res = CacheUtil.detailsCache.get(aid);
			if (res == null) {
				// 无缓存时不显示详情标题，表单照常可用
				Log.i("eeeeeeeeeeeeeeeeee", "0000000000000");
			} else {
				try {
					JSONObject jsonObj = new JSONObject(res);
					JSONArray array = jsonObj.getJSONArray("body");
					JSONObject json = array.getJSONObject(0);
					aidTitle = json.getString("title");
					Log.i("title", aidTitle);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		} else{
			aidTitle = intent.getExtras().getString("book_title");
		}
		bookTitle=intent.getExtras().getString("book_title");
		// Drops the first character of the price extra before parsing, so an extra like "x25"
		// yields "25"; a parse failure is swallowed and singleCost keeps 0.0.
		price = intent.getExtras().getString("price").substring(1);
		try {
			singleCost = Double.valueOf(price);
		} catch (Exception e) {
		}

		// Only these helpers look up tripData and tripTime, so for other flags those views stay
		// unbound and data() must not read them.
		switch (Integer.parseInt(flag)) {
		case 1:
		case 91:
			showTripDate();
			break;
		case 140:
			showHotelStay();
			break;
		default:
			break;
		}
		
		// The day counter is bound for every flag because onClick redraws it after each tap.
		dayNumber = (TextView) findViewById(R.id.book_day);
		dayNumber.setText(String.valueOf(number1));
		
		back = (ImageView) findViewById(R.id.travel_back);
		back.setOnClickListener(this);
		detailsTitle = (TextView) findViewById(R.id.details_title);
		detailsTitle.setText(aidTitle);
		
		detailsBookTitle = (TextView) findViewById(R.id.details_book_title);
		detailsBookTitle.setText(bookTitle);
		
		unitCost = (TextView) findViewById(R.id.book_price);
		unitCost.setText(String.valueOf(singleCost));
		
		bookData = (TextView) findViewById(R.id.book_date);
		bookData.setText(today());
		
		totalBook = (TextView) findViewById(R.id.total_book);
		// Days are still 1 here, so this matches the formula onClick uses.
		total = number * singleCost;
		totalBook.setText(String.valueOf(total));
		
		bookNumber = (TextView) findViewById(R.id.book_number);
		bookNumber.setText(String.valueOf(number));
		
		bookNumberJia = (ImageView) findViewById(R.id.book_number_jia);
		bookNumberJia.setOnClickListener(this);
		bookNumberJian = (ImageView) findViewById(R.id.book_number_jian);
		bookNumberJian.setOnClickListener(this);
		
		nameEdit = (EditText) findViewById(R.id.name_edit);
		manNumber = (EditText) findViewById(R.id.man_number_edit);
		phoneNumber = (EditText) findViewById(R.id.phone_number_et);
		
		bookConfirm = (ImageView) findViewById(R.id.book_confirm);
		bookConfirm.setOnClickListener(this);
	}

	/**
	 * Reveals the trip row plus the check-in time and day-count rows and wires their taps; unlike
	 * showTripDate it leaves the trip row's title as laid out.
	 */
	private void showHotelStay() {
		relativelayout = (RelativeLayout) findViewById(R.id.relativelayout_trip_data);
		relativelayout.setVisibility(View.VISIBLE);
		hotel_time = (RelativeLayout) findViewById(R.id.hotel_time);
		hotel_time.setVisibility(View.VISIBLE);
		tianshu = (RelativeLayout) findViewById(R.id.tianshu);
		tianshu.setVisibility(View.VISIBLE);
		//选入住日期
		tripData = (TextView) findViewById(R.id.trip_data);
		tripData.setOnClickListener(this);
		//选时间
		tripTime = (TextView) findViewById(R.id.trip_time);
		tripTime.setOnClickListener(this);
		dayNumberjia = (ImageView) findViewById(R.id.day_number_jia);
		dayNumberjia.setOnClickListener(this);
		dayNumberjian = (ImageView) findViewById(R.id.day_number_jian);
		dayNumberjian.setOnClickListener(this);
	}

	private void showTripDate() {
		relativelayout = (RelativeLayout) findViewById(R.id.relativelayout_trip_data);
		relativelayout.setVisibility(View.VISIBLE);
		tripData = (TextView) findViewById(R.id.trip_data);
		tripData.setOnClickListener(this);
		gotitle = (TextView) findViewById(R.id.trip_data_title);
		gotitle.setText(getString(R.string.traveling_date));
	}

	@Override
	public void onClick(View v) {

		// Every tap falls through to the refresh below, so the counters and total are redrawn even
		// for back or confirm taps.
		switch (v.getId()) {

		case R.id.travel_back:
			finish();
			break;
		case R.id.trip_data:
			this.createDialog(1);
			break;
		case R.id.trip_time:
			this.createDialog(2);
			break;
		case R.id.book_number_jia:// 预订份数
			number++;
			break;
		case R.id.book_number_jian:
			if (number >= 2) {
				number--;
			}
			break;
		case R.id.day_number_jia: // 预订天数
			number1++;
			break;
		case R.id.day_number_jian:
			if (number1 >= 2) {
				number1--;
			}
			break;
		case R.id.book_confirm:
			data();
			break;
		default:
			break;
		}

		if (number >= 0) {
			bookNumber.setText(String.valueOf(number));
			// Example: 2 copies at 150.0 for 3 days gives 2 × 150.0 × 3 = 900.0; for non-hotel
			// flags number1 stays 1 because its buttons are never wired.
			total = number * singleCost*number1;
			totalBook.setText(String.valueOf(total));
			dayNumber.setText(String.valueOf(number1));
		}
	}

	/**
	 * Builds the Order for the current flag only when filter() passes; flags other than 78, 83, 1,
	 * 91 and 140 do nothing on confirm.
	 */
	private void data() {
		switch (Integer.parseInt(flag)) {
		case 78:
			// filter() returns 1 on failure and 0 on success, and also stores the name, phone and
			// ID number that the order copies.
			int c2 = filter();// 做信息过滤，保证填写的正确
			if (c2 != 1) {
				order = new Order();
				order.setTypeid("78");
				order.setOrderday("1");
				yuding(order);
			}
			break;
		case 83:
			int c1 = filter();// 做信息过滤，保证填写的正确
			if (c1 != 1) {
				order = new Order();
				order.setTypeid("83");
				 order.setOrderday("1");
				yuding(order);
			}
			break;
		case 1:
		case 91:
			// The view still showing its placeholder means no date was picked yet.
			if (tripData.getText().toString().equals("请输入日期")) {
				Toast.makeText(this, "请选择出行日期", Toast.LENGTH_SHORT).show();
				break;
			}
			int b = filter();// 做信息过滤，保证填写的正确
			if (b != 1) {
				order = new Order();
				order.setDname(aidTitle);
				Log.i("deddddddddddddddd", aidTitle + "");
				order.setNum(String.valueOf(number));
				order.setTypeid(flag);
				order.setGoDate(tripData
						.getText().toString());
				// Trip bookings have no end date, so "0" is sent as the last time.
				order.setLastDate("0");
				order.setOrderDate(bookData.getText()
						.toString());
				order.setOrderperson(ordername);
				order.setPhonenumber(phone);
				order.setIdcard(idcard);
				order.setXprice(price);
				 order.setOrderday("1");
				order.setTotalprice(String.valueOf(total));
				L.i(String.valueOf(total),"ssssssssss");
				dialog();
			}
			break;
		case 140:
			if (tripData.getText().toString().equals("请输入日期")) {
				Toast.makeText(this, "请选择入住日期", Toast.LENGTH_SHORT).show();
				break;
			}
			if(tripTime.getText().toString().equals("请选择时间")){
				Toast.makeText(this, "请选择时间", Toast.LENGTH_SHORT).show();
				break;
			}
			// The day count is read from the displayed counter text, which onClick keeps equal to
			// number1.
			String orderday = dayNumber.getText().toString();
			Log.e("yudingtianshu", orderday);
			int c = filter();// 做信息过滤，保证填写的正确
			if (c != 1) {
				order = new Order();
				order.setDname(aidTitle);
				order.setNum(String.valueOf(number));
				order.setTypeid("140");
				order.setGoDate(tripData
						.getText().toString());
				order.setLastDate(tripTime
						.getText().toString());
				order.setOrderDate(bookData.getText()
						.toString());
				order.setOrderperson(ordername);
				order.setPhonenumber(phone);
				order.setIdcard(idcard);
				order.setXprice(price);
				order.setOrderday(orderday);
				order.setTotalprice(String.valueOf(total));
				dialog(); // 让用户确认提交订单
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Confirm submits through tiaozhuan(); cancel does nothing, and the built order is rebuilt on
	 * the next confirm anyway.
	 */
	private void dialog() {
		new AlertDialog.Builder(this)
		.setTitle("提交订单")
		.setMessage("确认提交订单并支付")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				tiaozhuan(); // 提交订单
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.show();
	}

	/**
	 * Shared tail for flags 78 and 83: fills the common fields, sends "0" for both dates, then
	 * asks for confirmation like the other branches.
	 */
	private void yuding(Order order2) {
		order2.setDname(aidTitle);
		order2.setNum(String.valueOf(number));
		order2.setOrderDate(bookData.getText()
				.toString());
		order2.setOrderperson(ordername);
		order2.setGoDate("0");
		order2.setLastDate("0");
		order2.setPhonenumber(phone);
		order2.setIdcard(idcard);
		order2.setXprice(price);
		order2.setTotalprice(String.valueOf(total));
		dialog(); // 让用户确认提交订单
	}
	private void tiaozhuan() {
		dataorder();
		
	}

	/**
	 * 组装数据需要的数据信息，准备提交
	 * 
	 */
	private void dataorder() {

		// An empty stored member id is replaced with "0" first, so the request always carries a
		// value.
		if (ShardUtils.getPrefString(this, "mid", "").equals("")) {

			ShardUtils.setPrefString(this, "mid", "0");
		}
		// Pair order matters: onPostExecute reads the unit price back by position, as index 12.
		nvps1 = new ArrayList<NameValuePair>();
		nvps1.add(new BasicNameValuePair("title", ShardUtils.getPrefString(
				this, "title", "")));
		nvps1.add(new BasicNameValuePair("mid", ShardUtils.getPrefString(this,
				"mid", "")));
		nvps1.add(new BasicNameValuePair("cartcount", order.getNum()));
		nvps1.add(new BasicNameValuePair("paytype", "0"));
		nvps1.add(new BasicNameValuePair("totaltypeid", order.getTypeid()));
		nvps1.add(new BasicNameValuePair("firsttime", order.getGoDate()));// 住店时间
		nvps1.add(new BasicNameValuePair("lasttime", order.getLastDate()));// 离店时间
		nvps1.add(new BasicNameValuePair("name", // name
				order.getOrderperson()));
		nvps1.add(new BasicNameValuePair("tel", order.getPhonenumber()));// 电话
		// A null ID number is sent as "0".
		nvps1.add(new BasicNameValuePair("cardid",
				(order.getIdcard() == null) ? "0" : order.getIdcard()));// 证件号码
		nvps1.add(new BasicNameValuePair("days", order.getOrderday()));
		nvps1.add(new BasicNameValuePair("ip", getIp()));// ip
		nvps1
				.add(new BasicNameValuePair("price", order.getXprice()));// 单价
		nvps1.add(new BasicNameValuePair("pricecount", order
				.getTotalprice()));// 支付
		nvps1.add(new BasicNameValuePair("weight", ShardUtils.getPrefString(
				this, "id", "")));
		nvps1.add(new BasicNameValuePair("typeid", ShardUtils.getPrefString(
				this, "type_id", "")));
		nvps1.add(new BasicNameValuePair("id", ShardUtils.getPrefString(this, "tcid", "")));
		new OrderBiz(this, nvps1, order.getPhonenumber()).execute();
	}

	/**
	 * 信息过滤 用来应证电话，名字等信息 是否填写正确
	 * 
	 * @return
	 */
	private Integer filter() {
		int match = 0;
		// Spaces are stripped, so a name made only of spaces counts as empty.
		ordername = nameEdit.getText().toString().replace(" ", "");
		phone = phoneNumber.getText().toString();
		idcard = manNumber.getText().toString();
		if (TextUtils.isEmpty(ordername)) {
			Toast.makeText(this, "预订人输入有误", Toast.LENGTH_SHORT).show();
			return 1;
		}
		// The match helper checks the phone and ID strings; a result of 1 is treated as failure
		// and any other value as success.
		match = ShardUtils.match(this, phone, idcard, 2);
		return match == 1 ? 1 : 0;
	}

	/**
	 * Posts the pairs to the "addorder" path off the main thread and yields 0 for success or 1 for
	 * failure; onPostExecute reads the outer order, flag and intent, so the task must run only
	 * after data() built the order.
	 */
	class OrderBiz extends AsyncTask<Void, Void, Integer> {
		private TravelBookActivity context;
		private ArrayList<NameValuePair> nvps;
		private String result, phonenumber, message;
		/**
		 * Stays 1 unless the server answers 200 with code 1; a non-200 reply or any exception,
		 * including bad JSON, keeps the failure value.
		 */
		int status = 1;// 默认为失败状态

		public OrderBiz(TravelBookActivity context,
				ArrayList<NameValuePair> nvps, String phonenumber) {
			this.context = context;
			this.nvps = nvps;
			this.phonenumber = phonenumber;
		}

		@Override
		protected Integer doInBackground(Void... params) {

			String url = Const.getPath(context, "Zone", "addorder");
			try {
				Log.i("serch-->nvps", nvps.toString());
				HttpResponse resp = HttpUtils_2.send(1, url,
						nvps);
				Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");
				switch (resp.getStatusLine().getStatusCode()) {
				case 200:
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					Log.i("info", result);
					JSONObject osj = new JSONObject(result);
					// The message is read before the code, so a reply lacking "message" throws and
					// counts as failure even when its code is 1.
					message = osj.getString("message");
					int code = osj.getInt("code");
					if (code == 1) {
						status = 0;
					} else {
						status = 1;
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:
				Toast.makeText(context, R.string.order_success,
						Toast.LENGTH_SHORT).show();
				// On success the server's message is stored as the order id for the payment
				// screen.
				order.setOid(message);
				// Index 12 is the "price" pair, the unit price; "0" closes the form directly,
				// while "25" opens payment.
				double price = Double.parseDouble(nvps.get(12).getValue());
				
				if(price == 0){// 单价为0时无需进入支付界面
					context.finish();
				}else{
					// Overwrites the outer intent field; the launching intent is not read again
					// after init.
					intent = new Intent(TravelBookActivity.this, PayModeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", order);
					intent.putExtras(bundle);
					intent.putExtra("flag", flag);
					startActivity(intent);
					context.finish();
				}
				
				break;
			case 1:
				Toast.makeText(context, "下单失败," +message, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Opens the picker: which 1 fills the trip or check-in date and 2 fills the time; the dialog
	 * closes only through its buttons.
	 */
	private void createDialog(final int which) {
		Resources resources = getResources();
		final CustomTimePicker build = new CustomTimePicker(this,
				R.style.Dialog, resources.getString(R.string.confirmes),
				resources.getString(R.string.cancel));
		build.setOnDialogClickListener(new CustomTimePicker.onDialogClickListener() {
			@Override
			public void doOk(String dateTime, int year, int month, int day) {
				switch (which) {
				case 1:
					// Adds 1 to the month to match a zero-based month index, then packs year×10000
					// + month×100 + day into an eight-digit yyyymmdd number.
					tripDateValue = year * 10000 + (month + 1) * 100 + day;
					tripData.setText(dateTime);
					break;
				case 2:
					tripTimeValue = year * 10000 + (month + 1) * 100 + day;
					tripTime.setText(dateTime);
					break;
				default:
					break;
				}
				build.cancel();
			}

			@Override
			public void doCancel() {
				build.cancel();

			}
		});
		build.setCancelable(false);
		build.show();
	}

	/**
	 * Returns the order date as year-month-day read in GMT+8 without zero padding, so a one-digit
	 * month stays one digit; it also stores the same date packed as yyyymmdd in todayDate.
	 */
	public String today() {
		String pellDate = null;
		Calendar c = Calendar.getInstance();
		// Setting the zone before the get calls makes the fields reflect GMT+8 rather than the
		// device zone.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH)+1;
		int day = c.get(Calendar.DATE);
		todayDate = year * 10000 + (month) * 100 + day;
		Log.i("xiadanriqi", todayDate + "");
		pellDate = year + "-" + month + "-" + day;
		return pellDate;
	}

}
