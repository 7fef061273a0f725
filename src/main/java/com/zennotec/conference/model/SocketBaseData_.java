/*
 * Creates SocketBaseData instances bound to a Context and runs init from both the constructor and
 * rebind. Rebinding therefore also assigns a new msgId and msgRandom, and possibly a new
 * fromAccount.
 */
package com.zennotec.conference.model;

import android.content.Context;

public final class SocketBaseData_
        extends SocketBaseData
{

    private Context context_;

    private SocketBaseData_(Context context) {
        context_ = context;
        init_();
    }

    public static SocketBaseData_ getInstance_(Context context) {
        return new SocketBaseData_(context);
    }

    private void init_() {
        init();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
