/*
 * Supplies ViewPager pages from a list that setImages fills, replacing or appending according to
 * the tag flag; each page is an inflated ImageView whose picture loads asynchronously. getImages
 * exposes the list itself and getItemPosition reports every page as gone, so callers index the
 * list by pager position and a notifyDataSetChanged rebuilds every visible page.
 */
package cn.dalrario.weinan.travel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.bean.Travel;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pages: one image per Travel, from its litpic URL.
 */
public class BannerAdapter extends PagerAdapter {
	private List<Travel> images = new ArrayList<Travel>();
	private boolean tag = false;
	private LayoutInflater inflater;

	public BannerAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * true makes setImages replace the pages; the default false appends them.
	 */
	public void setOnTag(boolean tag) {
		this.tag = tag;
	}

	/**
	 * Returns the live list, indexed by the callers' page positions.
	 */
	public List<Travel> getImages() {
		return images;
	}

	/**
	 * The view updates only after notifyDataSetChanged.
	 */
	public void setImages(List<Travel> list) {
		// The batch is copied first, so passing this adapter's own list from getImages with tag
		// true does not clear the source before it is added.
		List<Travel> add = new ArrayList<Travel>(list);
		if (tag) {
			images.clear();
		}
		images.addAll(add);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt after a change, so replaced images show.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is inflated unattached and added explicitly; the returned view is also the key
		// that isViewFromObject compares by identity.
		ImageView image = (ImageView) inflater.inflate(R.layout.banner_item, container, false);
		ImageLoader.getInstance().displayImage(images.get(position).getLitpic(), image);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
