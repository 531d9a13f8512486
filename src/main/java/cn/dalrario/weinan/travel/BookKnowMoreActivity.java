/*
 * Shows text fetched from the server for the item whose id arrives in the launching intent, and
 * offers a button that opens the matching details screen. init() reads the id and typeid extras,
 * wires the two buttons and starts Task. Task posts the id as "aid" in the background, then on the
 * main thread either fills tvContent or shows a toast. In onClick, typeid picks which details
 * activity is launched, and the id is forwarded to it as a one-element string list.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookKnowMoreActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds the launching intent at first, and is overwritten with the outgoing intent in onClick.
	 */
	private Intent intent;
	private String id;
	private String typeid;
	private TextView tvContent;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_book_know_more);
		init();
	}

	private void init() {
		intent = getIntent();
		id = intent.getStringExtra("id");
		typeid = intent.getStringExtra("typeid");
		findViewById(R.id.know_more).setOnClickListener(this);
		findViewById(R.id.travel_back).setOnClickListener(this);
		tvContent = (TextView) findViewById(R.id.book_know_content);
		new Task(this).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.travel_back:
			finish();
			break;
		case R.id.know_more:
			Log.i("eeeeeeeeeeeeeeeeeeeee", id);
			ArrayList<String> data = new ArrayList<String>();
			data.add(id);
			// typeid must be a decimal string, because Integer.parseInt throws on null or other
			// text. For example "75" opens BusDetailsActivity, which reads the list under the
			// TravelBusActivity key and takes element 0 as its aid.
			switch (Integer.parseInt(typeid)) {
			case 75:
				intent = new Intent(this, BusDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.TravelBusActivity.String", data);
				break;
			case 78:
				intent = new Intent(this, BuyDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.TravelBuyActivity.String", data);
				break;
			case 83:
				intent = new Intent(this, EatDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.TravelEatActivity.String", data);
				break;
			case 91:
				intent = new Intent(this, SecnicDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.TravelYouActivity.String", data);
				break;
			case 140:
				intent = new Intent(this, HotelDetailsActivity.class);
				intent.putStringArrayListExtra(
						"cn.dalrario.weinan.travel.HotelActivity.String", data);
				break;
			}
			startActivity(intent);
			break;
		}
	}

	/**
	 * Reads the outer id and writes the outer tvContent, so it must be started after init() has
	 * set both.
	 */
	class Task extends AsyncTask<Integer, Integer, Integer> {
		private ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		private String result;
		private HttpResponse resp;
		private String url;
		private BookKnowMoreActivity context;
		private String content;

		public Task(BookKnowMoreActivity context) {
			this.context = context;
		}

		// Result codes: 8 = content loaded, 4 = no data, 3 = HTTP error, 0 = exception
		@Override
		protected Integer doInBackground(Integer... params) {
			// Runs on the worker thread and reads id from the outer activity.
			nvps.add(new BasicNameValuePair("aid", id));
			url = Const.getPath(context, "Zone", "select_order");
			try {
				resp = HttpUtils_2.send(1, url, nvps);
				Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");
				if (resp.getStatusLine().getStatusCode() == 200) {
					// The reply is expected to be a JSON object with an integer "code". When code
					// is 1, "body" is an array whose first object carries the text in its own
					// "body" field. An empty array throws and the task ends with result 0.
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					JSONObject jo = new JSONObject(result);
					Log.i("neitong", jo.toString());
					int code = jo.getInt("code");
					if (code == 1) {
						JSONArray ja = jo.getJSONArray("body");
						content = ja.getJSONObject(0).getString("body");
						return 8;
					} else {
						return 4;
					}
				} else {
					return 3;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Result 0 has no case here, so a failed request leaves the content blank and shows no
			// message.
			switch (result) {
			case 3:
				Toast.makeText(context, R.string.request_data, Toast.LENGTH_LONG)
						.show();
				break;
			case 4:
				Toast.makeText(context, R.string.no_data, Toast.LENGTH_LONG)
						.show();
				break;
			case 8:
				// Html.fromHtml turns the server's HTML into displayable text, and the four
				// leading spaces indent the first line.
				tvContent.setText("    " + Html.fromHtml(content));
				break;
			}
		}

	}
}
