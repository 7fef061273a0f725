/*
 * Displays one Ascription as a selectable row: bind writes its content into the name text, colors
 * the name and shows the selection marker when the row is selected, and shows the flag only for
 * unread rows. MaterialPerson_ fills the view fields in onViewChanged and routes clicks on the
 * materialPerson view to clickMaterialPerson, so bind needs a view built through that subclass.
 */
package com.zennotec.conference.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennotec.conference.activity.Conference;
import com.zennotec.conference.model.Ascription;
import com.zennotec.yhy.bf.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.material_person)
public class MaterialPerson extends RelativeLayout {
    @ViewById
    protected TextView materialPersonName;
    @ViewById
    protected RelativeLayout materialPersonSelected;
    @ViewById
    protected ImageView materialFlag;
    /**
     * Holds the item from the most recent bind call.
     */
    private Ascription ascription;

    public MaterialPerson(Context context) {
        super(context);
    }

    public MaterialPerson(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialPerson(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaterialPerson(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns the same Ascription it was given. The selection marker uses INVISIBLE, which keeps
     * its space, so the row does not shift when selection changes; the flag uses GONE and frees
     * its space once the row is read.
     */
    public Ascription bind(Ascription ascription, boolean isSelected, boolean isRead) {
        this.ascription = ascription;
        materialPersonName.setText(this.ascription.getContent());
        if (isSelected) {
            materialPersonName.setTextColor(getContext().getResources().getColor(R.color.black));
            materialPersonSelected.setVisibility(View.VISIBLE);
        } else {
            materialPersonName.setTextColor(getContext().getResources().getColor(R.color.item_out_time_gray));
            materialPersonSelected.setVisibility(View.INVISIBLE);
        }
        if (isRead) {
            materialFlag.setVisibility(GONE);
        } else {
            materialFlag.setVisibility(View.VISIBLE);
        }
        return ascription;
    }


    @Click(R.id.materialPerson)
    public void clickMaterialPerson() {
        if (materialPersonSelected.getVisibility() == View.VISIBLE) {
        } else {
            if (getContext() instanceof Conference) {
            }
        }
    }
}
