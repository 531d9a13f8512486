package cn.dalrario.weinan.travel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per fragment of the caller's list. notifyDataSetChanged rebuilds every page, so a
 * fragment the caller swaps into the list (MainActivity's "my" tab) takes its page.
 */
public class MyPagerAdapter extends FragmentPagerAdapter {
	private FragmentManager manager;
	private List<Fragment> fragments;
	private List<Fragment> removed = new ArrayList<Fragment>();

	public MyPagerAdapter(FragmentManager manager, List<Fragment> fragments) {
		super(manager);
		this.manager = manager;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// A fragment no longer in the list is dropped, so its page tag is free for the new one.
		if (!fragments.contains(object)) {
			removed.add((Fragment) object);
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		if (!removed.isEmpty()) {
			FragmentTransaction ft = manager.beginTransaction();
			for (Fragment f : removed) {
				ft.remove(f);
			}
			removed.clear();
			ft.commitAllowingStateLoss();
			manager.executePendingTransactions();
		}
	}
}
