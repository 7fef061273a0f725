/*
 * Shows a full-screen dialog with no title bar that plays one bundled raw video and closes itself
 * when playback ends. The views exist only after the first show(), because Dialog.show() runs
 * onCreate, and onCreate calls init to inflate the layout and look up the VideoView. show() then
 * points that view at the resource and starts it once it is prepared. Callers can stop playback
 * with pause() and later continue by passing the returned position to playToSeek().
 */
package com.zennotec.basic.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.library.android.widget.utils.WidgetPackageUtils;
import com.zennotec.yhy.bf.R;

public class PlayerDialog extends Dialog {
    private View rootView;
    private VideoView videoView;
    private AlertDialog.Builder builder;

    public PlayerDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        animation();
        init();

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Plain assignment replaces every existing window flag with the full-screen flag alone,
        // rather than adding it to them.
        lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        setCancelable(true);
    }

    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_player, null);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);//把dialog的背景设为透明
        getWindow().setContentView(rootView);//把给定的xml设置载入Window对象
        getWindow().setBackgroundDrawable(new BitmapDrawable());//去除dialog显示出来之后两边的空隙
        videoView = (VideoView) rootView.findViewById(R.id.player);
    }

    private void animation() {
    }

    /**
     * Left empty so the back key neither closes the dialog nor stops the video.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        // super.show() must run first: on the first call it runs onCreate, which assigns the
        // videoView used below.
        super.show();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(lp);
        // The URI is set again on each call, so every show() plays the video from its start; it
        // names the raw resource by the app's package name and the resource id.
        videoView.setVideoURI(Uri.parse("android.resource://" + WidgetPackageUtils.getPackageName() + "/" + R.raw.discipline_video));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                dismiss();
            }
        });
    }

    /**
     * Returns the position in milliseconds at the moment of pausing, and needs a prior show()
     * because videoView is only assigned then; pausing 12 seconds in returns 12000, and
     * playToSeek(12000) continues from there.
     */
    public int pause() {
        videoView.pause();
        return videoView.getCurrentPosition();
    }

    /**
     * Seeks before starting, so playback resumes at the given millisecond rather than where the
     * player last stopped.
     */
    public void playToSeek(int seek) {
        videoView.seekTo(seek);
        videoView.start();
    }
}
