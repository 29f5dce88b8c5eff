package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter over the pager's page views. With loop on, the count is unbounded and position p shows
 * page p % size, so the same view serves every p with the same remainder. When a page becomes
 * the current one and it is a ViewPageLayout placeholder, the owner loads its script.
 */
public class MyPagerAdapter extends PagerAdapter {

	private NativeViewPager owner;
	private ArrayList<View> pages;
	private boolean loop;
	/**
	 * The position each view was last added for. A looped view can be added for a new position
	 * before it is destroyed for its old one; it is then removed only for the position it holds.
	 */
	private HashMap<View, Integer> attached = new HashMap<View, Integer>();

	public MyPagerAdapter(NativeViewPager owner, ArrayList<View> pages, boolean loop) {
		this.owner = owner;
		this.pages = pages;
		this.loop = loop;
	}

	@Override
	public int getCount() {
		// An empty list reports 0 pages, which also keeps getPage from dividing by zero.
		if (pages.isEmpty()) {
			return 0;
		}
		// With loop and 3 pages, position 7 shows page 1.
		return loop ? Integer.MAX_VALUE : pages.size();
	}

	private View getPage(int position) {
		return pages.get(position % pages.size());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getPage(position);
		// A view can have only one parent; with loop the same view may still sit in the container
		// for another position.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		attached.put(view, position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		Integer held = attached.get(view);
		// Removes only when this is the position the view was last added for; otherwise the view
		// is already in use for a newer position.
		if (held != null && held == position) {
			container.removeView(view);
			attached.remove(view);
		}
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// loadPage loads each placeholder only once.
		if (object instanceof ViewPageLayout) {
			owner.loadPage((ViewPageLayout) object);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key.
		return view == object;
	}
}
