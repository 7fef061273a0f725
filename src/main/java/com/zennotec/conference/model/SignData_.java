/*
 * Builds SignData instances bound to a Context. getInstance_ creates a new one on every call, and
 * rebind only swaps the stored context, because init_ does nothing.
 */
package com.zennotec.conference.model;

import android.content.Context;

public final class SignData_
        extends SignData
{

    private Context context_;

    private SignData_(Context context) {
        context_ = context;
        init_();
    }

    public static SignData_ getInstance_(Context context) {
        return new SignData_(context);
    }

    private void init_() {

    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
