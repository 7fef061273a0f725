/*
 * Shows one prepared View per page. update swaps in a new list and asks the pager to refresh.
 */
package com.zennotec.conference.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * 引导页适配器，每页一个 View
 */
@EBean
public class GuideAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<View>();

    public GuideAdapter() {
    }

    public void update(List<View> views) {
        // The list is kept by reference, so later changes to it by the caller change the pages
        // without a notifyDataSetChanged call.
        this.views = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the page's View itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A View can have only one parent, so a view in the list that is still attached elsewhere
        // makes addView throw IllegalStateException.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
