/*
 * Subclass of GuideAdapter that holds a context. getInstance_ builds a new object on each call,
 * and rebind swaps the context and reruns init_, which is empty.
 */
package com.zennotec.conference.adapter;

import android.content.Context;

public final class GuideAdapter_
    extends GuideAdapter
{

    private Context context_;

    private GuideAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static GuideAdapter_ getInstance_(Context context) {
        return new GuideAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
