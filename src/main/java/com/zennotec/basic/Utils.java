/*
 * Gathers stateless helpers for hashing, connectivity, screen metrics, URL text, dates, Chinese
 * numerals and audio routing. Screen metrics and speaker routing take their context from
 * YhyApplication.getSingleton() rather than from the caller. getNetType feeds isWifi, and
 * formatInteger calls itself for values of ten thousand and up.
 */
package com.zennotec.basic;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zennotec.application.YhyApplication;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

/**
 * 通用工具
 */
public class Utils {

    private static final String[] CN_NUMBERS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] CN_UNITS = {"", "十", "百", "千"};

    /**
     * UTF-8 文本的 MD5，小写十六进制；空文本返回 ""（登录时据此判断密码为空）
     */
    public static String md5(String text) {
        // TextUtils.isEmpty also treats null as empty, so null never reaches MD5Encode's getBytes
        // call.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return Md5Utils.MD5Encode(text);
    }

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, so both that case and
        // a network still connecting count as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 网络类型：0 移动网络（ConnectivityManager.TYPE_MOBILE），1 WIFI（TYPE_WIFI），-1 无网络
     */
    public static int getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        // The raw ConnectivityManager type is returned, so a connected network that is neither
        // mobile nor WIFI (ethernet, for one) comes back as its own constant, not -1.
        return info.getType();
    }

    /**
     * 当前网络是否为WIFI
     */
    public static boolean isWifi(Context context) {
        // No network (-1) and mobile both read as false.
        return getNetType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 是否横屏
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getWindowsWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getWindowsHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics() {
        WindowManager wm = (WindowManager) YhyApplication.getSingleton().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics fills dm in place for the default display in its current rotation, so width
        // and height swap when the device turns.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds instead of truncating: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 取地址中的域名（主机名），如 https://a.b.com:443/x 得到 a.b.com；没有协议头的地址原样返回
     */
    public static String getDomain(String url) {
        String host = Uri.parse(url).getHost();
        return TextUtils.isEmpty(host) ? url : host;
    }

    /**
     * 会议列表查询的开始时间：服务器时间当天的零点
     */
    public static Date getStartTime(Date serverTime) {
        Calendar calendar = Calendar.getInstance();
        // The calendar uses the device's default time zone, so the result is local midnight of the
        // day the server instant falls on.
        calendar.setTime(serverTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 声音从扬声器输出
     */
    public static void switchVoiceOutputType() {
        AudioManager audioManager = (AudioManager) YhyApplication.getSingleton().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * 时长（毫秒）转为 "X小时Y分钟"；null 返回 ""
     */
    public static String formatTime(Long time) {
        if (time == null) {
            return "";
        }
        // Integer division drops leftover seconds: 5,430,000 ms is 90 minutes, giving "1小时30分钟";
        // under one minute gives "0小时0分钟".
        long minutes = time / (60 * 1000);
        return new StringBuffer().append(minutes / 60).append("小时").append(minutes % 60).append("分钟").toString();
    }

    /**
     * 非负整数转中文数字，如 1 → 一，10 → 十，21 → 二十一，105 → 一百零五
     */
    public static String formatInteger(int number) {
        if (number == 0) {
            return CN_NUMBERS[0];
        }
        if (number >= 10000) {
            // 万以上：高位按同样规则转换后加 "万"，低位不足千时补 "零"
            int high = number / 10000;
            int low = number % 10000;
            StringBuffer sb = new StringBuffer(formatInteger(high)).append("万");
            if (low > 0) {
                // A low part under 1000 has a gap in the thousands place, hence the 零: 10,500
                // gives 一万 + 零 + 五百 = 一万零五百, while 12,345 gives 一万二千三百四十五.
                if (low < 1000) {
                    sb.append(CN_NUMBERS[0]);
                }
                sb.append(formatInteger(low));
            }
            return sb.toString();
        }
        StringBuffer sb = new StringBuffer();
        String digits = Integer.toString(number);
        int len = digits.length();
        // zero marks a pending gap; a run of zeros emits one 零 only when a nonzero digit follows,
        // so 1001 gives 一千零一 and trailing zeros vanish: 100 gives 一百.
        boolean zero = false;
        for (int i = 0; i < len; i++) {
            int d = digits.charAt(i) - '0';
            int unit = len - 1 - i;
            if (d == 0) {
                zero = true;
            } else {
                if (zero) {
                    sb.append(CN_NUMBERS[0]);
                    zero = false;
                }
                // 10～19 读作 "十"、"十一"…，不读 "一十"
                if (!(d == 1 && unit == 1 && i == 0)) {
                    sb.append(CN_NUMBERS[d]);
                }
                sb.append(CN_UNITS[unit]);
            }
        }
        return sb.toString();
    }

    /**
     * URL 编码（UTF-8）
     */
    public static String enCode(String text) {
        try {
            // URLEncoder uses form encoding, so spaces become '+', and decode turns '+' back into
            // spaces.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * URL 解码（UTF-8），enCode 的逆操作
     */
    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 图片转字节（PNG，保留签名板的透明背景）
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the whole encoded image is held
        // in memory.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
