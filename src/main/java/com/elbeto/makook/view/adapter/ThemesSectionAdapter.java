/*
 * Supplies the four pages of the themes view pager, building a fresh ThemesSectionFragment for
 * each position with its section type: 0 latest, 1 top free, 2 categories, 3 installed.
 */
package com.elbeto.makook.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elbeto.makook.controller.enums.ThemeSectionType;
import com.elbeto.makook.controller.fragment.ThemesSectionFragment;

/**
 * Class that configure fragments in theme view pager
 */

public class ThemesSectionAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs = 4;

    public ThemesSectionAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        ThemesSectionFragment themesSectionFragment = null;
        // Only positions 0 to 3 produce a fragment, matching the count of four; any other position
        // returns null.
        switch (position) {
            case 0:
                themesSectionFragment = new ThemesSectionFragment(ThemeSectionType.LATEST);
                break;
            case 1:
                themesSectionFragment = new ThemesSectionFragment(ThemeSectionType.TOP_FREE);
                break;
            case 2:
                themesSectionFragment = new ThemesSectionFragment(ThemeSectionType.CATEGORIES);
                break;
            case 3:
                themesSectionFragment = new ThemesSectionFragment(ThemeSectionType.INSTALLED);
                break;
        }
        return themesSectionFragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    /**
     * Returning POSITION_NONE makes the pager drop and recreate every page whenever
     * notifyDataSetChanged is called.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
