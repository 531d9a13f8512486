/*
 * Shows search results for a keyword and opens a detail screen when a result is tapped. loadData
 * reads the keyword and type id from the launching intent, builds the request parameters, and
 * hands them with the list adapter to SearchBiz. On a tap, the listener takes the Travel at that
 * position from the adapter and stores its id in preferences under "id". It then uses the type id
 * read earlier to choose the detail activity to start, passing the id as a one-element string
 * list.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.dalrario.weinan.travel.Biz.SearchBiz;
import cn.dalrario.weinan.travel.adapter.DetailsAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.util.ShardUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchListActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;
	private ListView searchList;
	private DetailsAdapter adapter;
	private String keywords;
	/**
	 * Type id from the launching intent; it is sent as typeid in the search and later chooses the
	 * detail activity in the click listener.
	 */
	private int TYPE;
	/**
	 * Shared by both steps: loadData first stores the launching intent here, then each click
	 * replaces it with the detail intent.
	 */
	private Intent intent;
	private List<Travel> travelList;
	private ArrayList<NameValuePair> nvps;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_search_list);

		init();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.photo_back);
		back.setOnClickListener(this);
		searchList = (ListView) findViewById(R.id.search_list);

		adapter = new DetailsAdapter(this);

		// The adapter is attached before loadData starts the search, so whatever SearchBiz puts
		// into it is shown by this list.
		searchList.setAdapter(adapter);
		
		loadData();

		
		// 监听
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			private String aid;

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long itemId) {
				Log.i("item-->position", "position:" + position);
				// The adapter's list is read at click time, so position indexes the rows currently
				// shown.
				travelList = adapter.getTravels();
				Travel t = travelList.get(position);
				aid = t.getId();
				
				ShardUtils.setPrefString(SearchListActivity.this, "id", aid);
				if (aid != null) {

					ArrayList<String> data = new ArrayList<String>();
					data.add(aid);

					// Each case pairs a type id with a detail activity and the extra key under
					// which the id list is stored; each target uses a different key string.
					switch (TYPE) {
					case 140:
						intent = new Intent(SearchListActivity.this, HotelDetailsActivity.class);
						intent.putStringArrayListExtra("cn.dalrario.weinan.travel.HotelActivity.String", data);
						break;
					case 78:
						intent = new Intent(SearchListActivity.this, BuyDetailsActivity.class);
						intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelBuyActivity.String", data);
						break;
					case 89:
						intent = new Intent(SearchListActivity.this, CultureDetailsActivity.class);
						intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelCulture.String", data);
						break;
					case 91:
						intent = new Intent(SearchListActivity.this, SecnicDetailsActivity.class);
						intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelYouActivity.String", data);
						break;
					case 75:
						intent = new Intent(SearchListActivity.this, BusDetailsActivity.class);
						intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelBusActivity.String", data);
						break;
					case 83:
						intent = new Intent(SearchListActivity.this, EatDetailsActivity.class);
						intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelEatActivity.String", data);
						break;
					case 6:
						intent = new Intent(SearchListActivity.this, DetailsActivity.class);
						intent.putStringArrayListExtra("cn.dalrario.weinan.travel.ActivityFragment.String", data);
						break;
					case 1:
						intent = new Intent(SearchListActivity.this, LineActivity.class);
						intent.putStringArrayListExtra("cn.dalrario.weinan.travel.LineFragement.String", data);
						break;

					}
					startActivity(intent);
				}
				
			}
		});

	}

	private void loadData() {
		// 获取上一个页面获取的值
		intent = getIntent();
		// getExtras() must not be null, so the caller has to supply the extras; if "int_type" is
		// absent, getInt returns 0.
		keywords = intent.getExtras().getString("keywords");
		TYPE = intent.getExtras().getInt("int_type");

		nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("keyword", keywords));
		// The search always asks for cityid "0" and only the first page of results.
		nvps.add(new BasicNameValuePair("cityid", "0"));
		nvps.add(new BasicNameValuePair("page", "1"));
		nvps.add(new BasicNameValuePair("typeid", String.valueOf(TYPE)));
		new SearchBiz(this, nvps, adapter).execute();
	}

	@Override
	public void onClick(View v) {
		// Only the back image is handled; clicks from other views do nothing.
		switch (v.getId()) {
		case R.id.photo_back:
			finish();
			break;
		
		}
		
	}

}
