/*
 * Starts PhotoSliderActivity with two photos, one a real 40x30 PNG and one a file never written.
 * Checks paging, the title bar text and when the bar hides. Helpers pick the PhotoView pages out
 * of the ViewPager, read the title label from the bar, and send a short DOWN and UP as a tap.
 * runFor from AppTest is used between steps, so the activity's delayed work can happen.
 */
package com.library.android.widget.photo.slider;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.library.android.SafeWebViewBridge.R;
import com.library.android.widget.photo.slider.activity.PhotoSliderActivity;
import com.library.android.widget.photo.slider.model.PhotoSliderModel;
import com.zennotec.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The widget library's photo slider, started as a caller would start it. */
public class PhotoSliderTest extends AppTest {

    @Test
    public void pagesThroughThePhotosAndShowsTheTitleBarForFourSecondsAfterATap() throws Exception {
        File photo = new File(app.getCacheDir(), "现场照片.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<PhotoSliderModel> photos = new ArrayList<>();
        photos.add(new PhotoSliderModel(photo.getPath(), "现场照片"));
        // This path is never written, so its page has to fall back to the default image.
        photos.add(new PhotoSliderModel(new File(app.getCacheDir(), "已删除.png").getPath(), "已删除的照片"));
        Intent start = new Intent(app, PhotoSliderActivity.class);
        start.putExtra(PhotoSliderActivity.PHOTO_SLIDER_EXTRA_KEY, photos);
        PhotoSliderActivity slider = Robolectric.buildActivity(PhotoSliderActivity.class, start).setup().get();
        runFor(100);

        ViewPager pager = (ViewPager) ((ViewGroup) slider.findViewById(R.id.photoSliderFL)).getChildAt(0);
        List<PhotoView> pages = pages(pager);
        assertEquals(2, pages.size());
        // Every pager child is a PhotoView, so both pages exist at once and no other views are
        // mixed in.
        assertEquals("the pages and nothing else", pages.size(), pager.getChildCount());
        assertEquals(40, ((BitmapDrawable) pages.get(0).getDrawable()).getBitmap().getWidth());
        // The missing photo gets the default_image resource as its background.
        assertEquals(R.mipmap.default_image, shadowOf(pages.get(1).getBackground()).getCreatedFromResId());
        View bar = slider.getWidgetActionBarView().getView();
        assertEquals("现场照片", title(bar));
        pager.setCurrentItem(1);
        assertEquals("已删除的照片", title(bar));

        // The bar starts visible and hides after about four seconds; by 4100 ms it is gone.
        assertTrue(bar.getVisibility() == View.VISIBLE);
        runFor(4100);
        assertEquals(View.GONE, bar.getVisibility());

        pager.setCurrentItem(0);
        // a single tap is known once the double-tap time (300 ms) has passed
        tap(pages.get(0));
        // 400 ms covers the 300 ms double-tap wait, so the tap has been confirmed as a single tap
        // and the bar shows again.
        runFor(400);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // At 4100 ms after the tap the bar still shows, because the four seconds count from the
        // confirmation at about 300 ms; 400 ms later it is gone.
        runFor(3700);
        assertEquals(View.VISIBLE, bar.getVisibility());
        runFor(400);
        assertEquals(View.GONE, bar.getVisibility());
    }

    private static List<PhotoView> pages(ViewPager pager) {
        List<PhotoView> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof PhotoView) {
                pages.add((PhotoView) pager.getChildAt(i));
            }
        }
        return pages;
    }

    /** The text in the middle of the title bar. */
    private static String title(View bar) {
        // Every child of the bar is cast to TextView; the back and settings labels are skipped,
        // and the first other label is taken as the title.
        ViewGroup root = (ViewGroup) bar;
        for (int i = 0; i < root.getChildCount(); i++) {
            TextView t = (TextView) root.getChildAt(i);
            if (!"返回".equals(t.getText().toString()) && !"设置".equals(t.getText().toString())) {
                return t.getText().toString();
            }
        }
        return null;
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP 50 ms apart at the same point (10, 10) make a tap, not a drag or a long
        // press.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
