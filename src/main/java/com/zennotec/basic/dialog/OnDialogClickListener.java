/*
 * Callbacks for a confirm dialog's sure and cancel buttons, each given the dialog and its context.
 */
package com.zennotec.basic.dialog;

import android.content.Context;

public interface OnDialogClickListener {

    void clickSure(YhyConfirmDialog confirmDialog,Context context);

    void clickCancel(YhyConfirmDialog confirmDialog,Context context);

}
