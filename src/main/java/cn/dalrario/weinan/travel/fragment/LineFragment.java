/*
 * Shows a pull-to-refresh list of routes and fills a LineAdapter one page at a time through
 * WalkTask. onCreateView and a header pull reset page to 1 and set the adapter tag to true before
 * loading. A footer pull increments page, sets the tag to false and lets WalkTask end the footer.
 * Tapping a row saves its id and opens LineActivity with it, and the share button passes the first
 * row's picture path to ShardSdk. The adapter and page are state shared by these callbacks, so the
 * tag has to be set before each task starts.
 */
package cn.dalrario.weinan.travel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.LineActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.adapter.LineAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.shardsdk.ShardSdk;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.MyListView;
import cn.dalrario.weinan.travel.view.PullToRefreshView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 旅游线路 tab: the routes (typeid 1) from Publics/walk, pulled down to refresh and up for the next
 * page. A row opens LineActivity.
 */
public class LineFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Sent as typeid on every request; cityid is always "0" in this fragment.
	 */
	private static final String TYPEID = "1";
	private LineAdapter adapter;
	/**
	 * Next page to request; it is reset to 1 before every full reload.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.line_item, container, false);
		PullToRefreshView pull = (PullToRefreshView) view.findViewById(R.id.view);
		pull.setOnHeaderRefreshListener(this);
		pull.setOnFooterRefreshListener(this);
		view.findViewById(R.id.line_share).setOnClickListener(this);
		MyListView listView = (MyListView) view.findViewById(R.id.line_list);
		// Pauses image loading while the list scrolls and while it flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		listView.setOnItemClickListener(this);
		adapter = new LineAdapter(getActivity(), new ArrayList<Travel>());
		listView.setAdapter(adapter);
		page = 1;
		// true makes the adapter replace its rows with the task's result instead of appending
		// them.
		adapter.setonTag(true);
		// No pull view is passed here, so the task only fills the adapter.
		new WalkTask(getActivity(), adapter, TYPEID, "0", page, null, false).execute();
		return view;
	}

	@Override
	public void onClick(View v) {
		// Shares the first route's picture, once there is one.
		if (adapter.getCount() > 0) {
			ShardSdk.share(getActivity(), Const.prePath(getActivity())
					+ ((Travel) adapter.getItem(0)).getLitpic());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores positions that have no item, so getItem is never asked for one out of range.
		if (position < 0 || position >= adapter.getCount()) {
			return;
		}
		String aid = ((Travel) adapter.getItem(position)).getId();
		ArrayList<String> data = new ArrayList<String>();
		data.add(aid);
		// The same id is stored in pref "id" and also sent below as a one-element string list.
		ShardUtils.setPrefString(getActivity(), "id", aid);
		Intent intent = new Intent(getActivity(), LineActivity.class);
		intent.putStringArrayListExtra("cn.dalrario.weinan.travel.LineFragement.String", data);
		startActivity(intent);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		// Clears any text left on the footer, such as the all-loaded message, because paging
		// starts again.
		view.onFooterRefreshComplete("");
		adapter.setonTag(true);
		new WalkTask(getActivity(), adapter, TYPEID, "0", page, view, false).execute();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		page++;
		// false makes this page append to the rows already shown.
		adapter.setonTag(false);
		new WalkTask(getActivity(), adapter, TYPEID, "0", page, view, true).execute();
	}

	/**
	 * Loads one page of Publics/walk (typeid, cityid, page) into the adapter: it replaces or
	 * appends as the adapter's tag says. Then it ends the pull of the given view, if any; an empty
	 * footer page says that everything is loaded. TravelEatActivity pages its list with it too.
	 */
	public static class WalkTask extends AsyncTask<Void, Void, Integer> {
		private Context context;
		private LineAdapter adapter;
		private ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		private PullToRefreshView pull;
		private boolean footer;
		/**
		 * Filled in the background and read in onPostExecute; it stays empty on every path that
		 * returns before the body loop.
		 */
		private ArrayList<Travel> lists = new ArrayList<Travel>();

		public WalkTask(Context context, LineAdapter adapter, String typeid, String cityid,
				int page, PullToRefreshView pull, boolean footer) {
			this.context = context;
			this.adapter = adapter;
			this.pull = pull;
			this.footer = footer;
			nvps.add(new BasicNameValuePair("typeid", typeid));
			nvps.add(new BasicNameValuePair("cityid", cityid));
			nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Result codes: 1 no network, 3 HTTP or parse failure, 4 server code other than 1, and
			// 8 rows parsed.
			if (!HttpUtils_2.isConnect(context)) {
				return 1;
			}
			try {
				HttpResponse resp = HttpUtils_2.send(1,
						Const.getPath(context, "Publics", "walk"), nvps);
				if (resp.getStatusLine().getStatusCode() != 200) {
					return 3;
				}
				// UTF-8 is used when the entity names no charset of its own.
				JSONObject jsb = new JSONObject(EntityUtils.toString(resp.getEntity(), "UTF-8"));
				// Any other code means there is no (more) data.
				if (jsb.getInt("code") != 1) {
					return 4;
				}
				JSONArray body = jsb.getJSONArray("body");
				for (int i = 0; i < body.length(); i++) {
					JSONObject j = body.getJSONObject(i);
					Travel travel = new Travel();
					travel.setId(j.getString("id"));
					travel.setTitle(j.getString("title"));
					travel.setDescription(j.getString("description"));
					travel.setLitpic(j.getString("litpic"));
					lists.add(travel);
				}
				return 8;
			} catch (Exception e) {
				// Any failure, including one row missing a field, makes the whole page report 3,
				// and none of its rows reach the adapter.
				e.printStackTrace();
				return 3;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			} else if (result == 3) {
				Toast.makeText(context, R.string.request_data, Toast.LENGTH_SHORT).show();
			} else {
				// Reached for 4 as well as 8; with 4 the list is empty, so the adapter is given no
				// rows.
				adapter.setTravels(lists);
				adapter.notifyDataSetChanged();
			}
			if (pull == null) {
				return;
			}
			// A header pull always ends the same way. A footer pull that brought no rows, whether
			// from code 4, an error or an empty body, shows the all-loaded text instead.
			if (!footer) {
				pull.onHeaderRefreshComplete();
			} else if (lists.size() > 0) {
				pull.onFooterRefreshComplete();
			} else {
				pull.onFooterRefreshComplete("数据已加载完成");
			}
		}
	}
}
