/*
 * getInstance_ returns a new instance on every call, holding the given context, and rebind
 * replaces that context and runs init_ again.
 */
package com.zennotec.note.model;

import android.content.Context;

public final class SignPicModel_
    extends SignPicModel
{

    private Context context_;

    private SignPicModel_(Context context) {
        context_ = context;
        init_();
    }

    public static SignPicModel_ getInstance_(Context context) {
        return new SignPicModel_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
