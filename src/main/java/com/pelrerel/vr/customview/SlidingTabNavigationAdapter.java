package com.pelrerel.vr.customview;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter behind SlidingTabLayout: each page is the fragment createFragment builds and each
 * tab may carry an icon. Every adapter gets its own item ids, so a new adapter over the same pager
 * shows its own fragments and not the ones an earlier adapter left in the FragmentManager.
 */
public abstract class SlidingTabNavigationAdapter extends FragmentPagerAdapter {
    private static long adapters;
    private final long itemIdBase;

    public SlidingTabNavigationAdapter(Context context, FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        itemIdBase = ++adapters << 16;
    }

    protected abstract Fragment createFragment(int position);

    /** The icon of the tab, 0 for none. */
    public abstract int getTabIconRes(int position);

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public long getItemId(int position) {
        return itemIdBase + position;
    }
}
