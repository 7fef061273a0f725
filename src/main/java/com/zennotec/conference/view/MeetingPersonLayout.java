/*
 * Shows one conference participant's video as a draggable cell: an OpenGLTextureView fills the
 * cell, and a bottom strip holds the name text and camera and mic icons. Dragging with one finger
 * moves the cell by laying it out again on each ACTION_MOVE. On ACTION_UP, a nearly stationary
 * touch fires the Click listener, and the bounds are clamped inside the area set by setMovingAreaX
 * and setMovingAreaY. The mute, screen-share and device flags are only stored by their setters and
 * are applied when onLayout runs; full-screen mode collapses the strip and stops the cell from
 * moving.
 */
package com.zennotec.conference.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ainemo.sdk.otf.OpenGLTextureView;
import com.zennotec.yhy.bf.R;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup()
public class MeetingPersonLayout extends RelativeLayout {
    private TextView textView;
    private ImageView leftImg;
    private ImageView rightImg;
    private ImageView videoClose;
    private RelativeLayout layout;
    private OpenGLTextureView mOpenGLTextureView;
    private float lastX;// 上次手指触碰的X坐标
    private float lastY;// 上次手指触碰的Y坐标
    private Click click;// 手指抬起后，触发点击监听
    /**
     * Cell position at ACTION_DOWN; ACTION_UP treats the touch as a tap if the cell is still
     * within 5 px of it on both axes.
     */
    private int downLeft;
    private int downTop;
    /**
     * Stored for callers only; nothing in this class reads participantId, personId, order or role.
     */
    private int participantId;
    private String personId;
    private boolean isFullScrean = false;
    /**
     * 布局的宽
     */
    public int mWidth = 0;
    /**
     * 布局的高
     */
    public int mHeight = 0;

    /**
     * 角色
     */
    private int role = -1;

    /**
     * Target bounds in parent coordinates: taken from the current position on ACTION_DOWN, shifted
     * on ACTION_MOVE and clamped on ACTION_UP before layout applies them.
     */
    public float left = 0f;
    public float right = 0f;
    public float top = 0f;

    public float bottom = 0f;

    /**
     * Far edges of the area the cell may rest in, used by the release clamp; both stay 0 until
     * their setters are called.
     */
    private int movingAreaX = 0;
    private int movingAreaY = 0;
    /**
     * 动态布局顺序
     */
    private int order = 2;

    /**
     * 图标边距
     */
    private int padding = 5;

    /**
     * 静音图标是否静音
     */
    public boolean isMicMute = false;

    /**
     * 视频图标是否关闭
     */
    private boolean isVideoMute = false;

    /**
     * 多指触碰检测
     */
    private boolean doubleTouch = false;

    /**
     * 共享屏幕
     */
    private boolean isSharedScreen = false;

    /**
     * When true, or when isSharedScreen is true, onLayout hides the camera and mic icons.
     */
    private boolean isXyDevice = false;


    /**
     * Passes only the context to super, so attributes given in XML are not applied to this view.
     */
    public MeetingPersonLayout(Context context, AttributeSet attrs) {
        super(context);
        init(context);
    }

    public MeetingPersonLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * Children are added in drawing order, with the video view first at the bottom and videoClose
     * last on top; onMeasure and onLayout size and place them instead of layout params.
     */
    private void init(Context context) {
        setBackgroundResource(R.mipmap.bg_cell_state_big);

        mOpenGLTextureView = new OpenGLTextureView(context);
        addView(mOpenGLTextureView);

        textView = new TextView(context);
        textView.setMaxEms(7);
        textView.setSingleLine(true);
        // valueOf("END") resolves to TruncateAt.END, so with a single line and maxEms of 7 a long
        // name is cut with an ellipsis at its end.
        textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(textView);

        layout = new RelativeLayout(context);
        layout.setBackgroundResource(R.mipmap.conference_bg);
        addView(layout);

        leftImg = new ImageView(context);
        leftImg.setBackgroundResource(R.mipmap.camera_normal);
        addView(leftImg);

        rightImg = new ImageView(context);
        rightImg.setBackgroundResource(R.mipmap.mic_normal);
        addView(rightImg);

        videoClose = new ImageView(context);
        videoClose.setBackgroundResource(R.mipmap.camera_fullscrean_mute);
        videoClose.setVisibility(GONE);
        addView(videoClose);
    }


    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays true for every action except ACTION_POINTER_DOWN.
        boolean result = true;

