/*
 * Shows short toasts and, for alerts, follows the toast with a 300 ms vibration whose API call
 * depends on the platform level.
 */
package com.zennotec.basic;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.Toast;

/**
 * 提示
 */
public class MyToast {

    /**
     * 提醒时的振动时长（毫秒）
     */
    private static final long SHOCK_TIME = 300;

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 提示并短暂振动
     */
    public static void showToastWithShock(Context context, String msg) {
        showToast(context, msg);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and up take a one-shot VibrationEffect at the default amplitude; earlier releases
        // use the older duration-only vibrate call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(SHOCK_TIME, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(SHOCK_TIME);
        }
    }
}
