/*
 * The pages are the caller's prebuilt ListViews, which are reused rather than inflated; the
 * context argument is not stored.
 */
package cn.dalrario.weinan.travel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

/**
 * One page per list of the caller (one per flash-sale time slot).
 */
public class PurchaseAdapter extends PagerAdapter {
	private List<ListView> list;

	public PurchaseAdapter(Context context, List<ListView> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ListView view = list.get(position);
		// A view can have only one parent, and addView throws IllegalStateException if the list is
		// still attached elsewhere, so it is detached first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
