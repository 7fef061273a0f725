/*
 * Second guide page, a plain container whose content comes from the view_guide_two layout in the
 * annotation.
 */
package com.zennotec.conference.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.zennotec.yhy.bf.R;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_guide_two)
public class GuideTwoView extends RelativeLayout {


    public GuideTwoView(Context context) {
        super(context);
    }
}
