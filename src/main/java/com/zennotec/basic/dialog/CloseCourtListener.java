/*
 * Receives the close button tap, along with the dialog and its context.
 */
package com.zennotec.basic.dialog;

import android.app.Dialog;
import android.content.Context;

public interface CloseCourtListener {

    void close(Dialog dialog,Context context);
}
