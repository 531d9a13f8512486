/*
 * Each caller-built map drives one row, and getView reads two fixed keys with unchecked casts.
 * Every map must therefore hold an Integer drawable resource under "pic" and a String under
 * "text".
 */
package cn.dalrario.weinan.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrario.weinan.travel.R;

import java.util.HashMap;
import java.util.List;

/**
 * Order-category rows: the "pic" drawable id and the "text" label of each map.
 */
public class SortAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> list;
	private LayoutInflater inflater;

	public SortAdapter(Context context, List<HashMap<String, Object>> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole map, not just its label.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder keeps both view lookups, so a recycled row skips findViewById.
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sort_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.ItemImage);
			holder.text = (TextView) convertView.findViewById(R.id.ItemText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> map = list.get(position);
		// A missing "pic" makes the unboxing throw NullPointerException, and a value that is not
		// an Integer throws ClassCastException.
		holder.image.setImageResource((Integer) map.get("pic"));
		holder.text.setText((String) map.get("text"));
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView text;
	}
}
