/*
 * Draws upload progress as a filled rounded bar behind its children. updateProgress turns a total
 * and an uploaded amount into a fraction from 0 to 1 and schedules a redraw, and onDraw then
 * paints that fraction of the width.
 */
package com.zennotec.conference.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.androidannotations.annotations.EViewGroup;

/**
 * 上传材料的进度条
 */
@EViewGroup
public class LoadLayout extends LinearLayout {

    private Paint mPaint;
    // 进度
    private float progress = 0f;
    private int totalSize = 1;
    private int padding = 2;

    public LoadLayout(Context context) {
        super(context);
        mPaint = new Paint();
    }

    public LoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
    }

    public LoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
    }

    public LoadLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mPaint = new Paint();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#E8FCE2"));
        // progress * 100f * (getWidth() / 100f) is progress times the width. At 0.25 and 300 px
        // wide, the bar ends at x = 75 and is inset by padding at the top, bottom and left.
        canvas.drawRoundRect(padding, padding, progress * 100f * (getWidth() / 100f),
                getHeight() - padding, 10, 10, mPaint);
        mPaint.setColor(Color.parseColor("#00000000"));
        canvas.drawRoundRect(getWidth() - (getWidth() / 100f * (progress * 100f)), padding, getWidth(),
                getHeight() + padding, 20, 20, mPaint);
    }

    public void updateProgress(float total, float pro) {
        if (pro == 0)
            progress = 0;
        else
            progress = pro / total;
        // This runs after the division, so equal values give a full bar. With total and pro both
        // 0, the first branch sets 0 and this line then sets 1.
        if (total == pro) progress = 1;
        postInvalidate();
    }

}
