/*
 * Adapts a list of Travel items to rows that show only the title. Each row inflates
 * new_content_item once and is then reused.
 */
package cn.dalrario.weinan.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.bean.Travel;

import java.util.List;

/**
 * Home-page news titles. Wraps the caller's list, which setTravels fills in place.
 */
public class MyAdapter extends BaseAdapter {
	private List<Travel> lists;
	private LayoutInflater inflater;

	public MyAdapter(Context context, List<Travel> lists) {
		this.lists = lists;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends the batch; the view updates only after notifyDataSetChanged.
	 */
	public void setTravels(List<Travel> lists) {
		// Nothing is cleared, so a fresh first page repeats rows unless the caller empties the
		// list first.
		this.lists.addAll(lists);
	}

	@Override
	public int getCount() {
		return lists.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.new_content_item, parent, false);
		}
		// The title view is looked up on every bind because no holder is kept.
		TextView title = (TextView) convertView.findViewById(R.id.new_content_title);
		title.setText(lists.get(position).getTitle());
		return convertView;
	}
}
