/*
 * Pages from a caller-owned list of image URLs, each an ImageView inflated from the same
 * banner_item layout BannerAdapter uses. A null list yields no pages.
 */
package cn.dalrario.weinan.travel.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dalrario.weinan.travel.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Splash pages: one image per URL of the caller's list.
 */
public class SplashAdapter extends PagerAdapter {
	private List<String> list;
	private LayoutInflater inflater;

	public SplashAdapter(Context context, List<String> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is inflated unattached and added explicitly; the returned view is the object
		// isViewFromObject compares by identity.
		ImageView image = (ImageView) inflater.inflate(R.layout.banner_item, container, false);
		// The URL is passed exactly as given, with no prefix.
		ImageLoader.getInstance().displayImage(list.get(position), image);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
