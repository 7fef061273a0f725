/*
 * Supplies meeting rows to an Android list view: each row is a MeetsItemView that is built once,
 * reused afterwards, and filled by binding the MeetItem at its position. The list is created by
 * init, and after that update, append and delete change it and ask the list view to redraw.
 */
package com.zennotec.meet.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennotec.meet.model.MeetItem;
import com.zennotec.meet.view.MeetsItemView;
import com.zennotec.meet.view.MeetsItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * 开庭列表适配器
 *
 */
@EBean
public class MeetAdapter extends BaseAdapter {

    @RootContext
    protected Context mC;
    /**
     * Null until init runs; getCount and getItem treat null the same as an empty list.
     */
    private List<MeetItem> list;

    @AfterViews
    public void init() {
        list = new ArrayList<MeetItem>();
    }

    @Override
    public int getCount() {
        return list != null && list.size() > 0 ? list.size() : 0;
    }

    @Override
    public MeetItem getItem(int position) {
        return list != null && list.size() > 0 ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot rather than a meeting and changes
        // after update or delete.
        return position;
    }

    @SuppressLint({"ResourceAsColor", "SimpleDateFormat"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeetsItemView reservationsItemView;
        if (convertView == null) {
            reservationsItemView = MeetsItemView_
                    .build(mC);
        } else {
            // A recycled row is cast to MeetsItemView, so every view the list view hands back must
            // be one this adapter built.
            reservationsItemView = (MeetsItemView) convertView;
        }
        reservationsItemView.bind(getItem(position));
        return reservationsItemView;
    }

    public void update(List<MeetItem> list) {
        this.list.clear();
        this.list.addAll(list);
        this.notifyDataSetChanged();
    }

    public void append(List<MeetItem> list) {
        this.list.addAll(list);
        this.notifyDataSetChanged();
    }

    public void delete(MeetItem meetItem) {
        // Removes the first entry equal to meetItem by equals; when none matches, the list stays
        // the same but a redraw is still requested.
        this.list.remove(meetItem);
        this.notifyDataSetChanged();
    }

}
