/*
 * Inflates item_meterial_upload and wires MaterialItemView's fields and clicks. The constructor
 * registers the view as a listener on its own notifier. The first onFinishInflate, which build
 * calls, inflates the layout into this view and notifies, and that runs onViewChanged to look up
 * each child by id and attach the two click handlers.
 */
package com.zennotec.conference.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotec.yhy.bf.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MaterialItemView_
        extends MaterialItemView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MaterialItemView_(Context context) {
        super(context);
        init_();
    }

    public static MaterialItemView build(Context context) {
        MaterialItemView_ instance = new MaterialItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a second onFinishInflate from inflating the layout again and duplicating
        // the children.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.item_meterial_upload, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier so that registerOnViewChangedListener attaches this view
        // to it, then restores the previous notifier for other views.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null if the inflated layout has no view with that id.
        materialTitle = (TextView) hasViews.internalFindViewById(R.id.materialTitle);
        materialSize = (TextView) hasViews.internalFindViewById(R.id.materialSize);
        loadLay = (LoadLayout) hasViews.internalFindViewById(R.id.loadLay);
        materialState = (TextView) hasViews.internalFindViewById(R.id.materialState);
        materialPic = (ImageView) hasViews.internalFindViewById(R.id.materialPic);
        View view_materialLay = hasViews.internalFindViewById(R.id.materialLay);
        // Listeners are attached only to children that exist, so a missing materialLay or
        // materialState leaves that click unhandled.
        if (view_materialLay != null) {
            view_materialLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MaterialItemView_.this.clickmaterialLay();
                }
            });
        }
        if (materialState != null) {
            materialState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MaterialItemView_.this.clickMaterialState();
                }
            });
        }
    }

}
