/*
 * Lists twelve cities and returns the chosen one to the caller. data() builds two parallel lists,
 * names taken from the first twelve entries of the city string array and matching ids, where index
 * i in one belongs to index i in the other. On a tap, the city id and position are saved in
 * preferences and also returned as extras with result code 20, then the screen finishes.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.dalrario.weinan.travel.adapter.SelectedCityAdapter;
import cn.dalrario.weinan.travel.util.ShardUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectedCity extends BaseActivity implements View.OnClickListener{
	private ImageView mImageView;
	private ListView listView ;
	private List<String> list;
	private ArrayList<String> listId;
	//适配器
	private SelectedCityAdapter adapter;
	@Override
	protected void onCreateMethod() {
		this.setContentView(R.layout.selected_city);
		data();
		initView();
	}
	private void data(){
		// The resource array must hold at least 12 entries, or reading cities[11] throws an
		// ArrayIndexOutOfBoundsException.
		String[] cities = getResources().getStringArray(R.array.city);
		//集合
		list = new ArrayList<String>();
		list.add(cities[0]);
		list.add(cities[1]);
		list.add(cities[2]);
		list.add(cities[3]);
		list.add(cities[4]);
		list.add(cities[5]);
		list.add(cities[6]);
		list.add(cities[7]);
		list.add(cities[8]);
		list.add(cities[9]);
		list.add(cities[10]);
		list.add(cities[11]);
		//ID
		listId = new ArrayList<String>();
		// Ids are matched by position, so this list must keep the same length and order as the
		// names list; the first entry is "0".
		listId.add("0");
		listId.add("160");
		listId.add("161");
		listId.add("162");
		listId.add("163");
		listId.add("164");
		listId.add("165");
		listId.add("166");
		listId.add("167");
		listId.add("168");
		listId.add("169");
		listId.add("210");
	}
	
	
	private void initView(){
		mImageView = (ImageView) findViewById(R.id.img_back_arrow);
		listView = (ListView) findViewById(R.id.selected_city_list);
		adapter = new SelectedCityAdapter(this, list);
		listView.setAdapter(adapter);
		mImageView.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes both lists; for example, tapping the third row gives cities[2]
				// and id "161".
				String city = list.get(position);
				String cityid = listId.get(position);
				ShardUtils.setPrefString(getApplicationContext(), "cityid", cityid);
				ShardUtils.setPrefString(getApplicationContext(), "city_position", String.valueOf(position));
				Intent i = new Intent();
				i.putExtra("city_position", position);
				i.putExtra("city", city);
				i.putExtra("cityid", cityid);
				// The result code is 20 rather than RESULT_OK, so the calling activity has to
				// check for 20.
				setResult(20, i);
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Only the back arrow is handled here; city taps go through the item click listener.
		switch (v.getId()) {
		case R.id.img_back_arrow:
			finish();
			break;
		}
	}
}
