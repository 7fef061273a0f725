/*
 * Plays a gavel sound from assets together with an animated GIF, and closes itself once both have
 * finished. show creates a MediaPlayer and prepares it. onPrepared starts the Glide load of the
 * GIF. When the GIF is ready, the sound starts, and a handler message is scheduled for when one
 * loop of the animation ends. The two volatile flags record each side finishing, and dismiss only
 * goes ahead once both are set, so whichever finishes last closes the dialog. While the dialog is
 * shown, the application's isFresh flag is false; closing sets it back to true.
 */
package com.zennotec.basic.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.zennotec.application.YhyApplication;
import com.zennotec.basic.log.LogUtils;
import com.zennotec.yhy.bf.R;

public class GavelDialog extends Dialog {

    private AlertDialog.Builder builder;
    private View rootView;

    private MediaPlayer mMediaPlayer;
    private ImageView imageView;

    /**
     * isVoiceOk is set when the sound completes and isGifOk when the GIF time has passed. dismiss
     * resets both, so the next show starts from a clean state.
     */
    private volatile boolean isVoiceOk = false;
    private volatile boolean isGifOk = false;

    public GavelDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        animation();

        init();

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Because the gravity is right|bottom, these offsets move the window in from the
        // bottom-right corner of the screen.
        params.x = 10;
        params.y = 100;

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);


        window.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        // Even though the dialog is cancelable, the back key does nothing here, because
        // onBackPressed is empty.
        setCancelable(true);

    }

    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_gaver, null);
        getWindow().setBackgroundDrawableResource(android.R.color.holo_red_dark);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setContentView(rootView);
        // This replaces the red background set just before it with an empty bitmap drawable, so
        // only the inflated layout is visible.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        imageView = (ImageView) rootView.findViewById(R.id.imageView);
    }


    private void animation() {

    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Once the GIF's play time has elapsed, this marks the animation done and tries to close the
     * dialog. If the dialog has already gone, the message is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isShowing()) {
                isGifOk = true;
                dismiss();
            }
        }
    };

    @Override
    public synchronized void dismiss() {
        if (isGifOk && isVoiceOk) {
            isVoiceOk = false;
            isGifOk = false;
            YhyApplication.getSingleton().isFresh=true;
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if (!isShowing()) {
            YhyApplication.getSingleton().isFresh=false;
            super.show();
            mMediaPlayer = new MediaPlayer();
            try {
                AssetFileDescriptor fileDescriptor = getContext().getAssets().openFd("gavelaudio.mp3");
                mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                // the player keeps its own copy of the descriptor
                fileDescriptor.close();
                mMediaPlayer.setOnCompletionListener(new PlayFinish());
                mMediaPlayer.setOnPreparedListener(new PrepareFinish());
                // This prepares synchronously. Any failure, including a missing asset, is handled
                // by the catch below.
                mMediaPlayer.prepare();
            } catch (Exception e) {
                LogUtils.getInstance().recordErr(e);
                releaseMediaPlayer();
                // Without the sound there is nothing to wait for, so the dialog closes at once.
                isVoiceOk = true;
                isGifOk = true;
                dismiss();
            }
        }

    }


    private class PlayFinish implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // This is ignored if the dialog is no longer showing. Otherwise the player is freed
            // before the flag is set, so it is never left allocated after the dialog closes.
            if (isShowing()) {
                releaseMediaPlayer();
                isVoiceOk = true;
                dismiss();
            }
        }
    }

    private class PrepareFinish implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // The raw GIF is loaded with no disk cache. The target's loop count of 1 makes the
            // animation play once.
            Glide.with(getContext())
                    .load(R.raw.gavel)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .listener(new GifRequestListener()).into(new GlideDrawableImageViewTarget(imageView, 1));

        }
    }

    private void releaseMediaPlayer() {
        // The null check means a second call after release does nothing.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private class GifRequestListener implements RequestListener<Integer, GlideDrawable> {

        @Override
        public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
            // Returning false leaves error handling to Glide. Without the GIF the animation counts
            // as done at once and the sound still plays; its completion closes the dialog.
            handler.sendEmptyMessage(1);
            mMediaPlayer.start();
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // The total play time is the sum of all frame delays in milliseconds; for example, 10
            // frames of 100 ms give a close message after 1000 ms. The cast assumes the raw
            // resource decodes as a GIF.
            GifDrawable drawable = (GifDrawable) resource;
            GifDecoder decoder = drawable.getDecoder();
            int delay = 0;
            for (int i = 0; i < drawable.getFrameCount(); i++) {
                delay = delay + decoder.getDelay(i);
            }
            handler.sendEmptyMessageDelayed(1, delay);
            mMediaPlayer.start();
            mMediaPlayer.setVolume(1F, 1F);
            return false;
        }
    }
}
