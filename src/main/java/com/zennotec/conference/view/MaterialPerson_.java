/*
 * Performs the view binding that MaterialPerson declares. Every constructor registers the instance
 * as a listener on its own notifier. The first onFinishInflate call inflates material_person into
 * the view and fires that notifier, which calls onViewChanged to look up the name text, selection
 * marker and flag and to attach the click listener. The static build methods construct an instance
 * and call onFinishInflate at once, so views made in code are bound before build returns; views
 * inflated from XML get the same call from the framework.
 */
package com.zennotec.conference.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennotec.yhy.bf.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MaterialPerson_ extends MaterialPerson
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so that later calls skip inflating, which would otherwise
     * add the layout's children a second time.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MaterialPerson_(Context context) {
        super(context);
        init_();
    }

    public MaterialPerson_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MaterialPerson_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public MaterialPerson_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static MaterialPerson build(Context context) {
        MaterialPerson_ instance = new MaterialPerson_(context);
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.material_person, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener works on the current static notifier, so the instance
        // notifier is swapped in only for the registration and the previous one is put back
        // afterwards for any binding already in progress.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Unchecked cast: asking for the wrong view type fails with ClassCastException where the
     * result is used.
     */
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static MaterialPerson build(Context context, AttributeSet attrs) {
        MaterialPerson_ instance = new MaterialPerson_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MaterialPerson build(Context context, AttributeSet attrs, int defStyleAttr) {
        MaterialPerson_ instance = new MaterialPerson_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static MaterialPerson build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        MaterialPerson_ instance = new MaterialPerson_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * If the layout lacks one of the three ids, the matching field is set to null and bind then
     * fails; the click listener is attached only when a materialPerson view exists.
     */
    public void onViewChanged(HasViews hasViews) {
        materialPersonName = ((TextView) hasViews.internalFindViewById(R.id.materialPersonName));
        materialPersonSelected = ((RelativeLayout) hasViews.internalFindViewById(R.id.materialPersonSelected));
        materialFlag = ((ImageView) hasViews.internalFindViewById(R.id.materialFlag));
        View view_materialPerson = hasViews.internalFindViewById(R.id.materialPerson);
        if (view_materialPerson != null) {
            view_materialPerson.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MaterialPerson_.this.clickMaterialPerson();
                }

            }
);
        }
    }

}
