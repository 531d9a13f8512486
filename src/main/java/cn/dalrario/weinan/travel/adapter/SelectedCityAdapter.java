/*
 * Binds a caller-owned list of city names, one text row each. Rows are reused and the text view is
 * looked up on each bind.
 */
package cn.dalrario.weinan.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dalrario.weinan.travel.R;

import java.util.List;

/**
 * Rows of city names.
 */
public class SelectedCityAdapter extends BaseAdapter {
	private List<String> list;
	private LayoutInflater inflater;

	public SelectedCityAdapter(Context context, List<String> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list is read on every call, so changes the caller makes show after
		// notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_city_item, parent, false);
		}
		// The rows keep the list's own order; nothing here sorts or filters the names.
		TextView city = (TextView) convertView.findViewById(R.id.selected_city_list_item);
		city.setText(list.get(position));
		return convertView;
	}
}
