/*
 * Presents a title, a message and a confirm/cancel pair in a dialog whose width follows the screen
 * orientation, and hands each button press to an OnDialogClickListener. Callers construct it, call
 * bindData and setListener, then show(); onCreate only attaches the prebuilt view to the window.
 * Neither button closes the dialog itself; the listener receives the dialog so it can do that.
 */
package com.zennotec.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zennotec.basic.Utils;
import com.zennotec.yhy.bf.R;

public class YhyConfirmDialog extends Dialog implements View.OnClickListener {
    private View rootView;
    private TextView mSure;
    private TextView mCancel;
    private TextView mTitle;
    private TextView mContent;
    public OnDialogClickListener listener;

    public YhyConfirmDialog(Context context) {
        super(context);
        // Views are inflated in the constructor so that bindData works before the first show().
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setContentView(rootView);
    }

    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.confirm_dialog, null);
        mTitle = (TextView) rootView.findViewById(R.id.title);
        mContent = (TextView) rootView.findViewById(R.id.content);
        mSure = (TextView) rootView.findViewById(R.id.sure);
        mSure.setOnClickListener(this);
        mCancel = (TextView) rootView.findViewById(R.id.cancel);
        mCancel.setOnClickListener(this);
    }

    /**
     * cancelState goes straight to setVisibility, so it must be View.VISIBLE, View.INVISIBLE or
     * View.GONE; GONE leaves a single-button dialog.
     */
    public void bindData(int cancelState, String title, String message) {
        mCancel.setVisibility(cancelState);
        mTitle.setText(title);
        mContent.setText(message);
    }

    /**
     * The listener is used without a null check, so setListener must run before either button can
     * be tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                listener.clickSure(this, getContext());
                break;
            case R.id.cancel:
                listener.clickCancel(this, getContext());
                break;
        }
    }

    @Override
    public void show() {
        // The guard keeps repeated show() calls from showing an open dialog again or resizing it.
        if (!isShowing()) {
            super.show();
            dialogSize();
        }
    }

    /**
     * Runs after super.show() so it changes the window that now exists. In landscape a width of
     * 1920 gives 1920 × 0.6 = 1152; in portrait a width of 1080 gives 1058.4, cast down to 1058.
     * The height keeps the window's own value.
     */
    private void dialogSize() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (Utils.isLandscape(getContext())) {
            lp.width = (int) (Utils.getWindowsWidth() * 0.6);
        } else {
            lp.width = (int) (Utils.getWindowsWidth() * 0.98);
        }
        getWindow().setAttributes(lp);
    }

    public void setListener(OnDialogClickListener listener) {
        this.listener = listener;
    }
}
