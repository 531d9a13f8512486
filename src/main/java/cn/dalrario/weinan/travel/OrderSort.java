/*
 * Shows a fixed menu of seven order categories and opens OrderDetails for the one tapped.
 * initwidget builds each row as a map holding a drawable under "pic", a resource string under
 * "text" and a string code under "num", then hands the list to SortAdapter. A tap passes that
 * row's "num" as the intent extra OrderDetails reads to choose its title and the pid it sends. The
 * back image finishes the activity.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.dalrario.weinan.travel.adapter.SortAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderSort extends BaseActivity implements View.OnClickListener{
	private ListView listview;
	private ArrayList<HashMap<String,Object>>list;
	private SortAdapter adapter;
	/**
	 * Each map is one row; all seven are built once in initwidget and kept both as fields and in
	 * list.
	 */
	private HashMap<String,Object>hashMap1;
	private HashMap<String,Object>hashMap2;
	private HashMap<String,Object>hashMap3;
	private HashMap<String,Object>hashMap4;
	private HashMap<String,Object>hashMap5;
	private HashMap<String,Object>hashMap6;
	private HashMap<String,Object>hashMap7;
	private ImageView back;
	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.order_sort);
		initwidget();
	}
	private void initwidget() {
		listview = (ListView)findViewById(R.id.listview_order);
		list =new ArrayList<HashMap<String,Object>>();
		back = (ImageView)findViewById(R.id.ordersort_back);
		back.setOnClickListener(this);
		// The order of add calls sets row position, so the first map added is position 0. Each
		// "num" here must be a code OrderDetails checks, or that screen shows no title.
		hashMap1 = new HashMap<String, Object>();
		hashMap1.put("pic", R.drawable.scenic_spots);
		String scence= getResources().getString(R.string.Weinanattractions);
		hashMap1.put("text", scence);
		hashMap1.put("num", "91");
		list.add(hashMap1);
		hashMap2 = new HashMap<String, Object>();
		hashMap2.put("pic", R.drawable.hotel);
		String hotel = getResources().getString(R.string.Hotelaccommodation);
		hashMap2.put("text", hotel);
		hashMap2.put("num","140");
		list.add(hashMap2);
		hashMap3 = new HashMap<String, Object>();
		hashMap3.put("pic", R.drawable.eat);
		String snack = getResources().getString(R.string.Thecharacteristicsnack);
		hashMap3.put("text", snack);
		hashMap3.put("num","83");
		list.add(hashMap3);
		hashMap4 = new HashMap<String, Object>();
		hashMap4.put("pic", R.drawable.gouwu);
		String special = getResources().getString(R.string.Weinanspecialty);
		hashMap4.put("text", special);
		hashMap4.put("num","78");
		list.add(hashMap4);
		hashMap5 = new HashMap<String, Object>();
		hashMap5.put("pic", R.drawable.bus);
		String route = getResources().getString(R.string.Thetravelroute);
		hashMap5.put("text", route);
		hashMap5.put("num","1");
		list.add(hashMap5);
		hashMap6 = new HashMap<String, Object>();
		hashMap6.put("pic", R.drawable.time);
		String flash = getResources().getString(R.string.flash);
		hashMap6.put("text",flash);
		hashMap6.put("num","219");
		list.add(hashMap6);
		hashMap7 = new HashMap<String, Object>();
		hashMap7.put("pic", R.drawable.coupon);
		String coupons = getResources().getString(R.string.coupons);
		hashMap7.put("text",coupons);
		hashMap7.put("num","220");
		list.add(hashMap7);
		adapter = new SortAdapter(this,list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private Intent intent;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent = new Intent(OrderSort.this,OrderDetails.class);
				// Example: tapping the third row, position 2, sends "83", so OrderDetails shows
				// its eatorder title and requests orders with pid 83. The cast holds because every
				// "num" put above is a String.
				intent.putExtra("num", (String) list.get(position).get("num"));
				startActivity(intent);
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ordersort_back:
			finish();
			break;

		default:
			break;
		}
	}
}
