package com.elbeto.makook.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.elbeto.makook.controller.fragment.AppsPageFragment;

import java.util.ArrayList;

/**
 * <p>
 *     A pager adapter holding AppsPageFragment pages
 * </p >
 */

public class AppsPageAdapter extends FragmentPagerAdapter {

    /**
     * Holds every page in pager order; getItem and getCount read straight from this list.
     */
    private ArrayList<AppsPageFragment> views = new ArrayList<AppsPageFragment>();

    public AppsPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return views.size();
    }


    public int addView(AppsPageFragment v) {
        return insertView(v, views.size());
    }


    /**
     * Does not call notifyDataSetChanged, so the caller must. position must lie between 0 and
     * size.
     */
    public int insertView(AppsPageFragment v, int position) {
        views.add(position, v);
        return position;
    }


    public int removeView(ViewPager pager, AppsPageFragment v) {
        // If v is not in the list, indexOf gives -1 and the removal throws.
        return removeView(pager, views.indexOf(v));
    }


    public int removeView(ViewPager pager, int position) {
        views.remove(position);
        notifyDataSetChanged();
        return position;
    }

    public AppsPageFragment getView(int position) {
        // Returns null for a position at or past the end. A negative position still throws.
        return (views.size() > position) ? views.get(position) : null;
    }

    public void reset() {
        views.clear();
        notifyDataSetChanged();
    }

    /**
     * Each page has its own id, so a rebuilt page is shown as the new fragment and not as the old
     * one the pager would otherwise find again under the same position.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(views.get(position));
    }

    /**
     * Every page is placed again after a change, so a removed page leaves the pager and the pages
     * after it move up.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return views.get(position);
    }
}
