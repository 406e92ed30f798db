/*
 * Serves a fixed array of fragments to a ViewPager by position and labels each page with
 * titles[position], resolved through the context. titles must be at least as long as pages,
 * because getCount uses only pages.
 */
package com.zalrolia.hkflight.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** Pages of a pager, each a fragment under a string title. */
public class PageAdapter extends FragmentPagerAdapter {

    private final Context context;

    private final int[] titles;

    private final Fragment[] pages;

    public PageAdapter(Context context, FragmentManager manager, int[] titles, Fragment... pages) {
        super(manager);
        this.context = context;
        this.titles = titles;
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // Always returns the same fragment object; FragmentPagerAdapter asks for one only when it
        // holds no fragment for that position.
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(titles[position]);
    }
}
