/*
 * Shows a list of orders in four row layouts (hotel, eat, travel, buy), picked by each order's
 * type id, and runs the cancel, refund and pay-check requests that a row's controls start. getView
 * first calls getItemViewType, which stores the order in currentOrder; getView then reads that
 * field to fill the row and set the visible controls by the order's state. Each action builds a
 * fresh nvps list and starts an AsyncTask. DelOrder finishes the host OrderActivity with a result,
 * ValidateOid opens PayModeActivity when the server accepts the order, and RefundOrder updates the
 * list and reports back to the activity. Callers fill the list through setTravels, and setonTag
 * chooses whether that call replaces or appends.
 */
package cn.dalrario.weinan.travel.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.BookKnowMoreActivity;
import cn.dalrario.weinan.travel.OrderActivity;
import cn.dalrario.weinan.travel.OrderDetails;
import cn.dalrario.weinan.travel.PayModeActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.bean.Order;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.DialogTools;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.CustomToast;
import cn.dalrario.weinan.travel.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {

	/**
	 * Written by getItemViewType and read by getView in the same call, so it always holds the
	 * order of the row being bound. Click listeners do not use it, because by click time it points
	 * to whatever row was bound last.
	 */
	private Order currentOrder;
	/**
	 * Backing list of the adapter, created once and never replaced; setTravels and RefundOrder
	 * change it in place.
	 */
	private List<Order> list = new ArrayList<Order>();
	private OrderActivity context;
	/**
	 * The num given to the constructor. DelOrder sends it back as the "position" extra, and
	 * RefundOrder passes it to the activity's setTag.
	 */
	private int data;
	private ListView listView;
	/**
	 * Replaced by each of Validate, cancel and refund before its task starts; every task keeps its
	 * own reference, so a later request does not change one already running.
	 */
	private ArrayList<NameValuePair> nvps;
	/**
	 * When true, setTravels clears the list before adding, which makes the call a replace; when
	 * false, it appends. setonTag sets it.
	 */
	private boolean tag;
	private LayoutInflater inflater;
	/**
	 * Must equal the number of TYPE_ constants, because getItemViewType returns 0..3 and ListView
	 * needs each type to be below getViewTypeCount.
	 */
	final int VIEW_TYPE = 4;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;
	final int TYPE_4 = 3;
	/**
	 * Starts true. Only a successful refund sets it to false, and it is then handed to the
	 * activity.
	 */
	private boolean flag = true;

	/**
	 * Keeps the activity as context for inflating rows, starting activities, toasts and dialogs,
	 * and as the target of setResult and finish.
	 */
	public OrderAdapter(OrderActivity context, ListView listView,
			int num) {
		this.context = context;
		this.listView = listView;
		this.data = num;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Returns 0 when the list is null or empty; otherwise one row per order.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the row position as the id, so ids are not stable when the list changes.
		return position;
	}

	// Maps the order's type id to a layout type; also remembers the order for getView
	@Override
	public int getItemViewType(int position) {
		Log.i("wwwwwwwwwwwwwwwww", position + "");

		currentOrder = list.get(position);
		// Type id strings map to the four layouts: "140" is the hotel row (0), "83" the eat row
		// (1), "91", "1", "219" and "220" the travel row (2), "78" the buy row (3), and any other
		// id the hotel row (0). The result must lie in 0..3 to stay below getViewTypeCount.
		if (currentOrder.getTypeid().equals("140")) {
			position = 0;

		} else if (currentOrder.getTypeid().equals("83")) {
			position = 1;
		} else if (currentOrder.getTypeid().equals("91")
				|| currentOrder.getTypeid().equals("1")
				|| currentOrder.getTypeid().equals("219")
				|| currentOrder.getTypeid().equals("220")) {
			position = 2;
		} else if (currentOrder.getTypeid().equals("78")) {
			position = 3;
		} else {
			position = 0;
		}
		return position;
	}

	@Override
	public int getViewTypeCount() {

		// Tells ListView how many layout types to keep separate recycle pools for, so a recycled
		// view always has the layout of its type.
		return VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder for this row's type is set below; the other three stay null and are
		// never touched.
		ViewHolder1 viewholder1 = null;
		ViewHolder2 viewholder2 = null;
		ViewHolder3 viewholder3 = null;
		ViewHolder4 viewholder4 = null;
		// Computed before anything else, because this call also puts the order at position into
		// currentOrder, which the binding switch below reads.
		final int type = getItemViewType(position);

		// A null convertView means no recycled view of this type is free, so the row layout is
		// inflated and its views are looked up once and kept in a holder.
		if (convertView == null) {

			switch (type) {
			case TYPE_1:

				// Inflated with a null parent, so the root's layout params from XML are not
				// applied against the list.
				convertView = inflater
						.inflate(R.layout.myorder_item_hotel, null);
				viewholder1 = new ViewHolder1();

				viewholder1.etdname = (TextView) convertView
						.findViewById(R.id.order_name);
				viewholder1.etroomsort = (TextView) convertView
						.findViewById(R.id.order_leixing);
				viewholder1.etsingleprice = (TextView) convertView
						.findViewById(R.id.order_qian);
				viewholder1.ethotelDate = (TextView) convertView
						.findViewById(R.id.order_hotel_date);
				viewholder1.etlastDate = (TextView) convertView
						.findViewById(R.id.order_latetime);
				viewholder1.etorderdate = (TextView) convertView
						.findViewById(R.id.order_time);

				viewholder1.etnum = (TextView) convertView
						.findViewById(R.id.order_num);

				viewholder1.etorderperson = (TextView) convertView
						.findViewById(R.id.order_person);

				viewholder1.etphonenumber = (TextView) convertView
						.findViewById(R.id.order_phone_number);
				viewholder1.etIdcard = (TextView) convertView
						.findViewById(R.id.order_id);
				viewholder1.yuding = (Button) convertView
						.findViewById(R.id.yudingxuzhi1);
				viewholder1.order = (TextView) convertView
						.findViewById(R.id.order_state_hotel);
				viewholder1.state = (ImageView) convertView
						.findViewById(R.id.atonce);
				viewholder1.wei = (TextView) convertView
						.findViewById(R.id.order_wei);
				viewholder1.quxiao = (TextView) convertView
						.findViewById(R.id.hotel_cancle);
				viewholder1.refund = (ImageView) convertView
						.findViewById(R.id.refund);
				viewholder1.orderday = (TextView) convertView
						.findViewById(R.id.day_num);

				// The holder is saved on the view so a recycled view can skip the findViewById
				// calls.
				convertView.setTag(viewholder1);
				break;

			case TYPE_2:

				convertView = inflater.inflate(R.layout.myorder_item_eat, null);
				viewholder2 = new ViewHolder2();
				viewholder2.etdname = (TextView) convertView
						.findViewById(R.id.order_eat_name);
				viewholder2.etroomsort = (TextView) convertView
						.findViewById(R.id.order_eat_leixing);
				viewholder2.etsingleprice = (TextView) convertView
						.findViewById(R.id.order_eat_qian);
				viewholder2.etorderdate = (TextView) convertView
						.findViewById(R.id.order_eat_time);

				viewholder2.etnum = (TextView) convertView
						.findViewById(R.id.order_eat_num);

				viewholder2.etorderperson = (TextView) convertView
						.findViewById(R.id.order_eat_person);

				viewholder2.etphonenumber = (TextView) convertView
						.findViewById(R.id.order_eat_phone_number);
				viewholder2.etIdcard = (TextView) convertView
						.findViewById(R.id.order_eat_id);
				viewholder2.yuding = (Button) convertView
						.findViewById(R.id.yudingxuzhi2);

				viewholder2.order = (TextView) convertView
						.findViewById(R.id.order_state_eat);
				viewholder2.state = (ImageView) convertView
						.findViewById(R.id.eat_atonce);
				viewholder2.wei = (TextView) convertView
						.findViewById(R.id.eat_wei);
				viewholder2.quxiao = (TextView) convertView
						.findViewById(R.id.eat_cancle);
				viewholder2.refund = (ImageView) convertView
						.findViewById(R.id.eat_refund);
				convertView.setTag(viewholder2);
				break;

			case TYPE_3:
				convertView = inflater.inflate(R.layout.myorder_item_travel,
						null);

				viewholder3 = new ViewHolder3();
				viewholder3.etdname = (TextView) convertView
						.findViewById(R.id.order_travel_name);
				viewholder3.etroomsort = (TextView) convertView
						.findViewById(R.id.order_travel_leixing);
				viewholder3.etsingleprice = (TextView) convertView
						.findViewById(R.id.order_travel_qian);
				viewholder3.etgodate = (TextView) convertView
						.findViewById(R.id.order_travel_time1);

				viewholder3.etorderdate = (TextView) convertView
						.findViewById(R.id.order_travel_latetime);

				viewholder3.etnum = (TextView) convertView
						.findViewById(R.id.order_travel_num);

				viewholder3.etorderperson = (TextView) convertView
						.findViewById(R.id.order_travel_person);

				viewholder3.etphonenumber = (TextView) convertView
						.findViewById(R.id.order_travel_phone_number);
				viewholder3.etIdcard = (TextView) convertView
						.findViewById(R.id.order_travel_id);
				viewholder3.yuding = (Button) convertView
						.findViewById(R.id.yudingxuzhi3);
				viewholder3.order = (TextView) convertView
						.findViewById(R.id.order_state_travel);
				viewholder3.state = (ImageView) convertView
						.findViewById(R.id.travel_atonce);
				viewholder3.wei = (TextView) convertView
						.findViewById(R.id.travel_wei);
				viewholder3.quxiao = (TextView) convertView
						.findViewById(R.id.travel_cancle);
				viewholder3.refund = (ImageView) convertView
						.findViewById(R.id.travel_refund);
				viewholder3.data = (TextView) convertView
						.findViewById(R.id.order_travel_data);
				convertView.setTag(viewholder3);
				break;

			case TYPE_4:
				convertView = inflater.inflate(R.layout.myorder_item_buy, null);
				viewholder4 = new ViewHolder4();
				viewholder4.etdname = (TextView) convertView
						.findViewById(R.id.order_buy_name);
				viewholder4.etroomsort = (TextView) convertView
						.findViewById(R.id.order_buy_leixing);
				viewholder4.etsingleprice = (TextView) convertView
						.findViewById(R.id.order_buy_qian);
				viewholder4.etorderdate = (TextView) convertView
						.findViewById(R.id.order_buy_time);

				viewholder4.etnum = (TextView) convertView
						.findViewById(R.id.order_buy_num);

				viewholder4.etorderperson = (TextView) convertView
						.findViewById(R.id.order_buy_person);

				viewholder4.etphonenumber = (TextView) convertView
						.findViewById(R.id.order_buy_phone_number);
				viewholder4.etIdcard = (TextView) convertView
						.findViewById(R.id.order_buy_id);
				viewholder4.yuding = (Button) convertView
						.findViewById(R.id.yudingxuzhi4);
				viewholder4.order = (TextView) convertView
						.findViewById(R.id.order_stateww);
				viewholder4.state = (ImageView) convertView
						.findViewById(R.id.buy_atonce);
				viewholder4.wei = (TextView) convertView
						.findViewById(R.id.buy_wei);
				viewholder4.quxiao = (TextView) convertView
						.findViewById(R.id.buy_cancle);
				viewholder4.refund = (ImageView) convertView
						.findViewById(R.id.buy_refund);
				convertView.setTag(viewholder4);
				break;

			}
		} else {
			// Safe to cast because ListView only recycles a view into a row of the same view type,
			// and that type decides which holder class was stored.
			switch (type) {
			case TYPE_1:

				viewholder1 = (ViewHolder1) convertView.getTag();
				break;

			case TYPE_2:
				viewholder2 = (ViewHolder2) convertView.getTag();
				break;
			case TYPE_3:
				viewholder3 = (ViewHolder3) convertView.getTag();
				break;
			case TYPE_4:
				viewholder4 = (ViewHolder4) convertView.getTag();
				break;
			}
		}

		// Binding runs for new and recycled views alike. A recycled row still holds the last row's
		// texts, visibilities and listeners until they are set here.
		switch (type) {
		case TYPE_1:
			viewholder1.etdname.setText(currentOrder.getDname());
			// Shows the two names joined by a slash, for example a tcname of "A" and a roomsort of
			// "B" give "A/B".
			viewholder1.etroomsort.setText(currentOrder.getTcname() + "/"
					+ currentOrder.getRoomsort());
			viewholder1.etsingleprice.setText(currentOrder.getXprice());
			viewholder1.etorderdate.setText(currentOrder.getOrderDate());
			viewholder1.etnum.setText(currentOrder.getNum());
			viewholder1.etorderperson.setText(currentOrder.getOrderperson());
			viewholder1.etphonenumber.setText(currentOrder.getPhonenumber());
			viewholder1.etIdcard.setText(currentOrder.getIdcard());

			viewholder1.ethotelDate.setText(currentOrder.getHotelDate());
			viewholder1.etlastDate.setText(currentOrder.getLastDate());
			viewholder1.orderday.setText(currentOrder.getOrderday());

			// oid and hotelOid are the same value, captured in final locals so the anonymous
			// listeners below can use them.
			final String state = currentOrder.getState();
			final String oid = currentOrder.getOid();
			final String hotelOid = currentOrder.getOid();
			// State "1": the pay controls are hidden and the refund image is shown. A click on it
			// sends a refund for this oid, and the row kind number passed is 1 for hotel.
			if (state.equals("1")) {
				viewholder1.wei.setVisibility(View.GONE);
				viewholder1.state.setVisibility(View.GONE);
				viewholder1.order.setVisibility(View.VISIBLE);
				viewholder1.refund.setVisibility(View.VISIBLE);
				viewholder1.quxiao.setVisibility(View.GONE);

				viewholder1.refund.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						refund(oid, position, R.layout.myorder_item_hotel, 1);

					}
				});

			} else if (state.equals("0")) {
				// State "0": shows the wei text, the state image used as a pay button and the
				// cancel text, and hides the status text and refund image.
				viewholder1.wei.setVisibility(View.VISIBLE);
				viewholder1.state.setVisibility(View.VISIBLE);
				viewholder1.order.setVisibility(View.GONE);
				viewholder1.refund.setVisibility(View.GONE);
				viewholder1.quxiao.setVisibility(View.VISIBLE);

				viewholder1.quxiao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel(hotelOid, position, R.layout.myorder_item_hotel);

					}
				});
				// The pay handler for an unpaid row. It reads the order again from the list at
				// click time instead of using currentOrder.
				viewholder1.state.setOnClickListener(new OnClickListener() {
					private Order per;

					@Override
					public void onClick(View v) {
						// Indexes the list by the position captured when the row was bound. If the
						// list has shrunk since then, this throws IndexOutOfBoundsException.
						per = list.get(position);

						// Type ids "219" and "220" must first pass a server check in Validate, and
						// that task opens the pay screen only if the server returns code 1.
						if (per.getTypeid().equals("219")
								|| per.getTypeid().equals("220")) {
							String oid = per.getOid();
							Validate(oid, per);
						} else {

							// All other types go straight to PayModeActivity with the whole Order
							// as the serializable "order" extra and "key" set to "1". ValidateOid
							// uses the same pair of extras.
							Intent intent = new Intent(context,
									PayModeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("order", per);
							bundle.putString("key", "1");
							intent.putExtras(bundle);
							context.startActivity(intent);

						}
					}
				});

			} else if (state.equals("4")) {
				// State "4" shows the consumed label; quxiao's visibility is not set in this
				// branch.
				viewholder1.wei.setVisibility(View.GONE);
				viewholder1.state.setVisibility(View.GONE);
				viewholder1.order.setVisibility(View.VISIBLE);
				viewholder1.refund.setVisibility(View.GONE);
				viewholder1.order.setText("已消费");
				viewholder1.quxiao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel(hotelOid, position, R.layout.myorder_item_hotel);

					}
				});

			} else if (state.equals("2")) {
				// State "2" shows the refunded label and keeps the cancel text, which calls cancel
				// with the same oid.
				viewholder1.wei.setVisibility(View.GONE);
				viewholder1.state.setVisibility(View.GONE);
				viewholder1.order.setVisibility(View.VISIBLE);
				viewholder1.refund.setVisibility(View.GONE);
				viewholder1.quxiao.setVisibility(View.VISIBLE);
				viewholder1.order.setText("已退款");
				viewholder1.quxiao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel(hotelOid, position, R.layout.myorder_item_hotel);

					}
				});
			} else if (state.equals("7")) {
				// State "7" shows the refund-in-progress label and hides every action. A state not
				// matched by any branch changes none of these views.
				viewholder1.wei.setVisibility(View.GONE);
				viewholder1.state.setVisibility(View.GONE);
				viewholder1.order.setVisibility(View.VISIBLE);
				viewholder1.refund.setVisibility(View.GONE);
				viewholder1.quxiao.setVisibility(View.GONE);
				viewholder1.order.setText("申请退款中");
			}
			// Captured per row, so the booking-notes screen opens with the id and type id of this
			// row even after currentOrder moves on.
			final String id = currentOrder.getId();
			final String typeid = currentOrder.getTypeid();
			viewholder1.yuding.setOnClickListener(new OnClickListener() {

				private Intent intent;

				@Override
				public void onClick(View v) {
					intent = new Intent(context, BookKnowMoreActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("typeid", typeid);
					context.startActivity(intent);

				}
			});
			break;

		case TYPE_2:
			// The eat row binds the same common fields as the hotel row, without the hotel, last
			// and day fields.
			viewholder2.etdname.setText(currentOrder.getDname());
			viewholder2.etroomsort.setText(currentOrder.getTcname() + "/"
					+ currentOrder.getRoomsort());
			viewholder2.etsingleprice.setText(currentOrder.getXprice());
			viewholder2.etorderdate.setText(currentOrder.getOrderDate());
			viewholder2.etnum.setText(currentOrder.getNum());
			viewholder2.etorderperson.setText(currentOrder.getOrderperson());
			viewholder2.etphonenumber.setText(currentOrder.getPhonenumber());
			viewholder2.etIdcard.setText(currentOrder.getIdcard());

			final String state1 = currentOrder.getState();
			final String oid_eat = currentOrder.getOid();
			final String eatOid = currentOrder.getOid();
			// Same state handling as the hotel row, but the refund call passes the eat layout and
			// row kind 2.
			if (state1.equals("1")) {
				viewholder2.wei.setVisibility(View.GONE);
				viewholder2.state.setVisibility(View.GONE);
				viewholder2.order.setVisibility(View.VISIBLE);
				viewholder2.refund.setVisibility(View.VISIBLE);
				viewholder2.quxiao.setVisibility(View.GONE);
				viewholder2.refund.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						refund(oid_eat, position, R.layout.myorder_item_eat, 2);

					}
				});

			} else if (state1.equals("0")) {
				viewholder2.wei.setVisibility(View.VISIBLE);
				viewholder2.state.setVisibility(View.VISIBLE);
				viewholder2.order.setVisibility(View.GONE);
				viewholder2.refund.setVisibility(View.GONE);
				viewholder2.quxiao.setVisibility(View.VISIBLE);
				viewholder2.quxiao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel(eatOid, position, R.layout.myorder_item_eat);

					}
				});
				viewholder2.state.setOnClickListener(new OnClickListener() {
					private Order per;

					@Override
					public void onClick(View v) {
						per = list.get(position);
						if (per.getTypeid().equals("219")
								|| per.getTypeid().equals("220")) {

							String oid = per.getOid();
							Validate(oid, per);
						} else {

							Intent intent = new Intent(context,
									PayModeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("order", per);
							bundle.putString("key", "1");
							intent.putExtras(bundle);
							context.startActivity(intent);

						}
					}
				});
			} else if (state1.equals("4")) {
				viewholder2.wei.setVisibility(View.GONE);
				viewholder2.state.setVisibility(View.GONE);
				viewholder2.order.setVisibility(View.VISIBLE);
				viewholder2.refund.setVisibility(View.GONE);
				viewholder2.order.setText("已消费");
				viewholder2.quxiao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel(eatOid, position, R.layout.myorder_item_eat);

					}
				});
			} else if (state1.equals("2")) {
				viewholder2.wei.setVisibility(View.GONE);
				viewholder2.state.setVisibility(View.GONE);
				viewholder2.order.setVisibility(View.VISIBLE);
				viewholder2.refund.setVisibility(View.GONE);
				viewholder2.quxiao.setVisibility(View.VISIBLE);
				viewholder2.order.setText("已退款");

				viewholder2.quxiao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel(eatOid, position, R.layout.myorder_item_eat);

					}
				});
			} else if (state1.equals("7")) {
				viewholder2.wei.setVisibility(View.GONE);
				viewholder2.state.setVisibility(View.GONE);
				viewholder2.order.setVisibility(View.VISIBLE);
				viewholder2.refund.setVisibility(View.GONE);
				viewholder2.quxiao.setVisibility(View.GONE);
				viewholder2.order.setText("申请退款中");
			}
			final String id2 = currentOrder.getId();
			final String typeid2 = currentOrder.getTypeid();
			viewholder2.yuding.setOnClickListener(new OnClickListener() {

				private Intent intent;

				@Override
				public void onClick(View v) {
					intent = new Intent(context, BookKnowMoreActivity.class);
					intent.putExtra("id", id2);
					intent.putExtra("typeid", typeid2);
					context.startActivity(intent);

				}
			});
			break;

		case TYPE_3:

			viewholder3.etdname.setText(currentOrder.getDname());
			viewholder3.etroomsort.setText(currentOrder.getTcname() + "/"
					+ currentOrder.getRoomsort());
			viewholder3.etsingleprice.setText(currentOrder.getXprice());
			viewholder3.etorderdate.setText(currentOrder.getOrderDate());
			viewholder3.etnum.setText(currentOrder.getNum());
			viewholder3.etorderperson.setText(currentOrder.getOrderperson());
			viewholder3.etphonenumber.setText(currentOrder.getPhonenumber());
			viewholder3.etIdcard.setText(currentOrder.getIdcard());
			// The date label and value depend on type id. For example, "1" or "91" shows the go
			// date under the travel-date label, and "219" shows orderDate + "至" + hotelDate under
			// the check-in label.
			String types = currentOrder.getTypeid();
			if (types.equals("1") || types.equals("91")) {
				viewholder3.data.setText("出行日期");
				viewholder3.etgodate.setText(currentOrder.getGoDate());
			} else if (types.equals("219")) {
				viewholder3.data.setText("入住日期");
				viewholder3.etgodate.setText(currentOrder.getOrderDate()
						+ "至" + currentOrder.getHotelDate());
			} else {
				// Any other travel type, which from getItemViewType can only be "220", shows the
				// same date range under the valid-time label.
				viewholder3.data.setText("有效时间");
				viewholder3.etgodate.setText(currentOrder.getOrderDate() + "至"
						+ currentOrder.getHotelDate());
			}

			final String state2 = currentOrder.getState();
			final String oid_travel = currentOrder.getOid();
			final String travelOid = currentOrder.getOid();
			if (state2.equals("1")) {
				// The travel row uses INVISIBLE here, not GONE, so wei and the pay image keep
				// their space in the layout.
				viewholder3.wei.setVisibility(View.INVISIBLE);
				viewholder3.state.setVisibility(View.INVISIBLE);
				viewholder3.order.setVisibility(View.VISIBLE);
				viewholder3.refund.setVisibility(View.VISIBLE);
				viewholder3.quxiao.setVisibility(View.GONE);
				viewholder3.refund.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						refund(oid_travel, position,
								R.layout.myorder_item_travel, 3);

					}
				});

			} else if (state2.equals("0")) {
				viewholder3.wei.setVisibility(View.VISIBLE);
				viewholder3.state.setVisibility(View.VISIBLE);
				viewholder3.order.setVisibility(View.GONE);
				viewholder3.refund.setVisibility(View.GONE);
				viewholder3.quxiao.setVisibility(View.VISIBLE);
				viewholder3.quxiao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel(travelOid, position,
								R.layout.myorder_item_travel);

					}
				});
				viewholder3.state.setOnClickListener(new OnClickListener() {
					private Order per;

					@Override
					public void onClick(View v) {
						per = list.get(position);
						if (per.getTypeid().equals("219")
								|| per.getTypeid().equals("220")) {
							String oid = per.getOid();
							Validate(oid, per);
						} else {

							Intent intent = new Intent(context,
									PayModeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("order", per);
							bundle.putString("key", "1");
							intent.putExtras(bundle);
							context.startActivity(intent);
						}
					}
				});

			} else if (state2.equals("4")) {
				viewholder3.wei.setVisibility(View.GONE);
				viewholder3.state.setVisibility(View.GONE);
				viewholder3.order.setVisibility(View.VISIBLE);
				viewholder3.refund.setVisibility(View.GONE);
				viewholder3.order.setText("已消费");
				viewholder3.quxiao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel(travelOid, position,
								R.layout.myorder_item_travel);

					}
				});
			} else if (state2.equals("2")) {
				viewholder3.wei.setVisibility(View.GONE);
				viewholder3.state.setVisibility(View.GONE);
				viewholder3.order.setVisibility(View.VISIBLE);
				viewholder3.refund.setVisibility(View.GONE);
				viewholder3.quxiao.setVisibility(View.VISIBLE);
				viewholder3.order.setText("已退款");
				viewholder3.quxiao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel(travelOid, position,
								R.layout.myorder_item_travel);

					}
				});
			} else if (state2.equals("7")) {
				viewholder3.wei.setVisibility(View.GONE);
				viewholder3.state.setVisibility(View.GONE);
				viewholder3.order.setVisibility(View.VISIBLE);
				viewholder3.refund.setVisibility(View.GONE);
				viewholder3.quxiao.setVisibility(View.GONE);
				// The travel row's refund-pending label is shorter than the "申请退款中" text the other
				// three rows use.
				viewholder3.order.setText("退款中");
			}
			final String id3 = currentOrder.getId();
			final String typeid3 = currentOrder.getTypeid();
			viewholder3.yuding.setOnClickListener(new OnClickListener() {

				private Intent intent;

				@Override
				public void onClick(View v) {
					intent = new Intent(context, BookKnowMoreActivity.class);
					intent.putExtra("id", id3);
					intent.putExtra("typeid", typeid3);
					context.startActivity(intent);

				}
			});
			break;

		case TYPE_4:
			// The buy row binds only the common fields and uses the same state handling, with row
			// kind 4 for refunds.
			viewholder4.etdname.setText(currentOrder.getDname());
			viewholder4.etroomsort.setText(currentOrder.getTcname() + "/"
					+ currentOrder.getRoomsort());
			viewholder4.etsingleprice.setText(currentOrder.getXprice());
			viewholder4.etorderdate.setText(currentOrder.getOrderDate());
			viewholder4.etnum.setText(currentOrder.getNum());
			viewholder4.etorderperson.setText(currentOrder.getOrderperson());
			viewholder4.etphonenumber.setText(currentOrder.getPhonenumber());
			viewholder4.etIdcard.setText(currentOrder.getIdcard());

			final String state3 = currentOrder.getState();
			final String oid_buy = currentOrder.getOid();
			final String buyOid = currentOrder.getOid();
			if (state3.equals("1")) {
				viewholder4.wei.setVisibility(View.GONE);
				viewholder4.state.setVisibility(View.GONE);
				viewholder4.order.setVisibility(View.VISIBLE);
				viewholder4.refund.setVisibility(View.VISIBLE);
				viewholder4.quxiao.setVisibility(View.GONE);
				viewholder4.refund.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						refund(oid_buy, position, R.layout.myorder_item_buy, 4);

					}
				});

			} else if (state3.equals("0")) {
				viewholder4.wei.setVisibility(View.VISIBLE);
				viewholder4.state.setVisibility(View.VISIBLE);
				viewholder4.order.setVisibility(View.GONE);
				viewholder4.refund.setVisibility(View.GONE);
				viewholder4.quxiao.setVisibility(View.VISIBLE);
				viewholder4.quxiao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel(buyOid, position, R.layout.myorder_item_buy);

					}
				});
				viewholder4.state.setOnClickListener(new OnClickListener() {
					private Order per;

					@Override
					public void onClick(View v) {
						per = list.get(position);
						if (per.getTypeid().equals("219")
								|| per.getTypeid().equals("220")) {
							String oid = per.getOid();
							Validate(oid, per);
						} else {

							Intent intent = new Intent(context,
									PayModeActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("order", per);
							bundle.putString("key", "1");
							intent.putExtras(bundle);
							context.startActivity(intent);

						}
					}
				});

			} else if (state3.equals("4")) {
				viewholder4.wei.setVisibility(View.GONE);
				viewholder4.state.setVisibility(View.GONE);
				viewholder4.order.setVisibility(View.VISIBLE);
				viewholder4.refund.setVisibility(View.GONE);
				viewholder4.order.setText("已消费");
				viewholder4.quxiao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel(buyOid, position, R.layout.myorder_item_buy);

					}
				});

			} else if (state3.equals("2")) {
				viewholder4.wei.setVisibility(View.GONE);
				viewholder4.state.setVisibility(View.GONE);
				viewholder4.order.setVisibility(View.VISIBLE);
				viewholder4.refund.setVisibility(View.GONE);
				viewholder4.quxiao.setVisibility(View.VISIBLE);
				viewholder4.order.setText("已退款");

				viewholder4.quxiao.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cancel(buyOid, position, R.layout.myorder_item_buy);

					}
				});
			} else if (state3.equals("7")) {
				viewholder4.wei.setVisibility(View.GONE);
				viewholder4.state.setVisibility(View.GONE);
				viewholder4.order.setVisibility(View.VISIBLE);
				viewholder4.refund.setVisibility(View.GONE);
				viewholder4.quxiao.setVisibility(View.GONE);
				viewholder4.order.setText("申请退款中");
			}
			final String id4 = currentOrder.getId();
			final String typeid4 = currentOrder.getTypeid();
			viewholder4.yuding.setOnClickListener(new OnClickListener() {

				private Intent intent;

				@Override
				public void onClick(View v) {
					intent = new Intent(context, BookKnowMoreActivity.class);
					intent.putExtra("id", id4);
					intent.putExtra("typeid", typeid4);
					context.startActivity(intent);

				}
			});
			break;

		}
		return convertView;
	}

	/**
	 * Sends only the oid to the URL that Const.getOid builds. ValidateOid keeps the order so it
	 * can pass it to the pay screen on success.
	 */
	protected void Validate(String oid, Order per) {
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("oid", oid));
		String url = Const.getOid(context);
		new ValidateOid(url, nvps, per).execute();

	}

	/**
	 * Sends the stored "mid" preference as "userid" along with the oid, with an empty string when
	 * the preference is missing. The position and layout are passed to DelOrder.
	 */
	protected void cancel(String oid, int position, int myorderItem) {
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("userid", ShardUtils.getPrefString(
				context, "mid", "")));
		nvps.add(new BasicNameValuePair("oid", oid));
		String url = Const.getPath(context, "Zone", "delorder");
		new DelOrder(url, nvps, position, listView, myorderItem).execute();

	}

	/**
	 * Requests a refund. Unlike cancel, the member id is sent under the key "mid". The URL is built
	 * inside RefundOrder, and the task shows its progress dialog as soon as it is constructed
	 * here.
	 */
	protected void refund(String oid, int position, int myorderItem, int i) {
		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mid", ShardUtils.getPrefString(context,
				"mid", "")));
		nvps.add(new BasicNameValuePair("oid", oid));
		new RefundOrder(nvps, position, listView, myorderItem, i).execute();

	}

	/**
	 * Posts a delete-order request off the main thread. On success it ends the host activity; on
	 * any failure it does nothing.
	 */
	class DelOrder extends AsyncTask<Void, Void, Integer> {
		private String url;
		private ArrayList<NameValuePair> nvps;
		private String result;
		/**
		 * Stays -1 unless the server replies 200 with a code of 1, so a non-200 status, a missing
		 * "code" key and a network error all give -1.
		 */
		private int statu = -1;
		private int position;
		private Intent intent;

		public DelOrder(String url, ArrayList<NameValuePair> nvps,
				int position, ListView listView, int myorderItem) {
			super();
			this.url = url;
			this.nvps = nvps;
			this.position = position;

		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {

				// Runs on the worker thread. Any exception, including a JSON parse failure, is
				// caught below and leaves statu at -1.
				HttpResponse resp = HttpUtils_2.send(1, url, nvps);
				Log.i("8888888888", nvps.toString());
				Log.i("info", resp.getStatusLine().getStatusCode() + "");
				if (resp.getStatusLine().getStatusCode() == 200) {

					Log.i("55555555555555", "oooooooooooo");
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					Log.i("orderodrer", result);
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					Log.i("55555555555555", code + "");
					// Only code 1 counts as success; any other code falls through and returns -1.
					if (code == 1) {
						statu = 0;
						return statu;

					}

				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			return statu;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread. Only 0 shows the success toast; every other value returns
			// with no message.
			switch (result) {
			case 0:
				Toast.makeText(context, "取消订单成功", Toast.LENGTH_LONG).show();
				intent = new Intent(context, OrderDetails.class);
				// Returns the constructor's num, not the row position, as "position", together
				// with RESULT_OK.
				intent.putExtra("position", data);
				context.setResult(Activity.RESULT_OK, intent);
				// Closes the order screen, so the list is not refreshed in place after a cancel.
				context.finish();

				return;

			default:
				return;
			}

		}

	}

	/**
	 * Asks the server whether an order of type "219" or "220" may be paid, and opens the pay
	 * screen only when it may.
	 */
	class ValidateOid extends AsyncTask<Void, Void, Integer> {

		private String url;
		private ArrayList<NameValuePair> nvps;
		private String result;
		private Order per;
		private int statu = -1;

		public ValidateOid(String url, ArrayList<NameValuePair> nvps, Order per) {
			super();
			this.url = url;
			this.nvps = nvps;
			this.per = per;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				HttpResponse resp = HttpUtils_2.send(1, url, nvps);
				Log.i("8888888888", nvps.toString());
				Log.i("info", resp.getStatusLine().getStatusCode() + "");
				if (resp.getStatusLine().getStatusCode() == 200) {

					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					Log.i("orderodrer", result);
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					Log.i("55555555555555", code + "");
					if (code == 1) {
						statu = 0;
						return statu;
					} else {
						// A 200 reply with any code other than 1 gives 1, so the user sees the
						// validate toast. A non-200 reply or an exception stays at -1 and shows
						// nothing.
						statu = 1;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return statu;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 0 opens PayModeActivity with the same extras the direct pay path uses, 1 shows the
			// short validate toast, and -1 is ignored.
			switch (result) {
			case 1:
				CustomToast.showShortToast(context, R.string.validate);
				break;

			case 0:

				Intent intent = new Intent(context, PayModeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", per);
				bundle.putString("key", "1");
				intent.putExtras(bundle);
				context.startActivity(intent);
				break;

			default:
				break;
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Sends a refund request and shows a blocking progress dialog until the task ends. Results are
	 * 0 for accepted, 1 for refused, 104 for an exception and -1 for a non-200 reply.
	 */
	class RefundOrder extends AsyncTask<Void, Void, Integer> {
		private String url;
		private ArrayList<NameValuePair> nvps;
		private String result;
		private int statu = -1;
		private int position;
		private LoadingDialog dialog;
		private int myorderItem;
		private Intent intent;
		private int i;

		public RefundOrder(ArrayList<NameValuePair> nvps, int position,
				ListView listView, int myorderItem, int i) {
			super();
			this.nvps = nvps;
			this.position = position;
			this.myorderItem = myorderItem;
			this.i = i;
			// The dialog is created and shown in the constructor, on the caller's main thread,
			// before execute. Because it is not cancelable, it stays until onPostExecute closes
			// it.
			dialog = new LoadingDialog(context, "退款中...");
			dialog.show();
			dialog.setCancelable(false);
			inflater = LayoutInflater.from(context);

		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The URL is built on the worker thread; the constructor does not take one, unlike
			// DelOrder and ValidateOid.
			url = Const.getPath(context, "Zone", "backoutOrder");
			try {
				HttpResponse resp = HttpUtils_2.send(1, url, nvps);
				Log.i("8888888888", nvps.toString());
				Log.i("info", resp.getStatusLine().getStatusCode() + "");
				if (resp.getStatusLine().getStatusCode() == 200) {

					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					Log.i("orderodrer", result);
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					// Maps the server code to the task result: code 1 gives 0 and any other code
					// gives 1.
					if (code == 1) {
						return 0;
					} else {
						return 1;
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				dialog.cancel();
				// 104 marks an exception, such as a network or JSON error, so onPostExecute can
				// show the request-error toast.
				return 104;
			}
			// Reached only when the status is not 200; it returns -1, which onPostExecute ignores
			// apart from closing the dialog.
			return statu;
		}

		@Override
		protected void onPostExecute(Integer result) {

			switch (result) {
			case 0:
				Order order = list.get(0);
				order.setState("7");
				list.clear();
				list.add(order);
				notifyDataSetChanged();

				flag = false;
				// Tells the host activity about the refund by passing the false flag and the
				// adapter's num.
				context.setTag(flag, data);
				Toast.makeText(context, "退款成功", Toast.LENGTH_LONG).show();
				break;

			// Any exception during the request ends up here as the request-error toast.
			case 104:
				Toast.makeText(context, "请求数据异常", Toast.LENGTH_LONG).show();
				break;

			// The server refused the refund; shows an alert with the back_out_order_fail text.
			case 1:
				DialogTools.createAlertDialog(context, context.getResources()
						.getString(R.string.back_out_order_fail));
				break;

			default:
				break;
			}

			// Closes the progress dialog for every result, -1 included, so the screen is not left
			// blocked.
			dialog.cancel();

		}
	}

	/**
	 * Caches the hotel row's views. It is the only holder with ethotelDate, etlastDate and
	 * orderday, which getView fills for type 0.
	 */
	static class ViewHolder1 {
		TextView etdname;

		TextView etroomsort;

		TextView etsingleprice;

		TextView etgodate;

		TextView ethotelDate;

		TextView etlastDate;

		TextView etorderdate;
		TextView etnum;
		TextView etphonenumber;
		TextView etIdcard;
		TextView orderday;

		TextView etorderperson;

		Button yuding;
		TextView order;
		ImageView state;
		TextView wei;
		TextView quxiao;
		ImageView refund;
	}

	/**
	 * Caches the eat row's views. getView never fills etgodate, ethotelDate or etlastDate for this
	 * row.
	 */
	static class ViewHolder2 {
		TextView etdname;

		TextView etroomsort;

		TextView etsingleprice;

		TextView etnum;

		TextView etgodate;

		TextView ethotelDate;

		TextView etlastDate;

		TextView etorderdate;

		TextView etphonenumber;
		TextView etIdcard;

		TextView etorderperson;

		Button yuding;
		TextView order;
		ImageView state;
		TextView wei;
		TextView quxiao;
		ImageView refund;

	}

	/**
	 * Caches the travel row's views. Its extra data field is the label that getView changes by
	 * type id next to etgodate.
	 */
	static class ViewHolder3 {
		TextView etdname;

		TextView etroomsort;

		TextView etsingleprice;

		TextView etgodate;

		TextView ethotelDate;

		TextView etlastDate;

		TextView etorderdate;
		TextView etphonenumber;
		TextView etIdcard;
		TextView etorderperson;

		TextView etnum;

		Button yuding;
		TextView order;
		ImageView state;
		TextView wei;
		TextView quxiao;
		ImageView refund;
		public TextView data;

	}

	/**
	 * Caches the buy row's views, with the same fields as the travel holder apart from the date
	 * label.
	 */
	class ViewHolder4 {
		TextView etdname;

		TextView etroomsort;

		TextView etsingleprice;

		TextView etgodate;

		TextView ethotelDate;

		TextView etlastDate;

		TextView etorderdate;
		TextView etphonenumber;
		TextView etIdcard;
		TextView etorderperson;

		TextView etnum;

		Button yuding;
		TextView order;
		ImageView state;
		TextView wei;
		TextView quxiao;
		ImageView refund;

	}

	/**
	 * Replaces or appends depending on tag. For example, with tag false, calling it twice with 3
	 * orders each leaves 6 rows. It does not call notifyDataSetChanged itself.
	 */
	public void setTravels(ArrayList<Order> list) {
		if (tag) {
			this.list.clear();
		}
		this.list.addAll(list);
	}

	/**
	 * Returns the adapter's own list, not a copy, so changes made through it change the rows
	 * shown.
	 */
	public List<Order> getTravels() {
		return list;
	}

	/**
	 * Sets tag, which the next setTravels reads to choose between replace and append.
	 */
	public void setonTag(boolean b) {
		tag = b;

	}
}