        synchronized (this) {
            // 获取触碰坐标
            float rawX = event.getX();
            float rawY = event.getY();

            // ACTION_MASK removes the pointer index bits, so ACTION_POINTER_DOWN and
            // ACTION_POINTER_UP match for any additional finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    Log.i("videoCellView", "down");

                    // 记录手指按下时的坐标
                    lastX = rawX;
                    lastY = rawY;
                    // Kept apart from left and top because those change during the drag, while
                    // these remain the start position for the tap test.
                    downLeft = getLeft();
                    downTop = getTop();
                    // A tap without ACTION_MOVE keeps the cell where it is on ACTION_UP.
                    left = getLeft();
                    top = getTop();
                    right = getRight();
                    bottom = getBottom();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // While a second finger is down, ACTION_MOVE does not move the cell.
                    doubleTouch = true;
                    result = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    doubleTouch = false;
                    break;
                // 触碰结束
                case MotionEvent.ACTION_UP:
                    // The tap test uses the laid-out position, which ACTION_MOVE has already
                    // updated, and runs before the clamp.
                    if (Math.abs(downLeft - this.getLeft()) < 5 && Math.abs(downTop - this.getTop()) < 5 && click != null) {
                        click.onClick(this);
                    }
                    // Clamps the bounds from ACTION_DOWN or the last ACTION_MOVE into 0..movingAreaX by
                    // 0..movingAreaY, keeping size mWidth by mHeight. Example: movingAreaX 720,
                    // mWidth 200, right 750 becomes left 520, right 720. Each branch also fixes
                    // the other axis so corners are covered.
                    if (left <= 0) {
                        left = 0f;
                        right = mWidth;
                        if (top <= 0) {
                            top = 0f;
                            bottom = mHeight;
                        }

                        if (bottom >= movingAreaY) {
                            top = movingAreaY - mHeight;
                            bottom = movingAreaY;
                        }
                    }
                    if (top <= 0) {
                        top = 0f;
                        bottom = mHeight;


                        if (left <= 0) {
                            left = 0f;
                            right = mWidth;
                        }

                        if (right >= movingAreaX) {
                            left = movingAreaX - mWidth;
                            right = movingAreaX;
                        }
                    }

                    if (right >= movingAreaX) {
                        left = movingAreaX - mWidth;
                        right = movingAreaX;


                        if (top <= 0) {
                            top = 0f;
                            bottom = mHeight;
                        }

                        if (bottom >= movingAreaY) {
                            top = movingAreaY - mHeight;
                            bottom = movingAreaY;
                        }
                    }

                    if (bottom >= movingAreaY) {
                        top = movingAreaY - mHeight;
                        bottom = movingAreaY;


                        if (left <= 0) {
                            left = 0f;
                            right = mWidth;
                        }

                        if (right >= movingAreaX) {
                            left = movingAreaX - mWidth;
                            right = movingAreaX;
                        }
                    }

                    // In full screen the clamped bounds are computed but not applied, so the cell
                    // keeps its place.
                    if (!isFullScrean) {
                        this.layout((int) left, (int) top, (int) right, (int) bottom);
                    }
                    break;

                // 触碰移动
                case MotionEvent.ACTION_MOVE:
                    if (!doubleTouch) {
                        // getX is relative to this view, which moves under the finger on each
                        // layout, so the offset from the ACTION_DOWN point is the step since the
                        // last move without updating lastX. Example: down at x 50, finger moves to
                        // 60, lx is 10, the cell shifts 10 px right and the finger is back at x 50
                        // inside it.
                        int lx = (int) (rawX - lastX);
                        int ly = (int) (rawY - lastY);
                        // New bounds are the current bounds shifted by the step, so the size stays
                        // the same.
                        left = this.getLeft() + lx;
                        top = this.getTop() + ly;
                        right = this.getRight() + lx;
                        bottom = this.getBottom() + ly;

                        // Full screen keeps the cell still while the finger moves, but left, top,
                        // right and bottom still record the shifted bounds for ACTION_UP.
                        if (isFullScrean) {

                        } else {
                            this.layout((int) left, (int) top, (int) right, (int) bottom);
                        }

                    }
                    break;
            }
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes whatever their mode, so under AT_MOST the cell uses the full
        // available size; the release clamp keeps this same width and height.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);

