/*
 * Serves pages from the fixed array of fragments passed in: the page count is the array length and
 * each position indexes the array directly.
 */
package com.peldatia.bandpix.util;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * 파라미터로 받은 array에 담겨있는 Fragement를 사용하는 PageAdapter 입니다.
 */
public class FragmentArrayPagerAdapter extends FragmentPagerAdapter {
    private final Fragment[] fragments;

    public FragmentArrayPagerAdapter(FragmentManager i, Fragment... fragments) {
        super(i);
        // The varargs array is stored as given, so a caller that passes an array shares it with
        // the adapter.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // position must be from 0 to length - 1, or the array index throws.
        return this.fragments[position];
    }

    @Override
    public int getCount() {
        return this.fragments.length;
    }
}
