/*
 * Binds a caller-owned Travel list to an image-only list; the inflated layout's root must itself
 * be an ImageView, because getView casts the whole row to it.
 */
package cn.dalrario.weinan.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.bean.Travel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * A column of pictures, one per Travel, from its litpic URL.
 */
public class PhotoAdapter extends BaseAdapter {
	private List<Travel> list;
	private LayoutInflater inflater;

	public PhotoAdapter(Context context, List<Travel> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
			convertView = inflater.inflate(R.layout.imageview, parent, false);
		}
		// litpic is passed as a full URL with no prefix, unlike TravelListAdapter, which prepends
		// Const.prePath.
		ImageLoader.getInstance().displayImage(list.get(position).getLitpic(), (ImageView) convertView);
		return convertView;
	}
}