        mOpenGLTextureView.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));

        // The text, strip and icons take their heights from textView's measured or laid-out height
        // from an earlier pass, not this one; the icons are padding pixels shorter than the text's
        // laid-out height.
        textView.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(textView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        layout.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(textView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        leftImg.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(textView.getHeight() - padding, MeasureSpec.EXACTLY));
        rightImg.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(textView.getHeight() - padding, MeasureSpec.EXACTLY));
        videoClose.measure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }

    @SuppressLint("NewApi")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Icons are refreshed here, so setMicMute and setVideoMute become visible only on the next
        // layout pass.
        resetVideoState();
        // The video fills the whole cell in its own coordinates.
        mOpenGLTextureView.layout(0, 0, r - l, b - t);

        if (isFullScrean) {
            // Zero-size bounds hide the strip, icons and name without changing their visibility.
            layout.layout(0, 0, 0, 0);
            leftImg.layout(0, 0, 0, 0);
            rightImg.layout(0, 0, 0, 0);
            textView.layout(0, 0, 0, 0);
        } else {
            // l - l is 0, so the strip and icons sit in the cell's own coordinates along its
            // bottom, with the name text's height. Example: mWidth 200, mHeight 150, text height
            // 30, padding 5: strip 0,120 to 200,bottom; camera icon 5,125 to 35,150; mic icon
            // 180,125 to 195,bottom; name centered on x 100.
            layout.layout(l - l, mHeight - textView.getHeight(), mWidth, this.getHeight());
            leftImg.layout(l - l + padding, mHeight - textView.getHeight() + padding, textView.getHeight() + padding, mHeight);
            rightImg.layout(mWidth - textView.getHeight() + padding * 2, mHeight - textView.getHeight() + padding, mWidth - padding, this.getHeight());
            textView.layout(mWidth / 2 - textView.getWidth() / 2, mHeight - textView.getHeight(), mWidth / 2 + textView.getWidth() / 2, this.getHeight());
        }
        // Placed around the cell's center whether or not full screen is on.
        videoClose.layout(mWidth / 2 - videoClose.getWidth() / 2 + padding, mHeight / 2 - videoClose.getHeight()+padding, mWidth / 2 + textView.getWidth() / 2-padding, mHeight / 2 + videoClose.getHeight()-padding);

        // Icons show only when the screen is not shared and the cell is not marked as an XyDevice.
        if (!isSharedScreen&& !isXyDevice) {
            leftImg.setVisibility(VISIBLE);
            rightImg.setVisibility(VISIBLE);
        } else {
            leftImg.setVisibility(GONE);
            rightImg.setVisibility(GONE);
        }
    }

    public void resetVideoState() {
        // Both branches keep videoClose GONE; only the camera icon image depends on isVideoMute.
        if (isVideoMute) {
            videoClose.setVisibility(GONE);
            leftImg.setBackgroundResource(R.mipmap.camera_mute);
        } else {
            videoClose.setVisibility(GONE);
            leftImg.setBackgroundResource(R.mipmap.camera_normal);

        }

        if (isMicMute) {
            rightImg.setBackgroundResource(R.mipmap.mic_mute);
        } else {
            rightImg.setBackgroundResource(R.mipmap.mic_normal);

        }
    }

    /**
     * From静音
     */
    public void setMicMute(boolean isMicMute) {
        // Only stores the flag; the mic icon changes when onLayout next calls resetVideoState.
        this.isMicMute = isMicMute;
    }

    public void setVideoMute(boolean videoMute) {
        // As with setMicMute, the camera icon follows on the next layout pass.
        isVideoMute = videoMute;
    }

    public void setSourceID(String id) {
        // Passed straight to the texture view; this class keeps no copy of the id.
        mOpenGLTextureView.setSourceID(id);
    }

    public void setContent(boolean isStart) {
        mOpenGLTextureView.setContent(isStart);
    }

    public void setClick(Click click) {
        // Only one listener is kept: a later call replaces it, and null stops tap reporting.
        this.click = click;
    }

    /**
     * Called on ACTION_UP with this cell when a touch ends with the cell moved less than 5 px on
     * each axis.
     */
    public interface Click {
        void onClick(MeetingPersonLayout meetingPersonLayout);
    }

    public void requestRender() {
        mOpenGLTextureView.requestRender();
    }

    public void setFullScrean(boolean isFullScrean) {
        // The overlays follow on the next layout pass, while drags check the flag on every touch
        // event.
        this.isFullScrean = isFullScrean;
    }

    public boolean isFullScrean() {
        return isFullScrean;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public int getParticipantId() {
        return participantId;
    }

    /**
     * @return the showText
     */
    public String getShowText() {
        // Returns what setShowText last stored in the name view.
        return textView.getText().toString();
    }

    /**
     * @param showText the showText to set
     */
    public void setShowText(String showText) {
        this.textView.setText(showText);
    }

    public void setMovingAreaY(int movingArea) {
        // Bottom edge for the release clamp; together with the width from setMovingAreaX it
        // defines where the cell may rest.
        this.movingAreaY = movingArea;
    }

    public void setMovingAreaX(int movingAreaX) {
        this.movingAreaX = movingAreaX;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPersonId() {

        return this.personId;
    }

    public void setPersonId(String empId) {
        this.personId = empId;
    }

    public boolean isSharedScreen() {
        return isSharedScreen;
    }

    public void setSharedScreen(boolean sharedScreen) {
        // Like setXyDevice, hides the camera and mic icons at the next onLayout.
        isSharedScreen = sharedScreen;
    }

    public boolean isXyDevice() {
        return isXyDevice;
    }

    public void setXyDevice(boolean xyDevice) {
        isXyDevice = xyDevice;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
