/*
 * Shows a small centred dialog whose image spins continuously while the dialog is visible.
 * onCreate runs during the first super.show: it builds the rotation, inflates the layout and sets
 * a cancelable centred window. show then starts the animation and dismiss clears it, and both log
 * exceptions instead of throwing them.
 */
package com.zennotec.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zennotec.basic.log.LogUtils;
import com.zennotec.yhy.bf.R;

public class LoadingDialog extends Dialog {

    private View rootView;
    private ImageView loadingPg;
    private RotateAnimation mAnim;

    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Extra constructors pass a theme, or cancel settings, straight through to Dialog; the setup
     * in onCreate is the same for each.
     */
    public LoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        animation();

        init();

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // Being cancelable lets the back key close the spinner.
        setCancelable(true);
    }

    private void init() {
        // Each turn rotates from 0 to 360 degrees around the image centre and takes 2000 ms. The
        // turns repeat without end, restarting from 0 each time.
        mAnim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mAnim.setDuration(2000);
        mAnim.setRepeatCount(Animation.INFINITE);
        mAnim.setRepeatMode(Animation.RESTART);
        mAnim.setStartTime(Animation.START_ON_FIRST_FRAME);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading, null);
        getWindow().setContentView(rootView);
        // The empty bitmap drawable removes the default dialog frame behind the layout.
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        loadingPg = (ImageView) rootView.findViewById(R.id.loading_pg);

    }


    private void animation() {
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // If dismiss runs before the first show, onCreate has not run and loadingPg is still null;
        // the catch logs the resulting exception.
        try {
            loadingPg.clearAnimation();
        } catch (Exception e) {
            LogUtils.getInstance().recordErr(e);
        }
    }

    @Override
    public void show() {
        super.show();
        try {
            // By this point super.show has run onCreate, so mAnim and loadingPg exist on the first
            // show.
            loadingPg.startAnimation(mAnim);
        } catch (Exception e) {
            LogUtils.getInstance().recordErr(e);
        }

    }
}
