/*
 * Third guide page, laid out from view_guide_three, whose button hands control to the hosting
 * GuideActivity.
 */
package com.zennotec.conference.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.zennotec.conference.activity.GuideActivity;
import com.zennotec.yhy.bf.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.view_guide_three)
public class GuideThreeView extends RelativeLayout {


    public GuideThreeView(Context context) {
        super(context);
    }

    @Click(R.id.experienceRightNow)
    public void clickExperienceRightNow() {
        // The cast is guarded, so if the view's context is not a GuideActivity, the click does
        // nothing.
        if (getContext() instanceof GuideActivity) {
            ((GuideActivity) getContext()).ExperienceRightNow();
        }
    }


}
