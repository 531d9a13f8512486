/*
 * Backs an upload grid over the caller's list of path strings plus one extra trailing cell.
 * getView picks one of three cases by position and value: the position equal to list.size() is the
 * add cell, the value "1" shows the pending text, and any other value is loaded as a local file.
 */
package cn.dalrario.weinan.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrario.weinan.travel.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Upload grid: one cell per picture path of the caller's list ("1" while its upload runs), then
 * the "add" cell.
 */
public class MyGridAdapter extends BaseAdapter {
	private List<String> list = new ArrayList<String>();
	private GridView mGridView;
	private LayoutInflater inflater;

	/**
	 * Leaves inflater and grid unset; only the empty list is ready, so getCount returns 1.
	 */
	public MyGridAdapter() {
	}

	public MyGridAdapter(Context context, List<String> list, GridView mGridView) {
		this.list = list;
		this.mGridView = mGridView;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The pictures plus the "add" cell, which is the last position.
	 */
	@Override
	public int getCount() {
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The trailing add cell has no item, so it returns null.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.grid_item_image);
			holder.text = (TextView) convertView.findViewById(R.id.grid_item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled cell first drops any pending load and its old picture, so a late image from a
		// previous row never shows in this cell.
		ImageLoader.getInstance().cancelDisplayTask(holder.image);
		holder.image.setImageDrawable(null);
		// Example: with 3 paths the count is 4, and position 3 is the add cell.
		if (position == list.size()) {
			holder.text.setText(R.string.upload_add);
		} else if ("1".equals(list.get(position))) {
			holder.text.setText(R.string.upload_pending);
		} else {
			holder.text.setText("");
			ImageLoader.getInstance().displayImage("file://" + list.get(position), holder.image);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView text;
	}
}
