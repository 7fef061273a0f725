/*
 * Pages a fixed list of fragments; position n shows fragments.get(n), and the page count follows
 * the list size.
 */
package com.zennotec.conference.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.library.android.widget.basic.fragment.BasicFragment;

import java.util.List;

/**
 * 资料页左右两栏（原告 / 被告）的分页适配器
 */
public class EntryTypeAdapter extends FragmentPagerAdapter {

    private List<BasicFragment> fragments;

    public EntryTypeAdapter(FragmentManager fm, List<BasicFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for a position. The list
     * must hold distinct fragments; a position outside the list throws IndexOutOfBoundsException.
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
