/*
 * A signature pad that draws finger strokes into an offscreen bitmap sized to the window and
 * paints that bitmap in onDraw. afterView creates the canvas, bitmap and paint, so it must run
 * before any touch or draw; SignView_ calls it once inflation has finished. Each move draws a
 * segment from the last point, and reSet swaps in a fresh blank bitmap. save writes the bitmap
 * bytes to a file and returns it rotated 90 degrees, or null if the write fails.
 */
package com.zennotec.note.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.library.android.widget.photo.utils.ImageUtils;
import com.zennotec.basic.FileUtils;
import com.zennotec.basic.Utils;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup
public class SignView extends RelativeLayout {
    private Bitmap signPicBmp = null;             //图像绘制缓冲区
    private Canvas mCanvas;
    private Paint drawingPaint = null;
    private boolean isSign = false;
    private float mX = 0, mY = 0;

    public SignView(Context context) {
        super(context);
    }

    public SignView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SignView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SignView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @AfterViews
    public void afterView() {
        mCanvas = new Canvas();
        //图像绘制缓冲区
        signPicBmp = Bitmap.createBitmap(Utils.getWindowsWidth(), Utils.getWindowsHeight(), Bitmap.Config.ARGB_8888);
        drawingPaint = new Paint();
        //设置效果
        drawingPaint.setStyle(Paint.Style.STROKE); //线形
        drawingPaint.setStyle(Paint.Style.FILL); //填充
        // Each setStyle replaces the previous one, so strokes are drawn with FILL_AND_STROKE at
        // width 15.
        drawingPaint.setStyle(Paint.Style.FILL_AND_STROKE); //既描边又填充
        drawingPaint.setStrokeWidth(15);
        drawingPaint.setColor(Color.BLACK);
        drawingPaint.setAntiAlias(true); //抗锯齿
        mCanvas.setBitmap(signPicBmp); //绑定画布到缓冲区
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is painted before super.onDraw, so any children appear above the signature.
        canvas.drawBitmap(signPicBmp, 0, 0, null);
        super.onDraw(canvas);
    }

    /*
    * 画线
    */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Set on touch-down alone, so a single tap with no movement already counts as
                // signed until reSet.
                isSign = true;
                mX = event.getX();
                mY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // For a last point of (10,10) and a move to (14,13), a segment from (10,10) to
                // (14,13) is drawn, and (14,13) becomes the start of the next segment.
                mCanvas.drawLine(mX, mY, event.getX(), event.getY(), drawingPaint);
                mX = event.getX();
                mY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                mCanvas.save();
                break;
        }
        // Redraws after every event so the bitmap shows each new segment; returning true keeps the
        // view receiving the move and up events of the gesture.
        this.invalidate();
        return true;
    }

    //重置画板
    public void reSet() {
        isSign = false;
        // Replaces the bitmap instead of clearing it, so a bitmap obtained earlier from
        // getSignPicBmp keeps its old strokes.
        signPicBmp = Bitmap.createBitmap(Utils.getWindowsWidth(), Utils.getWindowsHeight(), Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(signPicBmp);
        this.invalidate();
    }

    public Bitmap getSignPicBmp() {
        return signPicBmp;
    }

    //保存签名图片
    public Bitmap save(File file) {
        boolean written = FileUtils.writeFileTo(Utils.bitmapToBytes(signPicBmp), file);
        // The bitmap is rotated only when the write succeeded; otherwise the caller gets null.
        return written ? ImageUtils.rotateBitmap(signPicBmp, 90) : null;
    }

    //是否签名
    public boolean isSign() {
        return isSign;
    }
}
