/*
 * Shows image files from the caller's list of paths and records the chosen positions in its own
 * list. Each cell's click listener toggles its position and sets the checkbox directly, so the
 * selection changes without notifyDataSetChanged, and getSelectItems reports it. Selection is kept
 * by position, so it does not follow the paths if the caller's list changes.
 */
package cn.dalrario.weinan.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import cn.dalrario.weinan.travel.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of local pictures; a tap on a cell selects or deselects it.
 */
public class ChildAdapter extends BaseAdapter {
	private List<String> list;
	private GridView mGridView;
	private LayoutInflater inflater;
	/**
	 * Holds positions in tap order, not sorted.
	 */
	private List<Integer> selected = new ArrayList<Integer>();

	public ChildAdapter(Context context, List<String> list, GridView mGridView) {
		this.list = list;
		this.mGridView = mGridView;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The selected positions, in ascending order.
	 */
	public List<Integer> getSelectItems() {
		List<Integer> items = new ArrayList<Integer>();
		// Scanning 0 to count-1 returns the positions in ascending order and drops any position at
		// or beyond the count; for example, taps on 5 then 2 give [2, 5].
		for (int i = 0; i < getCount(); i++) {
			if (selected.contains(i)) {
				items.add(i);
			}
		}
		return items;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_child_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.child_image);
			holder.check = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The paths are local files, so the loader gets a file URI.
		ImageLoader.getInstance().displayImage("file://" + list.get(position), holder.image);
		// A recycled cell takes its checked state from selected, so it never keeps the previous
		// row's state.
		holder.check.setChecked(selected.contains(position));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selected.contains(position)) {
					// The Integer cast calls remove(Object), which removes the value; remove(5)
					// with an int would remove the sixth entry instead.
					selected.remove((Integer) position);
				} else {
					selected.add(position);
				}
				holder.check.setChecked(selected.contains(position));
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		CheckBox check;
	}
}
