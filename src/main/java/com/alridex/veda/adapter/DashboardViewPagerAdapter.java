/*
 * Pages of the Dashboard, added through the inherited lists with a null title, so getPageTitle
 * returns null for every tab.
 */
package com.alridex.veda.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** The Dashboard's pages, in the order they are added; their tabs carry icons, not titles. */
public class DashboardViewPagerAdapter extends DownloadsViewPagerAdapter {

    public DashboardViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        // A null title keeps the titles list the same length as the fragments list, so
        // getPageTitle never runs past its end.
        addFragment(fragment, null);
    }
}
