/*
 * Backs a sticky-header photo grid built from Travel items and adds a select-then-delete mode. The
 * select label switches between "选择" and "取消", and that text, not a flag, decides whether a
 * thumbnail tap opens the big picture through PicActivity.openBigPic or toggles its selection. A
 * selection is recorded in three places kept in step: delIDs holds server ids, delIdIndex holds
 * positions and isChice holds check marks. The delete button runs DelMulPhotoTask, which posts the
 * joined ids with the stored mid. On success it drops the chosen positions from lists and clears
 * all three records. Items share a header when their getHeadid values match, and the header shows
 * the item's title.
 */
package cn.dalrario.weinan.travel;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.LoadingDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class StickyGridAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {

	private List<Travel> lists = new ArrayList<Travel>();

	/** The m inflater. */
	private LayoutInflater mInflater;

	private PicActivity context;
	/**
	 * Set true on entering selection mode and false on leaving it.
	 */
	boolean flag = false;

	private TextView select;
	private ImageView delect;
	/**
	 * Entries here and in delIDs are added and removed together, so delIDs[i] is the server id of
	 * the item at position delIdIndex[i].
	 */
	private ArrayList<Integer> delIdIndex = new ArrayList<Integer>();
	private ArrayList<String> delIDs = new ArrayList<String>();
	/**
	 * When true, setTravels replaces the items instead of appending to them.
	 */
	private boolean tag;
	private LoadingDialog loadingDialog;
	private String imagepath;
	private boolean[] isChice = new boolean[0];

	/**
	 * This constructor leaves the inflater, context and both controls null and installs no
	 * listeners.
	 */
	public StickyGridAdapter() {

	}

	/**
	 * Instantiates a new sticky grid adapter.
	 * 
	 * @param context
	 *            the context
	 * @param mGridView
	 * @param select
	 *            the select / cancel toggle
	 * @param delect
	 *            the delete button
	 */
	public StickyGridAdapter(PicActivity context, GridView mGridView,
			TextView select, ImageView delect) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.select = select;
		this.delect = delect;
		selectListener();
	}

	private void selectListener() {
		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no items, a tap always resets to the "选择" state and hides the delete
				// button.
				if (lists.size() == 0) {
					select.setText("选择");
					delect.setVisibility(View.GONE);
				} else {
					if (select.getText().equals("选择")) {
						flag = true;
						select.setText("取消");
						delect.setVisibility(View.VISIBLE);
					} else {
						flag = false;
						select.setText("选择");
						delect.setVisibility(View.GONE);

						// Leaving selection mode discards the whole selection, and chiceState then
						// redraws so no check mark stays visible.
						delIDs.clear();
						delIdIndex.clear();
						Log.i("清空数据", delIDs.size()+"");
						chiceState();
					}
				}
			}
		});

		delect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// DelMulPhotoTask reads delIDs.get(0), so the task is only started with at least
				// one selected id.
				if (delIDs.size() != 0) {
					loadingDialog = new LoadingDialog(context, "删除中。。。");
					loadingDialog.show();
					new DelMulPhotoTask(context).execute(0);
				}
			}
		});
	}

	@Override
	public int getCount() {
		return lists == null ? 0 : lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.photo_girlview, parent,
					false);
			mViewHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.id_img1);
			mViewHolder.mCheckBox = (ImageView) convertView
					.findViewById(R.id.duihao);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Kept across binds and resized with the list, so a rebound row shows its own check mark.
		if (isChice.length != lists.size()) {
			// Arrays.copyOf keeps existing flags and fills new slots with false, for example
			// growing from 3 to 5 items keeps flags 0 to 2 and adds two false entries.
			isChice = Arrays.copyOf(isChice, lists.size());
		}
		mViewHolder.mCheckBox.setVisibility(isChice[position] ? View.VISIBLE : View.GONE);
		final Travel a = lists.get(position);
		imagepath = a.getImages();
		Log.i("list", lists.size() + "");
		ImageLoader.getInstance().displayImage(imagepath, mViewHolder.mImageView);
		final ViewHolder holder = mViewHolder;
		mViewHolder.mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = a.getId();
				String path = a.getImages();
				String headid = a.getTitle();
				if (select.getText().equals("选择")) {
					context.openBigPic(id, path, position, headid);
				} else {
					if (isChice[position]) {
						delIDs.remove(id);
						// The Integer cast selects remove(Object), which deletes the value. With
						// delIdIndex [5, 2] and position 2 it leaves [5], while remove(int) would
						// look for index 2 and throw.
						delIdIndex.remove((Integer) position);
						// 移除被选中的数据
						holder.mCheckBox.setVisibility(View.GONE);
						isChice[position] = false;
					} else {
						Log.i("position", position + "");
						delIDs.add(id);
						// 添加点击项的索引，为删除记录
						delIdIndex.add(position);
						holder.mCheckBox.setVisibility(View.VISIBLE);
						// 把被选中的添加到集合
						isChice[position] = true;
					}
				}
			}
		});
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Adjacent items with equal headid values are grouped under one sticky header.
		return lists == null ? 0 : lists.get(position).getHeadid();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder mHeaderHolder;
		if (convertView == null) {
			mHeaderHolder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.header, parent, false);
			mHeaderHolder.mTextView = (TextView) convertView
					.findViewById(R.id.texteeee);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (HeaderViewHolder) convertView.getTag();
		}
		if (lists != null) {
			String title = lists.get(position).getTitle();
			mHeaderHolder.mTextView.setText(title);
		}
		return convertView;
	}

	public static class ViewHolder {
		public ImageView mImageView;
		public ImageView mCheckBox;
	}

	public static class HeaderViewHolder {
		public TextView mTextView;
	}

	/**
	 * Clears every check flag without changing the array length, then redraws the grid.
	 */
	public void chiceState() {
		for (int i = 0; i < isChice.length; i++) {
			isChice[i] = false;
		}
		StickyGridAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Copies the positions and bubble-sorts them descending, stopping early once a pass makes no
	 * swap, for example [2, 7, 4] becomes [7, 4, 2].
	 */
	private int[] sort(List<Integer> indexs) {

		int r[] = new int[indexs.size()];

		for (int i = 0; i < indexs.size(); i++) {
			r[i] = indexs.get(i);
		}

		for (int i = 0; i < r.length; i++) {
			boolean jh = false;
			for (int j = r.length - 1; j > i; j--) {
				if (r[j] > r[j - 1]) {
					int c = r[j];
					r[j] = r[j - 1];
					r[j - 1] = c;

					jh = true;
				}
			}
			if (jh == false)
				break;
		}

		// 测试排序结果
		Log.i("int[]", Arrays.toString(r) + "");

		return r;
	}

	/**
	 * Unless setonTag(true) was called, the new items are appended after those already shown.
	 */
	public void setTravels(ArrayList<Travel> list) {

		if(tag){
			lists.clear();
		}
		lists.addAll(list);

									
	}
	public List<Travel> getTravels(){
		return lists;
	}

	class DelMulPhotoTask extends AsyncTask<Integer, Void, Integer> {
		private ArrayList<NameValuePair> nvps;
		private String result;

		private Context context;

		public DelMulPhotoTask(Context context) {
			this.context = context;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			String aids = delIDs.get(0);
			// Ids are joined with commas, for example ["a", "b", "c"] becomes "a,b,c".
			StringBuffer photoid = new StringBuffer(aids);
			for (int i = 1; i < delIDs.size(); i++) {
				photoid.append("," + delIDs.get(i));
			}
			aids = photoid.toString();

			nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("aid", aids));
			// The mid value comes from shared preferences and is sent as an empty string when none
			// is stored.
			nvps.add(new BasicNameValuePair("mid", ShardUtils.getPrefString(
					context, "mid", "")));
			String url = Const.getPath(context, "Zone", "delmypic");
			HttpResponse resp;
			try {
				Log.i("nvps", nvps.toString());
				resp = HttpUtils_2.send(1, url, nvps);	
				Log.i(
						"info",
						resp.getStatusLine().getStatusCode()
								+ "状态码");
				// Items and selection change only on HTTP 200 with JSON code 1 (result 1); otherwise
				// the selection is kept for another attempt.
				if (resp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");
					Log.i("8888888888888888888", result);
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 1) {// 图片删除成功
						return 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			loadingDialog.dismiss();

			}
			// A null result tells onPostExecute that the deletion did not succeed.
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			loadingDialog.dismiss();
			// The items are removed here, on the main thread that the grid reads them on.
			if (result != null) {
				// indices sorted descending so earlier removals don't shift later ones
				int res[] = sort(delIdIndex);
				for (int k = 0; k < res.length; k++) {
					int index = res[k];
					// index is an int, so remove(int) drops by position.
					lists.remove(index);
				}

				delIDs.clear();
				delIdIndex.clear();
				chiceState();
			}
			// The grid is redrawn whether or not the deletion succeeded.
			StickyGridAdapter.this.notifyDataSetChanged();

		}
	}

	public void setonTag(boolean b) {
		tag = b;
	}
	/**
	 * Drops one item by position and redraws, leaving the selection records unchanged.
	 */
	public void refresh(int position) {
		lists.remove(position);
		StickyGridAdapter.this.notifyDataSetChanged();
	}

}
