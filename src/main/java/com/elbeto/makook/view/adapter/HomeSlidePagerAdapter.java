package com.elbeto.makook.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.elbeto.makook.controller.fragment.HomeSlidePageFragment;

import java.util.ArrayList;

/**
 * <p>
 *     A pager adapter holding HomeSlidePageFragment pages
 * </p >
 */

public class HomeSlidePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds every page in pager order, even those the state adapter has destroyed off screen.
     */
    private ArrayList<HomeSlidePageFragment> views = new ArrayList<HomeSlidePageFragment>();

    public HomeSlidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return views.size();
    }


    public int addView(HomeSlidePageFragment v) {
        return insertView(v, views.size());
    }


    public int insertView(HomeSlidePageFragment v, int position) {
        // Does not call notifyDataSetChanged, so the caller must. position must lie between 0 and
        // size.
        views.add(position, v);
        return position;
    }


    public int removeView(ViewPager pager, HomeSlidePageFragment v) {
        // If v is not in the list, indexOf gives -1 and the removal throws.
        return removeView(pager, views.indexOf(v));
    }


    public int removeView(ViewPager pager, int position) {
        views.remove(position);
        notifyDataSetChanged();
        return position;
    }

    public HomeSlidePageFragment getView(int position) {
        // Unlike AppsPageAdapter.getView, an out-of-range position throws here instead of
        // returning null.
        return views.get(position);
    }

    /**
     * Every page is placed again after a change, so a removed page's slot is not kept and the
     * pages after it move up.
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
